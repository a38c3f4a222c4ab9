/*
 * An image view that starts a rocking rotation on itself during construction. It turns between
 * -angle and +angle degrees around its centre, taking duration ms per swing and reversing
 * direction on each repeat.
 */
package com.raldador.templatesdk.re.element;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;

import com.raldador.templatesdk.re.compat.CompatImageView;

public class ShakeImageView extends CompatImageView {

    public ShakeImageView(Context context, float angle, long duration, int repeatCount) {
        super(context);

        startShakeByViewAnim(this, angle, duration, repeatCount);
    }

    private void startShakeByViewAnim(View view, float angle, long duration, int repeatCount) {
        Animation shakeAnimation;
        if (view == null) return;
        shakeAnimation = new RotateAnimation(-angle, angle, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,0.5f);
        shakeAnimation.setDuration(duration);
        shakeAnimation.setRepeatMode(Animation.REVERSE);

        // Any other count passes straight through. With REVERSE, a count of 2 plays three swings:
        // -angle to +angle, back, and forward again.
        if (repeatCount == 0) {// 无限循环
            shakeAnimation.setRepeatCount(Animation.INFINITE);
        }else {
            shakeAnimation.setRepeatCount(repeatCount);
        }
        // The single rotation is wrapped in a set that does not share an interpolator.
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(shakeAnimation);
        view.startAnimation(animationSet);

    }
}
