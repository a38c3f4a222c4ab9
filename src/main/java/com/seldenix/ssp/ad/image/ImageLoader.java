/*
 * Contract for showing the image found at a url in an ImageView.
 */
package com.seldenix.ssp.ad.image;

import android.widget.ImageView;

public interface ImageLoader {
    void loadImage(String url, ImageView imageView);
}
