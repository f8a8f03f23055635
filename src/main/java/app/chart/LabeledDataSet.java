package app.chart;

import entries.ChartEntry;

/**
 * Indexed ChartEntry data set that also carries labels, their visibility and a maximum count.
 */
public interface LabeledDataSet extends IndexedDataSet<ChartEntry> {

    int getMaxCount();

    boolean isLabelVisible();

    String[] getLabels();
}
