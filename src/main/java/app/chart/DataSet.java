package app.chart;

import android.graphics.DashPathEffect;
import android.graphics.Typeface;

import app.format.EntryFormatter;

import components.AxisDependencies;
import components.ValueFormatters;

import entries.ChartEntry;

import java.util.List;

/**
 * Common read and style contract for a chart data set, typed on its entry class so every entry is
 * at least a ChartEntry.
 */
public interface DataSet<T extends ChartEntry> {

    float getStrokeWidth();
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
    AxisDependencies.AxisDependency getAxisDependency();
    boolean isHighlightEnabled();
    float getYMin();
    float getYMax();
    boolean isVisible();
    DashPathEffect getDashPathEffect();
    ValueFormatters.ValueFormatter getValueFormatter();
    /**
     * The setter takes an EntryFormatter, while getValueFormatter returns a
     * ValueFormatters.ValueFormatter, so the two types differ.
     */
    void setValueFormatter(EntryFormatter formatter);
    String getLabel();
    float getLineWidth();
    void setColor(int color);
    float getValueTextSize();
    EntryFormatter getDefaultFormatter();
    float getFormLineWidth();
    T getEntryForIndex(int index);
}
