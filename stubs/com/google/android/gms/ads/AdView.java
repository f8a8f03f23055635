// Stand-in for Google Mobile Ads' banner view: an empty view that can sit in layouts; no ad is ever filled.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** There is no ad network here: the request gets no fill and the view stays empty. */
    public void loadAd(AdRequest request) {
    }
}
