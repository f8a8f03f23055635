// Stand-in for FirebaseUI Auth: base of its screens, which end with a result.
package com.firebase.ui.auth.ui;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

public class HelperActivityBase extends AppCompatActivity {
    public void finish(int resultCode, Intent intent) {
        setResult(resultCode, intent);
        finish();
    }
}
