// Stand-in for MPAndroidChart: one bar of a bar chart (type only; the app draws no bar chart).
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {
    public BarEntry(float x, float y) {
        super(x, y, null);
    }
}
