package com.ur.polyscope.visualizer.j3dcomponents;

import java.awt.Graphics2D;

/**
 * Draws onto the canvas after each frame.
 */
public interface PostRenderer {

    void render(Graphics2D graphics);
}
