/*
 * Formats chart values and axis labels alike as percentages with one decimal and a space before
 * the sign.
 */
package app.format;

import java.text.DecimalFormat;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Special Percent formatter that appends a % sign to the value.
 */
public class PercentFormatter implements IValueFormatter, IAxisValueFormatter {

    /**
     * The value is not scaled: 12.34 prints as "12.3 %" and 0.5 as "0.5 %", so callers pass values
     * that are already in percent.
     */
    protected DecimalFormat formatter = new DecimalFormat("###,###,##0.0");

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPort) {
        return formatter.format(value) + " %";
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        return formatter.format(value) + " %";
    }
}
