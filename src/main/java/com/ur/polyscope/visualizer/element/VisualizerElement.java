package com.ur.polyscope.visualizer.element;

import javax.media.j3d.Node;

/**
 * Something drawn in the robot's scene, updated every frame while shown.
 */
public interface VisualizerElement {

    VisualizerElementType getElementType();

    Node getElementNode();

    void update();
}
