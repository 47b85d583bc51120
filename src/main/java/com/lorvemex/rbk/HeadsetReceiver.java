package com.lorvemex.rbk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stops a playing stream when the headphones are unplugged (ACTION_HEADSET_PLUG with state 0).
 */
public class HeadsetReceiver extends BroadcastReceiver {

    /**
     * MainActivity hands in the app's context; onReceive is given its own, so none is kept.
     */
    public HeadsetReceiver(Context context) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getIntExtra("state", -1) == 0) {
            stopStream();
        }
    }

    /**
     * Stops the stream the way the exit button does, when one is playing.
     */
    static void stopStream() {
        if (MusicPlayer.isPlaying() && MusicPlayer.player != null) {
            MusicPlayer.player.stop();
            MusicPlayer.player = null;
        }
    }
}
