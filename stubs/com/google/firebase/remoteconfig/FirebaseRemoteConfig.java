/* Small working replacement of Firebase Remote Config: its server's values come from the
   properties file named by the system property rbk.remoteconfig. */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();
    private Properties active = new Properties();
    private Properties fetched;

    public static FirebaseRemoteConfig getInstance() { return instance; }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) { }

    public synchronized String getString(String key) { return active.getProperty(key, ""); }

    /**
     * The cache expiration argument is ignored in this stub, unlike Firebase, which skips the
     * server fetch while cached values are younger than it; here every call rereads the file.
     */
    public synchronized Task<Void> fetch(long cacheExpirationSeconds) {
        String file = System.getProperty("rbk.remoteconfig");
        if (file == null) return Tasks.forException(new IllegalStateException("rbk.remoteconfig is not set"));
        try (Reader in = new InputStreamReader(Files.newInputStream(Paths.get(file)), StandardCharsets.UTF_8)) {
            Properties values = new Properties();
            values.load(in);
            fetched = values;
            return Tasks.forResult(null);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    public synchronized boolean activateFetched() {
        if (fetched == null) return false;
        active = fetched;
        fetched = null;
        return true;
    }
}
