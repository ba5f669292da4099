/*
 * Base for scene elements placed by a pose. getElementNode builds the subclass nodes once under a
 * writable TransformGroup wrapped in a SetVisibilityDecorator, and later calls hand back that same
 * node. setVisible and both setPosition methods do nothing until getElementNode has run once.
 */
package com.ur.polyscope.visualizer.canvas.impl;

import com.ur.monitor.model.Pose6d;
import com.ur.polyscope.visualizer.utils.Pose6dTransformUtils;
import com.ur.polyscope.visualizer.utils.SetVisibilityDecorator;

import javax.media.j3d.Node;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Vector3d;

abstract class AbstractVisualization {

    private TransformGroup positionTransformGroup;
    private SetVisibilityDecorator visibilityDecorator;

    abstract Node[] createActualElementNodes();

    Node getElementNode() {

        // Repeat calls reuse the built node and call detach on the decorator before returning it;
        // createActualElementNodes runs only on the first call.
        if (isInitialized()) {
            visibilityDecorator.detach();
            return visibilityDecorator.getJ3DNode();
        }

        positionTransformGroup = new TransformGroup();
        // Lets setPosition change the transform while the node is live.
        positionTransformGroup.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);

        for (Node n : createActualElementNodes()) {
            positionTransformGroup.addChild(n);
        }

        visibilityDecorator = new SetVisibilityDecorator(new Node[]{positionTransformGroup});

        return visibilityDecorator.getJ3DNode();

    }

    void setVisible(boolean visible) {
        if (isInitialized()) {
            visibilityDecorator.setVisible(visible);
        }
    }

    void setPosition(Pose6d positionInBaseCoordinates) {
        if (isInitialized()) {
            Vector3d p = positionInBaseCoordinates.getPos();
            Vector3d o = positionInBaseCoordinates.getRot();

            // Any NaN in position or rotation swaps the whole pose for a new Pose6d() before it is
            // turned into a transform.
            if (Double.isNaN(p.x) || Double.isNaN(p.y) || Double.isNaN(p.z) ||
                    Double.isNaN(o.x) || Double.isNaN(o.y) || Double.isNaN(o.z)) {
                positionInBaseCoordinates = new Pose6d();
            }

            positionTransformGroup.setTransform(Pose6dTransformUtils.getTransform3D(positionInBaseCoordinates));
        }
    }

    void setPosition(Transform3D positionInBaseCoordinates) {
        if (isInitialized()) {
            positionTransformGroup.setTransform(positionInBaseCoordinates);
        }
    }

    /**
     * True once getElementNode has run at least once.
     */
    protected boolean isInitialized() {
        return visibilityDecorator != null;
    }
}
