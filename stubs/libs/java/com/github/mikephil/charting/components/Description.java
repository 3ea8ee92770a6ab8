package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart 3.0.x (not served here; the app needs its 3.0 API, e.g. Easing.EasingOption).
 * The chart's description label; the plain drawing shows none, it only keeps the switch.
 */
public class Description {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
