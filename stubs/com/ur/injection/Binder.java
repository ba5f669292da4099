package com.ur.injection;

import com.google.inject.multibindings.Multibinder;
import com.google.inject.multibindings.OptionalBinder;

/**
 * Stand-in for the host program: the host's binder, handing on to Guice. A class bound with
 * bindClass wins over one bound with bindClassIfAbsent; extension points are Guice set bindings.
 */
public class Binder {

    private final com.google.inject.Binder binder;

    public Binder(com.google.inject.Binder binder) {
        this.binder = binder;
    }

    public <T> void bindClass(Class<T> type, Class<? extends T> impl) {
        OptionalBinder.newOptionalBinder(binder, type).setBinding().to(impl);
    }

    public <T> void bindClassIfAbsent(Class<T> type, Class<? extends T> impl) {
        OptionalBinder.newOptionalBinder(binder, type).setDefault().to(impl);
    }

    public <T> void bindToExtensionPoint(Class<T> type, Class<? extends T> impl) {
        Multibinder.newSetBinder(binder, type).addBinding().to(impl);
    }
}
