package app.format;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Formatter for label values associated with an entry.
 */
public interface EntryFormatter {

    /**
     * Returns label text for an entry's value, given its data set index and viewport.
     */
    String format(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPort);
}
