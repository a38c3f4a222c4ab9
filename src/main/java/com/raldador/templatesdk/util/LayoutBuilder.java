/*
 * Collects size, margins and gravity, then produces FrameLayout layout params from them.
 */
package com.raldador.templatesdk.util;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public final class LayoutBuilder {
    public final Context context;

    /**
     * Passed unchanged to the params constructor, so an unset width or height is 0.
     */
    public int width;
    public int height;
    /**
     * Margins are nullable so that an unset one keeps the params' own default instead of being
     * overwritten with 0.
     */
    private Integer leftMargin;
    public Integer rightMargin;
    private Integer topMargin;
    public Integer bottomMargin;

    public LayoutBuilder(Context context) {
        this.context = context;
    }

    private Integer gravity;

    public final LayoutBuilder setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    /**
     * Builds new params on each call from the current field values; changing fields afterwards
     * does not affect params already returned.
     */
    public final FrameLayout.LayoutParams buildLayoutParams() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        if (leftMargin != null) {
            params.leftMargin = leftMargin;
        }
        if (rightMargin != null) {
            params.rightMargin = rightMargin;
        }
        if (topMargin != null) {
            params.topMargin = topMargin;
        }
        if (bottomMargin != null) {
            params.bottomMargin = bottomMargin;
        }
        if (gravity != null) {
            params.gravity = gravity;
        }
        return params;
    }

    public static FrameLayout.LayoutParams matchParent() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
