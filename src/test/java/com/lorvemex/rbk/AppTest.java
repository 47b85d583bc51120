package com.lorvemex.rbk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.radiotazkiyah.channel.riss.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

/**
 * What the tests share: the stand-ins' state (static, one per sandbox) and the app's own statics
 * are reset around each test, and the app is opened as Start opens it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    private static final String SAMPLE_CONFIG = System.getProperty("rbk.remoteconfig");

    @Before
    @After
    public void reset() {
        System.setProperty("rbk.remoteconfig", SAMPLE_CONFIG);
        FirebaseAuth.getInstance().signOut();
        FirebaseDatabase.getInstance().getReference().removeValue();
        if (MusicPlayer.player != null) {
            MusicPlayer.player.stop();
            MusicPlayer.player = null;
        }
        MusicPlayer.playing = false;
        MusicPlayer.currentTrackInfo = "";
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, for at most 10 s of real time. */
    static boolean await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        return condition.getAsBoolean();
    }

    /** Points the remote config server at a settings file holding these lines, for the test's run. */
    static void useConfig(String lines) throws IOException {
        File file = File.createTempFile("rbk", ".properties");
        file.deleteOnExit();
        Files.write(file.toPath(), lines.getBytes(StandardCharsets.UTF_8));
        System.setProperty("rbk.remoteconfig", file.getPath());
    }

    /** The remote config server's value, from the settings file the build names. */
    static String config(String key) throws IOException {
        Properties properties = new Properties();
        try (FileReader reader = new FileReader(System.getProperty("rbk.remoteconfig"))) {
            properties.load(reader);
        }
        return properties.getProperty(key);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Signs in through LoginActivity, answering the account picker with the email. */
    static LoginActivity signIn(String email) {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        click(login, R.id.signInButton);
        Intent pick = shadowOf(login).getNextStartedActivityForResult().intent;
        shadowOf(login).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("authAccount", email));
        idle();
        return login;
    }

    static String uid() {
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /** The value at a path of the database, or null. */
    static Object read(String path) {
        final Object[] value = {null};
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        idle();
        return value[0];
    }

    static boolean shown(View view) {
        return view.getVisibility() == View.VISIBLE;
    }
}
