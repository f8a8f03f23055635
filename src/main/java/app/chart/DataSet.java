/*
 * Declares what a renderer can read from a chart data set: entries by index and count, per-index
 * colors and value colors, value text and formatters, axis side, Y range and line and form
 * styling. Three setters change the text size, formatter and color.
 */
package app.chart;

import android.graphics.DashPathEffect;
import android.graphics.Typeface;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;

import java.util.List;

/**
 * Common read and style contract for a chart data set, typed on its entry class so every entry is
 * at least an Entry.
 */
public interface DataSet<T extends Entry> {

    float getStrokeWidth();
    /**
     * Takes the set's own entry type T, so a set typed on BarEntry only accepts a BarEntry here.
     */
    int indexOfEntry(T e);
    int getColorAt(int index);
    Typeface getTypeface();
    boolean isDrawValues();
    int getValueColor(int index);
    int getEntryCount();
    void setValueTextSize(float size);
    List<Integer> getColors();
    float getFormSize();
    boolean isDrawIcons();
    YAxis.AxisDependency getAxisDependency();
    boolean isHighlightEnabled();
    float getYMin();
    float getYMax();
    boolean isVisible();
    DashPathEffect getDashPathEffect();
    IValueFormatter getValueFormatter();
    void setValueFormatter(IValueFormatter formatter);
    String getLabel();
    float getLineWidth();
    void setColor(int color);
    float getValueTextSize();
    IValueFormatter getDefaultFormatter();
    float getFormLineWidth();
    T getEntryForIndex(int index);
}
