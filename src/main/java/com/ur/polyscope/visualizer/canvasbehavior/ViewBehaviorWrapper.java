package com.ur.polyscope.visualizer.canvasbehavior;

import com.ur.polyscope.visualizer.geomfeature.FeaturesLookup;

/**
 * The zoom of the lookup's camera view: zoomIn and zoomOut ask for it on any thread, applyZoom
 * carries it out on the Java 3D thread.
 */
public class ViewBehaviorWrapper {

    private static final double ZOOM_IN_FACTOR = 0.8;

    private final FeaturesLookup featuresLookup;
    private double pendingZoom = 1;

    public ViewBehaviorWrapper(FeaturesLookup featuresLookup) {
        this.featuresLookup = featuresLookup;
    }

    public synchronized void zoomIn() {
        pendingZoom *= ZOOM_IN_FACTOR;
    }

    public synchronized void zoomOut() {
        pendingZoom /= ZOOM_IN_FACTOR;
    }

    public synchronized void applyZoom() {
        if (pendingZoom != 1) {
            featuresLookup.getFeatureContainer().getCameraView().zoom(pendingZoom);
            pendingZoom = 1;
        }
    }
}
