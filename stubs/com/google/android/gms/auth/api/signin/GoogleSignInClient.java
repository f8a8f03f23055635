// Stand-in for Google Sign-In (Play services auth): starts the local sign-in screen, signs out.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(context, SignInHubActivity.class);
    }

    /**
     * Forgets the stored account and returns a task that is already finished, where Play services
     * finishes signing out later.
     */
    public Task<Void> signOut() {
        GoogleSignIn.setSignedIn(context, null);
        return Tasks.forResult(null);
    }
}
