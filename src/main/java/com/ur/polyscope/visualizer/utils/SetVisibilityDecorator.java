/*
 * Wraps a fixed set of nodes so that one call shows or hides them all together and another removes
 * the whole set from a live scene.
 */
package com.ur.polyscope.visualizer.utils;

import javax.media.j3d.BranchGroup;
import javax.media.j3d.Node;
import javax.media.j3d.Switch;

/**
 * Holds nodes under a switch in a detachable group, so they can be shown and hidden while live.
 */
public class SetVisibilityDecorator {

    private final BranchGroup branchGroup = new BranchGroup();
    /**
     * Starts with every child shown.
     */
    private final Switch visibilitySwitch = new Switch(Switch.CHILD_ALL);

    public SetVisibilityDecorator(Node[] nodes) {
        // Java 3D needs capability bits set before a node goes live, so both are set here in the
        // constructor; without them detach and setVisible would throw once the group is in a live
        // scene.
        branchGroup.setCapability(BranchGroup.ALLOW_DETACH);
        visibilitySwitch.setCapability(Switch.ALLOW_SWITCH_WRITE);
        for (Node node : nodes) {
            visibilitySwitch.addChild(node);
        }
        branchGroup.addChild(visibilitySwitch);
    }

    public Node getJ3DNode() {
        return branchGroup;
    }

    public void detach() {
        branchGroup.detach();
    }

    public void setVisible(boolean visible) {
        // CHILD_NONE only stops drawing; the nodes stay in the scene graph, so showing them again
        // costs no rebuild.
        visibilitySwitch.setWhichChild(visible ? Switch.CHILD_ALL : Switch.CHILD_NONE);
    }
}
