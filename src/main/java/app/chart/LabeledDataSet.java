package app.chart;

import com.github.mikephil.charting.data.Entry;

/**
 * Indexed Entry data set that also carries labels, their visibility and a maximum count.
 */
public interface LabeledDataSet extends IndexedDataSet<Entry> {

    int getMaxCount();

    boolean isLabelVisible();

    String[] getLabels();
}
