package com.lorvemex.rbk;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Stops a playing stream when a call rings or is taken.
 */
public class CallStateListener extends PhoneStateListener {

    @Override
    public void onCallStateChanged(int state, String phoneNumber) {
        if (state == TelephonyManager.CALL_STATE_RINGING || state == TelephonyManager.CALL_STATE_OFFHOOK) {
            HeadsetReceiver.stopStream();
        }
    }
}
