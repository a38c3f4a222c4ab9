/*
 * Static logger with one global level. error, info and debug each drop the message when the level
 * ranks below their threshold; otherwise they log under a fixed tag, prefixed with the caller's
 * simple class name.
 */
package com.raldador.templatesdk.re.core;

import android.util.Log;

import com.raldador.templatesdk.re.video.log.PLog;

/**
 * The debug class.
 */
public final class TemplateLog {

    public static enum LogLevel {

        OFF, FATAL, ERROR, WARN, INFO, DEBUG, TRACE, ALL
    }

    /**
     * Starts at OFF, so nothing is logged until setLevel is called.
     */
    private static LogLevel level = LogLevel.OFF;

    public static void setLevel(LogLevel newLevel) {

        level = newLevel;
        // Any level other than OFF switches PLog logging on, and setting OFF again does not switch
        // it back off.
        if (level.compareTo(LogLevel.OFF) != 0) {
            PLog.LOG_OPEN = true;
        }
    }

    public static void error(Object eval) {

        // This relies on the enum's declaration order: at level WARN, error messages are logged
        // but info and debug messages are not.
        if (level.compareTo(LogLevel.ERROR) < 0) {
            return;
        }

        String msg = (eval != null) ? eval.toString() : "<null>";
        // Frame 1 of a fresh stack trace is the method that called this logger.
        String className = new Throwable().getStackTrace()[1].getClassName();

        Log.e("YTNativeEvolution", stripPackage(className) + ": " + msg);
    }

    public static void info(Object eval) {

        if (level.compareTo(LogLevel.INFO) < 0) {
            return;
        }

        String msg = (eval != null) ? eval.toString() : "<null>";
        String className = new Throwable().getStackTrace()[1].getClassName();

        Log.i("YTNativeEvolution", stripPackage(className) + ": " + msg);
    }

    public static void debug(Object eval) {

        if (level.compareTo(LogLevel.DEBUG) < 0) {
            return;
        }

        String msg = (eval != null) ? eval.toString() : "<null>";
        String className = new Throwable().getStackTrace()[1].getClassName();
        Log.d("YTNativeEvolution", stripPackage(className) + ": " + msg);
    }

    private static String stripPackage(String className) {

        // "a.b.Foo$Bar" becomes "Foo$Bar", and a name without a dot is returned whole.
        return className.substring(className.lastIndexOf('.') + 1);
    }

}
