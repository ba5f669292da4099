package com.ur.monitor.model;

import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.AxisAngle4d;
import javax.vecmath.Vector3d;

/**
 * Stand-in for the host program: the six joint angles of the arm, in radians. A vector with a
 * NaN angle is undefined.
 */
public class JointPositionVector {

    private final double[] angles;

    public JointPositionVector(double... angles) {
        this.angles = angles.clone();
    }

    public boolean isUndefined() {
        for (double angle : angles) {
            if (Double.isNaN(angle)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Turns each link about its joint axis by its angle.
     */
    public void transform(LinkTransform[] links) {
        for (int i = 0; i < links.length; i++) {
            links[i].setJointAngle(angles[i]);
        }
    }

    /**
     * A link of the arm: its group, its fixed offset from the joint before and its joint axis.
     */
    public static class LinkTransform {

        private final TransformGroup transformGroup;
        private final Vector3d offset;
        private final Vector3d axis;

        public LinkTransform(TransformGroup transformGroup, Vector3d offset, Vector3d axis) {
            this.transformGroup = transformGroup;
            this.offset = offset;
            this.axis = axis;
            transformGroup.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
        }

        void setJointAngle(double angle) {
            Transform3D transform = new Transform3D();
            transform.setRotation(new AxisAngle4d(axis, angle));
            transform.setTranslation(offset);
            transformGroup.setTransform(transform);
        }
    }
}
