/*
 * Adds circle drawing and size, a dashed-line switch and a form dash effect to an indexed set.
 */
package app.chart;

import android.graphics.DashPathEffect;

import com.github.mikephil.charting.data.Entry;

public interface StyledDataSet<T extends Entry> extends IndexedDataSet<T> {

    boolean isDrawCircles();

    boolean isDashedLine();

    float getCircleSize();

    DashPathEffect getFormDashEffect();

}
