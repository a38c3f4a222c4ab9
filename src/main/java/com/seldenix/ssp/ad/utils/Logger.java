/*
 * Wraps android.util.Log behind the static enabled flag: each method returns at once while it is
 * false. Messages pass through String.valueOf, so a null message logs as "null", and methods
 * taking an Object tag derive it through buildTag.
 */
package com.seldenix.ssp.ad.utils;

import android.util.Log;

import java.util.Map;

public class Logger {
    private static final String TAG = Logger.class.getSimpleName();
    /**
     * Defaults to false, so nothing is logged until some caller sets it.
     */
    public static boolean enabled = false;

    public static void logError(String tag, String msg) {
        if (!enabled) return;
        Log.e(tag, String.valueOf(msg));
    }

    public static void logException(Object tag, String msg, Throwable throwable) {
        if (!enabled) return;
        Log.e(buildTag(tag), String.valueOf(msg), throwable);
    }

    public static void logDebug(Object tag, String msg) {
        if (!enabled) return;
        Log.d(buildTag(tag), String.valueOf(msg));
    }

    public static void logInfo(String tag, String msg) {
        if (!enabled) return;
        Log.i(tag, String.valueOf(msg));
    }

    public static void logReport(String tag, String state, Map<String, Object> reportParams) {
        if (!enabled) return;
        // State "ok" with {a=1} logs a state line, a reportParams line, then "  | a : 1" and a
        // blank line; a null map throws once logging is on.
        String info = "state : " + state + "\n" + "reportParams : \n";
        for (Map.Entry<String, Object> entry : reportParams.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            info += "  | " + key + " : " + value + "\n";
        }
        info += "\n";
        Log.i(tag, info);
    }

    public static void logWarning(Object tag, String msg) {
        if (!enabled) return;
        Log.w(buildTag(tag), String.valueOf(msg));
    }

    /**
     * A String tag is prefixed as is; any other object gives its class name after the last dot,
     * e.g. a com.x.Foo instance gives AD_ALLIANCE_SDK_Foo. Null logs an error and yields a null
     * tag.
     */
    private static String buildTag(Object tag) {
        if (tag == null) {
            logError(TAG, "getPureClassName() : object is null.");
            return null;
        } else {
            String className = tag.getClass().getName();
            if ("java.lang.String".equals(className)) {
                return "AD_ALLIANCE_SDK_" + tag.toString();
            }
            final int index = className.lastIndexOf('.');
            if (index > 0) {
                return "AD_ALLIANCE_SDK_" + className.substring(index + 1);
            } else {
                return "AD_ALLIANCE_SDK_" + className;
            }
        }
    }
}
