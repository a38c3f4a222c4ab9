/*
 * Decodes a local file into a Bitmap through Glide and hands it to a ResultConsumer.
 * Glide.with(context) ties the request to that context's lifecycle, so a load started for a
 * destroyed screen can end without the consumer being called.
 */
package com.seldenix.ssp.ad.image3;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.seldenix.ssp.ad.callback.ResultConsumer;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;

/**
 * 用 Glide 把本地图片文件解码为 Bitmap，在 UI 线程交给调用方
 */
public final class GlideBitmapLoader {

    /**
     * Must be called on the UI thread; Glide decodes in the background and delivers the bitmap on
     * the UI thread.
     */
    public final void loadBitmap(Context context, File file, ResultConsumer<Bitmap> consumer) {
        // The anonymous SimpleTarget asks for the original size, so the bitmap is decoded at the
        // file's full dimensions.
        Glide.with(context)
                .asBitmap()
                .load(file)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        // Only a successful load reaches the consumer. No failure method is
                        // overridden, so a caller must not wait on the consumer being called.
                        consumer.accept(resource);
                    }
                });
    }
}
