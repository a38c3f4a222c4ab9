/*
 * Wraps one Drawable as a CachedImage so that ImageMemoryCache and ImageLoader can return it and
 * display it with Glide.
 */
package com.seldenix.ssp.ad.image2;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.gif.GifDrawable;

public final class DrawableImage implements CachedImage<Drawable> {

    private final Drawable drawable;


    public DrawableImage(Drawable drawable) {
        this.drawable = drawable;
        // A GIF drawable is asked to redraw as soon as it is wrapped.
        if (drawable instanceof GifDrawable) {
            GifDrawable gifDrawable = (GifDrawable) drawable;
            gifDrawable.invalidateSelf();
        }
    }

    @Override
    public final void show(ImageView imageView) {
        // Glide.with(imageView) ties this request to the view's lifecycle.
        Glide.with(imageView)
                .load(this.drawable)
                .into(imageView);
    }

    @Override
    public final Drawable getImage() {
        return this.drawable;
    }
}
