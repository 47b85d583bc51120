/* Stand-in for outside code whose full name is unknown (it is called only as com.a.a.a.a.a()):
   gives the device's maker and model for the player's user agent. */
package com.a.a.a;

import android.os.Build;

public class a {
    public static String a() { return Build.MANUFACTURER + " " + Build.MODEL; }
}
