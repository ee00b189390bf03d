package com.github.mikephil.charting.animation;

/** Stand-in for MPAndroidChart (a renderer, not served): easing curves; the plain charts do not animate. */
public final class Easing {

    public interface EasingFunction {
    }

    public static final EasingFunction EaseInOutQuad = new EasingFunction() {
    };

    private Easing() {
    }
}
