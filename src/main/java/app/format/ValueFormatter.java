package app.format;

import chart.axis.AxisContext;

/**
 * Formatter for values shown on an axis.
 */
public interface ValueFormatter {

    /**
     * Returns the label text for an axis value. The axis supplies context.
     */
    String format(float value, AxisContext axis);
}
