package social;

import android.os.Bundle;

import app.ui.BaseFragment;

/**
 * The social tab of the planning screen. It has no content of its own yet, so it never consumes
 * the back press.
 */
public class SocialFragment extends BaseFragment {

    public static SocialFragment newInstance(long planId) {
        SocialFragment fragment = new SocialFragment();
        Bundle args = new Bundle();
        args.putLong("planid", planId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns true when the fragment handled the back press itself.
     */
    public boolean handleBackPress() {
        return false;
    }
}
