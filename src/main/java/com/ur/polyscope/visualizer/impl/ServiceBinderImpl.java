/*
 * Declares this bundle's injection bindings: the canvas factory implementation, a default feature
 * lookup and visualizer factory, and a TCP element contributed to the visualizer element extension
 * point.
 */
package com.ur.polyscope.visualizer.impl;

import com.ur.injection.Binder;
import com.ur.injection.Builder;
import com.ur.injection.ServicesBinder;
import com.ur.polyscope.visualizer.canvas.RobotCanvas3DFactory;
import com.ur.polyscope.visualizer.canvas.VisualizerFactory;
import com.ur.polyscope.visualizer.canvas.impl.DummyFeatureLookup;
import com.ur.polyscope.visualizer.canvas.impl.RobotCanvas3DFactoryImpl;
import com.ur.polyscope.visualizer.canvas.impl.VisualizerFactoryImpl;
import com.ur.polyscope.visualizer.element.VisualizerElement;
import com.ur.polyscope.visualizer.element.impl.DummyVisualizerElement;
import com.ur.polyscope.visualizer.geomfeature.FeaturesLookup;

public class ServiceBinderImpl implements ServicesBinder {

    @Override
    public void bind(Binder binder) {
        binder.bindClass(RobotCanvas3DFactory.class, RobotCanvas3DFactoryImpl.class);
        // These two use bindClassIfAbsent, unlike the canvas factory binding above.
        binder.bindClassIfAbsent(FeaturesLookup.class, DummyFeatureLookup.class);
        binder.bindClassIfAbsent(VisualizerFactory.class, VisualizerFactoryImpl.class);
        binder.bindToExtensionPoint(VisualizerElement.class, DummyVisualizerElement.class);
    }

    @Override
    public void load(Builder builder) {

    }
}
