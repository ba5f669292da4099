package com.ur.monitor;

/**
 * Stand-in for the host program: the robot state that the host receives from the controller.
 */
public class RobotState {

    private static volatile RobotState latestRobotState = new RobotState();

    public boolean hasReceivedPositionData;

    public static RobotState getLatestRobotState() {
        return latestRobotState;
    }

    /**
     * Called by the host when a state arrives, before it is delivered to the RobotStateListeners.
     */
    public static void setLatestRobotState(RobotState robotState) {
        latestRobotState = robotState;
    }
}
