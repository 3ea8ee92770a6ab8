package com.github.mikephil.charting.data;

/**
 * Stand-in for MPAndroidChart 3.0.x (not served here; the app needs its 3.0 API, e.g. Easing.EasingOption).
 * One value (y) at a position (x) with an optional data object.
 */
public class Entry {
    private final float x;
    private final float y;
    private final Object data;

    public Entry(float x, float y, Object data) {
        this.x = x;
        this.y = y;
        this.data = data;
    }

    public float getY() {
        return y;
    }

    public Object getData() {
        return data;
    }
}
