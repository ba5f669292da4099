package com.ur.polyscope.valueobjects;

/**
 * Stand-in for the host program: a length in metres.
 */
public class Length {

    private final double metres;

    public Length(double metres) {
        this.metres = metres;
    }

    public double asDouble() {
        return metres;
    }
}
