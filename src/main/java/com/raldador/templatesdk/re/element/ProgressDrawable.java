package com.raldador.templatesdk.re.element;

import android.graphics.drawable.Drawable;

/**
 * A drawable that shows progress out of max; the subclass draws it.
 */
public abstract class ProgressDrawable extends Drawable {
    protected int progress;
    protected int max;
    protected int progressColor;
    protected int backgroundColor;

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

    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }
}
