/*
 * An ImageView that rounds its corners by installing an outline provider and turning on clipping
 * to that outline.
 */
package com.raldador.templatesdk.re.element;

import android.content.Context;
import android.widget.ImageView;

import com.raldador.templatesdk.re.video.style.ViewRoundRectOutlineProvider;

/**
 * An image clipped to rounded corners.
 */
public class RoundedImageView extends ImageView {

    public RoundedImageView(Context context) {
        super(context);
    }

    /**
     * The corner radius in pixels.
     */
    public void setRadius(int radius) {
        // Each call installs a new provider with the new radius. Clipping must be on, or the
        // outline would not clip the image.
        setOutlineProvider(new ViewRoundRectOutlineProvider(radius));
        setClipToOutline(true);
    }
}
