package com.ur.polyscope.robot.configuration.robotidentification;

import javax.inject.Singleton;

/**
 * Stand-in for the host program: gives the current robot identification; the host sets the
 * identified type.
 */
@Singleton
public class RobotIdentificationProvider {

    private static final RobotTypeIdentifier DEFAULT_ROBOT_TYPE = new RobotTypeIdentifier("default");

    private volatile RobotIdentification robotIdentification = new RobotIdentification(null);

    public RobotIdentification get() {
        return robotIdentification;
    }

    public RobotTypeIdentifier getDefaultRobotTypeId() {
        return DEFAULT_ROBOT_TYPE;
    }

    public void setIdentifiedRobotType(RobotTypeIdentifier robotTypeId) {
        robotIdentification = new RobotIdentification(robotTypeId);
    }
}
