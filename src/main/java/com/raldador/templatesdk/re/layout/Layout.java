/*
 * Holds a component's point, anchor, size and align, and validates the parts that are present.
 * Static helpers turn dynamic fractions and edge offsets into pixel sizes and anchor offsets. A
 * non-positive size collapses to -3, which Size.validate accepts, and a negative clamped result
 * becomes -1, which Point.validate accepts.
 */
package com.raldador.templatesdk.re.layout;

import com.raldador.templatesdk.re.core.Validatable;

/**
 * 组件布局信息
 */
public final class Layout implements Validatable {
    public final Point point; // 点
    public final Anchor anchor; // 锚点
    public final Size size; // 尺寸
    public final Align align; // 对齐

    /**
     * No part is checked for null here, so any of the four may be missing and validate simply
     * skips it.
     */
    public Layout(Point point, Anchor anchor, Size size, Align align) {
        this.point = point;
        this.anchor = anchor;
        this.size = size;
        this.align = align;
    }

    @Override
    public final boolean validate() {
        // Null parts are skipped, so a layout missing any part still validates. Only the parts
        // present are checked.
        Validatable[] vs = new Validatable[] {
                point,
                anchor,
                size,
                align,
        };
        for (Validatable v : vs) {
            if (v == null) {
                continue;
            }
            if (!v.validate()) return false;
        }
        return true;
    }

    public static int resolveDimension(float v, boolean isDynamic, int target) {
        // Dynamic values are fractions of target, truncated: 0.25 with target 1080 gives 270.
        // Fixed values are just truncated.
        int d = (int) (isDynamic ? target * v : v);
        return d;
    }

    private static int normalizeSize(int d) {
        // Zero or negative collapses to -3, which Size accepts as a special value.
        return d <= 0 ? -3 : d;
    }

    /**
     * 父尺寸减去两端偏移，不大于 0 时返回 -3
     */
    public static int remainingSize(int parentSize, int start, int end) {
        // With parent 1000 and offsets 20 and 30 the result is 950. With parent 40 it is -10,
        // which becomes -3, and an exact 0 also becomes -3.
        int d = parentSize - start - end;
        return normalizeSize(d);
    }

    /**
     * 两端偏移除以 ratio 后从父尺寸中扣除
     */
    public static int sizeFromRatio(int parentSize, int start, int end, float ratio) {
        // With parent 1000, offsets 20 and 30, ratio 0.5: 1000 - 100 = 900. Ratio 0 makes the
        // quotient infinite, which casts to Integer.MAX_VALUE, so the result is -3.
        int d = parentSize - (int) ((start + end)/ratio);
        return normalizeSize(d);
    }

    /**
     * 两端偏移除以 (1 - ratio) 后从父尺寸中扣除
     */
    public static int sizeFromInverseRatio(int parentSize, int start, int end, float ratio) {
        // Ratio 1 divides by zero the same way and yields -3.
        int d = parentSize - (int) ((start + end)/(1.0f-ratio));
        // A ratio above 1 gives a negative divisor, so the size grows: offsets totalling 50 with
        // ratio 1.5 give 50 / -0.5 = -100, and parent 1000 becomes 1100.
        return normalizeSize(d);
    }

    /**
     * 父尺寸减去两端偏移，小于 0 时返回 -1
     */
    public static int remainingSizeClamped(int parentSize, int start, int end) {
        // Unlike remainingSize, zero is kept here, and only a negative result is replaced: 1000 -
        // 600 - 500 = -100 gives -1.
        int d = parentSize - start - end;
        return d < 0 ? -1 : d;
    }

    /**
     * 按锚点计算偏移，小于 0 时返回 -1
     */
    public static int offsetByAnchor(int p, float anchor, int base, int target) {
        // With target 1000, base 200, p 10: anchor 0.25 gives 200 + 10 = 210, while anchor 0.75
        // gives 600 - 10 = 590.
        int d = ((Anchor.isInFirstHalf(anchor)) ?
                (int) ((target - base)*anchor) + p :
                (int) ((target - base)*anchor) - p);
        // With target 1000, base 200, p 700 and anchor 0.75, the result is 600 - 700 = -100, so -1
        // is returned.
        return d < 0 ? -1 : d;
    }

    @Override
    public final String toString() {
        return "Layout{" +
                "point=" + point +
                ", anchor=" + anchor +
                ", size=" + size +
                ", align=" + align +
                '}';
    }
}
