package app.format;

import chart.data.ChartEntry;
import chart.view.ViewPortState;

/**
 * Formatter for label values associated with an entry.
 */
public interface EntryFormatter {

    /**
     * Returns label text for an entry's value, given its data set index and viewport.
     */
    String format(float value, ChartEntry entry, int dataSetIndex, ViewPortState viewPort);
}
