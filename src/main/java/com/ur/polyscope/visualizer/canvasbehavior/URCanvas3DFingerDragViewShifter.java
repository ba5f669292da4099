package com.ur.polyscope.visualizer.canvasbehavior;

import com.ur.polyscope.visualizer.canvas.RobotCanvas3D;
import com.ur.polyscope.visualizer.geomfeature.ViewableGeomFeature;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Turns the camera of the canvas's current feature as a finger or mouse drags across the canvas.
 * It hooks itself to the canvas's component, which keeps it.
 */
public class URCanvas3DFingerDragViewShifter extends MouseAdapter {

    private static final double RADIANS_PER_PIXEL = 0.01;

    private final RobotCanvas3D canvas;
    private Point lastPoint;

    public URCanvas3DFingerDragViewShifter(RobotCanvas3D canvas) {
        this.canvas = canvas;
        canvas.getComponent().addMouseListener(this);
        canvas.getComponent().addMouseMotionListener(this);
    }

    @Override
    public void mousePressed(MouseEvent e) {
        lastPoint = e.getPoint();
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        // Dragging right turns the scene to the right, so the camera goes the other way.
        final double azimuthChange = -(e.getX() - lastPoint.x) * RADIANS_PER_PIXEL;
        final double elevationChange = (e.getY() - lastPoint.y) * RADIANS_PER_PIXEL;
        lastPoint = e.getPoint();
        canvas.addQueue(new Runnable() {
            @Override
            public void run() {
                ViewableGeomFeature feature = canvas.getViewableGeomFeature();
                if (feature != null) {
                    feature.turn(azimuthChange, elevationChange);
                }
            }
        });
    }
}
