/*
 * Hosts the main screen of a streaming radio app. It combines a two-page ViewPager, a volume
 * slider built from two LinearLayouts and a floating action menu whose items open SMS, call,
 * messaging, schedule, share, donation and ad-closing actions. onCreate wires views and listeners
 * and registers the headset receiver. Setup that needs laid-out view sizes waits for the first
 * window focus, which reads, fetches and rereads Firebase Remote Config values, starts the
 * MusicPlayer service and begins the wallpaper animation. Dialogs live in fields that several
 * dismiss listeners null out, some of which guard against a second copy, and dismissDialogs clears
 * them all in onDestroy. Static fields let the static helpers updateNotification and showHomePage
 * reach the pager, notifier and context, so those helpers depend on onCreate and, for the
 * notifier, the first focus.
 */
package com.lorvemex.rbk;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.telephony.PhoneStateListener;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.radiotazkiyah.channel.riss.R;
import com.lorvemex.rbk.dialog.JadwalDialog;
import com.lorvemex.rbk.dialog.SmsDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends FragmentActivity so the pager adapter can be given getSupportFragmentManager().
 */
public class MainActivity extends FragmentActivity {

    // global vars
    public static boolean isExiting;
    /**
     * Set to this activity in onCreate; the first-focus notification and updateNotification read
     * the app name string through it.
     */
    public static Context appContext;
    /**
     * One-based index of the selected pager page, written by onPageSelected: page 0 stores 1 and
     * page 1 stores 2. It keeps its default 0 until the first page change.
     */
    public static int currentPage;
    /**
     * Latest pixel offset reported by onPageScrolled while the pager moves.
     */
    public static int pageOffsetPixels;
    /**
     * Value of the url_stream_rbk Remote Config key, read at first focus and read again after a
     * successful fetch.
     */
    public static String streamUrl;
    public static boolean unusedFlag;
    /**
     * Static so showHomePage can move it; it is null until onCreate assigns it, so showHomePage
     * before then throws NullPointerException.
     */
    private static ViewPager pager;
    private static TextView statusText;
    /**
     * Static, assigned in onCreate, and read by the slider, speaker icon and volume key handlers.
     */
    private static AudioManager audioManager;
    /**
     * Created on the first window focus, not in onCreate; until then updateNotification fails
     * inside its catch and does nothing visible.
     */
    private static NotificationHelper notifier;
    private static TextView titleText;
    /**
     * Switched between the off and up icons by the slider code, depending on whether the thumb
     * sits at x 0.
     */
    private static ImageView speakerIcon;
    // ui vars
    RelativeLayout mainLayout;
    /**
     * Ad dialog shown after an SMS is sent and after the donate dialog closes; its own dismiss
     * listener sets this back to null.
     */
    Dialog largeBannerDialog;
    Dialog donateDialog;
    Dialog connectionErrorDialog;
    /**
     * Non-null while an SMS dialog exists; the menu builds a new one only when this is null.
     */
    SmsDialog smsDialog;
    /**
     * Same role as smsDialog for the schedule dialog, with the same null guard in the menu.
     */
    JadwalDialog scheduleDialog;
    private LinearLayout volumeTrack;                       // volume slider track
    private LinearLayout volumeThumb;                       // volume slider thumb
    // private vars
    private ImageView nextScreenIcon;
    private ImageView exitIcon;
    /**
     * Registered for ACTION_HEADSET_PLUG in onCreate and unregistered in onDestroy; the two calls
     * must stay paired one to one.
     */
    private HeadsetReceiver headsetReceiver;
    private AdRequest adRequest;
    /**
     * Makes the setup block in onWindowFocusChanged run once per activity instance, although focus
     * changes arrive many times.
     */
    private boolean firstLaunch = true;
    private FloatingActionMenu fabMenu;
    /**
     * Menus revealed one after another by onCreate, starting at 400 ms and 150 ms apart; it only
     * ever holds fabMenu.
     */
    private List<FloatingActionMenu> fabMenus = new ArrayList<>();
    /**
     * Bound to the looper of the thread that constructs the activity, the main thread, and used to
     * post the delayed menu reveal.
     */
    private Handler handler = new Handler();
    /**
     * Stays 0 until the speaker icon first mutes a non-zero volume, so unmuting before that leaves
     * the volume at 0.
     */
    private int savedVolume;                            // saved volume when volume is 0
    private FirebaseRemoteConfig remoteConfig;
    private String smsNumber;                           // sms number
    private String phoneNumber;                         // phone number
    /**
     * These Remote Config strings stay null until the first window focus reads them, and the menu
     * actions and donate text always use the latest read.
     */
    private String whatsappNumber;
    private String donationAccountNumber;
    private String donationBank;
    private String donationAccountName;
    private String donationConfirmNumber;
    /**
     * Set true just before the empty-message path dismisses and reshows the SMS dialog, so the
     * dismiss listener keeps the smsDialog reference; a send or a cancel sets it false again.
     */
    boolean smsEmptyError = false;

    // permission request codes
    private final int callPhoneRequestCode = 1;

    /**
     * The two request codes only need to differ so onRequestPermissionsResult can tell the call
     * prompt from the SMS prompt.
     */
    private final int sendSmsRequestCode = 2;

    // firebase remote config keys
    final String smsNumberKey = "nomor_sms_rbk";
    /**
     * Keys read from Remote Config at first focus and after each successful fetch; the stream URL
     * key is written inline instead.
     */
    final String phoneNumberKey = "no_telfon_rbk";
    final String whatsappNumberKey = "no_whatsapp_rbk";
    final String donationAccountKey = "rekening_donasi_rbk";
    final String donationBankKey = "bank_rekening_donasi_rbk";
    final String donationAccountNameKey = "an_rekening_donasi_rbk";
    final String donationConfirmKey = "nomor_konfirmasi_donasi_rbk";

    private boolean exitEnabled = true;
    // fab menu listener
    private OnClickListener menuClickListener = new OnClickListener() {
        // One listener serves all seven menu buttons and dispatches on the view id. Each handled
        // case ends by closing the menu without animation, while unknown ids and the SMS
        // permission request return early and leave it open.
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.menu_sms: // show send sms dialog
                    // The null guard keeps repeated taps from stacking SMS dialogs; an existing
                    // dialog is left as it is.
                    if (smsDialog == null) {
                        smsDialog = new SmsDialog(MainActivity.this);
                        smsDialog.setDialogTitle(getString(R.string.dialog_send_message_title));
                        smsDialog.setButtonText(getString(R.string.dialog_send_message_button));
                        // Sizes come from mainLayout at tap time, when the layout has its final
                        // measured size.
                        smsDialog.setSize(mainLayout.getWidth(), mainLayout.getHeight());
                        smsDialog.setBackground(new ColorDrawable(Color.TRANSPARENT));
                        smsDialog.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/font.otf"));
                        smsDialog.setButtonListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Empty input is rejected before anything is sent; non-empty text
                                // goes to the number currently held in smsNumber.
                                String msg = smsDialog.getInput();
                                if (!msg.equals("")) {
                                    // With the flag false the dismiss listener clears smsDialog,
                                    // and sendSms clears it too, so the next tap builds a fresh
                                    // dialog.
                                    smsEmptyError = false;
                                    smsDialog.dismiss();
                                    sendSms(smsNumber, msg);
                                    showLargeBannerDialog();
                                } else {
                                    // Dismiss followed by show reopens the same instance; setting
                                    // the flag first keeps the dismiss listener from dropping the
                                    // reference in between.
                                    smsEmptyError = true;
                                    new ToastHelper(MainActivity.this).showToast("SMS tidak boleh kosong");
                                    smsDialog.dismiss();
                                    smsDialog.show();
                                }
                            }
                        });
                        smsDialog.setOnCancelListener(new OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Clearing the flag before dismissing lets the dismiss listener
                                // release the dialog.
                                smsEmptyError = false;
                                smsDialog.dismiss();
                            }
                        });
                        smsDialog.setOnDismissListener(new OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // The reference survives only while the empty-input path is
                                // reshowing the dialog.
                                if (!smsEmptyError) {
                                    smsDialog = null;
                                }
                            }
                        });
                        smsDialog.show();
                    }
                    // On API 23 and up without SEND_SMS this asks for the permission and returns,
                    // leaving the menu open; a denial dismisses the dialog in
                    // onRequestPermissionsResult.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.SEND_SMS)
                                != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.SEND_SMS}, sendSmsRequestCode);
                            return;
                        }
                    }
                    break;
                case R.id.menu_whatsapp: // open whatsapp
                    // Opens a whatsapp:send URI with the configured number. When no installed app
                    // handles that scheme, startActivity throws ActivityNotFoundException and a
                    // market: URI for the app's store listing opens instead.
                    try {
                        new ToastHelper(MainActivity.this).showToast("Sedang Membuka Whatsapp...");
                        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                        String url = "whatsapp://send?phone=" + whatsappNumber;
                        sendIntent.setData(Uri.parse(url));
                        startActivity(sendIntent);
                    } catch (ActivityNotFoundException e) {
                        new ToastHelper(MainActivity.this).showToast("Whatsapp belum terinstall di android anda...");
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.whatsapp"));
                        startActivity(browserIntent);
                    }
                    break;
                case R.id.menu_phone: // make phone call
                    new ToastHelper(MainActivity.this).showToast("Melakukan panggilan...");
                    // callPhone may only request the permission and return, so this toast also
                    // appears when no call is placed.
                    callPhone(phoneNumber);
                    break;
                case R.id.menu_jadwal: // show schedule dialog
                    // The schedule needs a signed-in Firebase user; without one the login screen
                    // opens and no dialog is built.
                    if (FirebaseAuth.getInstance().getCurrentUser() == null) {
                        new ToastHelper(MainActivity.this).showToast(getString(R.string.login_info));
                        startActivity(new Intent(MainActivity.this, LoginActivity.class));
                    } else {
                        // Same null guard as the SMS dialog, but here the dismiss listener always
                        // clears the field because there is no reshow path.
                        if (scheduleDialog == null) {
                            scheduleDialog = new JadwalDialog(MainActivity.this);
                            scheduleDialog.setDialogTitle(getString(R.string.jadwal_title));
                            scheduleDialog.setButtonText(getString(R.string.jadwal_button_user));
                            scheduleDialog.setSize(mainLayout.getWidth(), mainLayout.getHeight());
                            scheduleDialog.setBackground(new ColorDrawable(Color.TRANSPARENT));
                            scheduleDialog.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/font.otf"));
                            scheduleDialog.setButtonListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    scheduleDialog.dismiss();
                                }
                            });
                            scheduleDialog.setOnCancelListener(new OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialogInterface) {
                                    scheduleDialog.dismiss();
                                }
                            });
                            scheduleDialog.setOnDismissListener(new OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {
                                    scheduleDialog = null;
                                }
                            });
                            scheduleDialog.show();
                        }
                    }
                    break;
                case R.id.menu_share: // show share dialog
                    // Sends plain text through a chooser so the user picks the target app; the
                    // text is the store link to this app.
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Aplikasi Radio Streaming, RBK FM");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.radiotazkiyah.channel.riss");
                    startActivity(Intent.createChooser(sendIntent, "Kirim Aplikasi Ke Teman"));
                    new ToastHelper(MainActivity.this).showToast("Kirim Aplikasi Ke Teman");
                    break;
                case R.id.menu_donasi: // show donate dialog
                    showDonateDialog();
                    break;
                case R.id.menu_closead: // close ad
                    // MainFragment reports whether an ad is loaded, and only then is it hidden;
                    // either way a toast reports the outcome.
                    if (!MainFragment.isAdLoaded()) {
                        new ToastHelper(MainActivity.this).showToast("Iklan Sudah Di Tutup");
                    } else {
                        MainFragment.hideAd();
                        new ToastHelper(MainActivity.this).showToast("Iklan Sekarang Sudah Di Tutup");
                    }
                    break;
                default:
                    return;
            }
            fabMenu.close(false);
        }
    };

    /**
     * Places the thumb in proportion to the music stream volume by splitting the free track length
     * (track width minus thumb width) into maxVolume steps. With a 500 px track, a 50 px thumb,
     * max 15 and volume 5, x is (450 / 15) * 5 = 150. Before layout both widths are 0, so the
     * thumb lands at 0 and shows the off icon.
     */
    private void updateVolumeSlider(AudioManager audioManager, LinearLayout volumeTrack, LinearLayout volumeThumb) {
        float currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float x = ((volumeTrack.getWidth() - volumeThumb.getWidth()) / maxVolume) * currentVolume;
        volumeThumb.setX(x);
        // set speaker icon
        if (volumeThumb.getX() == 0) {
            speakerIcon.setImageResource(R.drawable.ic_volume_off_96dp);
        } else {
            speakerIcon.setImageResource(R.drawable.ic_volume_up_96dp);
        }
    }

    /**
     * On API 23 and up without CALL_PHONE it only requests the permission. The granted branch in
     * onRequestPermissionsResult does nothing, so a call is placed only on a later call of this
     * method. ACTION_CALL dials at once rather than opening the dialer.
     */
    private void callPhone(String phoneNumber) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, callPhoneRequestCode);
                return;
            }
        }
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + phoneNumber));
        startActivity(callIntent);
    }

    /**
     * Sends with no sent or delivery PendingIntents, so the success toast means only that
     * sendTextMessage did not throw. Any exception gives the failure toast, and smsDialog is
     * cleared in both cases.
     */
    private void sendSms(String smsNumber, String smsMessage) {
        try {
            SmsManager smsManager = SmsManager.getDefault();
            smsManager.sendTextMessage(smsNumber, null, smsMessage, null, null);
            new ToastHelper(MainActivity.this).showToast("SMS Terkirim!");
        } catch (Exception e) {
            new ToastHelper(MainActivity.this).showToast("SMS gagal, silahkan ulangi lagi!");
            e.printStackTrace();
        }
        smsDialog = null;
    }

    /**
     * Pushes the app name and MusicPlayer's track info to the notification. Any exception,
     * including the one from a null notifier before the first window focus, is caught and its
     * message discarded.
     */
    public static void updateNotification(boolean showNotification) {
        try {
            notifier.showNotification(appContext.getString(R.string.app_name), MusicPlayer.getTrackInfo(), showNotification);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Smooth-scrolls the static pager back to page 0; onCreate must have run first.
     */
    public static void showHomePage() {
        pager.setCurrentItem(0, true);
    }

    /**
     * Each call builds a new request and stores it in adRequest for the banner dialog that loads
     * it next.
     */
    private void buildAdRequest() {
        adRequest = new AdRequest.Builder().build();
    }

    /**
     * Called from onDestroy. It dismisses each dialog that is showing and nulls every field
     * whether or not its dialog was showing.
     */
    private void dismissDialogs() {
        if (connectionErrorDialog != null) {
            if (connectionErrorDialog.isShowing()) {
                connectionErrorDialog.dismiss();
            }
            connectionErrorDialog = null;
        }

        if (smsDialog != null) {
            if (smsDialog.isShowing()) {
                smsDialog.dismiss();
            }
            smsDialog = null;
        }

        if (largeBannerDialog != null) {
            if (largeBannerDialog.isShowing()) {
                largeBannerDialog.dismiss();
            }
            largeBannerDialog = null;
        }

        if (scheduleDialog != null) {
            if (scheduleDialog.isShowing()) {
                scheduleDialog.dismiss();
            }
            scheduleDialog = null;
        }

        if (donateDialog != null) {
            // no banner is to open on a destroyed activity
            donateDialog.setOnDismissListener(null);
            if (donateDialog.isShowing()) {
                donateDialog.dismiss();
            }
            donateDialog = null;
        }
    }

    /**
     * Builds a new dialog on every call from the custom_dialog layout and fills its question with
     * the donation bank, account number, account name and confirmation number. Before the first
     * focus reads them these fields are null, and string concatenation then prints them as the
     * text null.
     */
    public void showDonateDialog() {
        donateDialog = new Dialog(this);
        donateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        donateDialog.setContentView(R.layout.custom_dialog);
        Typeface customTypeface = Typeface.createFromAsset(getAssets(), "fonts/font.otf");
        TextView dialogTitle = donateDialog.findViewById(R.id.dialogTitle);
        TextView dialogQuestion = donateDialog.findViewById(R.id.dialogQuestion);
        TextView dialogButton = donateDialog.findViewById(R.id.dialogButton);
        dialogTitle.setTypeface(customTypeface);
        dialogQuestion.setTypeface(customTypeface);
        dialogButton.setTypeface(customTypeface);
        String message = getString(R.string.dialog_donate_question) + "\n" + donationBank +
                " " + donationAccountNumber + " \n" + donationAccountName + "\n\nInfo/Konfirmasi Donasi \n" + donationConfirmNumber;
        dialogTitle.setText(getString(R.string.dialog_donate_title));
        dialogQuestion.setText(message);
        dialogButton.setText(getString(R.string.dialog_donate_button));
        // 90% of the width and 80% of the height of mainLayout: 972 by 1536 px on a 1080 by 1920
        // layout.
        donateDialog.getWindow().setLayout((int) (mainLayout.getWidth() * 0.9), (int) (mainLayout.getHeight() * 0.8));
        donateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Outside taps do not close it; the button or the back key does, and both paths end in the
        // dismiss listener below.
        donateDialog.setCanceledOnTouchOutside(false);
        // findViewById is generic here, so this assignment casts and throws ClassCastException if
        // the dialogButton view is not a Button.
        Button okButton = donateDialog.getWindow().findViewById(R.id.dialogButton);
        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                donateDialog.dismiss();
            }
        });
        donateDialog.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Dismissing on cancel sends the back-key path through the same dismiss listener
                // as the button.
                donateDialog.dismiss();
            }
        });
        // Closing the donate dialog by the button or back goes through here and opens the large
        // banner dialog; dismissDialogs removes this listener first.
        donateDialog.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                donateDialog = null;
                showLargeBannerDialog();
            }
        });
        donateDialog.show();
    }

    /**
     * Turns the horizontal touch position on the track into a volume step, with volumeRange as
     * pixels per step. With a 500 px track, a 50 px thumb and max 15 that is 30, so a touch at x
     * 245 puts the thumb at 220 and sets volume (int) 7.33 = 7. Returning true keeps the gesture's
     * later move events coming to this listener.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void setVolumeTouchListener(LinearLayout v) {
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                float vol, volumeRange;
                float max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                volumeRange = ((volumeTrack.getWidth() - volumeThumb.getWidth()) / max);
                // move slider thumb to new position
                volumeThumb.setX(motionEvent.getX() - (volumeThumb.getWidth() / 2));
                if (volumeThumb.getX() >= 0) {
                    vol = volumeThumb.getX() / (volumeRange);
                    // The int cast truncates, so a position between two steps gives the lower one.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) vol, 0);
                }
                // Pulls positions past the end back to the last valid thumb position.
                if (volumeThumb.getX() >= volumeTrack.getWidth() - volumeThumb.getWidth()) {
                    volumeThumb.setX(volumeTrack.getWidth() - volumeThumb.getWidth());
                }
                // At the start of the track the volume is forced to exactly 0, and the off icon is
                // shown.
                if (volumeThumb.getX() <= 0) {
                    volumeThumb.setX(0);
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                    speakerIcon.setImageResource(R.drawable.ic_volume_off_96dp);
                } else {
                    speakerIcon.setImageResource(R.drawable.ic_volume_up_96dp);
                }
                return true;
            }
        });
    }

    /**
     * Builds a fresh ad dialog on each call: a new AdRequest is loaded into the dialog's AdView,
     * and the progress bar is hidden once the ad loads but stays visible on failure. It uses the
     * same 90% by 80% sizing as the donate dialog, but an outside tap cancels it. Cancel, skip and
     * dismiss all end with largeBannerDialog set to null.
     */
    public void showLargeBannerDialog() {
        largeBannerDialog = new Dialog(this);
        largeBannerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        largeBannerDialog.setContentView(R.layout.large_banner);
        Typeface customTypeface = Typeface.createFromAsset(getAssets(), "fonts/font.otf");
        TextView dialogTitle = largeBannerDialog.findViewById(R.id.dialogTitleAds);
        TextView dialogSkip = largeBannerDialog.findViewById(R.id.skip);
        dialogTitle.setTypeface(customTypeface);
        dialogSkip.setTypeface(customTypeface);
        final ProgressBar progressBar = largeBannerDialog.findViewById(R.id.progressBar);
        AdView adViewLarge = largeBannerDialog.findViewById(R.id.adViewLarge);
        buildAdRequest();
        adViewLarge.loadAd(adRequest);
        adViewLarge.setAdListener(new AdListener() {
                                      // Only onAdLoaded changes the UI; the other callbacks just
                                      // log.
                                      @Override
                                      public void onAdLoaded() {
                                          Log.i("adLargeBanner", "ad finishes loading");
                                          progressBar.setVisibility(View.GONE);
                                      }

                                      @Override
                                      public void onAdFailedToLoad(int errorCode) {
                                          Log.i("adLargeBanner", "ad request fails");
                                      }

                                      @Override
                                      public void onAdOpened() {
                                          Log.i("adLargeBanner", "ad opens an overlay that");
                                      }

                                      @Override
                                      public void onAdClosed() {
                                          Log.i("adLargeBanner", "user is return");
                                      }

                                      @Override
                                      public void onAdLeftApplication() {
                                          Log.i("adLargeBanner", "user left the app");
                                      }
                                  }
        );
        largeBannerDialog.getWindow().setLayout((int) (mainLayout.getWidth() * 0.9), (int) (mainLayout.getHeight() * 0.8)); //Controlling width and height.
        largeBannerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        largeBannerDialog.setCanceledOnTouchOutside(true);
        Button skipButton = largeBannerDialog.getWindow().findViewById(R.id.skip);
        skipButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                largeBannerDialog.dismiss();
            }
        });
        largeBannerDialog.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                largeBannerDialog.dismiss();
            }
        });
        largeBannerDialog.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                largeBannerDialog = null;
            }
        });
        largeBannerDialog.show();
    }

    /**
     * When isConnected is true nothing is built, so connectionErrorDialog stays null and the next
     * focus change checks again. Otherwise it builds a dialog at 90% width and 40% height of
     * mainLayout (972 by 768 px on 1080 by 1920) that keeps reappearing while the device is
     * offline.
     */
    public void showConnectionErrorDialog(boolean isConnected) {
        if (!isConnected) {
            connectionErrorDialog = new Dialog(this);
            connectionErrorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            connectionErrorDialog.setContentView(R.layout.custom_dialog);
            Typeface customTypeface = Typeface.createFromAsset(getAssets(), "fonts/font.otf");
            TextView dialogTitle = connectionErrorDialog.findViewById(R.id.dialogTitle);
            TextView dialogQuestion = connectionErrorDialog.findViewById(R.id.dialogQuestion);
            TextView dialogButton = connectionErrorDialog.findViewById(R.id.dialogButton);
            dialogTitle.setTypeface(customTypeface);
            dialogQuestion.setTypeface(customTypeface);
            dialogButton.setTypeface(customTypeface);
            dialogTitle.setText(getString(R.string.connection_error_dialog_title));
            dialogQuestion.setText(getString(R.string.connection_error_dialog_message));
            dialogButton.setText(getString(R.string.connection_error_dialog_button));
            connectionErrorDialog.getWindow().setLayout((int) (mainLayout.getWidth() * 0.9), (int) (mainLayout.getHeight() * 0.4)); //Controlling width and height.
            connectionErrorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            connectionErrorDialog.setCanceledOnTouchOutside(true);
            Button okButton = connectionErrorDialog.getWindow().findViewById(R.id.dialogButton);
            okButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismiss followed by show keeps the dialog up while still offline; once
                    // online the button closes it.
                    if (!isNetworkConnected()) {
                        connectionErrorDialog.dismiss();
                        connectionErrorDialog.show();
                    } else {
                        connectionErrorDialog.dismiss();
                    }
                }
            });
            // Only dismissDialogs clears this field in this class, so once built,
            // onWindowFocusChanged builds no other connection dialog during this activity's life.
            connectionErrorDialog.setOnCancelListener(new OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // A cancel while offline brings the dialog straight back; when online the
                    // cancel simply closes it.
                    if (!isNetworkConnected()) {
                        connectionErrorDialog.dismiss();
                        connectionErrorDialog.show();
                    }
                }
            });
            connectionErrorDialog.show();
        }
    }

    /**
     * Pans the wallpaper left by the amount it is wider than the screen and back again, forever,
     * at linear speed and 50 s each way. A 1600 px wallpaper on a 1080 px screen moves between 0
     * and -520 px. It reads the laid-out width, which is 0 before layout.
     */
    public void startWallpaperAnimation() {
        Point size = new Point();
        Display display = getWindowManager().getDefaultDisplay();
        display.getSize(size);
        int width = size.x;
        LinearLayout wallpaper = findViewById(R.id.wallpaper);
        int imageLength = wallpaper.getWidth();
        TranslateAnimation ta = new TranslateAnimation(0, 0 - (imageLength - width), 0, 0);
        ta.setInterpolator(new LinearInterpolator());
        ta.setDuration(50000);
        ta.setFillAfter(true);
        ta.setRepeatMode(Animation.REVERSE);
        ta.setRepeatCount(Animation.INFINITE);
        wallpaper.startAnimation(ta);
    }

    /**
     * True only when an active network exists and is connected or connecting; no active network
     * gives false.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnectedOrConnecting();
    }

    /**
     * Wires every view and listener that does not need laid-out sizes. The click, page and touch
     * listeners read fields such as fabMenu, pager, nextScreenIcon, exitIcon and audioManager that
     * are all assigned here before any such event can arrive.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.activity_main);
        appContext = this;
        mainLayout = findViewById(R.id.mainLayout);
        Typeface customTypeface = Typeface.createFromAsset(getAssets(), "fonts/font.otf");
        titleText = findViewById(R.id.radioTitle);
        titleText.setTypeface(customTypeface);
        FloatingActionButton fabAd = findViewById(R.id.menu_closead);
        FloatingActionButton fabSchedule = findViewById(R.id.menu_jadwal);
        FloatingActionButton fabWhatsapp = findViewById(R.id.menu_whatsapp);
        FloatingActionButton fabCall = findViewById(R.id.menu_phone);
        FloatingActionButton fabSms = findViewById(R.id.menu_sms);
        FloatingActionButton fabShare = findViewById(R.id.menu_share);
        FloatingActionButton fabDonate = findViewById(R.id.menu_donasi);
        fabMenu = findViewById(R.id.menu);
        // Hidden without animation so the delayed showMenuButton(true) below can animate it in.
        fabMenu.hideMenuButton(false);
        fabMenu.setClosedOnTouchOutside(true);
        int delay = 400;
        fabMenus.add(fabMenu);
        // Staggers the reveals: the first menu appears after 400 ms and each further one 150 ms
        // later, so with one menu only the 400 ms post runs.
        for (final FloatingActionMenu menu : fabMenus) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    menu.showMenuButton(true);
                }
            }, delay);
            delay += 150;
        }
        fabAd.setOnClickListener(menuClickListener);
        fabSchedule.setOnClickListener(menuClickListener);
        fabWhatsapp.setOnClickListener(menuClickListener);
        fabCall.setOnClickListener(menuClickListener);
        fabSms.setOnClickListener(menuClickListener);
        fabShare.setOnClickListener(menuClickListener);
        fabDonate.setOnClickListener(menuClickListener);
        // exit app listener
        RelativeLayout exitButton = findViewById(R.id.exit);
        // On page 0 the button exits: it marks isExiting, stops and drops the MusicPlayer player,
        // cancels the notification and goes to the home screen without finishing this activity. On
        // page 1 it opens the login screen instead. Exceptions on the exit path are caught and
        // their message discarded.
        exitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pager.getCurrentItem() == 0) {
                    exitEnabled = false;
                    try {
                        isExiting = true;
                        if (MusicPlayer.player != null) {
                            MusicPlayer.player.stop();
                            MusicPlayer.player = null;
                        }
                        NotificationHelper.cancelNotification();
                        Intent i = new Intent(Intent.ACTION_MAIN);
                        i.addCategory(Intent.CATEGORY_HOME);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                    } catch (Exception e) {
                        e.getMessage();
                    }
                } else if (pager.getCurrentItem() == 1) {
                    startActivity(new Intent(MainActivity.this, LoginActivity.class));
                }
            }
        });
        MainPagerAdapter adapter = new MainPagerAdapter(getSupportFragmentManager());
        pager = findViewById(R.id.pager);
        pager.setAdapter(adapter);
        // Set before the change listener is attached, so no onPageSelected runs for this initial
        // page.
        pager.setCurrentItem(0, true);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                pageOffsetPixels = positionOffsetPixels;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            // Both pages set the title, the icons and the one-based currentPage; page 1 swaps the
            // exit icon for a person icon to match the exit button's login action there.
            @Override
            public void onPageSelected(int position) {
                if (pager.getCurrentItem() == 0) {
                    titleText.setText(MainActivity.this.getResources().getString(R.string.title_1));
                    exitIcon.setImageResource(R.drawable.ic_power_settings_96dp);
                    titleText.setTextColor(Color.parseColor("#616161"));
                    nextScreenIcon.setImageResource(R.drawable.ic_menu_96dp);
                    currentPage = 1;
                } else if (pager.getCurrentItem() == 1) {
                    titleText.setText(R.string.title_2);
                    titleText.setTextColor(Color.parseColor("#616161"));
                    exitIcon.setImageResource(R.drawable.ic_person_96dp);
                    nextScreenIcon.setImageResource(R.drawable.ic_chevron_left_96dp);
                    currentPage = 2;
                }
            }
        });
        nextScreenIcon = findViewById(R.id.nextScreenImage);
        exitIcon = findViewById(R.id.action_exit);
        RelativeLayout nextScreen = findViewById(R.id.nextScreen);
        nextScreenIcon.setImageResource(R.drawable.ic_menu_96dp);
        // Toggles between the two pages.
        nextScreen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pager.getCurrentItem() == 0) {
                    pager.setCurrentItem(1, true);
                } else if (pager.getCurrentItem() == 1) {
                    pager.setCurrentItem(0, true);
                }
            }
        });
        // speaker icon listener
        speakerIcon = findViewById(R.id.speaker);
        // Each touch event delivered here toggles mute: at volume 0 it restores savedVolume,
        // otherwise it saves the current level and sets 0, then redraws the slider. Returning
        // false leaves the event unconsumed.
        speakerIcon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
                } else {
                    savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                }
                updateVolumeSlider(audioManager, volumeTrack, volumeThumb);
                return false;
            }
        });
        // volume linear layout uses linear layout as a custom slider
        volumeTrack = findViewById(R.id.linearLayout_t);
        // The track's touch listener is attached later, at first focus, through
        // setVolumeTouchListener.
        volumeThumb = findViewById(R.id.button_t);
        // get system volume service
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // register headset receiver
        headsetReceiver = new HeadsetReceiver(getApplicationContext());
        // headphones insertion listener
        registerReceiver(headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        // phone call state listener
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(new CallStateListener(), PhoneStateListener.LISTEN_CALL_STATE);
        // firebase remote config
        remoteConfig = FirebaseRemoteConfig.getInstance();
        // Developer mode stays off; fresh values are requested later, in onWindowFocusChanged,
        // with a zero cache expiration.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        remoteConfig.setConfigSettings(configSettings);
        // initialize ads sdk
        MobileAds.initialize(this, getString(R.string.test_admob_id));
    }

    /**
     * dismissDialogs runs here so no dialog stays attached to the destroyed window. The unregister
     * must match the single registerReceiver in onCreate, since unregistering a receiver that is
     * not registered throws IllegalArgumentException.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissDialogs();
        isExiting = true;
        unregisterReceiver(headsetReceiver);
    }

    /**
     * Volume keys refresh the slider. Back and home both start the home screen with NEW_TASK,
     * which leaves this activity in place instead of finishing it, and every key is still passed
     * on to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            updateVolumeSlider(audioManager, volumeTrack, volumeThumb);
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_HOME);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        } else if (keyCode == KeyEvent.KEYCODE_HOME) {
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_HOME);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A second refresh on release keeps the thumb in step with a volume change made during the
     * press.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            updateVolumeSlider(audioManager, volumeTrack, volumeThumb);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Both granted branches are empty, so neither the call nor the SMS is retried. A denied SMS
     * permission also closes an open SMS dialog, whose dismiss listener then drops the reference
     * unless smsEmptyError is set.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case callPhoneRequestCode: {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    Toast.makeText(this, "Aplikasi ini membutuhkan izin untuk melakukan panggilan", Toast.LENGTH_LONG).show();
                }
                break;
            }
            case sendSmsRequestCode: {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    if (smsDialog != null && smsDialog.isShowing()) {
                        smsDialog.dismiss();
                    }
                    Toast.makeText(this, "Aplikasi ini membutuhkan izin untuk mengirim SMS", Toast.LENGTH_LONG).show();
                }
                break;
            }
        }
    }

    /**
     * Runs on every focus change. The first one does setup that needs laid-out views and config
     * values. Every one then shows the connection dialog if none exists, clears isExiting and
     * redraws the volume slider from the current stream volume.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (firstLaunch) {
            String status;
            // An empty track info falls back to the tap-to-start string.
            if (MusicPlayer.getTrackInfo().length() == 0) {
                status = getString(R.string.tap_to_start);
            } else {
                status = MusicPlayer.getTrackInfo();
            }
            MainFragment.setStatus(status);
            notifier = new NotificationHelper(this);
            notifier.showNotification(appContext.getString(R.string.app_name), appContext.getString(R.string.radio_location), true);
            // set volume linear layout touch listener
            setVolumeTouchListener(volumeTrack);
            statusText = findViewById(R.id.radioStatus);
            // read remote config values
            streamUrl = remoteConfig.getString("url_stream_rbk");
            // Read now so the menu and the donate dialog have values without waiting for the
            // network.
            smsNumber = remoteConfig.getString(smsNumberKey);
            phoneNumber = remoteConfig.getString(phoneNumberKey);
            whatsappNumber = remoteConfig.getString(whatsappNumberKey);
            donationAccountNumber = remoteConfig.getString(donationAccountKey);
            donationBank = remoteConfig.getString(donationBankKey);
            donationAccountName = remoteConfig.getString(donationAccountNameKey);
            donationConfirmNumber = remoteConfig.getString(donationConfirmKey);

            // fetch(0L) asks for fresh values whatever the cache age. The listener is bound to
            // this activity, so it is dropped if the activity stops first. Only a successful fetch
            // is activated and reread; on failure the earlier values remain.
            remoteConfig.fetch(0L)
                    .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (task.isSuccessful()) {
                                remoteConfig.activateFetched();
                                // the values read above are from before this fetch
                                streamUrl = remoteConfig.getString("url_stream_rbk");
                                smsNumber = remoteConfig.getString(smsNumberKey);
                                phoneNumber = remoteConfig.getString(phoneNumberKey);
                                whatsappNumber = remoteConfig.getString(whatsappNumberKey);
                                donationAccountNumber = remoteConfig.getString(donationAccountKey);
                                donationBank = remoteConfig.getString(donationBankKey);
                                donationAccountName = remoteConfig.getString(donationAccountNameKey);
                                donationConfirmNumber = remoteConfig.getString(donationConfirmKey);
                            }
                        }
                    });
            Intent intent = new Intent(this, MusicPlayer.class);
            this.firstLaunch = false;
            // The service is started only when MusicPlayer reports it is not playing, so a stream
            // already playing gets no second start request.
            if (!MusicPlayer.isPlaying()) {
                this.startService(intent);
            }
            MainFragment.loadAd();
            startWallpaperAnimation();
        }

        // Only when no connection dialog exists; see showConnectionErrorDialog for when the field
        // stays set.
        if (connectionErrorDialog == null) {
            showConnectionErrorDialog(isNetworkConnected());
        }
        // Reset on every focus gain, undoing the true set by the exit button or onDestroy.
        isExiting = false;
        // Redrawn on each focus change because the volume may have changed while the window lacked
        // focus.
        updateVolumeSlider(audioManager, volumeTrack, volumeThumb);
    }
}
