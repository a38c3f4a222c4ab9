/*
 * Builds an ad badge from a LogoConfig: a square logo image on the left, the tag text across the
 * remaining width, and a default logo image stretched over the whole view. Callers load the logo
 * through the getters, then call useDefaultLogo to show either the logo with its tag or the
 * default logo alone. Until that call all three children keep the visible state new views start
 * with, so the default logo covers the other two.
 */
package com.raldador.templatesdk.re.element;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldador.templatesdk.util.ThemeColor;
import com.raldador.templatesdk.re.layout.DpUtils;
import com.raldador.templatesdk.re.renderer.LogoRenderer;

public class AdLogoView extends FrameLayout {
    private final ImageView logoImageView;
    private final TextView adTagTextView;
    private final ImageView defaultLogoImageView;

    public AdLogoView(Context context, LogoRenderer.LogoConfig conf) {
        super(context);

        // The config rect is in dp; its height sets both sides of the square logo and the height
        // of the tag. For a 80x20 dp rect the logo is 20x20 dp and the tag is 60 dp wide, pushed
        // 20 dp right by its left margin.
        int w = DpUtils.dpToPx(context, conf.rect.size().width);
        int h = DpUtils.dpToPx(context, conf.rect.size().height);

        logoImageView = new ImageView(context);
        logoImageView.setLayoutParams(new ViewGroup.LayoutParams(h, h));
        addView(logoImageView);

        adTagTextView = new TextView(context);
        String content = conf.json.optString("content");
        // A missing or empty "content" key clears the text instead of setting an empty string.
        adTagTextView.setText(content.isEmpty() ? null : content);
        // intValue drops any fractional part of the configured size.
        adTagTextView.setTextSize(conf.getTextSize().intValue());
        ThemeColor textColor = conf.getTextColor();
        if (textColor != null) adTagTextView.setTextColor(textColor.resolveColor());
        FrameLayout.LayoutParams adTagLayoutParams = new FrameLayout.LayoutParams(w - h, h);
        adTagLayoutParams.leftMargin = h;
        adTagTextView.setLayoutParams(adTagLayoutParams);
        addView(adTagTextView);

        // 添加默认 logo
        defaultLogoImageView = new ImageView(context);
        try {
            // The drawable is found by name at runtime; getIdentifier returns 0 when the package
            // has no such resource, and any exception here leaves the image empty.
            int id = context.getResources().getIdentifier("nmadssp_logo_ad", "drawable", context.getPackageName());
            defaultLogoImageView.setImageResource(id);
        } catch (Exception e) {
            // ignore
        }
        defaultLogoImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Added last so it draws above the logo and tag when all three are visible.
        addView(defaultLogoImageView);
    }

    public ImageView getLogoImageView() {
        return logoImageView;
    }

    public TextView getAdTagTextView() {
        return adTagTextView;
    }

    public ImageView getDefaultLogoImageView() {
        return defaultLogoImageView;
    }

    /**
     * Exactly one of the two display modes is shown; GONE also removes the hidden children from
     * layout.
     */
    public void useDefaultLogo(boolean use) {
        if (use) {
            logoImageView.setVisibility(GONE);
            adTagTextView.setVisibility(GONE);
            defaultLogoImageView.setVisibility(VISIBLE);
        } else {
            logoImageView.setVisibility(VISIBLE);
            adTagTextView.setVisibility(VISIBLE);
            defaultLogoImageView.setVisibility(GONE);
        }
    }
}
