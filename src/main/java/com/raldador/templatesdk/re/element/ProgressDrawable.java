/*
 * An abstract drawable that holds progress and max. setMax calls invalidateSelf, while setProgress
 * only stores the value and leaves the redraw to the caller or subclass. No range is enforced, so
 * progress may exceed max or go negative.
 */
package com.raldador.templatesdk.re.element;

import android.graphics.drawable.Drawable;

/**
 * A drawable that shows progress out of max; the subclass draws it.
 */
public abstract class ProgressDrawable extends Drawable {
    protected int progress;
    protected int max;

    public ProgressDrawable(int max) {
        this.max = max;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setMax(int max) {
        this.max = max;
        invalidateSelf();
    }

    /**
     * The subclass applies the colours to its own paints.
     */
    public void setProgressColor(int progressColor) {
    }

    public void setBackgroundColor(int backgroundColor) {
    }
}
