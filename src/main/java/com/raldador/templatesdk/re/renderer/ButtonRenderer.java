/*
 * Renders button components, choosing the view by the renderer's interested key: countdown skip
 * buttons, close icons or text, a two-state mute button, or a plain Button as fallback.
 * transformConfig wraps the generic config and parent size in a validated ButtonConfig or returns
 * null, and doRender casts its input to that type. Once the view and holder are chosen, doRender
 * applies size, margins, gravity, visibility and background, then attaches the safe-area guide.
 * ButtonConfig reads content, countdown, text size and text alignment from the component's JSON,
 * with defaults.
 */
package com.raldador.templatesdk.re.renderer;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldador.templatesdk.util.LayoutBuilder;
import com.raldador.templatesdk.util.ThemeColor;
import com.raldador.templatesdk.re.compat.REKeep;
import com.raldador.templatesdk.re.core.BaseComponentRenderer;
import com.raldador.templatesdk.re.core.ComponentConfig;
import com.raldador.templatesdk.re.core.ComponentTimeActionViewHolder;
import com.raldador.templatesdk.re.core.ComponentViewHolder;
import com.raldador.templatesdk.re.core.TemplateLog;
import com.raldador.templatesdk.re.element.CountDownSkipButton;
import com.raldador.templatesdk.re.element.NormalTextView;
import com.raldador.templatesdk.re.element.StateButton;
import com.raldador.templatesdk.re.layout.Size;

import java.util.List;
import java.util.Objects;

import org.json.JSONException;

/**
 * 按钮渲染器
 */
@REKeep
public class ButtonRenderer extends BaseComponentRenderer {

    public ButtonRenderer(String interested) {
        super(interested);
    }


    @Override
    public final ComponentViewHolder doRender(Context context, ComponentConfig config) {
        // The cast requires a config produced by this renderer's transformConfig; anything else
        // throws ClassCastException.
        ButtonConfig buttonConfig = (ButtonConfig) config;
        TemplateLog.info("start do render");
        View view = null;
        ComponentViewHolder holder = null;
        // The base flag starts as ClickAction or OnlyShow. Most branches below add Changeable to
        // it, but the f_ branches overwrite it.
        int flag = buttonConfig.isClickable() ? ComponentViewHolder.ActionFlag.ClickAction.flagValue : ComponentViewHolder.ActionFlag.OnlyShow.flagValue;
        switch (this.interested()) {
            case "skip":
                // A null style becomes an empty string so the switch does not throw. Only
                // "countSkip" builds a countdown button here; any other style leaves view null, so
                // the plain Button fallback below handles it.
                String style = buttonConfig.getStyle() == null ? "" : buttonConfig.getStyle() ;
                switch (style) {
                    case "countSkip": {
                        CountDownSkipButton skipButton = new CountDownSkipButton(context, buttonConfig);
                        view = skipButton;
                        flag |= ComponentViewHolder.ActionFlag.Changeable.flagValue;
                        holder = new ComponentTimeActionViewHolder<>(skipButton, this.interested(), buttonConfig.getId(), flag, buttonConfig.rect);
                        break;
                    }
                    default:
                        break;
                }
                break;
            case "countSkip": {
                // 跳过按钮
                CountDownSkipButton skipButton = new CountDownSkipButton(context, buttonConfig);
                view = skipButton;
                flag |= ComponentViewHolder.ActionFlag.Changeable.flagValue;
                holder = new ComponentTimeActionViewHolder<>(skipButton, this.interested(), buttonConfig.getId(), flag, buttonConfig.rect);
                break;
            }
            case "f_countSkip": {
                // 跳过按钮，仅带 Changeable 标记
                CountDownSkipButton skipButton = new CountDownSkipButton(context, buttonConfig);
                view = skipButton;
                // Assignment rather than OR means the holder carries only Changeable, even when
                // the config is clickable.
                flag = ComponentViewHolder.ActionFlag.Changeable.flagValue;
                holder = new ComponentTimeActionViewHolder<>(skipButton, this.interested(), buttonConfig.getId(), flag, buttonConfig.rect);
                break;
            }
            case "close":
                View closeView = null;
                // Null, empty and "close_icon_text" styles all show the icon_closetext drawable,
                // and "close_icon" shows a different drawable. Every other style shows a text view
                // built from content, text alignment, text size and an optional text color.
                if (buttonConfig.getStyle() == null || buttonConfig.getStyle().isEmpty() || Objects.equals(buttonConfig.getStyle(), "close_icon_text")) {
                    closeView = new ImageView(context);
                    ((ImageView) closeView).setImageResource(context.getApplicationContext().getResources().getIdentifier("icon_closetext", "drawable", context.getPackageName())); // icon_closetext
                } else if (Objects.equals(buttonConfig.getStyle(), "close_icon")) {
                    closeView = new ImageView(context);
                    ((ImageView) closeView).setImageResource(context.getApplicationContext().getResources().getIdentifier("nmadssp_dislike_close", "drawable", context.getPackageName()));
                } else {
                    closeView = new NormalTextView(context);
                    ((TextView) closeView).setText(buttonConfig.getContent());
                    ((TextView) closeView).setGravity(buttonConfig.getTextGravity());
                    ((TextView) closeView).setTextSize(buttonConfig.getTextSize());
                    if (buttonConfig.getTextColor() != null) {
                        ((TextView) closeView).setTextColor(buttonConfig.getTextColor().resolveColor());
                    }
                }
                view = closeView;
                flag |= ComponentViewHolder.ActionFlag.Changeable.flagValue;
                // The holder name is the literal "close", which equals the interested key in this
                // branch.
                holder = new ComponentViewHolder(view, "close", buttonConfig.getId(), flag, buttonConfig.rect);
                break;
            case "f_close":
                // close 按钮，仅带 Changeable 标记
                ImageView closeIcon = new ImageView(context);
                // getIdentifier looks the drawable up by name in the app package at run time and
                // returns 0 when no such resource exists.
                closeIcon.setImageResource(context.getApplicationContext().getResources().getIdentifier("icon_closetext", "drawable", context.getPackageName()));
                view = closeIcon;
                // As with f_countSkip, the flag is replaced, so only Changeable is set.
                flag = ComponentViewHolder.ActionFlag.Changeable.flagValue;
                holder = new ComponentViewHolder(view, this.interested(), buttonConfig.getId(), flag, buttonConfig.rect);
                break;
            case "mute":
                // 静音按钮
                String stateBtnStyle = buttonConfig.getStyle();
                StateButton stateButton = new StateButton(context);
                // Only the "onlyIcon" style installs the normal and muted icons and stretches the
                // image to fill the button; other styles get a StateButton without these icons.
                if ("onlyIcon".equals(stateBtnStyle)) {
                    stateButton.setImageResource(context.getApplicationContext().getResources().getIdentifier("icon_shengyin", "drawable", context.getPackageName()), StateButton.State.NORMAL); // icon ： 正常态
                    stateButton.setImageResource(context.getApplicationContext().getResources().getIdentifier("icon_jingyin", "drawable", context.getPackageName()), StateButton.State.SELECTED);  // icon ： 已静音态
                    stateButton.getImageView().setLayoutParams(LayoutBuilder.matchParent());
                }
                // The initial state comes from the JSON: not selected and enabled, unless
                // "selected" or "enabled" say otherwise.
                boolean selected = buttonConfig.json.optBoolean("selected", false);
                boolean enabled = buttonConfig.json.optBoolean("enabled", true);
                stateButton.setSelected(selected);
                stateButton.setEnabled(enabled);
                view = stateButton;
                flag |= ComponentViewHolder.ActionFlag.Changeable.flagValue;
                holder = new ComponentViewHolder(view, "mute", buttonConfig.getId(), flag, buttonConfig.rect);
                break;
        }
        // Reached for any key not matched above and for a skip button whose style is not
        // countSkip; the Button shows getContent, which may be null.
        if (view == null) {
            // 其它按钮
            view = new Button(context);
            ((Button) view).setText(buttonConfig.getContent());
            holder = new ComponentViewHolder(view, this.interested(), buttonConfig.getId(), flag, buttonConfig.rect);
        }

        // Width and height come from the config in pixels for the context's display. Margins are
        // applied to the same params before they are set on the view.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(buttonConfig.getWidthPx(context), buttonConfig.getHeightPx(context));
        buttonConfig.applyMargins(context, lp);
        if (buttonConfig.getGravity() > 0) {
            lp.gravity = buttonConfig.getGravity();
        }
        view.setLayoutParams(lp);
        if (buttonConfig.isInvisible()) {
            view.setVisibility(View.INVISIBLE);
        }

        // Background order matters: a shape drawable is set, then a background color replaces it,
        // then the shape is set again. With a shape, the shape drawable is what remains; without
        // one, the color is.
        if (buttonConfig.getShape() != null) {
            view.setBackground(buttonConfig.createBackground(context));
        }

        ThemeColor themeColor = buttonConfig.getBackground();
        if (themeColor != null) {
            view.setBackgroundColor(themeColor.resolveColor());
        }
        if (buttonConfig.getShape() != null) {
            view.setBackground(buttonConfig.createBackground(context));
        }

        holder.setSafeAreaGuide(buttonConfig.getSafeAreaGuide());
        return holder;
    }

    @Override
    public final ComponentConfig transformConfig(ComponentConfig componentConfig, Size parentSize) {
        // Returns null for an invalid config, which callers must check before calling doRender.
        ButtonConfig buttonConfig = new ButtonConfig(componentConfig, parentSize);
        boolean validate = buttonConfig.validate();
        if (validate) {
            return buttonConfig;
        } else {
            return null;
        }
    }

    public static final class ButtonConfig extends Component {

        public ButtonConfig(ComponentConfig componentConfig, Size parentSize) {
            super(componentConfig, parentSize);
        }

        @Override
        public final List<Object> toValues() {
            // Appends point x, point y, width and height after the superclass values, in that
            // order.
            List<Object> values = super.toValues();
            values.add(getPointX());
            values.add(getPointY());
            values.add(getWidth());
            values.add(getHeight());
            return values;
        }

        public final String getContent() {
            // optString yields an empty string for a missing key, which is turned into null so
            // callers see a single absent value.
            String content = json.optString("content");
            if (content.isEmpty()) {
                return null;
            }
            return content;
        }

        public final Integer getCountDown() {
            try {
                // Returns null when "countDown" is missing or cannot be read as an int, which
                // keeps absence distinct from zero.
                return json.getInt("countDown");
            } catch (JSONException e) {
                return null;
            }
        }

        public final int getTextSize() {
            try {
                // Defaults to 10 when "textSize" is missing or not an int; TextView.setTextSize
                // treats the value as scaled pixels.
                return json.getInt("textSize");
            } catch (JSONException e) {
                return 10;
            }
        }

        // center, centerV, centerH, right, left
        public final int getTextGravity() {
            // A missing key is treated as "left", and unknown values also fall to START. "right"
            // maps to END, so both follow the layout direction rather than fixed sides.
            String align = json.optString("textAlign", "left");
            switch (align) {
                case "center":
                    return Gravity.CENTER;
                case "centerV":
                    return Gravity.CENTER_VERTICAL;
                case "centerH":
                    return Gravity.CENTER_HORIZONTAL;
                case "right":
                    return Gravity.END;
                case "left":
                default:
                    return Gravity.START;
            }
        }
    }
}
