/*
 * Chart value formatter that prints numbers with grouping separators and a set number of decimals,
 * following the default locale. setDecimals rebuilds the DecimalFormat pattern, so the precision
 * can be changed after construction.
 */
package app.format;

import java.text.DecimalFormat;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class DynamicPrecisionFormatter implements IValueFormatter {

    protected DecimalFormat formatter;

    protected int decimals = 0;

    public DynamicPrecisionFormatter(int digits) {
        setDecimals(digits);
    }

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPort) {
        return formatter.format(value);
    }

    public void setDecimals(int digits) {
        decimals = digits;
        StringBuffer sb = new StringBuffer();
        // Example: 2 builds ".00", giving the pattern "###,###,###,##0.00", and 1234.5 prints as
        // "1,234.50" in an English locale; 0 or a negative count adds no decimal point.
        for (int i = 0; i < digits; i++) {
            if (i == 0) {
                sb.append(".");
            }
            sb.append("0");
        }
        formatter = new DecimalFormat("###,###,###,##0" + sb.toString());
    }
}
