// Stand-in for android-times-square: a day cell (the stand-in picker draws no cells).
package com.squareup.timessquare;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CalendarCellView extends FrameLayout {
    public CalendarCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
