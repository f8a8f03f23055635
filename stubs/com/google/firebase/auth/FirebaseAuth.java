// Stand-in for Firebase Auth: the accounts live in memory on this device; no Firebase server is reached.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAuth {
    private static FirebaseAuth instance;

    final List<FirebaseUser> users = new ArrayList<>();
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public Task<SignInMethodQueryResult> fetchSignInMethodsForEmail(String email) {
        for (FirebaseUser user : users) {
            if (email.equalsIgnoreCase(user.getEmail())) {
                return Tasks.forResult(() -> new ArrayList<>(user.providers));
            }
        }
        return Tasks.forResult(ArrayList::new);
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        // The password is ignored here, and an e-mail already taken is added again; Firebase fails
        // for a taken e-mail or a weak password.
        currentUser = new FirebaseUser(this, email);
        users.add(currentUser);
        return Tasks.forResult(new AuthResult() { });
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }
}
