package app.resids;

/**
 * Constant view ids taken from the app's, androidx.browser and Material R classes.
 */
public final class ResourceIdsBatchThree {

    public static final int firstId = com.wellatra.mytravelnote.R.id.line;

    public static final int secondId = androidx.browser.R.id.line1;

    public static final int thirdId = com.google.android.material.R.id.search_voice_btn;
}
