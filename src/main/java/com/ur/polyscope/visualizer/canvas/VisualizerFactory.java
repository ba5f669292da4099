/*
 * Lets host code work with canvases through plain AWT Components: createCanvas hands out a
 * component, and every other method names that component to show the robot at given joints, toggle
 * zoom buttons or the CoG marker, place and size that marker, or choose static elements.
 */
package com.ur.polyscope.visualizer.canvas;

import com.ur.monitor.model.JointPositionVector;
import com.ur.monitor.model.Pose6d;
import com.ur.polyscope.valueobjects.Length;
import com.ur.polyscope.visualizer.element.VisualizerElementType;

import java.awt.Component;

/**
 * Creates robot canvases and works on them; every method but createCanvas takes a canvas that
 * createCanvas gave.
 */
public interface VisualizerFactory {

    /**
     * In the tests the component is the robot canvas itself, or a placeholder when settings turn
     * 3D rendering off.
     */
    Component createCanvas();

    void showRobot(Component canvas, JointPositionVector actualJointPositionVector);

    void showZoomControls(Component canvas, boolean show);

    void setDebugName(Component canvas, String debugName);

    void showCoG(Component canvas, boolean show);

    void updateCoG(Component canvas, Pose6d cogInBaseCoordinates);

    void updateCoGDimensions(Component canvas, Length length, Length width, Length height);

    /**
     * The tests expect this to drop dynamic elements shown before.
     */
    void showStaticElements(Component canvas, VisualizerElementType... types);
}
