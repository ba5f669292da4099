package com.ur.polyscope.visualizer.utils;

import com.ur.monitor.model.Pose6d;

import javax.media.j3d.Transform3D;
import javax.vecmath.AxisAngle4d;
import javax.vecmath.Vector3d;

public final class Pose6dTransformUtils {

    private Pose6dTransformUtils() {
    }

    /**
     * The rotation vector's direction is the axis and its length the angle; the zero vector is no
     * rotation.
     */
    public static Transform3D getTransform3D(Pose6d pose) {
        Transform3D transform = new Transform3D();
        Vector3d rot = pose.getRot();
        double angle = rot.length();
        if (angle > 0) {
            transform.setRotation(new AxisAngle4d(rot.x / angle, rot.y / angle, rot.z / angle, angle));
        }
        transform.setTranslation(pose.getPos());
        return transform;
    }
}
