package com.github.mikephil.charting.animation;

/**
 * Stand-in for MPAndroidChart 3.0.x (not served here; the app needs its 3.0 API, e.g. Easing.EasingOption).
 * The easing names the app passes to animateY.
 */
public class Easing {
    public enum EasingOption {
        EaseOutBounce
    }
}
