package com.ur.injection;

/**
 * Stand-in for the host program: what the host hands to ServicesBinder.load.
 */
public class Builder {
}
