/*
 * Base fragment that opens a Realm instance and gets a Firebase Analytics handle in onCreate, then
 * closes the Realm in onDestroy, so subclasses can use both only between those calls.
 */
package app.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;

import io.realm.Realm;

public class BaseFragment extends Fragment {
    
    protected Realm realm;
    protected FirebaseAnalytics analytics;

    public BaseFragment() {
        // nothing to do
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        analytics = FirebaseAnalytics.getInstance(getActivity());
        realm = Realm.getDefaultInstance();
    }

    @Override
    public void onDestroy() {
        realm.close();

        super.onDestroy();
    }
}
