package com.ur.polyscope.visualizer.j3dcomponents;

import java.awt.AWTEvent;

/**
 * A 2D component on a robot canvas; the canvas hands it each of its mouse events.
 */
public interface J3DComponent {

    void dispatchEvent(AWTEvent event);
}
