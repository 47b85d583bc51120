package com.lorvemex.rbk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.radiotazkiyah.channel.riss.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import station.StreamServer;

/**
 * Tests MusicPlayer against a local StreamServer on port 8765, which sends its stream with TITLE
 * as the title. play opens the app and waits for that title and for playback. touch sends taps and
 * drags to the pager, and nextScreen switches pages and draws frames until the pager's scroll
 * settles. The base class reset and closeServer clean up around each test.
 */
public class PlayerTest extends AppTest {

    private static final String TITLE = "Kajian Pagi - Radio RBK";
    private StreamServer server;

    /** The app keeps these across openings; a test that left the About page must not leave them set. */
    @Before
    public void playerPage() {
        MainActivity.currentPage = 0;
        MainActivity.pageOffsetPixels = 0;
    }

    @After
    public void closeServer() {
        // server is still null when a test never called play.
        if (server != null) server.close();
    }

    /** Opens the app with the station up; returns once its title shows and it plays. */
    private MainActivity play() throws Exception {
        // The station is started before the app opens, so the app's first connection finds it.
        server = new StreamServer(8765, TITLE);
        server.start();
        MainActivity activity = Start.open().get();
        TextView status = activity.findViewById(R.id.radioStatus);
        // await polls until both hold or about 10 s pass, and assertTrue fails the test on
        // timeout.
        assertTrue(await(() -> MusicPlayer.isPlaying() && status.getText().toString().equals(TITLE)));
        return activity;
    }

    /** A tap (dx 0) or a horizontal drag by dx, dispatched to the pager. */
    private static void touch(View pager, int dx) {
        // Events land at the pager's centre, and only x moves, so a drag is horizontal.
        float x = pager.getWidth() / 2f, y = pager.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // A tap skips the MOVE, so the pager sees a down and an up at the same point; each event
        // keeps downTime t, with event times 50 and 100 ms later.
        if (dx != 0) pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + dx, y, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, y, 0));
        idle();
    }

    /** Switches the page with R.id.nextScreen; frames are drawn (Robolectric draws none) until the pager settles. */
    private static void nextScreen(MainActivity activity, int page) {
        click(activity, R.id.nextScreen);
        View screen = activity.getWindow().getDecorView(), pager = activity.findViewById(R.id.pager);
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        // The target scroll is (page - 1) pager widths: with a 480 px pager, page 1 is at 0 and
        // page 2 at 480. The loop gives up after 100 frames of 16 ms, about 1.6 s, and the
        // assertion below then fails.
        for (int i = 0; i < 100 && pager.getScrollX() != (page - 1) * pager.getWidth(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            screen.draw(canvas);
        }
        assertEquals((page - 1) * pager.getWidth(), pager.getScrollX());
        // After settling, the activity's page fields must show the new page and an offset of zero.
        assertEquals(page, MainActivity.currentPage);
        assertEquals(0, MainActivity.pageOffsetPixels);
    }

    private static String notificationText(MainActivity activity) {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the first notification, the one the app updates with the title.
        return shadowOf(manager).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void listenShowsTitlesAndFillsTheBuffer() throws Exception {
        MainActivity activity = play();
        // The title must reach the notification too, and the buffer bar must show progress above
        // 0.
        assertTrue(await(() -> notificationText(activity).equals(TITLE)));
        assertTrue(await(() -> MainFragment.getBufferProgress().getProgress() > 0));
        assertTrue(shown(MainFragment.getBufferProgress()));

        // Once the stream has stopped, the ad titles below are the only ones the callback gets.
        MusicPlayer.player.stop();
        assertTrue(await(() -> !MusicPlayer.isPlaying()));
        TextView status = activity.findViewById(R.id.radioStatus);
        for (String ad : new String[]{"~+ iklan", "ad|spot"}) {
            // playerMetadata is called directly on a new MusicPlayer with each of the two titles,
            // and each must replace both the status text and the notification text with COMMERCIAL
            // BREAK.
            new MusicPlayer().playerMetadata("StreamTitle", ad);
            idle();
            assertEquals("COMMERCIAL BREAK", status.getText().toString());
            assertEquals("COMMERCIAL BREAK", notificationText(activity));
        }
    }

    @Test
    public void tapAndDragOnThePlayerPageToggleTheStream() throws Exception {
        MainActivity activity = play();
        View pager = activity.findViewById(R.id.pager);
        TextView status = activity.findViewById(R.id.radioStatus);
        // A tap on the player page stops the stream and brings back the tap-to-start text; a
        // second tap starts it again.
        touch(pager, 0);
        assertTrue(await(() -> !MusicPlayer.isPlaying()));
        assertEquals(activity.getString(R.string.tap_to_start), status.getText().toString());
        touch(pager, 0);
        assertTrue(await(MusicPlayer::isPlaying));

        // On page 2, a drag to the left leaves the player in place; back on page 1, a drag to the
        // right must stop the stream.
        nextScreen(activity, 2);
        touch(pager, -100);
        assertNotNull(MusicPlayer.player);
        nextScreen(activity, 1);
        touch(pager, 100);
        assertTrue(await(() -> !MusicPlayer.isPlaying()));
    }

    @Test
    public void headsetUnplugAndRingingCallStopTheStream() throws Exception {
        MainActivity activity = play();
        Context app = RuntimeEnvironment.getApplication();
        // A plug event with state 1 leaves the player alone; state 0 must stop it and clear
        // MusicPlayer.player.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        idle();
        assertNotNull(MusicPlayer.player);
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        idle();
        assertNull(MusicPlayer.player);
        assertTrue(await(() -> !MusicPlayer.isPlaying()));

        // A tap restarts the stream, and a ringing call must then stop it and clear the player the
        // same way.
        touch(activity.findViewById(R.id.pager), 0);
        assertTrue(await(MusicPlayer::isPlaying));
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        idle();
        assertNull(MusicPlayer.player);
        assertTrue(await(() -> !MusicPlayer.isPlaying()));
    }

    @Test
    public void missingConfigAndEmptyStreamUrlDoNotCrash() throws Exception {
        // before is the config's value before this test fetches, and a failed fetch must leave
        // streamUrl at that value.
        String before = FirebaseRemoteConfig.getInstance().getString("url_stream_rbk");
        System.setProperty("rbk.remoteconfig", "target/missing.properties"); // the fetch fails
        Start.open();
        assertEquals(before, MainActivity.streamUrl);

        // An empty settings file gives an empty stream URL.
        useConfig("");
        Start.open();
        assertEquals("", MainActivity.streamUrl);
        // The loading image stops spinning here only through playerException.
        ImageView loading = MainFragment.getLoadingImage();
        // The test waits until the loading image has no animation and then checks that nothing is
        // playing.
        assertTrue(await(() -> loading.getAnimation() == null));
        assertFalse(MusicPlayer.isPlaying());
    }
}
