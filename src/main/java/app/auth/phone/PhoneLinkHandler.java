package app.auth.phone;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import com.firebase.ui.auth.IdpResponse;
import com.firebase.ui.auth.data.model.Resource;
import com.firebase.ui.auth.util.data.AuthOperationManager;
import com.firebase.ui.auth.viewmodel.SignInViewModelBase;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.PhoneAuthCredential;

/**
 * Links a phone credential for a successful phone response and publishes the outcome as a
 * result state.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class PhoneLinkHandler extends SignInViewModelBase {
    /**
     * The application is handed straight to the superclass constructor.
     */
    public PhoneLinkHandler(Application application) {
        super(application);
    }

    private void handleLinkSuccess(@NonNull IdpResponse response, @NonNull AuthResult result) {
        handleSuccess(response, result);
    }

    private void handleLinkFailure(@NonNull Exception e) {
        // A collision passes its updated credential to handleMergeFailure instead of being turned into an error
        // state.
        if (e instanceof FirebaseAuthUserCollisionException) {
            handleMergeFailure(((FirebaseAuthUserCollisionException) e).getUpdatedCredential());
        } else {
            setResult(Resource.forFailure(e));
        }
    }

    /**
     * Completes authentication linking with a phone credential.
     *
     * @param credential phone credential to link
     * @param response   response that must be a successful phone response
     */
    public void linkPhoneCredential(@NonNull PhoneAuthCredential credential, @NonNull IdpResponse response) {
        // A failed response is reported from its own exception and returns before the provider
        // check, so a failed non-phone response never throws.
        if (!response.isSuccessful()) {
            setResult(Resource.forFailure(response.getException()));
            return;
        }

        // A null provider id throws NullPointerException here, not the IllegalStateException.
        if (!response.getProviderId().equals("phone")) {
            throw new IllegalStateException(
                    "This handler cannot be used without a phone response.");
        }

        // The loading state goes out before the asynchronous link starts, so it always precedes
        // the success or failure outcome.
        setResult(Resource.forLoading());

        AuthOperationManager.getInstance().safeLink(getAuth(), getArguments(), credential)
                .addOnSuccessListener(result -> handleLinkSuccess(response, result))
                .addOnFailureListener(this::handleLinkFailure);
    }
}
