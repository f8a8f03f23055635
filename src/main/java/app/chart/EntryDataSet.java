/*
 * Adds bar width, spacing, grouping and stacking accessors to a filled, styled set of BarEntry
 * items.
 */
package app.chart;

import com.github.mikephil.charting.data.BarEntry;

public interface EntryDataSet extends FilledDataSet<BarEntry> {

    float getBarSpace();

    int getGroupCount();

    float getBarWidth();

    int getStackCount();

    int getDrawIndex();

    boolean isStacked();

    float getValueOffset();

}
