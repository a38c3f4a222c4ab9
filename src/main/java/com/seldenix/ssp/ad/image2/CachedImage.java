/*
 * An in-memory image that can draw itself into a view or be returned as T.
 */
package com.seldenix.ssp.ad.image2;

import android.widget.ImageView;

/**
 * 内存缓存中的图片
 */
public interface CachedImage<T> {
    void show(ImageView imageView);

    T getImage();
}
