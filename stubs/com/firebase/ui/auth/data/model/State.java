// Stand-in for FirebaseUI Auth: the state of an operation's result.
package com.firebase.ui.auth.data.model;

public enum State {
    SUCCESS, FAILURE, LOADING
}
