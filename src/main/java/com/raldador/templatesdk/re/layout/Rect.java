package com.raldador.templatesdk.re.layout;

import com.raldador.templatesdk.re.compat.REKeep;
import com.raldador.templatesdk.re.core.Validatable;

@REKeep
public class Rect implements Validatable {
    private final Point2 point;
    private final Size2 size;

    private Rect(Point2 point, Size2 size) {
        this.point = point;
        this.size = size;
    }

    public static Rect of(Point2 point, Size2 size) {
        return new Rect(point, size);
    }

    public Point2 point() {
        return point;
    }

    public Size2 size() {
        return size;
    }

    @Override
    public boolean validate() {
        // Valid only when both the point and the size pass their own checks.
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
