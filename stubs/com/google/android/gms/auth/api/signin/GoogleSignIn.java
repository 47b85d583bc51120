// Stand-in for Google Sign-In: a plain sign-in service whose account picker is answered by the
// host. In this host a run or test answers the picker's intent with a result intent whose extra
// "authAccount" (AccountManager.KEY_ACCOUNT_NAME) is the chosen email; no data or no email is a
// cancelled picker.
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignIn {

    /** Whether the client that started the picker last asked for an ID token. */
    static boolean idTokenRequested;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    /** The account the picker returned, or a failed task (ApiException) when it was cancelled. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (email == null) {
            return Tasks.forException(new ApiException(Status.RESULT_CANCELED));
        }
        return Tasks.forResult(new GoogleSignInAccount(email, idTokenRequested));
    }
}
