/*
 * Blurs images while Glide loads them, using the process-wide context from SDKApplicationUtils.
 * Glide runs transform on a background thread and caches the output under a key that includes
 * ID_BYTES.
 */
package com.seldenix.ssp.ad.image2;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.seldenix.ssp.ad.codec.BitmapBlurUtil;
import com.seldenix.ssp.ad.core.internal.SDKApplicationUtils;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * Glide transformation that blurs the loaded bitmap with BitmapBlurUtil. outWidth and outHeight
 * are not used.
 */
public final class ImageLoaderTransform extends BitmapTransformation {

    /**
     * The id bytes are made once from a fixed class-name string. They must stay the same so that
     * the disk cache keys of blurred results match from one run to the next.
     */
    private static final byte[] ID_BYTES = "com.seldenix.ssp.ad.image2.ImageLoaderTransform".getBytes(CHARSET);

    final ImageLoader imageLoader;

    public ImageLoaderTransform(ImageLoader loader) {
        this.imageLoader = loader;
    }

    /**
     * Returns the blurred bitmap in place of toTransform. The pool is not used, so no bitmap is
     * taken from it or given back to it here.
     */
    protected final Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        return BitmapBlurUtil.blurBitmap(SDKApplicationUtils.getInstance().getContext(), toTransform);
    }

    /**
     * Adds its id to Glide's cache key, so a blurred result is never served for a plain load of the
     * same url and size, nor the reverse.
     */
    public final void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
    }
}
