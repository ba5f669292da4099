/*
 * Scene-graph branch holding one robot arm, whose links a VisualizationProvider builds from the
 * given appearance and visualization type. drawRobot must succeed before setVisible or
 * setJointPositions do anything, because both check hasBeenDrawn. Each draw puts the arm's base
 * TransformGroup under a Switch inside a detachable BranchGroup, so visibility is a child mask and
 * the next draw can detach the old arm. Joint updates pass the link transforms returned by the
 * latest draw to the JointPositionVector.
 */
package com.ur.polyscope.visualizer.appearance.impl;

import com.ur.monitor.model.JointPositionVector;
import com.ur.polyscope.robot.configuration.visualization.VisualizationProvider;
import com.ur.polyscope.robot.configuration.visualization.VisualizationType;

import java.util.BitSet;
import java.util.Enumeration;

import javax.media.j3d.BranchGroup;
import javax.media.j3d.Switch;
import javax.media.j3d.TransformGroup;


public class Robot3D extends BranchGroup {

    /**
     * Six empty slots until the first successful draw replaces the array with the provider's.
     */
    private JointPositionVector.LinkTransform[] link;
    private VisualizationType visualizationType;
    private boolean hasBeenDrawn = false;
    private AbstractRobotAppearance robotAppearance;

    /**
     * Masks for the one-child Switch: bit 0 renders the arm, and bit 1 names no child, so nothing
     * renders.
     */
    private BitSet VISIBLE = new BitSet() {{set(0);}};
    private BitSet HIDDEN  = new BitSet() {{set(1);}};

    private Switch visibilitySwitch;

    private final VisualizationProvider visualizationProvider;

    public Robot3D(final AbstractRobotAppearance newRobotAppearance,
                   final VisualizationType visualizationType,
                   final VisualizationProvider visualizationProvider) {
        super();

        this.link = new JointPositionVector.LinkTransform[6];

        this.visualizationProvider = visualizationProvider;

        // Let us update this node dynamically
        setCapability(BranchGroup.ALLOW_CHILDREN_WRITE);

        robotAppearance = newRobotAppearance;
        this.visualizationType = visualizationType;
    }

    /**
     * Does nothing, and leaves hasBeenDrawn unchanged, while the provider is not ready. Each
     * successful call replaces the arm with a new one.
     */
    public void drawRobot() {
        // Detach any detachable children before redrawing
        final Enumeration<?> children = this.getAllChildren();
        // Only BranchGroup children with ALLOW_DETACH are removed, which includes the holder of
        // each earlier arm; other children stay attached.
        while(children.hasMoreElements()) {
            final Object o = children.nextElement();
            if(o instanceof BranchGroup) {
                final BranchGroup child = (BranchGroup)o;
                if(child.getCapability(BranchGroup.ALLOW_DETACH)) {
                    child.detach();
                }
            }
        }

        // Made before the readiness check, so it is dropped unused when the provider is not ready.
        TransformGroup armBase = new TransformGroup();

        if (visualizationProvider.isReady()) {
            link = visualizationProvider.initializeRobotLinks(armBase, robotAppearance, visualizationType);

            // CHILD_MASK mode makes the mask decide which children render.
            visibilitySwitch = new Switch(Switch.CHILD_MASK);
            // Needed to change the mask once the scene is live.
            visibilitySwitch.setCapability(Switch.ALLOW_SWITCH_WRITE);
            visibilitySwitch.addChild(armBase);

            BranchGroup armBaseHolder = new BranchGroup();
            // Lets the next drawRobot detach this arm.
            armBaseHolder.setCapability(BranchGroup.ALLOW_DETACH);
            armBaseHolder.addChild(visibilitySwitch);

            // Index 0 puts the new arm ahead of any children that were kept.
            this.insertChild(armBaseHolder, 0);
            // A redrawn arm always starts visible, even if the previous arm was hidden.
            visibilitySwitch.setChildMask(VISIBLE);

            hasBeenDrawn = true;

        }
    }

    public void setVisible(boolean visible) {
        if (!hasBeenDrawn)
            return;

        // Bit 0 set means shown; the mask is only written when the requested state differs.
        boolean currentlyVisible = visibilitySwitch.getChildMask().get(0);

        if (currentlyVisible && !visible) {
            visibilitySwitch.setChildMask(HIDDEN);
        } else if (!currentlyVisible && visible) {
            visibilitySwitch.setChildMask(VISIBLE);
        }
    }

    /** Method to set the joint positions of the drawn robot.
     *
     * @param jpv The joint position vector
     */
    public void setJointPositions(final JointPositionVector jpv) {
        if(!hasBeenDrawn) {
            return;
        }

        // Acts on the link array from the latest successful draw.
        jpv.transform(link);
    }

    public boolean getHasBeenDrawn() {
        return hasBeenDrawn;
    }

}
