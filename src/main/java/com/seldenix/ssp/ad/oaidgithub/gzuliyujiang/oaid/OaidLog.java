/*
 * Sends OAID debug messages to Logcat under the tag "OAID" only when the static enabled flag is
 * true, printing a null message as "<null>".
 */
package com.seldenix.ssp.ad.oaidgithub.gzuliyujiang.oaid;

import android.util.Log;

public final class OaidLog {
    private static boolean enabled = false;

    public static void log(Object msg) {
        if (!enabled) {
            return;
        }
        if (msg == null) {
            msg = "<null>";
        }
        Log.d("OAID", msg.toString());
    }

}
