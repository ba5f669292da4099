package com.ur.polyscope.robot.configuration.visualization;

import com.sun.j3d.utils.geometry.Cylinder;
import com.sun.j3d.utils.geometry.Primitive;
import com.ur.monitor.model.JointPositionVector;
import com.ur.monitor.model.JointPositionVector.LinkTransform;

import javax.inject.Singleton;
import javax.media.j3d.Node;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Vector3d;

/**
 * Stand-in for the host program: the robot's own model is not available here, so this builds a
 * plain six-joint arm of cylinders, base at the origin and Z up, about 1.2 m long when stretched.
 * Links take the appearance's metal, joints its blue plastic.
 */
@Singleton
public class VisualizationProvider {

    private static final Vector3d Z = new Vector3d(0, 0, 1);
    private static final Vector3d Y = new Vector3d(0, 1, 0);
    private static final Vector3d[] JOINT_AXES = {Z, Y, Y, Y, Z, Y};
    /** Length of each link along its Z axis, from its joint to the next one. */
    private static final double[] LINK_LENGTHS = {0.09, 0.42, 0.39, 0.1, 0.1, 0.08};
    private static final int FLAGS = Primitive.GENERATE_NORMALS | Primitive.ENABLE_GEOMETRY_PICKING;

    public boolean isReady() {
        return true;
    }

    public LinkTransform[] initializeRobotLinks(TransformGroup armBase, RobotAppearance appearance, VisualizationType type) {
        LinkTransform[] links = new LinkTransform[JOINT_AXES.length];
        TransformGroup parent = armBase;
        double offset = 0;
        for (int i = 0; i < links.length; i++) {
            TransformGroup link = new TransformGroup();
            link.addChild(place(JOINT_AXES[i], 0, new Cylinder(0.05f, 0.12f, FLAGS, appearance.bluePlasticAppearance())));
            link.addChild(place(Z, LINK_LENGTHS[i] / 2, new Cylinder(0.035f, (float) LINK_LENGTHS[i], FLAGS, appearance.metalAppearance())));
            parent.addChild(link);
            links[i] = new LinkTransform(link, new Vector3d(0, 0, offset), JOINT_AXES[i]);
            parent = link;
            offset = LINK_LENGTHS[i];
        }
        new JointPositionVector(new double[links.length]).transform(links);
        return links;
    }

    /**
     * Turns a cylinder, which lies along Y, onto the given axis and centres it at height z.
     */
    private static TransformGroup place(Vector3d axis, double z, Node cylinder) {
        Transform3D transform = new Transform3D();
        if (axis == Z) {
            transform.rotX(Math.PI / 2);
        }
        transform.setTranslation(new Vector3d(0, 0, z));
        TransformGroup placed = new TransformGroup(transform);
        placed.addChild(cylinder);
        return placed;
    }
}
