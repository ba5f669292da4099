/*
 * OSGi bundle activator that publishes this bundle's service binder while the bundle is started
 * and withdraws it on stop.
 */
package com.ur.polyscope.visualizer.impl;

import com.ur.injection.ServicesBinder;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

public class Activator implements BundleActivator {

    private ServiceRegistration registration;

    @Override
    public void start(BundleContext bundleContext) {
        registration = bundleContext.registerService(ServicesBinder.class, new ServiceBinderImpl(), null);
    }

    @Override
    public void stop(BundleContext bundleContext) {
        // Relies on start having run, since only start sets the registration.
        registration.unregister();
    }
}
