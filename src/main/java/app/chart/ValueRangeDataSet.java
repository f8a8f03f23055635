package app.chart;

import entries.ChartEntry;

/**
 * Styled data set over ChartEntry items that exposes a left and a right index.
 */
public interface ValueRangeDataSet extends StyledDataSet<ChartEntry> {

    int getLeftIndex();

    int getRightIndex();
}
