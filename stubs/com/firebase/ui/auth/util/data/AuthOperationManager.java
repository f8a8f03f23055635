// Stand-in for FirebaseUI Auth: links a credential to the signed-in Firebase user; with none signed in the link fails.
package com.firebase.ui.auth.util.data;

import com.firebase.ui.auth.data.model.FlowParameters;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

public class AuthOperationManager {
    private static AuthOperationManager instance;

    public static synchronized AuthOperationManager getInstance() {
        if (instance == null) {
            instance = new AuthOperationManager();
        }
        return instance;
    }

    public Task<AuthResult> safeLink(FirebaseAuth auth, FlowParameters params, AuthCredential credential) {
        if (auth.getCurrentUser() == null) {
            return Tasks.forException(new IllegalStateException("No user is signed in"));
        }
        return auth.getCurrentUser().linkWithCredential(credential);
    }
}
