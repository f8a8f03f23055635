// Stand-in for Firebase Auth (com.google.firebase.auth): a link that collides with another account.
package com.google.firebase.auth;

public class FirebaseAuthUserCollisionException extends Exception {
    private final AuthCredential updatedCredential;

    public FirebaseAuthUserCollisionException(String message, AuthCredential updatedCredential) {
        super(message);
        this.updatedCredential = updatedCredential;
    }

    public AuthCredential getUpdatedCredential() {
        return updatedCredential;
    }
}
