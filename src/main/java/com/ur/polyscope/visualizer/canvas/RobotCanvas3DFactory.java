package com.ur.polyscope.visualizer.canvas;

/**
 * Builds robot canvases; without 3D rendering they are placeholders.
 */
public interface RobotCanvas3DFactory {

    RobotCanvas3D buildMetalRobot();

    boolean hasActualCanvas();
}
