/*
 * Carries a show flag to the canvas's setShowCoG, so that turning the CoG marker on or off can be
 * queued and applied when the runnable is executed.
 */
package com.ur.polyscope.visualizer.canvas.impl;

import com.ur.polyscope.visualizer.canvas.RobotCanvas3D;

public class ShowCoGGraphicsRunnable implements Runnable{

    private final RobotCanvas3D robotCanvas3D;
    private final boolean show;

    public ShowCoGGraphicsRunnable(RobotCanvas3D robotCanvas3D, boolean show) {
        this.robotCanvas3D = robotCanvas3D;
        this.show = show;
    }

    @Override
    public void run() {
        robotCanvas3D.setShowCoG(show);
    }
}
