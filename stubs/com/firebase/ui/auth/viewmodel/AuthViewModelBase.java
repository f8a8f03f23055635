// Stand-in for FirebaseUI Auth: a view model whose operation publishes Resource results.
package com.firebase.ui.auth.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.firebase.ui.auth.data.model.FlowParameters;
import com.firebase.ui.auth.data.model.Resource;
import com.google.firebase.auth.FirebaseAuth;

/**
 * getAuth gives the default FirebaseAuth whatever the arguments; FirebaseUI uses the app they
 * name.
 */
public abstract class AuthViewModelBase<T> extends AndroidViewModel {
    private final MutableLiveData<Resource<T>> operation = new MutableLiveData<>();
    private FlowParameters arguments;

    protected AuthViewModelBase(Application application) {
        super(application);
    }

    public void init(FlowParameters arguments) {
        this.arguments = arguments;
    }

    public LiveData<Resource<T>> getOperation() {
        return operation;
    }

    protected void setResult(Resource<T> output) {
        operation.setValue(output);
    }

    protected FlowParameters getArguments() {
        return arguments;
    }

    protected FirebaseAuth getAuth() {
        return FirebaseAuth.getInstance();
    }
}
