package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart 3.0.x (not served here; the app needs its 3.0 API, e.g. Easing.EasingOption).
 * The legend settings the app makes (kept; the plain drawing shows no legend).
 */
public class Legend {
    public enum LegendForm {
        CIRCLE
    }

    public enum LegendPosition {
        LEFT_OF_CHART
    }

    private LegendForm form;
    private LegendPosition position;

    public void setForm(LegendForm form) {
        this.form = form;
    }

    public void setPosition(LegendPosition position) {
        this.position = position;
    }
}
