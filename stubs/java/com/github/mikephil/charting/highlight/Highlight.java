package com.github.mikephil.charting.highlight;

/** Stand-in for MPAndroidChart: the highlight of a touched value, handed to the listener. */
public class Highlight {
}
