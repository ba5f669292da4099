package com.ur.polyscope.visualizer.geomfeature;

import javax.media.j3d.BranchGroup;
import javax.media.j3d.Node;

/**
 * The group that holds the program's path in the scene.
 */
public class ProgramVisualization {

    private final boolean actualCanvas;
    private final BranchGroup programNode = new BranchGroup();

    public ProgramVisualization(boolean actualCanvas) {
        this.actualCanvas = actualCanvas;
        programNode.setCapability(BranchGroup.ALLOW_CHILDREN_WRITE);
        programNode.setCapability(BranchGroup.ALLOW_CHILDREN_EXTEND);
    }

    public Node getElementNode() {
        return programNode;
    }

    /**
     * A placeholder canvas has no scene, so there is nothing to clear.
     */
    public void clearVisualization() {
        if (actualCanvas) {
            programNode.removeAllChildren();
        }
    }
}
