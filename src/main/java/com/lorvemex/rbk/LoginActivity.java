/*
 * Signs a user in with Google and then with Firebase, shows the result, and stores a user record
 * for each signed-in user. A tap on the sign-in button launches the Google sign-in screen. Its
 * result comes back in onActivityResult, and the ID token from that account is exchanged for a
 * Firebase credential in firebaseAuthWithGoogle. Every path ends in updateUI, which swaps the
 * visible buttons and status texts. For a signed-in user, updateUI also writes a record under
 * rbk/users/<uid>. Sign-out and revoke clear the Firebase session first, then the Google one, and
 * then redraw as signed out.
 */
package com.lorvemex.rbk;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.radiotazkiyah.channel.riss.R;
import com.lorvemex.rbk.model.User;

/**
 * The activity is the click listener for its three buttons, and onClick dispatches by view id.
 */
public class LoginActivity extends AppCompatActivity implements
        View.OnClickListener {

    private TextView statusText;
    private TextView detailText;
    private ProgressDialog progressDialog;
    private GoogleSignInClient googleSignInClient;
    private FirebaseAuth auth;
    private DatabaseReference database;

    /**
     * Request code attached to the Google sign-in intent; onActivityResult only acts on results
     * that carry it.
     */
    private static final int RC_SIGN_IN = 9001;

    /**
     * Returns the text before the first @, so an address with several @ signs yields only its
     * leading piece; a value with no @ is returned whole.
     */
    private String getNameFromEmail(String email) {
        String[] parts = (email.contains("@")) ? email.split("@") : new String[]{email};
        return parts[0];
    }

    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        Log.d("GoogleActivity", "firebaseAuthWithGoogle:" + acct.getId());
        showProgressDialog();


        // The ID token is present only because onCreate requested one with default_web_client_id;
        // the access-token argument is left null.
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        auth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success, update UI with the signed-in user's information
                            Log.d("GoogleActivity", "signInWithCredential:success");
                            // After a successful credential sign-in, getCurrentUser returns the
                            // user who just signed in, so updateUI shows and stores that account.
                            FirebaseUser user = auth.getCurrentUser();
                            updateUI(user);
                        } else {
                            // If sign in fails, display a message to the user.
                            Log.w("GoogleActivity", "signInWithCredential:failure", task.getException());
                            Snackbar.make(findViewById(R.id.main_layout), "Authentication Failed.", Snackbar.LENGTH_SHORT).show();
                            updateUI(null);
                        }
                        // updateUI has already hidden the dialog at this point; the isShowing
                        // check in hideProgressDialog makes this second call do nothing.
                        hideProgressDialog();
                    }
                });
    }

    /**
     * A null user means signed out: it shows the signed-out text and the sign-in button. Otherwise
     * it shows the email and uid, reveals the sign-out/disconnect group and saves the user record.
     * It also hides any progress dialog, so every completion path closes the spinner through here.
     */
    private void updateUI(FirebaseUser user) {
        hideProgressDialog();
        if (user != null) {
            statusText.setText(getString(R.string.google_status_fmt, user.getEmail()));
            detailText.setText(getString(R.string.firebase_status_fmt, user.getUid()));

            findViewById(R.id.signInButton).setVisibility(View.GONE);
            findViewById(R.id.signOutAndDisconnect).setVisibility(View.VISIBLE);

            String name = getNameFromEmail(user.getEmail());
            // This runs on every signed-in redraw, including each onStart, so the stored record is
            // rewritten each time the screen shows a logged-in user.
            writeNewUser(user.getUid(), name, user.getEmail());

        } else {
            statusText.setText(R.string.signed_out);
            detailText.setText(null);

            findViewById(R.id.signInButton).setVisibility(View.VISIBLE);
            findViewById(R.id.signOutAndDisconnect).setVisibility(View.GONE);
        }
    }

    private void writeNewUser(String userId, String name, String email) {
        User user = new User(name, email);

        // setValue replaces the whole node at rbk/users/<uid> with the User fields, and any other
        // children under that node are lost.
        database.child("rbk").child("users").child(userId).setValue(user);
    }


    private void signIn() {
        Intent signInIntent = googleSignInClient.getSignInIntent();
        // The outcome is not returned here; it arrives later in onActivityResult with RC_SIGN_IN.
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * The Firebase session is cleared at once. The UI only redraws when the Google sign-out task
     * completes, so until then the signed-in view can still be visible.
     */
    private void signOut() {
        // Firebase sign out
        auth.signOut();

        // Google sign out
        googleSignInClient.signOut().addOnCompleteListener(this,
                new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        updateUI(null);
                    }
                });
    }

    /**
     * Same order as signOut. The Google step revokes the app's granted access instead of only
     * ending the session.
     */
    private void revokeAccess() {
        // Firebase sign out
        auth.signOut();

        // Google revoke access
        googleSignInClient.revokeAccess().addOnCompleteListener(this,
                new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        updateUI(null);
                    }
                });
    }

    public void showProgressDialog() {
        // The dialog is built once and reused. Because it is not cancelable, only
        // hideProgressDialog can close it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Please Wait...");
        }

        progressDialog.show();
    }

    public void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result returned from launching the Intent from GoogleSignInClient.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            // getResult throws ApiException when the Google sign-in did not succeed, so the
            // failure path is the catch block.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // Google Sign In was successful, authenticate with Firebase
                GoogleSignInAccount account = task.getResult(ApiException.class);
                firebaseAuthWithGoogle(account);
            } catch (ApiException e) {
                // Google Sign In failed, update UI appropriately
                Log.w("GoogleActivity", "Google sign in failed", e);
                updateUI(null);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Ids other than the three buttons fall through without any action.
        int i = v.getId();

        if (i == R.id.signInButton) {
            signIn();
        } else if (i == R.id.signOutButton) {
            signOut();
        } else if (i == R.id.disconnectButton) {
            revokeAccess();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Views
        database = FirebaseDatabase.getInstance().getReference();
        statusText = findViewById(R.id.status);
        detailText = findViewById(R.id.detail);

        // Button listeners
        findViewById(R.id.signInButton).setOnClickListener(this);
        findViewById(R.id.signOutButton).setOnClickListener(this);
        findViewById(R.id.disconnectButton).setOnClickListener(this);

        // Configure Google Sign In
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        // The options request an email and an ID token for the web client id.
        // firebaseAuthWithGoogle relies on that token to build its credential.
        googleSignInClient = GoogleSignIn.getClient(this, gso);

        // auth must be set here because onStart, which the lifecycle runs after onCreate, reads
        // the current user from it.
        auth = FirebaseAuth.getInstance();

    }

    @Override
    public void onStart() {
        super.onStart();

        // Check if user is signed in (non-null) and update UI accordingly.
        FirebaseUser currentUser = auth.getCurrentUser();
        // Brings the screen in line with an existing Firebase session. A null user gives the
        // signed-out view.
        updateUI(currentUser);
    }
}
