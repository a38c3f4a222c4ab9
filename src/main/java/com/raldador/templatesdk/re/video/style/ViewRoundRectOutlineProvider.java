/*
 * Supplies an outline shaped as a rounded rectangle that covers the view's bounds from its
 * top-left corner.
 */
package com.raldador.templatesdk.re.video.style;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * A rounded-rectangle outline over the whole view; with setClipToOutline(true) it rounds the view's
 * corners. The radius is in pixels.
 */
public class ViewRoundRectOutlineProvider extends ViewOutlineProvider {
    private final float radius;

    public ViewRoundRectOutlineProvider(float radius) {
        this.radius = radius;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        // Reads the view's size on every call, so the outline matches the view's current size; a
        // 0x0 view gives an empty rectangle.
        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
    }
}
