/*
 * Pairs a Point with a Size to describe a rectangle, built only through of. It is valid only when
 * both parts validate.
 */
package com.raldador.templatesdk.re.layout;

import com.raldador.templatesdk.re.compat.REKeep;
import com.raldador.templatesdk.re.core.Validatable;

@REKeep
public class Rect implements Validatable {
    private final Point point;
    private final Size size;

    private Rect(Point point, Size size) {
        this.point = point;
        this.size = size;
    }

    public static Rect of(Point point, Size size) {
        return new Rect(point, size);
    }

    public Point point() {
        return point;
    }

    public Size size() {
        return size;
    }

    @Override
    public boolean validate() {
        // Both point and size must be non-null here, since each is dereferenced; a failure in
        // either part fails the whole rectangle.
        if (!point.validate() || !size.validate()) return false;
        return true;
    }

    @Override
    public String toString() {
        return "Rect{" +
                "point=" + point +
                ", size=" + size +
                '}';
    }
}
