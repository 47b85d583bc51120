/*
 * Service that starts and stops a radio stream through the MultiPlayer decoder and reflects the
 * player's state in MainFragment's views. onStartCommand calls setupPlayer and then startPlayback,
 * which stops any earlier player and starts MainActivity.streamUrl asynchronously. Decoder
 * callbacks post their work through a Handler created in setupPlayer, so view updates run on that
 * handler's thread. The static fields playing, player and currentTrackInfo are shared by all
 * instances and are read from other classes, such as the pager that toggles playback.
 */
package com.lorvemex.rbk;

import android.app.Service;
import android.content.Intent;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.jaredrummler.android.device.DeviceName;
import com.radiotazkiyah.channel.riss.R;
import com.spoledge.aacdecoder.IcyURLStreamHandler;
import com.spoledge.aacdecoder.MultiPlayer;
import com.spoledge.aacdecoder.PlayerCallback;

import java.net.URL;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

/*
this is the service that plays and stops the stream and reports the player state to the UI
 */
public class MusicPlayer extends Service implements PlayerCallback{

    /**
     * Static and replaced by each setupPlayer call, so callbacks post to whichever handler was
     * created last, on the thread that called setupPlayer.
     */
    private static Handler handler;
    /**
     * Last stream title, or COMMERCIAL BREAK for ad markers; it starts empty until the first
     * StreamTitle metadata arrives.
     */
    public static String currentTrackInfo = "";
    /**
     * Set true in playerStarted and false when the player stops or fails; stopPlayer itself does
     * not change it.
     */
    public static boolean playing;
    /**
     * Only one player is kept; startPlayback stops and replaces any existing one.
     */
    public static MultiPlayer player;
    private ImageAnimator indicator;
    private ImageView imageView;

    public static String getTrackInfo(){ return currentTrackInfo; }

    public static boolean isPlaying() { return playing; }


    //////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onDestroy() { stopPlayer();}

    @Nullable
    @Override
    public IBinder onBind(Intent intent){
        return null;
    }

    private void stopPlayer(){
        if (player != null){
            player.stop();
            player = null;
        }
    }

    public String getSystemInfo(){
        String sysInfo = Build.VERSION.RELEASE;
        return "Android SDK: " + Build.VERSION.SDK_INT + " (" + sysInfo + ")";
    }

    public void setupPlayer() {
        // Handler() binds to the Looper of the calling thread, which is where every posted
        // callback below will run.
        handler = new Handler();

        imageView = MainFragment.getLoadingImage();
        if (imageView != null) indicator = new ImageAnimator(imageView);

        // this is necessary for ICYURLStreamHandler
        try {
            // The JVM accepts this factory only once and throws on later attempts. The catch below
            // keeps repeated setup calls from failing.
            URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {

                @Override
                public URLStreamHandler createURLStreamHandler(String protocol) {
                    Log.d("MusicPlayer", "Asking for stream handler for protocol: '" + protocol + "'");
                    if ("icy".equals(protocol)) {
                        return new IcyURLStreamHandler();
                    }
                    // Returning null lets the built-in handlers serve every protocol other than
                    // icy.
                    return null;
                }
            });
        }
        catch (Throwable t) {
            Log.w("MusicPlayer", "Cannot set the ICY URLStreamHandler - maybe already set ? - " + t);
        }
    }

    public void startPlayback(){
        // Stopping first means a repeated start never leaves two streams playing.
        stopPlayer();

        if (indicator != null) indicator.start();

        //set the user agent
        System.setProperty("http.agent",
                "App/v1.2 ( " +
                        getSystemInfo() + " " +
                        DeviceName.getDeviceName() +
                        " )"
        );

        // The two numbers are passed straight to the library constructor as buffer settings.
        player = new MultiPlayer(this, 1500, 700);
        // playAsync returns at once; progress is reported later through the PlayerCallback methods
        // of this class.
        player.playAsync(MainActivity.streamUrl);
    }

    @Override
    public int onStartCommand (Intent intent, int flags, int startId) {
        try {
            setupPlayer();
            startPlayback();
        } catch (Exception e){
            e.printStackTrace();
            Log.i("MusicPlayer", "Error: " + e.toString());
        }

        // START_STICKY asks the system to recreate the service if it is killed. A failed setup or
        // start is only logged, so the command itself never throws.
        return START_STICKY;
    }

    @Override
    public void playerStarted() {
        // Runs on the handler's thread: it marks playback as running, stops the loading animation
        // and shows the buffer bar from zero.
        handler.post(new Runnable() {
            @Override
            public void run() {
                playing = true;

                if (indicator != null) indicator.stop();

                MainFragment.getBufferProgress().setProgress(0);
                MainFragment.getBufferProgress().setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void playerPCMFeedBuffer(boolean isPlaying, final int bufSizeMs, final int bufCapacityMs) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Scales buffer fill to the bar's range using integer math; for example, 700 ms of
                // a 1500 ms capacity with a max of 100 gives 70000 / 1500 = 46.
                MainFragment.getBufferProgress().setProgress(bufSizeMs * MainFragment.getBufferProgress().getMax() / bufCapacityMs);
            }
        });
    }


    @Override
    public void playerStopped(final int perf) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                playing = false;

                if (indicator != null) indicator.stop();
                MainFragment.setStatus(MainActivity.appContext.getString(R.string.tap_to_start));
                MainFragment.getBufferProgress().setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public void playerException(final Throwable t) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                playing = false;
                Log.i("MusicPlayer", "Error: " + t.toString());
                MainFragment.setStatus(MainActivity.appContext.getString(R.string.tap_to_start));
                MainFragment.getBufferProgress().setVisibility(View.INVISIBLE);
                try{
                    // indicator stays null when no loading image existed at setup; the empty catch
                    // absorbs that or any failure while stopping.
                    indicator.stop();
                } catch (Exception e){
                }
            }
        });
    }

    @Override
    public void playerMetadata(final String key, final String value) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // only the stream's title is shown; other metadata such as its URL is not
                if (!"StreamTitle".equals(key)) return;
                String songName = value;

                // Titles containing ~+ or ad| are treated as ads, and both the status and the
                // stored track info become COMMERCIAL BREAK.
                if (value.contains("~+") || value.contains("ad|")){
                    songName = "COMMERCIAL BREAK";
                    MainFragment.setStatus("COMMERCIAL BREAK");
                }
                else
                {
                    MainFragment.setStatus(value);
                }

                currentTrackInfo = songName;
                // Called after currentTrackInfo is set, so anything the notification reads through
                // getTrackInfo sees the new title.
                MainActivity.updateNotification(true);
            }
        });
    }

    @Override
    public void playerAudioTrackCreated(AudioTrack atrack) { }
}
