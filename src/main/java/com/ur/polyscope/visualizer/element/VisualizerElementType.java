package com.ur.polyscope.visualizer.element;

/**
 * The static elements a canvas can be asked to show.
 */
public enum VisualizerElementType {
    TCP
}
