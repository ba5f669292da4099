/*
 * Captures box length, width and height at construction and passes them to updateCoGDimensions
 * when run. A resize of the CoG marker can therefore be queued as a Runnable and applied later by
 * whichever thread executes it.
 */
package com.ur.polyscope.visualizer.canvas.impl;

import com.ur.polyscope.valueobjects.Length;
import com.ur.polyscope.visualizer.canvas.RobotCanvas3D;

public class UpdateCoGDimensionsRunnable implements Runnable {
    private final RobotCanvas3D robotCanvas3D;
    private Length length;
    private Length width;
    private Length height;


    public UpdateCoGDimensionsRunnable(RobotCanvas3D robotCanvas3D, Length length, Length width, Length height) {
        this.robotCanvas3D = robotCanvas3D;
        this.length = length;
        this.width = width;
        this.height = height;
    }

    @Override
    public void run() {
        robotCanvas3D.updateCoGDimensions(length, width, height);
    }
}
