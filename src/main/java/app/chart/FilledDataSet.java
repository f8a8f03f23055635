package app.chart;

import android.graphics.drawable.Drawable;

import entries.ChartEntry;

/**
 * Styled data set that adds fill settings: alpha, color, drawable and highlight width.
 */
public interface FilledDataSet<T extends ChartEntry> extends StyledDataSet<T> {

    boolean isDrawFilled();

    int getFillAlpha();

    Drawable getFillDrawable();

    int getFillColor();

    float getHighlightWidth();

}
