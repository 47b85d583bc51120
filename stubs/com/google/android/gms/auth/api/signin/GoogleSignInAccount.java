// Stand-in for Google Sign-In: an account the plain sign-in service's picker returned. Its ID
// token is its email, which the Firebase Auth stand-in reads back.
package com.google.android.gms.auth.api.signin;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class GoogleSignInAccount {

    private final String id;
    private final String idToken;

    GoogleSignInAccount(String email, boolean withIdToken) {
        id = Long.toUnsignedString(UUID.nameUUIDFromBytes(email.getBytes(StandardCharsets.UTF_8))
                .getMostSignificantBits());
        idToken = withIdToken ? email : null;
    }

    /** A number string that is the same for the same email. */
    public String getId() {
        return id;
    }

    /** Null unless the client's options asked for it. */
    public String getIdToken() {
        return idToken;
    }
}
