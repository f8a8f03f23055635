/*
 * Base dialog that opens a Realm and gets an analytics handle in onCreate, closes the Realm in
 * onDestroy, and hands back a result of type T through an optional callback. Its dialogs have no
 * title and ignore touches outside them. They fill the screen width, and also the height when
 * fullHeight is set. show logs failures instead of throwing them.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.util.PlanUtils;
import io.realm.Realm;

public class BaseDialogFragment<T> extends DialogFragment {

    protected Realm realm;
    protected FirebaseAnalytics analytics;
    /**
     * Read in onStart, so a subclass must set it before the dialog starts to get a full-height
     * window.
     */
    protected boolean fullHeight = false;
    /**
     * Set only through setCallback and not kept in the arguments, so it can be null and subclasses
     * check it before use.
     */
    protected ResultCallback<T> callback;

    public BaseDialogFragment() {
        // nothing to do
    }

    public void setCallback(ResultCallback<T> callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        analytics = FirebaseAnalytics.getInstance(getActivity());
        realm = Realm.getDefaultInstance();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The no-title feature must be requested before the dialog's content is added, so it is
        // done here rather than in onStart.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        realm.close();

        super.onDestroy();
    }

    @Override
    public void onStart() {
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, fullHeight ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT);
        super.onStart();
    }

    /**
     * Display the DialogFragment.
     *
     * @param fm  FragmentManager for display.
     * @param tag String tagging the Fragment.
     */
    @Override
    public void show(FragmentManager fm, String tag) {
        try {
            super.show(fm, tag);
        } catch(Exception exception) {
            // Any exception from showing, such as a commit after the host's state was saved, is
            // logged together with the tag.
            PlanUtils.logErrorEvent(exception.getMessage()+" "+tag);
        }
    }
}
