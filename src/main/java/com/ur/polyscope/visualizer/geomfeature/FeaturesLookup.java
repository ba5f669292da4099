package com.ur.polyscope.visualizer.geomfeature;

import javax.media.j3d.Transform3D;

/**
 * Gives the features a canvas can be shown from.
 */
public interface FeaturesLookup {

    FeatureContainer getFeatureContainer();

    class FeatureContainer {

        private final ViewableGeomFeature cameraView;

        public FeatureContainer(ViewableGeomFeature cameraView) {
            this.cameraView = cameraView;
        }

        /**
         * The feature a canvas is shown from when it becomes visible.
         */
        public ViewableGeomFeature getCameraView() {
            return cameraView;
        }
    }

    /**
     * A lookup whose camera view looks at the robot base.
     */
    class Template implements FeaturesLookup {

        private final FeatureContainer featureContainer = new FeatureContainer(new ViewableGeomFeature(new Transform3D()));

        @Override
        public FeatureContainer getFeatureContainer() {
            return featureContainer;
        }
    }
}
