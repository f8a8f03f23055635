// Stand-in for FirebaseUI Auth: an operation needs the user to go through this screen first.
package com.firebase.ui.auth.data.model;

import android.content.Intent;

public class IntentRequiredException extends Exception {
    private final Intent intent;
    private final int requestCode;

    public IntentRequiredException(Intent intent, int requestCode) {
        this.intent = intent;
        this.requestCode = requestCode;
    }

    public Intent getIntent() {
        return intent;
    }

    public int getRequestCode() {
        return requestCode;
    }
}
