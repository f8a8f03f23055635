// Stand-in for MPAndroidChart: the data of a pie chart; the value formatter is the app's own (app.format.EntryFormatter).
package com.github.mikephil.charting.data;

import app.format.EntryFormatter;

public class PieData {
    private final PieDataSet dataSet;
    private EntryFormatter valueFormatter;
    private int valueTextColor;
    private float valueTextSize;

    public PieData(PieDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public PieDataSet getDataSet() {
        return dataSet;
    }

    public void setValueFormatter(EntryFormatter formatter) {
        valueFormatter = formatter;
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    public void setValueTextSize(float size) {
        valueTextSize = size;
    }
}
