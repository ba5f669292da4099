package com.ur.monitor;

/**
 * Stand-in for the host program: receives each robot state the host receives.
 */
public interface RobotStateListener {

    void updateRobotState(RobotState robotState);
}
