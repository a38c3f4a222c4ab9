/*
 * Loads a URL into an ImageView through Glide, skipping the request when the view has no context
 * or its Activity is finishing or destroyed.
 */
package com.seldenix.ssp.ad.image;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public final class GlideImageLoader implements ImageLoader {

    @Override
    public void loadImage(String url, ImageView imageView) {

        Context context = imageView.getContext();
        if (context == null || ((context instanceof Activity) && (((Activity) context).isDestroyed()
                || ((Activity) context).isFinishing()))) {
            return;
        }

        Glide.with(context).load(url).into(imageView);
    }
}
