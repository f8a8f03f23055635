package app.chart;

import android.graphics.DashPathEffect;

import entries.ChartEntry;

/**
 * Indexed data set with circle, dash and form styling settings.
 */
public interface StyledDataSet<T extends ChartEntry> extends IndexedDataSet<T> {

    boolean isDrawCircles();

    boolean isDashedLine();

    float getCircleSize();

    DashPathEffect getFormDashEffect();

}
