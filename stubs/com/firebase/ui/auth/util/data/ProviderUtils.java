// Stand-in for FirebaseUI Auth: which provider an e-mail address signs in with, asked of Firebase Auth.
package com.firebase.ui.auth.util.data;

import com.firebase.ui.auth.data.model.FlowParameters;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.SignInMethodQueryResult;

import java.util.List;

public final class ProviderUtils {
    private ProviderUtils() {
    }

    /** The address's first sign-in method, or null for an address no account has. */
    public static Task<String> fetchTopProvider(FirebaseAuth auth, FlowParameters params, String email) {
        Task<SignInMethodQueryResult> task = auth.fetchSignInMethodsForEmail(email);
        if (!task.isSuccessful()) {
            return Tasks.forException(task.getException());
        }
        List<String> methods = task.getResult().getSignInMethods();
        return Tasks.forResult(methods.isEmpty() ? null : methods.get(0));
    }
}
