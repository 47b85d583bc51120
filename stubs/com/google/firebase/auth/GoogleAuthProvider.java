// Stand-in for Firebase Auth: makes the credential of a Google account for the plain local
// sign-in service.
package com.google.firebase.auth;

public class GoogleAuthProvider {

    /** Only the ID token counts. */
    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(idToken);
    }
}
