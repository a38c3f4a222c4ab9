/*
 * Builds an interaction view for one component, choosing a shake-style or swipe-style
 * InteractionView from the config's style. It then applies margins, gravity, background and shape,
 * and wraps the view in a ComponentViewHolder. transformConfig supplies the validated
 * InteractionConfig that doRender casts back and passes whole to the view constructors.
 * InteractionConfig exposes text, size-style and colour fields, with fallbacks for missing keys.
 */
package com.raldador.templatesdk.re.renderer;

import android.content.Context;
import android.widget.FrameLayout;

import com.raldador.templatesdk.util.ThemeColor;
import com.raldador.templatesdk.re.compat.REKeep;
import com.raldador.templatesdk.re.core.BaseComponentRenderer;
import com.raldador.templatesdk.re.core.ComponentConfig;
import com.raldador.templatesdk.re.core.ComponentViewHolder;
import com.raldador.templatesdk.re.core.TemplateLog;
import com.raldador.templatesdk.re.element.InteractionShakeView;
import com.raldador.templatesdk.re.element.InteractionSwipeView;
import com.raldador.templatesdk.re.element.InteractionView;
import com.raldador.templatesdk.re.layout.Size;

import org.json.JSONException;

@REKeep
public class InteractionRenderer extends BaseComponentRenderer {
    public InteractionRenderer(String interested) {
        super(interested);
    }

    @Override
    public final ComponentViewHolder doRender(Context context, ComponentConfig config) {
        TemplateLog.info("start do render");
        InteractionConfig cfg = (InteractionConfig) config;
        InteractionView view = null;
        // style0 and style1 both produce the shake view, and style2 the swipe view. Any other
        // style leaves view null.
        switch (cfg.getStyle()) {
            case "style0":
            case "style1":
                view = new InteractionShakeView(context, cfg);
                break;
            case "style2":
                view = new InteractionSwipeView(context, cfg);
                break;
        }
        // An unknown style yields null instead of a holder, so callers must accept a null result.
        if (view == null) {
            return null;
        }
        // Width and height start at zero, and this method sets no other size. Only margins and
        // gravity are applied.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(0, 0);
        cfg.applyMargins(context, layoutParams);
        if (cfg.getGravity() > 0) {
            layoutParams.gravity = cfg.getGravity();
        }
        ThemeColor background = cfg.getBackground();
        if (background != null) {
            view.setBackgroundColor(background.resolveColor());
        }
        if (cfg.getShape() != null) {
            // setBackground replaces the colour set above, and clipping to the outline keeps drawn
            // content inside the shape.
            view.setBackground(cfg.createBackground(context));
            view.setClipToOutline(true);
        }
        view.setLayoutParams(layoutParams);
        // The flag is ClickAction when clickable, otherwise OnlyShow.
        return new ComponentViewHolder(view, interested(), cfg.getId(), cfg.isClickable()?ComponentViewHolder.ActionFlag.ClickAction.flagValue:ComponentViewHolder.ActionFlag.OnlyShow.flagValue,cfg.rect);
    }

    @Override
    public final ComponentConfig transformConfig(ComponentConfig config, Size size) {
        InteractionConfig cfg = new InteractionConfig(config, size);
        // Returns null when validation fails.
        return cfg.validate() ? cfg : null;
    }

    public static final class InteractionConfig extends Component {
        public InteractionConfig(ComponentConfig config, Size size) {
            super(config, size);
        }

        // 尺寸样式
        public final String getSizeStyle() {
            try {
                return json.getString("sizeStyle");
            } catch (Exception e) {
                // Any exception, not only JSONException, falls back to "normal".
                return "normal";
            }
        }

        public final String getContent() {
            // A missing key gives an empty string, and that is mapped to null.
            String value = json.optString("content");
            return value.isEmpty() ? null : value;
        }

        public final String getContent2() {
            String value = json.optString("content2");
            return value.isEmpty() ? null : value;
        }

        public final ThemeColor getTextColor2() {
            Object value = json.opt("textColor2");
            return ThemeColor.parse(value);
        }

        public final int getTextSize() {
            try {
                // These getters return primitive int, with fallbacks of 18 here and 14 for
                // textSize2.
                return json.getInt("textSize");
            } catch (JSONException ignore) {
                return 18;
            }
        }

        public final int getTextSize2() {
            try {
                return json.getInt("textSize2");
            } catch (JSONException ignore) {
                return 14;
            }
        }
    }
}
