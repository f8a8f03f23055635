// Stand-in for Google Sign-In (Play services auth): no Google server; an account is signed in only after the user
// picks one of the device's Google accounts on the sign-in screen (SignInHubActivity). Kept in the app's preferences.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    static final String ACCOUNT_TYPE = "com.google";
    /** Result extra of the sign-in screen: the chosen android.accounts.Account. */
    static final String EXTRA_ACCOUNT = "googleSignInAccount";
    private static final String PREFS = "com.google.android.gms.signin";
    private static final String KEY_EMAIL = "defaultGoogleSignInAccount";

    private GoogleSignIn() {
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        String email = prefs(context).getString(KEY_EMAIL, null);
        return email == null ? null : new GoogleSignInAccount(email);
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context, options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        Account account = data == null ? null : (Account) data.getParcelableExtra(EXTRA_ACCOUNT);
        if (account == null) {
            return Tasks.forException(new ApiException(new Status(12501, "Sign-in cancelled")));
        }
        return Tasks.forResult(new GoogleSignInAccount(account.name));
    }

    static void setSignedIn(Context context, String email) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (email == null) {
            editor.remove(KEY_EMAIL);
        } else {
            editor.putString(KEY_EMAIL, email);
        }
        editor.apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
