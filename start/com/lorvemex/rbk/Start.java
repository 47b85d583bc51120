package com.lorvemex.rbk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.radiotazkiyah.channel.riss.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import station.StreamServer;

/**
 * The app's start, with Robolectric as its host: not a test. It plays the part of the device: the
 * station's server (stubs/), the launcher opening the app, window focus and starting the service
 * the app asks for. Run it with README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        StreamServer server = new StreamServer(8765, "Kajian Pagi - Radio RBK", "~+ iklan");
        server.start();
        ActivityController<MainActivity> controller = open();
        MainActivity activity = controller.get();
        TextView status = activity.findViewById(R.id.radioStatus);
        String idle = activity.getString(R.string.tap_to_start);
        for (int i = 0; i < 200 && (status.getText().length() == 0 || status.getText().toString().equals(idle)); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        System.out.println("title:        " + ((TextView) activity.findViewById(R.id.radioTitle)).getText());
        System.out.println("status:       " + status.getText());
        System.out.println("notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                + " - " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen:       target/screen.png");
        controller.pause().stop().destroy();
        server.close();
    }

    /**
     * Opens MainActivity as the launcher does, gives it window focus and starts the service that
     * it asks for, as the system would. The tests open the app through it too.
     */
    public static ActivityController<MainActivity> open() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(controller.get()).getNextStartedService();
        if (service != null) {
            Robolectric.buildService(MusicPlayer.class, service).create().startCommand(0, 1);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }
}
