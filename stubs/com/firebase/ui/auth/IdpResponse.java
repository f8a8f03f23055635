// Stand-in for FirebaseUI Auth (firebase-ui-auth is served only as an AAR): the outcome of a sign-in, a user with its
// provider or the error.
package com.firebase.ui.auth;

import android.content.Intent;

import com.firebase.ui.auth.data.model.User;

public class IdpResponse {
    private final User user;
    private final Exception exception;

    private IdpResponse(User user, Exception exception) {
        this.user = user;
        this.exception = exception;
    }

    public static IdpResponse from(Exception e) {
        return new IdpResponse(null, e);
    }

    /** The result intent of a sign-in screen that failed with e. */
    public static Intent getErrorIntent(Exception e) {
        return new Intent().putExtra("extra_idp_response", e);
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public Exception getException() {
        return exception;
    }

    public String getProviderId() {
        return user != null ? user.getProviderId() : null;
    }

    public static class Builder {
        private final User user;

        public Builder(User user) {
            this.user = user;
        }

        public IdpResponse build() {
            return new IdpResponse(user, null);
        }
    }
}
