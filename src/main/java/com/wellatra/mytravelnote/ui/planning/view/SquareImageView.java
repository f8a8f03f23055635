/*
 * Image view that stays square by taking its height from its measured width.
 */
package com.wellatra.mytravelnote.ui.planning.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

public class SquareImageView extends AppCompatImageView {
    public SquareImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = getMeasuredWidth();
        // The height from super.onMeasure is replaced by the width. For example, a measurement 120
        // pixels wide gives 120 by 120, whatever the height spec allowed.
        setMeasuredDimension(measuredWidth, measuredWidth);
    }
}
