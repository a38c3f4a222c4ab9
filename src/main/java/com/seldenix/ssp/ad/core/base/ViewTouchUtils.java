/*
 * Hit-test helpers that decide whether a touch point, given in the container's coordinates, falls
 * inside a rectangle centered on a child view. Both methods map the child's drawing rectangle into
 * container coordinates, take its center, and scale each side by the square root of scale, so
 * scale acts as an area factor.
 */
package com.seldenix.ssp.ad.core.base;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

/**
 * 触摸判断工具类
 */
public final class ViewTouchUtils {

    public static boolean isPointInside(ViewGroup container, View view, float touchX, float touchY, float scale) {
        if (container == null || view == null || view.getVisibility() != View.VISIBLE) {
            return false;
        }

        Rect outRect = new Rect();
        view.getDrawingRect(outRect);

        try {
            // This throws IllegalArgumentException when view is not a descendant of container, and
            // that case counts as a miss.
            container.offsetDescendantRectToMyCoords(view, outRect);
        } catch (IllegalArgumentException e) {
            return false;
        }

        // Example: a 100x50 view centered at (200,100) with scale 4 gets a 200x100 box, so x from
        // 100 to 300 and y from 50 to 150 count as hits.
        double sideScale = Math.sqrt(scale);
        float scaledWidth = (float) (view.getWidth() * sideScale);
        float scaledHeight = (float) (view.getHeight() * sideScale);

        float centerX = outRect.exactCenterX();
        float centerY = outRect.exactCenterY();

        return touchX >= centerX - scaledWidth / 2
                && touchX <= centerX + scaledWidth / 2
                && touchY >= centerY - scaledHeight / 2
                && touchY <= centerY + scaledHeight / 2;
    }

    public static boolean isPointInsideScaled(ViewGroup container, View view, float touchX, float touchY, double scale) {
        if (container == null || view == null || view.getVisibility() != View.VISIBLE) {
            return false;
        }

        Rect outRect = new Rect();
        view.getDrawingRect(outRect);

        try {
            container.offsetDescendantRectToMyCoords(view, outRect);
        } catch (IllegalArgumentException e) {
            return false;
        }

        double sideScale = Math.sqrt(scale);
        float scaledWidth = (float) (container.getWidth() * sideScale);
        float scaledHeight = (float) (container.getHeight() * sideScale);

        float centerX = outRect.exactCenterX();
        float centerY = outRect.exactCenterY();

        return touchX >= centerX - scaledWidth / 2
                && touchX <= centerX + scaledWidth / 2
                && touchY >= centerY - scaledHeight / 2
                && touchY <= centerY + scaledHeight / 2;
    }

}
