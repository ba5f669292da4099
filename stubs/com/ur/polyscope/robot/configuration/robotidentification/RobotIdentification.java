package com.ur.polyscope.robot.configuration.robotidentification;

/**
 * Stand-in for the host program: the robot type the controller identified, or none yet.
 */
public class RobotIdentification {

    private final RobotTypeIdentifier robotTypeId;

    public RobotIdentification(RobotTypeIdentifier robotTypeId) {
        this.robotTypeId = robotTypeId;
    }

    public RobotTypeIdentifier getRobotTypeId() {
        return robotTypeId;
    }

    public boolean isRobotTypeSpecified() {
        return robotTypeId != null;
    }
}
