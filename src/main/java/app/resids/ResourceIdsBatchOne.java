package app.resids;

import com.wellatra.mytravelnote.R;

/**
 * Constant view ids taken from the app's own R class.
 */
public final class ResourceIdsBatchOne {

    public static final int firstId = R.id.helper_text;

    public static final int secondId = R.id.anchor_message;
}
