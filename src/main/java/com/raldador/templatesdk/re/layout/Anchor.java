/*
 * Describes an anchor point as fractions of a box's width and height, with x running left to right
 * and y top to bottom. The constants name the four corners, four edge midpoints and the center,
 * and validate accepts only coordinates within 0 to 1.
 */
package com.raldador.templatesdk.re.layout;

import com.raldador.templatesdk.re.core.Validatable;

public final class Anchor implements Validatable {
    public final float x;
    public final float y;

    private Anchor(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Creates a fresh instance on each call without checking the range, so callers should run
     * validate; for example of(1.2f, 0f) is built but fails validation.
     */
    public static Anchor of(float x, float y) {
        return new Anchor(x, y);
    }

    public static final Anchor TOP_LEFT = of(0f, 0f);
    public static final Anchor TOP_RIGHT = of(1f, 0f);
    public static final Anchor BOTTOM_LEFT = of(0f, 1f);
    public static final Anchor BOTTOM_RIGHT = of(1f, 1f);
    public static final Anchor MIDDLE_LEFT = of(0f, 0.5f);
    public static final Anchor MIDDLE_RIGHT = of(1f, 0.5f);
    public static final Anchor TOP_CENTER = of(0.5f, 0f);
    public static final Anchor BOTTOM_CENTER = of(0.5f, 1f);
    public static final Anchor CENTER = of(0.5f, 0.5f);

    public static boolean isInFirstHalf(float v) {
        // Exactly 0.5 counts as the first half, so centered anchors take the "add offset" branch
        // in Layout.offsetByAnchor.
        return v <= 0.5f;
    }

    @Override
    public final boolean validate() {
        return isUnitRange(x) && isUnitRange(y);
    }

    private static boolean isUnitRange(float v) {
        return v >= 0f && v <= 1f;
    }

    @Override
    public final String toString() {
        return "Anchor{" +
                "x=" + x +
                ", y=" + y +
                '}';
    }
}
