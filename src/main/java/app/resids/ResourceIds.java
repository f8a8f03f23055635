package app.resids;

import com.wellatra.mytravelnote.R;

/**
 * Constant view ids taken from the app's, androidx.browser and Material R classes.
 */
public final class ResourceIds {

    public static final int helperText = R.id.helper_text;

    public static final int anchorMessage = R.id.anchor_message;

    public static final int navigationBarItemLargeLabelView = com.google.android.material.R.id.navigation_bar_item_large_label_view;

    public static final int line = R.id.line;

    public static final int line1 = androidx.browser.R.id.line1;

    public static final int searchVoiceBtn = com.google.android.material.R.id.search_voice_btn;
}
