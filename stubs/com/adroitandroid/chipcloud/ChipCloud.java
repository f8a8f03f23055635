// Stand-in for ChipCloud: text chips laid out in rows; a tap selects or deselects a chip and tells the listener.
// The select mode comes from the layout's app:selectMode (multi=0, single=1, required=2, none=3) when the app declares
// that attribute; otherwise it is single.
package com.adroitandroid.chipcloud;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ChipCloud extends ViewGroup {
    private static final int MULTI = 0;
    private static final int SINGLE = 1;
    private static final int REQUIRED = 2;
    private static final int NONE = 3;

    private int selectMode = SINGLE;
    private ChipListener chipListener;

    public ChipCloud(Context context, AttributeSet attrs) {
        super(context, attrs);
        int attr = context.getResources().getIdentifier("selectMode", "attr", context.getPackageName());
        if (attr != 0 && attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{attr});
            selectMode = a.getInt(0, SINGLE);
            a.recycle();
        }
    }

    public void addChip(String label) {
        TextView chip = new TextView(getContext());
        chip.setText(label);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        chip.setPadding(pad * 2, pad, pad * 2, pad);
        paint(chip, false);
        chip.setOnClickListener(v -> choose(indexOfChild(v), true));
        addView(chip);
    }

    public void addChips(String[] labels) {
        for (String label : labels) {
            addChip(label);
        }
    }

    public void setSelectedChip(int index) {
        choose(index, false);
    }

    public void setChipListener(ChipListener listener) {
        chipListener = listener;
    }

    private void choose(int index, boolean tapped) {
        View chip = getChildAt(index);
        if (selectMode == NONE) {
            return;
        }
        if (chip.isSelected()) {
            if (tapped && selectMode != REQUIRED) {
                deselect(index);
            }
            return;
        }
        if (selectMode != MULTI) {
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i).isSelected()) {
                    deselect(i);
                }
            }
        }
        paint((TextView) chip, true);
        if (chipListener != null) {
            chipListener.chipSelected(index);
        }
    }

    private void deselect(int index) {
        paint((TextView) getChildAt(index), false);
        if (chipListener != null) {
            chipListener.chipDeselected(index);
        }
    }

    private static void paint(TextView chip, boolean selected) {
        chip.setSelected(selected);
        // The colours are fixed here, while the library takes its selected and deselected colours
        // from the layout's attributes.
        chip.setBackgroundColor(selected ? 0xFF3F51B5 : 0xFFE0E0E0);
        chip.setTextColor(selected ? 0xFFFFFFFF : 0xFF333333);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec);
        int gap = (int) (4 * getResources().getDisplayMetrics().density);
        int x = 0, y = 0, rowHeight = 0, width = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View chip = getChildAt(i);
            chip.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            if (x > 0 && x + chip.getMeasuredWidth() > maxWidth) {
                x = 0;
                y += rowHeight + gap;
                rowHeight = 0;
            }
            x += chip.getMeasuredWidth() + gap;
            rowHeight = Math.max(rowHeight, chip.getMeasuredHeight());
            width = Math.max(width, x);
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(y + rowHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int gap = (int) (4 * getResources().getDisplayMetrics().density);
        int x = 0, y = 0, rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View chip = getChildAt(i);
            if (x > 0 && x + chip.getMeasuredWidth() > r - l) {
                x = 0;
                y += rowHeight + gap;
                rowHeight = 0;
            }
            chip.layout(x, y, x + chip.getMeasuredWidth(), y + chip.getMeasuredHeight());
            x += chip.getMeasuredWidth() + gap;
            rowHeight = Math.max(rowHeight, chip.getMeasuredHeight());
        }
    }
}
