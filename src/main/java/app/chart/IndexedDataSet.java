package app.chart;

import entries.ChartEntry;

/**
 * Data set that reports an index of its own, on top of DataSet.
 */
public interface IndexedDataSet<T extends ChartEntry> extends DataSet<T> {

    int getIndex();
}
