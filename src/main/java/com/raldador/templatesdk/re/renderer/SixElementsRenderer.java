/*
 * Builds the view for a six-elements component, which shows an app's name, author, version and
 * privacy, permission and function links, from a JSON component config. transformConfig wraps the
 * raw config and container size in a SixElementsConfig and returns it only if validate passes.
 * doRender expects that config: it sizes and places the view with FrameLayout params, picks a
 * column or text layout by style, and wraps the result in a holder flagged SubAction. Taps on the
 * view reach the holder's action at the moment they happen. Every getter in SixElementsConfig
 * reads its own key from the shared json object, with a fixed fallback.
 */
package com.raldador.templatesdk.re.renderer;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.raldador.templatesdk.ad.api.content.SixElements;
import com.raldador.templatesdk.util.ThemeColor;
import com.raldador.templatesdk.re.compat.REKeep;
import com.raldador.templatesdk.re.core.BaseComponentRenderer;
import com.raldador.templatesdk.re.core.ComponentConfig;
import com.raldador.templatesdk.re.core.ComponentViewHolder;
import com.raldador.templatesdk.re.core.TemplateLog;
import com.raldador.templatesdk.re.element.SixElementsColumnView;
import com.raldador.templatesdk.re.element.SixElementsTextView;
import com.raldador.templatesdk.re.element.SixElementsView;
import com.raldador.templatesdk.re.layout.Size;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@REKeep
public class SixElementsRenderer extends BaseComponentRenderer {
    public SixElementsRenderer(String type) {
        super(type);
    }

    @Override
    public final ComponentViewHolder doRender(Context context, ComponentConfig config) {
        // The cast holds only for configs produced by this renderer's transformConfig; any other
        // ComponentConfig subtype throws ClassCastException here.
        SixElementsConfig cfg = (SixElementsConfig) config;
        TemplateLog.info("start do render");
        String style = cfg.getStyle();
        // Pixel width and height come from the config, and intValue truncates any fraction, so
        // 120.7 px becomes 120.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(cfg.getWidthPx(context).intValue(),
                cfg.getHeightPx(context).intValue());
        cfg.applyMargins(context, lp);
        // Gravity is set only when positive; 0 or a negative value leaves the FrameLayout default
        // in place.
        if (cfg.getGravity() > 0) {
            lp.gravity = cfg.getGravity();
        }
        ThemeColor background = cfg.getBackground();
        SixElementsView sixElementsView;
        // Only the exact string "column" selects the column view; null or any other style falls
        // back to the text view.
        if ("column".equals(style)) {
            SixElementsColumnView elementsColumnView = new SixElementsColumnView(context, cfg);
            elementsColumnView.setLayoutParams(lp);
            if (background != null) {
                elementsColumnView.setBackgroundColor(background.resolveColor());
            }
            sixElementsView = elementsColumnView;
        } else {
            SixElementsTextView sixElementsTextView = new SixElementsTextView(context, cfg);
            sixElementsTextView.setLayoutParams(lp);
            if (background != null) {
                sixElementsTextView.setBackgroundColor(background.resolveColor());
            }
            sixElementsView = sixElementsTextView;
        }

        // The holder is typed with this renderer's interested() string, so events from it can be
        // routed back to this component type.
        ComponentViewHolder holder = new ComponentViewHolder((View) sixElementsView,
                interested(),
                cfg.getId(),
                ComponentViewHolder.ActionFlag.SubAction.flagValue,
                cfg.rect);
        // The holder's action is looked up on every event, not when the listener is set, so an
        // action attached after doRender returns still receives the content; with no action the
        // event is dropped.
        sixElementsView.setAction(content -> {
            if (holder.getAction() != null) {
                holder.getAction().accept(interested(), content);
            }
        });
        holder.setSafeAreaGuide(cfg.getSafeAreaGuide());
        return holder;
    }

    @Override
    public final ComponentConfig transformConfig(ComponentConfig config, Size container) {
        SixElementsConfig sixElementsConfig = new SixElementsConfig(config,container);
        // A config that fails validate yields null, which means no view is rendered for it.
        return sixElementsConfig.validate() ? sixElementsConfig : null;
    }


    public static final class SixElementsConfig extends Component implements SixElements {
        public SixElementsConfig(ComponentConfig componentConfig, Size container) {
            super(componentConfig, container);
        }



        /**
         * Point x, point y, width and height are appended after the base values in that fixed
         * order, so readers of the list depend on these positions.
         */
        @Override
        public final List<Object> toValues() {
            List<Object> list = super.toValues();
            list.add(getPointX());
            list.add(getPointY());
            list.add(getWidth());
            list.add(getHeight());
            return list;
        }

        public final ThemeColor getHighlightColor() {
            return ThemeColor.parse(json.opt("textHighlightColor"));
        }

        /**
         * Returns null when textSize is missing or cannot be read as an int, so callers can keep
         * their own default size.
         */
        public final Integer getTextSize() {
            try {
                return json.getInt("textSize");
            } catch (JSONException e) {
                return null;
            }
        }

        /**
         * With no separator key the elements are joined by a single space.
         */
        public final String getSeparator() {
            try {
                return json.getString("separator");
            } catch (JSONException e) {
                return " ";
            }
        }

        /**
         * Null means there is no content object at all; when content exists but has no name key,
         * optString gives an empty string instead. The other content getters below follow the same
         * rule.
         */
        @Override
        public final String getAppName() {
            JSONObject content = json.optJSONObject("content");
            if (content == null) return null;
            return content.optString("name");
        }

        @Override
        public final String getAuthorName() {
            JSONObject content = json.optJSONObject("content");
            if (content == null) return null;
            return content.optString("author");
        }

        @Override
        public final String getAppVersionName() {
            JSONObject content = json.optJSONObject("content");
            if (content == null) return null;
            return content.optString("version");
        }

        @Override
        public final String getPrivacyUrl() {
            JSONObject content = json.optJSONObject("content");
            if (content == null) return null;
            return content.optString("privacyUrl");
        }

        @Override
        public final String getAppPermissionUrl() {
            JSONObject content = json.optJSONObject("content");
            if (content == null) return null;
            return content.optString("permissionUrl");
        }

        @Override
        public final String getAppFunctionUrl() {
            JSONObject content = json.optJSONObject("content");
            if (content == null) return null;
            return content.optString("functionUrl");
        }


        /**
         * The name, author and version prefixes default to empty, so those values show with no
         * label unless the template supplies one.
         */
        public final String getNamePrefix() {
            try {
                return json.getString("namePrefix");
            } catch (JSONException e) {
                return "";
            }
        }

        public final String getAuthorPrefix() {
            try {
                return json.getString("authorPrefix");
            } catch (JSONException e) {
                return "";
            }
        }

        public final String getVersionPrefix() {
            try {
                return json.getString("versionPrefix");
            } catch (JSONException e) {
                return "";
            }
        }

        /**
         * The three link labels default to fixed Chinese captions instead of empty, so each link
         * still shows a caption when the template omits it.
         */
        public final String getPrivacyPrefix() {
            try {
                return json.getString("privacyPrefix");
            } catch (JSONException e) {
                return "隐私协议";
            }
        }

        public final String getFunctionPrefix() {
            try {
                return json.getString("functionPrefix");
            } catch (JSONException e) {
                return "功能介绍";
            }
        }

        public final String getPermissionPrefix() {
            try {
                return json.getString("permissionPrefix");
            } catch (JSONException e) {
                return "权限列表";
            }
        }
    }
}
