// Stand-in for Firebase Auth: a signed-up account and the credentials linked to it.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class FirebaseUser {
    private final FirebaseAuth auth;
    private final String email;
    final List<String> providers = new ArrayList<>();
    private final List<AuthCredential> credentials = new ArrayList<>();

    FirebaseUser(FirebaseAuth auth, String email) {
        this.auth = auth;
        this.email = email;
        providers.add("password");
    }

    public String getEmail() {
        return email;
    }

    /** Fails with a collision when another account already holds this credential. */
    public Task<AuthResult> linkWithCredential(AuthCredential credential) {
        for (FirebaseUser user : auth.users) {
            if (user != this && user.credentials.contains(credential)) {
                return Tasks.forException(new FirebaseAuthUserCollisionException("This credential is already associated with a different user account.", credential));
            }
        }
        credentials.add(credential);
        // Non-phone credentials get the provider name "credential" here; Firebase records the
        // credential's own provider ID.
        providers.add(credential instanceof PhoneAuthCredential ? "phone" : "credential");
        return Tasks.forResult(new AuthResult() { });
    }
}
