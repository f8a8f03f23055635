package app.chart;

import entries.ChartAxes;
import entries.LineEntry;

/**
 * Data set of LineEntry items that also carries its own left and right Y axis settings.
 */
public interface AxisDataSet extends DataSet<LineEntry> {

    int getAxisMaximumCount();
    float getAxisMinimum();
    float getAxisMaximum();
    ChartAxes.YAxis getAxisLeft();
    ChartAxes.YAxis getAxisRight();
    boolean isInverted();
    float getSpaceTop();
    float getSpaceBottom();
    float getGranularity();
    float getZeroLine();
    boolean isEnabled();
}
