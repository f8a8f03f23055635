package app.format;

import com.github.mikephil.charting.components.AxisBase;

/**
 * Formatter for values shown on an axis.
 */
public interface ValueFormatter {

    /**
     * Returns the label text for an axis value. The axis supplies context.
     */
    String format(float value, AxisBase axis);
}
