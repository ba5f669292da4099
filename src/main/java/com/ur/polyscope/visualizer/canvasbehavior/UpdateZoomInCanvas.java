package com.ur.polyscope.visualizer.canvasbehavior;

/**
 * Run every frame: applies the zoom asked for since the frame before.
 */
public class UpdateZoomInCanvas implements Runnable {

    private final ViewBehaviorWrapper wrapper;

    public UpdateZoomInCanvas(ViewBehaviorWrapper wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public void run() {
        wrapper.applyZoom();
    }
}
