package com.ur.polyscope.robot.configuration.controller;

import javax.inject.Singleton;

/**
 * Stand-in for the host program: whether the controller has sent the robot's configuration.
 */
@Singleton
public class ConfigurationState {

    private volatile boolean received;

    public boolean configurationDataNotReceivedFromController() {
        return !received;
    }

    /**
     * Called by the host when the configuration arrives.
     */
    public void setConfigurationDataReceived() {
        received = true;
    }
}
