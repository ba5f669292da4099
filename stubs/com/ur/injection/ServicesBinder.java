package com.ur.injection;

/**
 * Stand-in for the host program: the service a bundle registers so that the host binds its
 * classes into the host's injector.
 */
public interface ServicesBinder {

    void bind(Binder binder);

    void load(Builder builder);
}
