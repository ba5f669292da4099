/*
 * Singleton FeaturesLookup that adds nothing to its Template base.
 */
package com.ur.polyscope.visualizer.canvas.impl;

import com.ur.polyscope.visualizer.geomfeature.FeaturesLookup;

import javax.inject.Singleton;

@Singleton
public class DummyFeatureLookup extends FeaturesLookup.Template{
}
