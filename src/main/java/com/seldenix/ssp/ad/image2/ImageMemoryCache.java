/*
 * Holds decoded drawables in an Android LruCache keyed by url, and on each get hands them back
 * wrapped in a fresh DrawableImage.
 */
package com.seldenix.ssp.ad.image2;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.LruCache;

import com.seldenix.ssp.ad.utils.Logger;
import com.bumptech.glide.load.resource.gif.GifDrawable;

/**
 * 图片内存缓存
 */
public final class ImageMemoryCache {

    /**
     * The limit is in bytes: a bitmap drawable counts its bitmap's bytes, any other drawable one.
     */
    private final LruCache<String, Drawable> lruCache = new LruCache<String, Drawable>(20*1024*1024) {
        // Example: a 1080×1920 ARGB_8888 bitmap counts 8,294,400 bytes, so two fit within the
        // 20,971,520-byte limit and adding a third evicts the least recently used entry.
        @Override
        protected int sizeOf(String key, Drawable value) {
            return value instanceof BitmapDrawable ? ((BitmapDrawable) value).getBitmap().getByteCount() : 1;
        }
    };

    public final void put(String key, CachedImage<? extends Drawable> value) {
        Logger.logDebug("ImageMemoryCache", "put: " + key + ", " + value);
        // A null key, a missing image or a GifDrawable is silently dropped, so animated images are
        // never kept in memory.
        if (key == null || value.getImage() == null
                || value.getImage() instanceof GifDrawable) {
            return;
        }
        Logger.logDebug("ImageMemoryCache", "put: " + value.getImage());
        lruCache.put(key, value.getImage());
    }

    public final CachedImage<? extends Drawable> get(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        Drawable value = lruCache.get(key);
        Logger.logDebug("ImageMemoryCache", "get: " + value);
        if (value != null) {
            // Each hit allocates a new wrapper around the same Drawable object.
            return new DrawableImage(value);
        } else {
            return null;
        }
    }

    public final boolean contains(String key) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        // LruCache.get marks the entry as most recently used, so contains, which calls it twice,
        // also moves the entry to the recent end.
        Logger.logDebug("ImageMemoryCache", "isExists: " + (lruCache.get(key) != null));
        if (lruCache.get(key) != null) {
            return true;
        } else {
            return false;
        }
    }

}
