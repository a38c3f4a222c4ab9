/*
 * Builds a button-like FrameLayout. Its background is a rectangular GradientDrawable coloured from
 * the CTA config, and inside it a vertical LinearLayout centres up to two text lines. Each line is
 * created only when its config content is non-null, and sizes and colours are applied from the
 * config. setCornerRadius changes the background shape after construction.
 */
package com.raldador.templatesdk.re.element;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldador.templatesdk.util.ThemeColor;
import com.raldador.templatesdk.re.renderer.CtaRenderer;

public class NormalCallToActionButton extends FrameLayout {

    /**
     * This reference is kept because setCornerRadius reshapes the same drawable the view already
     * uses as its background.
     */
    private final GradientDrawable shape;

    public NormalCallToActionButton(Context context, CtaRenderer.CtaConfig conf) {
        super(context);

        this.shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        ThemeColor bg = conf.getBackground();
        if (bg != null) {
            // Without a configured background, the shape keeps GradientDrawable's default colour.
            shape.setColor(bg.resolveColor());
        }
        this.setBackground(shape);

        LinearLayout container = new LinearLayout(context);
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.setOrientation(LinearLayout.VERTICAL);
        // Vertical centring keeps one or two lines together in the middle of the button.
        container.setGravity(Gravity.CENTER_VERTICAL);

        if (conf.getContent() != null) {
            TextView text = new TextView(context);
            RelativeLayout.LayoutParams textLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            text.setLayoutParams(textLayoutParam);
            text.setText(conf.getContent());
            text.setTextSize(conf.getTextSize());
            ThemeColor tc = conf.getTextColor();
            if (tc != null) {
                text.setTextColor(tc.resolveColor());
            }
            text.setGravity(Gravity.CENTER_HORIZONTAL);
            container.addView(text);
        }

        // Added after the first line, so the second line always appears below it in the vertical
        // container.
        if (conf.getContent2() != null) {
            TextView text2 = new TextView(context);
            RelativeLayout.LayoutParams text2LP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            text2.setLayoutParams(text2LP);
            text2.setText(conf.getContent2());
            text2.setTextSize(conf.getTextSize2());
            if (conf.getTextColor2() != null) {
                text2.setTextColor(conf.getTextColor2().resolveColor());
            }
            text2.setGravity(Gravity.CENTER_HORIZONTAL);
            container.addView(text2);

        }

        this.addView(container);
    }

    public void setCornerRadius(float radius) {
        this.shape.setCornerRadius(radius);
    }
}
