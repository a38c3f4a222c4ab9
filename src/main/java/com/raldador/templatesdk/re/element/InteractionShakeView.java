/*
 * A shake-to-interact prompt: a background image, a phone or shake icon centered on top of it, and
 * a styled two-part caption at the bottom. Style and size options pick the drawables and dp sizes.
 * start reads the shake settings from the config held by InteractionView and rocks the icon; end
 * stops it.
 */
package com.raldador.templatesdk.re.element;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldador.templatesdk.re.layout.DpUtils;
import com.raldador.templatesdk.re.renderer.Component;
import com.raldador.templatesdk.re.renderer.InteractionRenderer;

public class InteractionShakeView extends InteractionView {
    private ImageView shakeImageView;
    private TextView textView;

    public InteractionShakeView(Context context, InteractionRenderer.InteractionConfig conf) {
        super(context, conf);

        FrameLayout containerView = new FrameLayout(context);

        ImageView shakeBgImageView = new ImageView(context);
        shakeImageView = new ImageView(context);
        textView = new TextView(context);

        // The view-wide color applies to any text without its own color span, including the second
        // part when textColor2 is absent.
        if (conf.getTextColor() != null) {
            textView.setTextColor(conf.getTextColor().resolveColor());
        }
        // Builds one styled caption; for content "Shake" and content2 "to open" the text is
        // "Shake\nto open", with the first spans covering 0..5 and the second 6..13.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (conf.getContent() != null) {
            builder.append(conf.getContent());
            if (conf.getContent2() != null) {
                builder.append("\n");
            }
            if (conf.getTextColor() != null) {
                builder.setSpan(new ForegroundColorSpan(conf.getTextColor().resolveColor()), 0, conf.getContent().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // The true flag makes the size dp; the span stops before the newline.
            builder.setSpan(new AbsoluteSizeSpan(conf.getTextSize(), true), 0, conf.getContent().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // The second part is appended even with no first part, in which case it starts at 0 and
        // has no leading newline.
        if (conf.getContent2() != null) {
            int content2Start = builder.length();
            builder.append(conf.getContent2());
            if (conf.getTextColor2() != null) {
                builder.setSpan(new ForegroundColorSpan(conf.getTextColor2().resolveColor()), content2Start, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            builder.setSpan(new AbsoluteSizeSpan(conf.getTextSize2(), true), content2Start, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(builder);
        textView.setGravity(Gravity.CENTER);

        int bgW = 0;
        int bgH = 0;
        int iconW = 0;
        int iconH = 0;
        int textMarginTop = 0;

        // Any style other than "style0", including none, uses the arrow and phone drawables.
        if ("style0".equals(conf.getStyle())) {
            shakeBgImageView.setImageResource(
                    context.getResources().getIdentifier(
                            "icon_shake_background", "drawable", context.getPackageName()));
            shakeImageView.setImageResource(context.getResources()
                    .getIdentifier("icon_shake", "drawable", context.getPackageName()));
            if ("small".equals(conf.getSizeStyle())) {
                // A 0x0 background keeps the background image from taking any space in the small
                // variant.
                bgW = 0;
                bgH = 0;
                iconW = 32;
                iconH = 32;
                textMarginTop = 36;
            } else {
                bgW = 108;
                bgH = 108;
                iconW = 47;
                iconH = 47;
                textMarginTop = 50;
            }
        } else {
            shakeBgImageView.setImageResource(context.getResources()
                    .getIdentifier("nmadssp_shake_arr", "drawable", context.getPackageName()));
            shakeImageView.setImageResource(context.getResources()
                    .getIdentifier("nmadssp_shake_mobile", "drawable", context.getPackageName()));
            if ("small".equals(conf.getSizeStyle())) {
                bgW = 69;
                bgH = 30;
                iconW = 20;
                iconH = 30;
                textMarginTop = 36;
            } else {
                bgW = 154;
                bgH = 66;
                iconW = 42;
                iconH = 66;
                textMarginTop = 100;
            }
        }

        FrameLayout.LayoutParams shakeIconLayoutParams = new FrameLayout.LayoutParams(
                DpUtils.dpToPx(context, iconW), DpUtils.dpToPx(context, iconH));
        FrameLayout.LayoutParams shakeBgLayoutParams = new FrameLayout.LayoutParams(
                DpUtils.dpToPx(context, bgW), DpUtils.dpToPx(context, bgH));
        FrameLayout.LayoutParams textViewLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        shakeBgLayoutParams.gravity = Gravity.CENTER;
        shakeIconLayoutParams.gravity = Gravity.CENTER;
        // The text is pinned to the container's bottom, and its top margin keeps it at least that
        // far below the container's top edge.
        textViewLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        textViewLayoutParams.topMargin = DpUtils.dpToPx(context, textMarginTop);

        shakeBgImageView.setLayoutParams(shakeBgLayoutParams);
        shakeImageView.setLayoutParams(shakeIconLayoutParams);
        textView.setLayoutParams(textViewLayoutParams);

        containerView.addView(shakeBgImageView);
        containerView.addView(shakeImageView);
        containerView.addView(textView);

        // Height wraps the tallest child plus margins, so the captioned stack is centered as a
        // whole inside this view.
        FrameLayout.LayoutParams containerLayoutParams =
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        containerLayoutParams.gravity = Gravity.CENTER;
        addView(containerView, containerLayoutParams);
    }

    @Override
    public void start() {
        Component.Shake shake = getConf().getShake();
        float angle = shake.shakeDegrees;
        long duration = shake.shakeDuration;
        int count = shake.shakeCount;

        // Rotates between -angle and +angle around the icon's center; REVERSE makes each repeat
        // swing back the other way.
        RotateAnimation shakeAnimation = new RotateAnimation(-angle, angle, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        shakeAnimation.setDuration(duration);
        shakeAnimation.setRepeatMode(Animation.REVERSE);

        // A shake count of 0 means repeat forever; otherwise the animation runs count + 1 passes,
        // for example 4 passes for a count of 3.
        if (count == 0) {
            shakeAnimation.setRepeatCount(Animation.INFINITE);
        } else {
            shakeAnimation.setRepeatCount(count);
        }

        // The false flag lets the rotation keep its own interpolator instead of one shared by the
        // set.
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(shakeAnimation);
        shakeImageView.startAnimation(animationSet);
    }

    @Override
    public void end() {
        // Clears the running animation so the icon returns to its untransformed pose.
        shakeImageView.clearAnimation();
    }
}
