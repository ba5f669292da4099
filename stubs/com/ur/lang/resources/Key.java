package com.ur.lang.resources;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Stand-in for the host program: names the resource a method gives.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Key {
    String value();
}
