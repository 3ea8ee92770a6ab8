package com.github.mikephil.charting.data;

/**
 * Stand-in for MPAndroidChart 3.0.x (not served here; the app needs its 3.0 API, e.g. Easing.EasingOption).
 * A pie slice's value (x is always 0, as in MPAndroidChart).
 */
public class PieEntry extends Entry {

    private String label;

    public PieEntry(float value, Object data) {
        super(0f, value, data);
    }

    public PieEntry(float value, String label, Object data) {
        super(0f, value, data);
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
