package app.chart;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;

/**
 * Data set of line entries (Entry) that also carries its own left and right Y axis settings.
 */
public interface AxisDataSet extends DataSet<Entry> {

    int getAxisMaximumCount();
    float getAxisMinimum();
    float getAxisMaximum();
    YAxis getAxisLeft();
    YAxis getAxisRight();
    boolean isInverted();
    float getSpaceTop();
    float getSpaceBottom();
    float getGranularity();
    float getZeroLine();
    boolean isEnabled();
}
