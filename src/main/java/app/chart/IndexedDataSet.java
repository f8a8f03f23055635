/*
 * Adds one integer index to the base data set contract.
 */
package app.chart;

import com.github.mikephil.charting.data.Entry;

public interface IndexedDataSet<T extends Entry> extends DataSet<T> {

    int getIndex();
}
