package com.lorvemex.rbk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionMenu;
import com.radiotazkiyah.channel.riss.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Drives MainActivity's floating menu, volume control, page header, exit button and launch
 * behaviour, checking the results through Robolectric's shadows of notifications, connectivity,
 * audio, SMS, package manager, started activities and permissions. Phone numbers and donation
 * details are read back with config, so the assertions follow whatever settings file is in use.
 * Permission answers come from deny, which sends a denial to the pending request, and from grant,
 * which grants at the application level before the click.
 */
public class MainActivityTest extends AppTest {

    private static NotificationManager notifications(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static int icon(ImageView view) {
        // Icons are compared by the resource id their drawable was created from, not by pixels.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** Answers the pending permission request with a denial, as the system's dialog does. */
    private static void deny(MainActivity activity, String permission) {
        // A runtime permission request goes out as an activity started for a result, so the next
        // such activity is the pending request.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The result carries the permission names and grant results under the extras the
        // platform's permission request uses: here a single denial.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{permission})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_DENIED}));
        idle();
    }

    private static void grant(String permission) {
        // Granting at the application level lets later permission checks pass with no request
        // dialog at all.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
    }

    @Test
    public void launchShowsMenuNotificationAndOfflineDialog() {
        // setup runs the activity up to resume, but window focus is left for the test to send
        // later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        FloatingActionMenu menu = activity.findViewById(R.id.menu);
        // The menu button starts hidden and must appear once the main looper has advanced 400 ms,
        // so it is revealed by a delayed step, not at once.
        assertTrue(menu.isMenuButtonHidden());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertFalse(menu.isMenuButtonHidden());
        // Window focus is sent before the status text is read; the text must then be the
        // tap-to-start string.
        controller.windowFocusChanged(true);
        assertEquals(activity.getString(R.string.tap_to_start), ((TextView) activity.findViewById(R.id.radioStatus)).getText().toString());
        // The first posted notification carries the app name as its title and the station location
        // as its text.
        Notification notification = shadowOf(notifications(activity)).getAllNotifications().get(0);
        assertEquals(activity.getString(R.string.app_name), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(activity.getString(R.string.radio_location), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the next opening must show the connection error dialog.
        shadowOf(cm).setActiveNetworkInfo(null);
        Start.open();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.connection_error_dialog_title),
                ((TextView) dialog.findViewById(R.id.dialogTitle)).getText().toString());
        // Pressing the dialog's button must not dismiss it while the network is still absent.
        dialog.findViewById(R.id.dialogButton).performClick();
        idle();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void volumeFollowsTrackSpeakerAndKeys() {
        MainActivity activity = Start.open().get();
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        View track = activity.findViewById(R.id.linearLayout_t);
        View thumb = activity.findViewById(R.id.button_t);
        ImageView speaker = activity.findViewById(R.id.speaker);
        // step is the thumb's travel in pixels for each volume unit: the track width minus the
        // thumb width, divided by the stream's maximum volume. With a 400 px track, a 40 px thumb
        // and a maximum of 15, the step is 24 px.
        float step = (track.getWidth() - thumb.getWidth()) / (float) audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // The touch lands at the thumb's half-width plus 6.5 steps, half a step past level 6, and
        // the volume must still come out as 6 with the loud icon.
        track.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, thumb.getWidth() / 2f + 6.5f * step, 1, 0));
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(R.drawable.ic_volume_up_96dp, icon(speaker));

        // A first tap on the speaker mutes to 0 and shows the off icon; a second tap must bring
        // back the earlier level 6 and move the thumb back to 6 steps.
        speaker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(R.drawable.ic_volume_off_96dp, icon(speaker));
        speaker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // A tolerance of 0.01 px allows for float positions.
        assertEquals(6 * step, thumb.getX(), 0.01);

        // The volume is changed outside the control; a volume key release must then move the thumb
        // to 0 and show the off icon.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        activity.onKeyUp(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(0, thumb.getX(), 0.01);
        assertEquals(R.drawable.ic_volume_off_96dp, icon(speaker));
    }

    @Test
    public void smsAsksPermissionRefusesEmptyAndSendsToConfigNumber() throws Exception {
        MainActivity activity = Start.open().get();
        // One click both shows the SMS dialog and requests SEND_SMS.
        click(activity, R.id.menu_sms);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(Manifest.permission.SEND_SMS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        deny(activity, Manifest.permission.SEND_SMS);
        // A denial must close the dialog.
        assertFalse(dialog.isShowing());
        // the answer may come after the dialog was cancelled
        click(activity, R.id.menu_sms);
        // The test only requires that this sequence finishes without an exception.
        ShadowDialog.getLatestDialog().cancel();
        idle();
        deny(activity, Manifest.permission.SEND_SMS);

        grant(Manifest.permission.SEND_SMS);
        click(activity, R.id.menu_sms);
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.sendSMS).performClick();
        idle();
        // An empty message is refused with a toast, and the dialog stays open for another try.
        assertEquals("SMS tidak boleh kosong", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.dialogEditTextSendSMS)).setText("Salam");
        dialog.findViewById(R.id.sendSMS).performClick();
        idle();
        // The message must go to the number stored under nomor_sms_rbk, and after sending, the
        // latest dialog must be the one holding the large ad view.
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals(config("nomor_sms_rbk"), sms.getDestinationAddress());
        assertEquals("Salam", sms.getText());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.adViewLarge));
    }

    @Test
    public void whatsappOpensChatElseStore() throws Exception {
        MainActivity activity = Start.open().get();
        click(activity, R.id.menu_whatsapp);
        // At first nothing checks that an activity can handle the chat link, so it is started
        // directly with the configured number.
        assertEquals("whatsapp://send?phone=" + config("no_whatsapp_rbk"), shadowOf(activity).getNextStartedActivity().getDataString());

        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.whatsapp"));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "store";
        info.activityInfo.name = "Store";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(store, info);
        // With activity checks on, starting an intent that nothing resolves fails. Only the store
        // intent is registered, so the chat link fails and the store page must open instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(activity, R.id.menu_whatsapp);
        assertEquals(store.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void callAsksPermissionThenCallsConfigNumber() throws Exception {
        MainActivity activity = Start.open().get();
        click(activity, R.id.menu_phone);
        // Without CALL_PHONE, the click starts the permission request and nothing after it, so no
        // call goes out before a grant.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        grant(Manifest.permission.CALL_PHONE);
        click(activity, R.id.menu_phone);
        // Once the permission is granted, ACTION_CALL dials the configured number directly.
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + config("no_telfon_rbk"), call.getDataString());
    }

    @Test
    public void shareSendsStoreLink() {
        MainActivity activity = Start.open().get();
        click(activity, R.id.menu_share);
        // The send intent is wrapped in a chooser, and its text is the store link built from the
        // app's package id.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=com.radiotazkiyah.channel.riss", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void donateShowsConfigDetailsThenBanner() throws Exception {
        MainActivity activity = Start.open().get();
        click(activity, R.id.menu_donasi);
        Dialog dialog = ShadowDialog.getLatestDialog();
        String text = ((TextView) dialog.findViewById(R.id.dialogQuestion)).getText().toString();
        // Each of the four donation values must appear somewhere in the dialog text; the key is
        // passed as the assertion message, so a failure names it.
        for (String key : new String[]{"bank_rekening_donasi_rbk", "rekening_donasi_rbk", "an_rekening_donasi_rbk", "nomor_konfirmasi_donasi_rbk"}) {
            assertTrue(key, text.contains(config(key)));
        }
        // Closing the donation dialog must bring up a dialog holding the large ad view.
        dialog.findViewById(R.id.dialogButton).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.adViewLarge));

        // a changed config reaches the screen that fetched it; closing that screen opens no banner
        useConfig("bank_rekening_donasi_rbk=Bank Baru");
        // A new opening reads the new file, in which only the bank key is set.
        ActivityController<MainActivity> controller = Start.open();
        click(controller.get(), R.id.menu_donasi);
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.dialogQuestion)).getText().toString().contains("Bank Baru"));
        // Destroying the activity while its dialog is shown must open no further dialog, so the
        // latest dialog must still be the donation one.
        controller.pause().stop().destroy();
        idle();
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void closeAdHidesBannerOnce() {
        MainActivity activity = Start.open().get();
        // The first press hides the banner and shows the closed-now toast; a second press only
        // shows the already-closed toast.
        click(activity, R.id.menu_closead);
        assertFalse(shown(activity.findViewById(R.id.adView)));
        assertEquals("Iklan Sekarang Sudah Di Tutup", ShadowToast.getTextOfLatestToast());
        click(activity, R.id.menu_closead);
        assertEquals("Iklan Sudah Di Tutup", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pagesSwitchAndExitButtonFollowsPage() {
        MainActivity activity = Start.open().get();
        TextView title = activity.findViewById(R.id.radioTitle);
        ImageView exitIcon = activity.findViewById(R.id.action_exit);
        // From the player page, the next-screen button shows the About title and the person icon,
        // and exit then opens LoginActivity.
        click(activity, R.id.nextScreen);
        assertEquals(activity.getString(R.string.title_2), title.getText().toString());
        assertEquals(R.drawable.ic_person_96dp, icon(exitIcon));
        click(activity, R.id.exit);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Back on the player page, with a player present, exit must stop and clear it, cancel
        // every notification and go to the home screen.
        click(activity, R.id.nextScreen);
        assertEquals(activity.getString(R.string.title_1), title.getText().toString());
        assertEquals(R.drawable.ic_power_settings_96dp, icon(exitIcon));
        assertNotNull(MusicPlayer.player);
        click(activity, R.id.exit);
        assertNull(MusicPlayer.player);
        assertTrue(shadowOf(notifications(activity)).getAllNotifications().isEmpty());
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

        // The back key must also send the user to the home screen.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }
}
