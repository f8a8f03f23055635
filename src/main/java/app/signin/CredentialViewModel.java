/*
 * Looks up the sign-in provider for an email and publishes the outcome through setResult as a
 * FirebaseUI resource. The email comes either from the caller or from the credential hint picker.
 * launchHintPicker publishes a failure carrying the picker's PendingIntent for the screen to
 * start, and handleHintResult reads the picked credential. Each lookup first publishes loading. It
 * then publishes success with a User built from the top provider and the email, or failure with
 * the task's exception.
 */
package app.signin;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.firebase.ui.auth.data.model.PendingIntentRequiredException;
import com.firebase.ui.auth.data.model.Resource;
import com.firebase.ui.auth.data.model.User;
import com.firebase.ui.auth.util.data.ProviderUtils;
import com.firebase.ui.auth.viewmodel.AuthViewModelBase;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.Credentials;
import com.google.android.gms.auth.api.credentials.HintRequest;

public class CredentialViewModel extends AuthViewModelBase<User> {

    public CredentialViewModel(Application application) {
        super(application);
    }

    public void launchHintPicker() {
        HintRequest hintRequest = new HintRequest.Builder().setEmailAddressIdentifierSupported(true).build();
        PendingIntent intent = Credentials.getClient(getApplication()).getHintPickerIntent(hintRequest);

        // 101 is the request code of the credential hint picker
        setResult(Resource.forFailure(new PendingIntentRequiredException(intent, 101)));
    }
    public void signInWithEmail(String email) {
        setResult(Resource.forLoading());

        ProviderUtils.fetchTopProvider(getAuth(), getArguments(), email)
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        setResult(Resource.forSuccess(new User.Builder(task.getResult(), email).build()));
                    } else {
                        setResult(Resource.forFailure(task.getException()));
                    }
                });
    }

    public void handleHintResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Another request code or a canceled picker publishes nothing, so the last result stays in
        // place.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            setResult(Resource.forLoading());
            final Credential credential = data.getParcelableExtra(Credential.EXTRA_KEY);

            final String email = credential.getId();

            ProviderUtils.fetchTopProvider(getAuth(), getArguments(), email)
                    .addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            // Unlike signInWithEmail, this user also gets the credential's name
                            // and profile picture.
                            setResult(Resource.forSuccess(new User.Builder(task.getResult(), email)
                                    .setName(credential.getName())
                                    .setPhotoUri(credential.getProfilePictureUri())
                                    .build()));
                        } else {
                            setResult(Resource.forFailure(task.getException()));
                        }
                    });
        }
    }
}
