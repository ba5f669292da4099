/*
 * Paints two square buttons at the canvas's top right after each frame and turns clicks on them
 * into zoom requests on a ViewBehaviorWrapper, which applies them later. Both render and
 * dispatchEvent recompute the rectangles from the component's current width, so the buttons follow
 * a resize and the painted squares always match the clickable ones.
 */
package com.ur.polyscope.visualizer.canvasbehavior;

import com.ur.polyscope.visualizer.j3dcomponents.J3DComponent;
import com.ur.polyscope.visualizer.j3dcomponents.PostRenderer;

import java.awt.AWTEvent;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

/**
 * Zoom-in and zoom-out buttons in the canvas's top right corner; a click on one zooms.
 */
public class ZoomRenderer implements J3DComponent, PostRenderer {

    private static final int SIZE = 40;
    private static final int MARGIN = 10;

    private final Component canvas;
    private final ViewBehaviorWrapper wrapper;

    public ZoomRenderer(Component canvas, ViewBehaviorWrapper wrapper) {
        this.canvas = canvas;
        this.wrapper = wrapper;
    }

    @Override
    public void render(Graphics2D graphics) {
        Rectangle zoomIn = buttonBounds(0);
        Rectangle zoomOut = buttonBounds(1);
        // A three-pixel stroke for both outlines and the bars of the minus and plus signs.
        graphics.setStroke(new BasicStroke(3));
        for (Rectangle button : new Rectangle[]{zoomIn, zoomOut}) {
            graphics.setColor(Color.WHITE);
            graphics.fill(button);
            graphics.setColor(Color.DARK_GRAY);
            graphics.draw(button);
            // Each button gets a horizontal bar inset 10 pixels from both sides, its minus sign.
            graphics.drawLine(button.x + 10, (int) button.getCenterY(), button.x + SIZE - 10, (int) button.getCenterY());
        }
        // Only the zoom-in button gets this vertical bar, which turns its minus into a plus.
        graphics.drawLine((int) zoomIn.getCenterX(), zoomIn.y + 10, (int) zoomIn.getCenterX(), zoomIn.y + SIZE - 10);
    }

    @Override
    public void dispatchEvent(AWTEvent event) {
        // Only completed clicks zoom; presses, releases and drags are ignored here.
        if (event.getID() == MouseEvent.MOUSE_CLICKED) {
            MouseEvent click = (MouseEvent) event;
            if (buttonBounds(0).contains(click.getPoint())) {
                wrapper.zoomIn();
            } else if (buttonBounds(1).contains(click.getPoint())) {
                wrapper.zoomOut();
            }
        }
    }

    /**
     * Button 0 zooms in, button 1 below it zooms out.
     */
    private Rectangle buttonBounds(int button) {
        // Worked example for a 400-pixel-wide canvas: button 0 starts at x 350 and y 10, and
        // button 1 at the same x with y 10 + 1 × 50 = 60; each is 40 pixels square.
        return new Rectangle(canvas.getWidth() - MARGIN - SIZE, MARGIN + button * (MARGIN + SIZE), SIZE, SIZE);
    }
}
