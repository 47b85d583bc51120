// Stand-in for Firebase Auth: what the plain local sign-in service is given to sign in with.
package com.google.firebase.auth;

public class AuthCredential {

    /** The Google Sign-In stand-in's ID token: the account's email, or null. */
    final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }
}
