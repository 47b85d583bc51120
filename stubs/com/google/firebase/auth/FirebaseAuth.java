// Stand-in for Firebase Auth: a plain local sign-in service, not the real client. It trusts the
// ID token of the Google Sign-In stand-in, which is the Google account's email.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FirebaseAuth {

    private static final FirebaseAuth instance = new FirebaseAuth();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    /** Null when signed out. */
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Fails without an ID token. Else signs in the token's account; its uid is 28 characters of a
     * name-based hash of the email, so the same account always gets the same uid.
     */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        String email = credential.idToken;
        if (email == null) {
            return Tasks.forException(new IllegalArgumentException("No ID token"));
        }
        String uid = UUID.nameUUIDFromBytes(email.getBytes(StandardCharsets.UTF_8))
                .toString().replace("-", "").substring(0, 28);
        currentUser = new FirebaseUser(uid, email);
        return Tasks.forResult(new AuthResult() {
        });
    }

    public void signOut() {
        currentUser = null;
    }
}
