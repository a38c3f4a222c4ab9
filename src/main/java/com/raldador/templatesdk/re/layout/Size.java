package com.raldador.templatesdk.re.layout;

import com.raldador.templatesdk.re.core.Validatable;

/**
 * An immutable width and height with a ratio and a mode. The factory of builds the size-only form
 * through the private constructor, and the public constructor sets all four.
 */
public final class Size implements Validatable {
    public final int width;
    public final int height;
    public final float ratio;
    public final int mode;

    /**
     * Size-only instances get ratio 0 and mode 0.
     */
    private Size(int width, int height) {
        this.width = width;
        this.height = height;
        this.ratio = 0;
        this.mode = 0;
    }

    /**
     * The ratio and mode are stored as given. For example, Size(100, 0, 1.5f, 2) builds, but it
     * fails validate because its height is 0.
     */
    public Size(int width, int height, float ratio, int mode) {
        this.width = width;
        this.height = height;
        this.ratio = ratio;
        this.mode = mode;
    }

    /**
     * Size.of(-3, 200) validates, while Size.of(0, 200) and Size.of(-1, 200) do not.
     */
    public static Size of(int width, int height) {
        return new Size(width, height);
    }

    @Override
    public final boolean validate() {
        // Only width and height are checked. Ratio and mode are never validated.
        return isValidDimension(width) && isValidDimension(height);
    }

    // 正数或特殊值 -3、-2 视为有效
    private static boolean isValidDimension(int v) {
        // Zero and -1 are invalid here, unlike Point. -3 is what Layout's size helpers return
        // for non-positive results.
        return v == -3
                || v > 0
                || v == -2;
    }

    @Override
    public final String toString() {
        return "Size{" +
                "width=" + width +
                ", height=" + height +
                ", ratio=" + ratio +
                '}';
    }
}
