/*
 * Translation with values fixed at construction instead of read from JSON. Because it passes a
 * null config, it overrides every method that would read it. apply builds the animator on the
 * calling thread and starts it on the main thread. validate accepts any non-null target, even an
 * empty one.
 */
package com.seldenix.ssp.ad.action;

import android.animation.AnimatorSet;
import android.view.View;

import com.raldador.templatesdk.ad.impl.MainThreadRunner;

/**
 * 固定位移控制
 *
 */
public final class FixedTranslateAction extends TranslateAction
{
    private final int x;
    private final int y;
    private final int duration;
    private final String target;

    public FixedTranslateAction(int x, int y, int duration, String target)
    {
        super(null);
        this.x = x;
        this.y = y;
        this.duration = duration;
        this.target = target;
    }

    @Override
    public final void apply(View view)
    {
        AnimatorSet set = createAnimator(view, x, y, duration);
        MainThreadRunner.getInstance().runOnMainThread(() -> set.start());
    }

    @Override
    public final String getTarget()
    {
        return target;
    }

    @Override
    public final boolean validate()
    {
        return target != null;
    }
}
