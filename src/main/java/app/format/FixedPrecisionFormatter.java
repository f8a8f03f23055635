/*
 * Axis label formatter that builds the same kind of pattern as DynamicPrecisionFormatter, fixed at
 * construction: grouping separators and exactly the given number of decimals.
 */
package app.format;

import java.text.DecimalFormat;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/**
 * Standard Fixed precision format
 */
public class FixedPrecisionFormatter implements IAxisValueFormatter {

    protected int decimals = 0;

    protected DecimalFormat formatter;

    public FixedPrecisionFormatter(int digits) {
        decimals = digits;
        StringBuffer sb = new StringBuffer();
        // Example: 3 gives a pattern ending in "0.000", so 2.5 prints as "2.500"; 0 gives whole
        // numbers with no decimal point.
        for (int i = 0; i < digits; i++) {
            if (i == 0) {
                sb.append(".");
            }
            sb.append("0");
        }
        formatter = new DecimalFormat("###,###,###,##0" + sb.toString());
    }

    public int getDecimals() {
        return decimals;
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        return formatter.format(value);
    }
}
