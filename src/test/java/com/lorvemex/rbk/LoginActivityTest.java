/*
 * Walks LoginActivity through a cancelled sign-in, a sign-in, a sign-out and a disconnect. After
 * each step it checks that the current user, the status texts, the buttons shown and the users
 * record all agree.
 */
package com.lorvemex.rbk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.radiotazkiyah.channel.riss.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

public class LoginActivityTest extends AppTest {

    @Test
    public void pickedAccountSignsInAndSignOutOrCancelShowsSignedOut() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        click(login, R.id.signInButton);
        Intent pick = shadowOf(login).getNextStartedActivityForResult().intent;
        // A cancelled account picker must leave no user and write nothing under rbk/users.
        shadowOf(login).receiveResult(pick, Activity.RESULT_CANCELED, null);
        idle();
        assertSignedOut(login);
        assertNull(read("rbk/users"));

        login = signIn("ana@rbk.id");
        assertEquals(login.getString(R.string.google_status_fmt, "ana@rbk.id"), text(login, R.id.status));
        assertEquals(login.getString(R.string.firebase_status_fmt, uid()), text(login, R.id.detail));
        assertFalse(shown(login.findViewById(R.id.signInButton)));
        assertTrue(shown(login.findViewById(R.id.signOutAndDisconnect)));
        // Signing in stores the account under the uid, with the part before the @ as username.
        assertEquals(Map.of("username", "ana", "email", "ana@rbk.id"), read("rbk/users/" + uid()));
        click(login, R.id.signOutButton);
        assertSignedOut(login);

        // Signs in again so that disconnect starts from a signed-in state and must end on the same
        // signed-out screen as sign-out.
        login = signIn("ana@rbk.id");
        click(login, R.id.disconnectButton);
        assertSignedOut(login);
    }

    private static void assertSignedOut(LoginActivity login) {
        // Signed out means no current user, the signed-out status text, a visible sign-in button
        // and a hidden sign-out and disconnect group.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(login.getString(R.string.signed_out), text(login, R.id.status));
        assertTrue(shown(login.findViewById(R.id.signInButton)));
        assertFalse(shown(login.findViewById(R.id.signOutAndDisconnect)));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
