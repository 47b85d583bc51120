package com.lorvemex.rbk;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.radiotazkiyah.channel.riss.R;

/**
 * Posts the app's one notification. The manager is static so that cancelNotification can be
 * called without an instance, as the exit button does.
 */
public class NotificationHelper {

    private static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "radio";
    private static NotificationManager notificationManager;
    private Context context;

    public NotificationHelper(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
    }

    /**
     * Posts or updates the notification when show is true, and cancels it otherwise.
     */
    public void showNotification(String title, String text, boolean show) {
        if (!show) {
            cancelNotification();
            return;
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(text)
                .setOngoing(true);
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    public static void cancelNotification() {
        notificationManager.cancel(NOTIFICATION_ID);
    }
}
