/*
 * Extends the styled data set with a fill switch, alpha, drawable and color, plus a highlight
 * width.
 */
package app.chart;

import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.data.Entry;

public interface FilledDataSet<T extends Entry> extends StyledDataSet<T> {

    boolean isDrawFilled();

    int getFillAlpha();

    Drawable getFillDrawable();

    int getFillColor();

    float getHighlightWidth();

}
