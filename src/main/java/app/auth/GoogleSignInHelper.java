package app.auth;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.api.services.drive.DriveScopes;

/**
 * The Google account of the Drive backup. Sign-in asks for the e-mail and the app's own Drive
 * folder; its result comes back to the activity under request code 8000.
 */
public class GoogleSignInHelper {

    public static GoogleSignInAccount getSignedInAccount(Context context) {
        return GoogleSignIn.getLastSignedInAccount(context);
    }

    public static void signIn(Activity activity) {
        activity.startActivityForResult(getClient(activity).getSignInIntent(), 8000);
    }

    public static void signOut(Activity activity) {
        getClient(activity).signOut();
    }

    private static GoogleSignInClient getClient(Activity activity) {
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestScopes(new Scope(DriveScopes.DRIVE_APPDATA))
                .build();
        return GoogleSignIn.getClient(activity, options);
    }
}
