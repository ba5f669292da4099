/*
 * Holds a CoG pose in base coordinates and passes it to the canvas's updateCoG when run, so moving
 * the marker can be queued and applied later.
 */
package com.ur.polyscope.visualizer.canvas.impl;

import com.ur.monitor.model.Pose6d;
import com.ur.polyscope.visualizer.canvas.RobotCanvas3D;

public class UpdateCoGGraphicsRunnable implements Runnable {

    private final RobotCanvas3D robotCanvas3D;
    private final Pose6d cogInBaseCoordinates;


    public UpdateCoGGraphicsRunnable(RobotCanvas3D robotCanvas3D, Pose6d cogInBaseCoordinates) {
        this.robotCanvas3D = robotCanvas3D;
        this.cogInBaseCoordinates = cogInBaseCoordinates;
    }

    @Override
    public void run() {
        robotCanvas3D.updateCoG(cogInBaseCoordinates);
    }
}
