// Stand-in for MPAndroidChart's pie chart: a plain view that keeps its data and settings; no renderer, no animation.
// highlightValue selects a slice as a tap would, and tells the listener.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

public class PieChart extends View {
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private PieData data;
    private CharSequence centerText = "";
    private int entryLabelColor;
    private boolean rotationEnabled = true;
    private OnChartValueSelectedListener listener;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public PieData getData() {
        return data;
    }

    public void setData(PieData data) {
        this.data = data;
    }

    public CharSequence getCenterText() {
        return centerText;
    }

    public void setCenterText(CharSequence text) {
        centerText = text == null ? "" : text;
    }

    public void setEntryLabelColor(int color) {
        entryLabelColor = color;
    }

    /** Offsets around the drawn pie; nothing is drawn here. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
    }

    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    public void animateY(int durationMillis, Easing.EasingOption easing) {
        invalidate();
    }

    /** Selects slice x of data set dataSetIndex (x &lt; 0: nothing) and tells the listener. */
    public void highlightValue(float x, int dataSetIndex) {
        if (listener == null) {
            return;
        }
        if (x < 0 || data == null || x >= data.getDataSet().getEntryCount()) {
            listener.onNothingSelected();
        } else {
            listener.onValueSelected(data.getDataSet().getEntryForIndex((int) x), new Highlight(x, dataSetIndex));
        }
    }
}
