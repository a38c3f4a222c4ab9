/*
 * Builds a YTNELinearLayout container for one component from JSON keys for orientation,
 * distribution, alignment, spacing, padding and maximum length. It then applies background, shape,
 * layout params and visibility, and wraps the container in a ComponentViewHolder that also carries
 * a shrink value. transformConfig supplies the validated LinearLayoutConfig that doRender casts
 * back. That config adds nothing to the shared Component fields.
 */
package com.raldador.templatesdk.re.renderer;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.raldador.templatesdk.util.ThemeColor;
import com.raldador.templatesdk.re.compat.REKeep;
import com.raldador.templatesdk.re.core.BaseComponentRenderer;
import com.raldador.templatesdk.re.core.ComponentConfig;
import com.raldador.templatesdk.re.core.ComponentViewHolder;
import com.raldador.templatesdk.re.core.TemplateLog;
import com.raldador.templatesdk.re.element.YTNELinearLayout;
import com.raldador.templatesdk.re.layout.DpUtils;
import com.raldador.templatesdk.re.layout.Size;

import org.json.JSONObject;

@REKeep
public class LinearLayoutRenderer extends BaseComponentRenderer {
    public LinearLayoutRenderer(String interested) {
        super(interested);
    }

    @Override
    public final ComponentViewHolder doRender(Context context, ComponentConfig config) {
        TemplateLog.info("start do render");
        LinearLayoutConfig cfg = (LinearLayoutConfig) config;
        // Only the exact string "vertical" selects Vertical; a missing key or any other value
        // gives Horizontal.
        YTNELinearLayout.Orientation orientation = cfg.json.optString("orientation", "horizontal").equals("vertical")
                ? YTNELinearLayout.Orientation.Vertical
                : YTNELinearLayout.Orientation.Horizontal;
        YTNELinearLayout.Distribution distribution;
        // A missing or unrecognised distribution falls to Fill.
        switch (cfg.json.optString("distribution", "fill")) {
            case "fillEqually":
                distribution = YTNELinearLayout.Distribution.FillEqually;
                break;
            case "equalSpacing":
                distribution = YTNELinearLayout.Distribution.EqualSpacing;
                break;
            default:
                distribution = YTNELinearLayout.Distribution.Fill;
                break;
        }
        YTNELinearLayout.Alignment alignment;
        // A missing or unrecognised alignment falls to Fill.
        switch (cfg.json.optString("alignment", "fill")) {
            case "leading":
                alignment = YTNELinearLayout.Alignment.Leading;
                break;
            case "center":
                alignment = YTNELinearLayout.Alignment.Center;
                break;
            case "trailing":
                alignment = YTNELinearLayout.Alignment.Trailing;
                break;
            default:
                alignment = YTNELinearLayout.Alignment.Fill;
                break;
        }
        // space is passed as read, without the dp conversion applied to padding and maxLength.
        YTNELinearLayout linearLayout = new YTNELinearLayout(context, orientation, distribution, alignment, cfg.json.optInt("space", 0));
        // Padding in dp, order: top, left, bottom, right
        JSONObject padding = cfg.json.optJSONObject("padding");
        // Each side is read in dp and converted to pixels, and an absent side counts as 0. A
        // missing padding object uses the shared zero padding.
        linearLayout.setPadding(padding == null ? YTNELinearLayout.Padding.zero
                : new YTNELinearLayout.Padding(DpUtils.dpToPx(context, padding.optInt("top", 0)),
                DpUtils.dpToPx(context, padding.optInt("left", 0)),
                DpUtils.dpToPx(context, padding.optInt("bottom", 0)),
                DpUtils.dpToPx(context, padding.optInt("right", 0))));
        // An absent maxLength is 0 before conversion.
        linearLayout.setMaxLength(DpUtils.dpToPx(context, cfg.json.optInt("maxLength", 0)));
        // Background
        ThemeColor background = cfg.getBackground();
        if (background != null) {
            linearLayout.setBackgroundColor(background.resolveColor());
        }
        // Border
        if (cfg.getShape() != null) {
            // This replaces the colour set above with the shape drawable, and clipping keeps
            // children inside its outline.
            linearLayout.setBackground(cfg.createBackground(context));
            linearLayout.setClipToOutline(true);
        }
        // These are LinearLayout params, so gravity here is LinearLayout's per-child gravity. It
        // is copied only when positive.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(cfg.getWidthPx(context), cfg.getHeightPx(context));
        cfg.applyMargins(context, layoutParams);
        if (cfg.getGravity() > 0) {
            layoutParams.gravity = cfg.getGravity();
        }
        linearLayout.setLayoutParams(layoutParams);
        if (cfg.isInvisible()) {
            linearLayout.setVisibility(View.INVISIBLE);
        }
        ComponentViewHolder holder = new ComponentViewHolder(linearLayout, interested(), cfg.getId(),cfg.isClickable()?ComponentViewHolder.ActionFlag.ClickAction.flagValue:ComponentViewHolder.ActionFlag.OnlyShow.flagValue,cfg.rect);
        // shrink defaults to 0 when absent.
        holder.setShrink(cfg.json.optInt("shrink", 0));
        holder.setSafeAreaGuide(cfg.getSafeAreaGuide());
        return holder;

    }

    @Override
    public final ComponentConfig transformConfig(ComponentConfig config, Size size) {
        LinearLayoutConfig cfg = new LinearLayoutConfig(config, size);
        // Returns null when validation fails.
        return cfg.validate() ? cfg : null;
    }

    /**
     * Declares no accessors and does not override toValues, so position and size are not appended
     * the way the other configs append them.
     */
    public static final class LinearLayoutConfig extends Component {
        public LinearLayoutConfig(ComponentConfig config, Size size) {
            super(config, size);
        }
    }
}
