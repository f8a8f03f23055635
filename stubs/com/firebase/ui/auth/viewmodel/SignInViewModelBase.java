// Stand-in for FirebaseUI Auth: a view model that ends in a sign-in response.
package com.firebase.ui.auth.viewmodel;

import android.app.Application;

import com.firebase.ui.auth.IdpResponse;
import com.firebase.ui.auth.data.model.Resource;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;

public abstract class SignInViewModelBase extends AuthViewModelBase<IdpResponse> {
    protected SignInViewModelBase(Application application) {
        super(application);
    }

    protected void handleSuccess(IdpResponse response, AuthResult result) {
        setResult(Resource.forSuccess(response));
    }

    /** The credential belongs to another account: the failure carries it, for the caller to merge the two. */
    protected void handleMergeFailure(AuthCredential credential) {
        setResult(Resource.forFailure(new FirebaseAuthUserCollisionException("The credential belongs to another account.", credential)));
    }
}
