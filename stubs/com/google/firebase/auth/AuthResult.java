// Stand-in for Firebase Auth: the result of a sign-in with the plain local sign-in service; the
// user is then FirebaseAuth.getCurrentUser().
package com.google.firebase.auth;

public interface AuthResult {
}
