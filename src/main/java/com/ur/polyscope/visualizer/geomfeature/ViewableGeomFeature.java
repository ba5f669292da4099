package com.ur.polyscope.visualizer.geomfeature;

import com.ur.polyscope.visualizer.canvas.RobotCanvas3D;

import javax.media.j3d.Transform3D;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * A feature frame in base coordinates with a camera that looks at the frame's origin, Z up, from
 * a distance, an azimuth and an elevation. Zoom and turn move the camera; the canvas that shows
 * the feature reads the camera transform every frame.
 */
public class ViewableGeomFeature {

    private static final double DEFAULT_DISTANCE = 4.5;
    private static final double DEFAULT_AZIMUTH = Math.toRadians(-60);
    private static final double DEFAULT_ELEVATION = Math.toRadians(15);
    /** Keeps the camera off the vertical, where looking at the origin with Z up is undefined. */
    private static final double MAX_ELEVATION = Math.toRadians(89);

    private final Transform3D transform;
    private final Transform3D cameraTransform = new Transform3D();
    private double distance;
    private double azimuth;
    private double elevation;
    private RobotCanvas3D viewSubscriber;

    public ViewableGeomFeature(Transform3D featureInBaseCoordinates) {
        transform = new Transform3D(featureInBaseCoordinates);
        resetView();
    }

    public Transform3D getTransform() {
        return new Transform3D(transform);
    }

    /**
     * The camera pose in base coordinates, as a view platform transform.
     */
    public synchronized Transform3D getCameraTransform() {
        return new Transform3D(cameraTransform);
    }

    public synchronized void getCameraTransform(Transform3D into) {
        into.set(cameraTransform);
    }

    public synchronized void resetView() {
        distance = DEFAULT_DISTANCE;
        azimuth = DEFAULT_AZIMUTH;
        elevation = DEFAULT_ELEVATION;
        recalculateTransform();
    }

    /**
     * Multiplies the camera's distance from the feature by the factor.
     */
    public synchronized void zoom(double factor) {
        distance *= factor;
        recalculateTransform();
    }

    /**
     * Turns the camera around the feature's Z axis and up or down, by angles in radians.
     */
    public synchronized void turn(double azimuthChange, double elevationChange) {
        azimuth += azimuthChange;
        elevation = Math.max(-MAX_ELEVATION, Math.min(MAX_ELEVATION, elevation + elevationChange));
        recalculateTransform();
    }

    public synchronized void recalculateTransform() {
        Point3d eye = new Point3d(distance * Math.cos(elevation) * Math.cos(azimuth),
                                  distance * Math.cos(elevation) * Math.sin(azimuth),
                                  distance * Math.sin(elevation));
        Transform3D camera = new Transform3D();
        camera.lookAt(eye, new Point3d(), new Vector3d(0, 0, 1));
        // lookAt gives the view matrix; the view platform takes its inverse.
        camera.invert();
        cameraTransform.mul(transform, camera);
        if (viewSubscriber != null) {
            viewSubscriber.updateCamera(this);
        }
    }

    /**
     * The canvas is handed this view now and whenever the camera changes.
     */
    public synchronized void setViewSubscriber(RobotCanvas3D canvas) {
        viewSubscriber = canvas;
        canvas.updateCamera(this);
    }

    public synchronized void removeThisReferenceToBeUpdated() {
        viewSubscriber = null;
    }
}
