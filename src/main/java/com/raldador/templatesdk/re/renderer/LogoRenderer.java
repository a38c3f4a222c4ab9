/*
 * Builds an AdLogoView for one component, sized and positioned from the LogoConfig and wrapped in
 * a ComponentViewHolder whose flag is always OnlyShow. transformConfig supplies the validated
 * LogoConfig that doRender casts back and passes whole to the view.
 */
package com.raldador.templatesdk.re.renderer;

import android.content.Context;
import android.widget.FrameLayout;

import com.raldador.templatesdk.re.compat.REKeep;
import com.raldador.templatesdk.re.core.BaseComponentRenderer;
import com.raldador.templatesdk.re.core.ComponentConfig;
import com.raldador.templatesdk.re.core.ComponentViewHolder;
import com.raldador.templatesdk.re.core.TemplateLog;
import com.raldador.templatesdk.re.element.AdLogoView;
import com.raldador.templatesdk.re.layout.Size;

import java.util.List;

import org.json.JSONException;

@REKeep
public class LogoRenderer extends BaseComponentRenderer {
    public LogoRenderer(String interested) {
        super(interested);
    }

    @Override
    public final ComponentViewHolder doRender(Context context, ComponentConfig config) {
        TemplateLog.info("start do render");
        LogoConfig cfg = (LogoConfig) config;
        AdLogoView logoView = new AdLogoView(context, cfg);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(cfg.getWidthPx(context), cfg.getHeightPx(context));
        cfg.applyMargins(context, layoutParams);
        // The shape drawable becomes the background, and clipping keeps the logo inside its
        // outline.
        if (cfg.getShape() != null) {
            logoView.setBackground(cfg.createBackground(context));
            logoView.setClipToOutline(true);
        }
        if (cfg.getGravity() > 0) {
            layoutParams.gravity = cfg.getGravity();
        }
        logoView.setLayoutParams(layoutParams);
        // OnlyShow is used regardless of isClickable.
        ComponentViewHolder holder = new ComponentViewHolder(logoView, interested(), cfg.getId(), ComponentViewHolder.ActionFlag.OnlyShow.flagValue,cfg.rect);
        holder.setSafeAreaGuide(cfg.getSafeAreaGuide());
        return holder;

    }

    @Override
    public final ComponentConfig transformConfig(ComponentConfig config, Size size) {
        LogoConfig cfg = new LogoConfig(config, size);
        // Returns null when validation fails.
        return cfg.validate() ? cfg : null;
    }

    public static final class LogoConfig extends Component {
        public LogoConfig(ComponentConfig config, Size size) {
            super(config, size);
        }
        @Override
        public final List<Object> toValues() {
            // Appends x, y, width and height, in that order, after the base values.
            List<Object> items = super.toValues();
            items.add(getPointX());
            items.add(getPointY());
            items.add(getWidth());
            items.add(getHeight());
            return items;
        }

        // 内容文本尺寸
        public final Integer getTextSize() {
            // Returns null when textSize is missing or unreadable, unlike the 18 fallback in
            // CtaConfig, so callers must handle null.
            try {
                return json.getInt("textSize");
            } catch (JSONException ignore) {
                return null;
            }
        }

    }
}
