package com.ur.monitor.model;

import javax.vecmath.Vector3d;

/**
 * Stand-in for the host program: a position and a rotation vector (axis times angle, radians).
 */
public class Pose6d {

    private final Vector3d pos;
    private final Vector3d rot;

    public Pose6d() {
        this(0, 0, 0, 0, 0, 0);
    }

    public Pose6d(double x, double y, double z, double rx, double ry, double rz) {
        pos = new Vector3d(x, y, z);
        rot = new Vector3d(rx, ry, rz);
    }

    public Vector3d getPos() {
        return new Vector3d(pos);
    }

    public Vector3d getRot() {
        return new Vector3d(rot);
    }
}
