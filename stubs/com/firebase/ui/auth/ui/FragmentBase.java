// Stand-in for FirebaseUI Auth: base of its fragments.
package com.firebase.ui.auth.ui;

import androidx.fragment.app.Fragment;

public class FragmentBase extends Fragment {
}
