package app.chart;

import com.github.mikephil.charting.data.Entry;

/**
 * Styled data set over Entry items that exposes a left and a right index.
 */
public interface ValueRangeDataSet extends StyledDataSet<Entry> {

    int getLeftIndex();

    int getRightIndex();
}
