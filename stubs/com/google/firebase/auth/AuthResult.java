// Stand-in for Firebase Auth (com.google.firebase.auth): type only.
package com.google.firebase.auth;

public interface AuthResult {
}
