package app.resids;

/**
 * Constant view id taken from the Material Components R class.
 */
public final class ResourceIdsBatchTwo {

    public static final int singleId = com.google.android.material.R.id.navigation_bar_item_large_label_view;
}
