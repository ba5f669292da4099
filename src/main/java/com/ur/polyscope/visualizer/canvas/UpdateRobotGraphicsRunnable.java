/*
 * Holds one canvas and one joint vector, both fixed at construction; each run sends that same
 * vector, so running it twice sets the same angles twice.
 */
package com.ur.polyscope.visualizer.canvas;

import com.ur.monitor.model.JointPositionVector;

/**
 * Wraps a setJointAngleVector call as a Runnable for addQueue.
 */
public class UpdateRobotGraphicsRunnable implements Runnable {

    private final RobotCanvas3D robotCanvas3D;
    private final JointPositionVector jointPositionVector;

    public UpdateRobotGraphicsRunnable(RobotCanvas3D robotCanvas3D, JointPositionVector jointPositionVector) {
        this.robotCanvas3D = robotCanvas3D;
        this.jointPositionVector = jointPositionVector;
    }

    @Override
    public void run() {
        robotCanvas3D.setJointAngleVector(jointPositionVector);
    }
}
