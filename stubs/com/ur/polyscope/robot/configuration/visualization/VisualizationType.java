package com.ur.polyscope.robot.configuration.visualization;

/**
 * Stand-in for the host program: which of the two robots a model is built for.
 */
public enum VisualizationType {
    REAL,
    SHADOW
}
