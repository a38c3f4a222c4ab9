/*
 * A FrameLayout that builds one TextureView at construction, makes it fill the frame, and hands it
 * out for a player to render into. Rounding the frame's corners also trims the video inside it.
 */
package com.raldador.templatesdk.re.video.widget;

import android.content.Context;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.raldador.templatesdk.re.video.style.ViewRoundRectOutlineProvider;

/**
 * The view a video is drawn into: a TextureView filling a frame.
 */
public class BaseVideoView extends FrameLayout {
    private final TextureView renderView;

    public BaseVideoView(Context context) {
        super(context);
        renderView = new TextureView(context);
        // MATCH_PARENT on both axes sizes the texture to the frame, so clipping the frame's
        // outline cuts the video's edges too.
        addView(renderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public TextureView getRenderView() {
        return renderView;
    }

    /**
     * Clips the video to rounded corners of the given radius.
     */
    public void setRoundRectShape(float radius) {
        // The provider comes first; without setClipToOutline(true) below, the outline would only
        // shape the shadow and the corners would stay square.
        setOutlineProvider(new ViewRoundRectOutlineProvider(radius));
        setClipToOutline(true);
    }
}
