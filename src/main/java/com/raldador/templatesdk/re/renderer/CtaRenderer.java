/*
 * Builds the call-to-action view for one template component and wraps it in a ComponentViewHolder.
 * transformConfig wraps the raw config in a CtaConfig and keeps it only if it validates, and
 * doRender casts its argument back to CtaConfig, so it must receive the object transformConfig
 * returned. The interested key picks the view class, and for "cta" the style picks a variant.
 * After that, the same layout, visibility, background and shape steps run on whichever view was
 * built. CtaConfig reads its fields from the component JSON and supplies fallbacks where keys are
 * missing.
 */
package com.raldador.templatesdk.re.renderer;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.raldador.templatesdk.util.ThemeColor;
import com.raldador.templatesdk.re.compat.REKeep;
import com.raldador.templatesdk.re.core.BaseComponentRenderer;
import com.raldador.templatesdk.re.core.ComponentConfig;
import com.raldador.templatesdk.re.core.ComponentViewHolder;
import com.raldador.templatesdk.re.core.TemplateLog;
import com.raldador.templatesdk.re.element.DownloadCallToActionButton;
import com.raldador.templatesdk.re.element.DownloadProgressCallToActionButton;
import com.raldador.templatesdk.re.element.NormalCallToActionButton;
import com.raldador.templatesdk.re.layout.Size;

import java.util.List;
import java.util.Objects;

import org.json.JSONException;

@REKeep
public class CtaRenderer extends BaseComponentRenderer {
    public CtaRenderer(String interested) {
        super(interested);
    }

    @Override
    public final ComponentViewHolder doRender(Context context, ComponentConfig config) {
        // The cast throws ClassCastException if config was produced by another renderer's
        // transformConfig.
        CtaConfig cfg = (CtaConfig) config;
        TemplateLog.info("start do render");
        View view = null;
        ComponentViewHolder holder = null;
        // The flag follows isClickable: ClickAction when true, OnlyShow otherwise. The same value
        // is passed into whichever holder is built below.
        int actionFlag = cfg.isClickable()
                ? ComponentViewHolder.ActionFlag.ClickAction.flagValue
                : ComponentViewHolder.ActionFlag.OnlyShow.flagValue;
        if (Objects.equals(interested(), "cta")) {
            // A style not listed here falls to the default branch and gets a plain Button showing
            // the content text.
            switch (cfg.getStyle()) {
                case "fillBackground":
                case "progressBackground":
                    // Both background styles share this button with a fixed corner radius of 20.
                    // The colour is the raw ctaBgColor string, or CtaConfig's default string when
                    // that key is absent.
                    DownloadCallToActionButton downloadButton = new DownloadCallToActionButton(context, cfg.getContent(),cfg.getCtaBgColor());
                    view = downloadButton;
                    downloadButton.setCornerRadius(20F);
                    // getTextSize falls back to 18 when textSize is absent or unreadable, so this
                    // branch also runs for a config without textSize and applies 18.
                    if(cfg.getTextSize() != null) {
                        downloadButton.setTextSize(cfg.getTextSize());
                    }
                    if(cfg.getTextColor() != null) {
                        downloadButton.setTextColor(cfg.getTextColor().resolveColor());
                    }
                    holder = new ComponentViewHolder(view, interested(), cfg.getId(), actionFlag,cfg.rect);
                    break;
                case "splash_0":
                    NormalCallToActionButton callToActionButton = new NormalCallToActionButton(context, cfg);
                    view = callToActionButton;
                    // Half the pixel height gives fully rounded ends; for example, a height of 88
                    // px gives a radius of 44.
                    callToActionButton.setCornerRadius(cfg.getHeightPx(context) / 2);
                    holder = new ComponentViewHolder(view, interested(), cfg.getId(), actionFlag, cfg.rect);
                    break;
                default:
                    Button btn = new Button(context);
                    view = btn;
                    btn.setText(cfg.getContent());
                    holder = new ComponentViewHolder(view, interested(), cfg.getId(), actionFlag,cfg.rect);
                    break;
            }
        }

        else if (Objects.equals(interested(), "ctaDownload")) {
            // ctaDownload ignores style. The same ctaRadius (0 when absent) rounds both the button
            // and its progress bar, whose two colours fall back to fixed default strings.
            DownloadProgressCallToActionButton downloadProgressButton= new DownloadProgressCallToActionButton(context,cfg.getContent(),cfg.getCtaBgColor());
            downloadProgressButton.setCornerRadius(cfg.getCtaRadius());
            downloadProgressButton.setProgressBarBg(cfg.getProBgColor(),cfg.getProColor(),cfg.getCtaRadius());
            view=downloadProgressButton;
            holder = new ComponentViewHolder(view, interested(), cfg.getId(), actionFlag,cfg.rect);
        }
        else {
            Button btn = new Button(context);
            view = btn;
            btn.setText(cfg.getContent());
            holder = new ComponentViewHolder(view, interested(), cfg.getId(), actionFlag,cfg.rect);
        }

        // Size comes from the config's pixel width and height. Gravity is copied only when it is
        // positive, otherwise the FrameLayout default stays.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(cfg.getWidthPx(context), cfg.getHeightPx(context));
        cfg.applyMargins(context, layoutParams);
        if (cfg.getGravity() > 0) {
            layoutParams.gravity = cfg.getGravity();
        }

        view.setLayoutParams(layoutParams);
        // INVISIBLE hides the view but keeps its space in the layout.
        if (cfg.isInvisible()) {
            view.setVisibility(View.INVISIBLE);
        }
        // Background
        ThemeColor background = cfg.getBackground();
        if (background != null) {
            view.setBackgroundColor(background.resolveColor());
        }
        // Border
        if (cfg.getShape() != null) {
            // setBackground replaces the plain colour set just above, so when a shape exists its
            // drawable is what shows. Keep this step after the colour step.
            view.setBackground(cfg.createBackground(context));
        }
        holder.setSafeAreaGuide(cfg.getSafeAreaGuide());
        return holder;
    }

    @Override
    public final ComponentConfig transformConfig(ComponentConfig config, Size size) {
        CtaConfig cfg = new CtaConfig(config, size);
        // A config that fails validation becomes null, so callers must handle a null result.
        return cfg.validate() ? cfg : null;
    }

    public static final class CtaConfig extends Component {
        public CtaConfig(ComponentConfig config, Size size) {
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

        // 按钮标题（如：前往对外接口）
        public final String getContent() {
            // optString yields an empty string for a missing key, and that is mapped to null, so
            // callers test absence with a single null check.
            String value = json.optString("content");
            return value.isEmpty() ? null : value;
        }
        // 按钮标题2（如：842M）
        public final String getContent2() {
            String value = json.optString("content2");
            return value.isEmpty() ? null : value;
        }
        public final Float getCtaRadius() {
            try{
                // Returns 0 when ctaRadius is missing or not numeric. The double is narrowed to
                // float.
                double value = json.getDouble("ctaRadius");
                return (float) value;
            } catch (JSONException ignore) {
                return 0F;
            }
        }

        /**
         * CTA区域按钮背景色
         */
        public final String getCtaBgColor() {
            String bgColor;
            try{
                // Falls back to a fixed default colour string when ctaBgColor is missing. The
                // string is passed on unparsed.
                bgColor = json.getString("ctaBgColor");
            } catch (JSONException ignore) {
                bgColor = "#255AE1";
            }
            return bgColor;
        }

        public final String getProBgColor() {
            String color;
            try {
                // Missing proBgColor falls back to a fixed default string.
                color = json.getString("proBgColor");
            }catch (JSONException ignore){
                color="#265AE0";
            }
            return color;
        }

        public final String getProColor() {
            String color ;
            try {
                // Missing proColor falls back to a fixed default string.
                color = json.getString("proColor");
            }catch (JSONException ignore){
                color="#901204";
            }
            return color;
        }
        // 内容2文本颜色
        public final ThemeColor getTextColor2() {
            Object value = json.opt("textColor2");
            return ThemeColor.parse(value);
        }
        // 内容文本尺寸
        public final Integer getTextSize() {
            try {
                // Falls back to 18 when textSize is missing or cannot be read as a number.
                return json.getInt("textSize");
            } catch (JSONException ignore) {
                return 18;
            }
        }
        // 内容2文本尺寸
        public final Integer getTextSize2() {
            try {
                // Falls back to 12 when textSize2 is missing or unreadable.
                return json.getInt("textSize2");
            } catch (JSONException ignore) {
                return 12;
            }
        }
    }
}
