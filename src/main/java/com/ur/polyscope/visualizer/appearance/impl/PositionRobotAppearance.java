/*
 * Gray look with a lighter background and brighter lights; the gray directional light replaces the
 * black one, so surfaces get directional shading.
 */
package com.ur.polyscope.visualizer.appearance.impl;

import javax.vecmath.Color3f;

public class PositionRobotAppearance extends GrayRobotAppearance {

    public PositionRobotAppearance() {
        backgroundColor = new Color3f(0.94f, 0.94f, 0.94f);
        ambientLightColor = new Color3f(0.9f, 0.9f, 1.0f);
        directionalLightColor = new Color3f(0.8f, 0.8f, 0.8f);
    }
}
