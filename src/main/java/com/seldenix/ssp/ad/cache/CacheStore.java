/*
 * Singleton that keeps per-cache-file values in one SharedPreferences file, each key being the
 * cache file name plus a suffix: _cache_status, _expire_time or _ad_price. Prefs.init must run
 * with a non-null context before anything is stored. prefs is public, so other code can read or
 * write the same keys directly.
 */
package com.seldenix.ssp.ad.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.seldenix.ssp.ad.codec.CryptoUtils;
import com.seldenix.ssp.ad.utils.NumberUtils;

/**
 * 缓存广告的状态、过期时间和价格，按缓存文件名存放在 SharedPreferences 中
 */
public final class CacheStore {
    /**
     * Created eagerly, so getInstance never returns null and all callers share one Prefs.
     */
    private static final CacheStore instance = new CacheStore();

    public final Prefs prefs = new Prefs();

    private CacheStore() {
    }

    public static CacheStore getInstance() {
        return instance;
    }

    public final void setCacheStatus(String name, boolean available) {
        // For the name a.mp4 the key is a.mp4_cache_status; apply updates memory at once and
        // writes to disk in the background.
        prefs.putBoolean(name + "_cache_status", available);
    }

    public final void removeCacheStatus(String name) {
        prefs.remove(name + "_cache_status");
    }

    public final void removeExpireTime(String name) {
        prefs.remove(name + "_expire_time");
    }

    public final void removeAdPrice(String name) {
        prefs.remove(name + "_ad_price");
    }

    /**
     * The price is stored Base64-encoded; a missing or unreadable price gives 0, which is invalid.
     */
    public final double getAdPrice(String name) {
        return NumberUtils.parseDoubleSafe(CryptoUtils.decryptBase64(prefs.getString(name + "_ad_price")));
    }

    public final long getExpireTime(String name) {
        // A 0 means no time was stored or Prefs is not initialised; it cannot be told apart from a
        // stored 0.
        return prefs.getLong(name + "_expire_time");
    }

    /**
     * Before init, or with a null context, reads give defaults and writes are dropped.
     */
    public static final class Prefs {
        private SharedPreferences sp;

        public final void init(Context context, String name) {
            // A null context leaves sp as it was, so an earlier init stays in effect.
            if (context != null) {
                sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
            }
        }

        public final boolean getBoolean(String key) {
            return sp != null && sp.getBoolean(key, false);
        }

        public final String getString(String key) {
            // A missing key reads as an empty string, which getAdPrice then parses.
            return sp == null ? "" : sp.getString(key, "");
        }

        public final long getLong(String key) {
            return sp == null ? 0 : sp.getLong(key, 0);
        }

        public final void putBoolean(String key, boolean value) {
            if (sp != null) {
                sp.edit().putBoolean(key, value).apply();
            }
        }

        public final void putLong(String key, long value) {
            if (sp != null) {
                sp.edit().putLong(key, value).apply();
            }
        }

        public final void putString(String key, String value) {
            if (sp != null) {
                sp.edit().putString(key, value).apply();
            }
        }

        public final void remove(String key) {
            if (sp != null) {
                sp.edit().remove(key).apply();
            }
        }
    }
}
