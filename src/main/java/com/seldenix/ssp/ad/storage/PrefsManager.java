/*
 * Wraps one SharedPreferences file in a process-wide singleton. Every read and write looks the
 * file up again through sp(), which uses the context from init or, before init, the one
 * SDKApplicationUtils holds. With neither available, reads return the given default and writes are
 * dropped. Writes go through apply, except put, which uses commit.
 */
package com.seldenix.ssp.ad.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.seldenix.ssp.ad.core.internal.SDKApplicationUtils;

/**
 * The SDK's key/value store: one preferences file, read and written through `store`. Values are
 * kept as plain strings; callers encode what they want hidden themselves.
 */
public final class PrefsManager {

    /**
     * Renaming this file would leave values already stored under the old name unread.
     */
    private static final String FILE_NAME = "yt_ad_sdk_prefs";
    private static final PrefsManager instance = new PrefsManager();

    public final Prefs store = new Prefs();

    /**
     * volatile, so a context set by init on one thread is seen by readers on other threads.
     */
    private volatile Context context;

    private PrefsManager() {
    }

    public static PrefsManager getInstance() {
        return instance;
    }

    /**
     * Binds the store to the app's context. Both init paths call it before any other use.
     */
    public void init(Context context) {
        if (context != null) {
            // The application context is kept rather than an activity, so the singleton does not
            // hold a short-lived context. A null argument leaves the previous value in place.
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    private SharedPreferences sp() {
        Context ctx = context != null ? context : SDKApplicationUtils.getInstance().getContext();
        // getSharedPreferences returns the same cached instance for the same name, so calling it
        // on every access costs only a lookup.
        return ctx == null ? null : ctx.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public final class Prefs {

        public String getString(String key) {
            // A missing key reads as the empty string.
            return getString(key, "");
        }

        public String getString(String key, String def) {
            SharedPreferences sp = sp();
            // With no context available the default comes back, exactly as for an absent key.
            return sp == null ? def : sp.getString(key, def);
        }

        public long getLong(String key, long def) {
            SharedPreferences sp = sp();
            return sp == null ? def : sp.getLong(key, def);
        }

        public void putString(String key, String value) {
            SharedPreferences sp = sp();
            if (sp != null) {
                // apply updates memory at once and writes to disk later, so a following get sees
                // the value even before it is saved.
                sp.edit().putString(key, value).apply();
            }
        }

        public void putLong(String key, long value) {
            SharedPreferences sp = sp();
            if (sp != null) {
                sp.edit().putLong(key, value).apply();
            }
        }

        public void putBoolean(String key, boolean value) {
            SharedPreferences sp = sp();
            if (sp != null) {
                sp.edit().putBoolean(key, value).apply();
            }
        }

        /**
         * Writes at once: the crash handler calls it while the process is dying.
         */
        public void put(String key, String value) {
            SharedPreferences sp = sp();
            if (sp != null) {
                // commit blocks until the value is written to disk.
                sp.edit().putString(key, value).commit();
            }
        }

        public void remove(String key) {
            SharedPreferences sp = sp();
            if (sp != null) {
                sp.edit().remove(key).apply();
            }
        }
    }
}
