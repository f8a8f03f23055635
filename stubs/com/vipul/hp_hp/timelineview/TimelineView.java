// Stand-in for TimelineView: a marker with a line above and below it; the first/last/only item of a list hides the
// line that would stick out (line types 1 = begin, 2 = end, 3 = only one, 0 = normal).
package com.vipul.hp_hp.timelineview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class TimelineView extends View {
    private Drawable startLine;
    private Drawable endLine;
    private Drawable marker;
    private int lineType;

    public TimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStartLine(Drawable line) {
        startLine = line;
        invalidate();
    }

    public void setEndLine(Drawable line) {
        endLine = line;
        invalidate();
    }

    public void setMarker(Drawable marker) {
        this.marker = marker;
        invalidate();
    }

    public void initLine(int viewType) {
        lineType = viewType;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // Sizes derive from the view here: the marker is half the smaller side, and the line is a
        // tenth of the width but at least 2 px; the library takes them from attributes.
        int size = Math.min(w, h) / 2;
        int lineWidth = Math.max(2, w / 10);
        int left = (w - lineWidth) / 2;
        if (startLine != null && lineType != 1 && lineType != 3) {
            startLine.setBounds(left, 0, left + lineWidth, (h - size) / 2);
            startLine.draw(canvas);
        }
        if (endLine != null && lineType != 2 && lineType != 3) {
            endLine.setBounds(left, (h + size) / 2, left + lineWidth, h);
            endLine.draw(canvas);
        }
        if (marker != null) {
            marker.setBounds((w - size) / 2, (h - size) / 2, (w + size) / 2, (h + size) / 2);
            marker.draw(canvas);
        }
    }
}
