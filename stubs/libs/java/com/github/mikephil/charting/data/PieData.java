package com.github.mikephil.charting.data;

/**
 * Stand-in for MPAndroidChart 3.0.x (not served here; the app needs its 3.0 API, e.g. Easing.EasingOption).
 * The data of a pie chart: one data set.
 */
public class PieData {
    private final PieDataSet dataSet;

    public PieData(PieDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public PieDataSet getDataSet() {
        return dataSet;
    }
}
