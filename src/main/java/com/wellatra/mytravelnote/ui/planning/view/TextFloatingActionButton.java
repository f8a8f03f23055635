/*
 * Floating action button that recolors a label supplied through setTextView while the button is
 * pressed. Touch events turn the label white on press and back to a color resource on release,
 * cancel or outside touch. Every event still goes on to the normal button handling.
 */
package com.wellatra.mytravelnote.ui.planning.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.wellatra.mytravelnote.R;

public class TextFloatingActionButton extends FloatingActionButton{

    private TextView textView;

    public TextFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The label reference is dropped on detach so the view no longer holds it. setTextView has
        // to be called again if the button is attached again.
        textView = null;
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(textView != null) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                textView.setTextColor(Color.WHITE);
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                textView.setTextColor(getResources().getColor(R.color.fab_text_default_color));
            }
        }
        return super.onTouchEvent(event);
    }
    public void setTextView(TextView text){
        this.textView = text;
    }
}
