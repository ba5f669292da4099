package com.ur.polyscope.robot.configuration.robotidentification;

/**
 * Stand-in for the host program: a robot type. There is one instance a type.
 */
public class RobotTypeIdentifier {

    private final String name;

    public RobotTypeIdentifier(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
