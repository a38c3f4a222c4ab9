package com.raldador.templatesdk.re.layout;

import com.raldador.templatesdk.re.core.Validatable;

/**
 * An immutable pair of int coordinates, made only through of and checked only by validate.
 */
public final class Point implements Validatable {
    public final int x;
    public final int y;

    private Point(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * No range check is done here. For example, of(-2, 5) builds a point, but validate rejects it.
     */
    public static Point of(int x, int y) {
        return new Point(x, y);
    }

    @Override
    public final boolean validate() {
        return isValidCoordinate(x) && isValidCoordinate(y);
    }

    private static boolean isValidCoordinate(int v) {
        // -1 is the only negative allowed, as a marker. Other negatives fail.
        return v == -1 || v >= 0;
    }

    @Override
    public final String toString() {
        return "Point{" +
                "x=" + x +
                ", y=" + y +
                '}';
    }
}
