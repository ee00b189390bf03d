package com.github.mikephil.charting.data;

/** Stand-in for MPAndroidChart (a renderer, not served): one value of a data set at x. */
public class Entry {

    float x;
    private final float y;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
