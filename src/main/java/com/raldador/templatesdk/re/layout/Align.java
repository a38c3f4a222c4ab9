/*
 * Holds four edge insets for a layout element and checks them. An edge may always be -1.
 * Otherwise, a dynamic inset must lie between 0 and 1, while a fixed inset only has to be
 * non-negative.
 */
package com.raldador.templatesdk.re.layout;

import com.raldador.templatesdk.re.core.Validatable;

public final class Align implements Validatable {
    public final float left;
    public final float right;
    public final float top;
    public final float bottom;
    // 是否为动态值： true 时取值须在 0~1 之间
    //               false 时取值为 -1 或非负数
    public final boolean dynamic;

    public Align(float left, float right, float top, float bottom, boolean dynamic) {
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
        this.dynamic = dynamic;
    }

    @Override
    public final boolean validate() {
        return isValid(left)
                && isValid(right)
                && isValid(top)
                && isValid(bottom);
    }

    /**
     * Example: with dynamic true, 0.25 passes and 1.5 fails; with dynamic false, 1.5 passes and
     * -0.5 fails. NaN fails both range checks.
     */
    private boolean isValid(float v) {
        if (v == -1) return true;
        if (dynamic) {
            return v >= 0 && v <= 1.0f;
        } else {
            return v >= 0;
        }
    }

    @Override
    public final String toString() {
        return "Align{" +
                "left=" + left +
                ", right=" + right +
                ", top=" + top +
                ", bottom=" + bottom +
                ", dynamic=" + dynamic +
                '}';
    }
}
