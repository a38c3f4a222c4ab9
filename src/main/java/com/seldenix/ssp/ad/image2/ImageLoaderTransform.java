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

    final ImageLoader imageLoader;

    public ImageLoaderTransform(ImageLoader loader) {
        this.imageLoader = loader;
    }

    protected final Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        return BitmapBlurUtil.blurBitmap(SDKApplicationUtils.getInstance().getContext(), toTransform);
    }

    /**
     * Adds nothing to Glide's cache key, so this transformation does not change it.
     */
    public final void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
    }
}
