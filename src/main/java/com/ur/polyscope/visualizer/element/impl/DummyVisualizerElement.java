/*
 * Visualizer element of the TCP type whose scene node is a new empty BranchGroup on every request
 * and whose update does nothing; the service binder registers it as a VisualizerElement extension.
 */
package com.ur.polyscope.visualizer.element.impl;

import com.ur.polyscope.visualizer.element.VisualizerElement;
import com.ur.polyscope.visualizer.element.VisualizerElementType;

import javax.media.j3d.BranchGroup;
import javax.media.j3d.Node;

public class DummyVisualizerElement implements VisualizerElement {

    @Override
    public VisualizerElementType getElementType() {
        return VisualizerElementType.TCP;
    }

    @Override
    public Node getElementNode() {
        return new BranchGroup();
    }

    @Override
    public void update() {
        // Do nothing
    }
}
