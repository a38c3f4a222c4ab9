/*
 * Renders a video component. transformConfig wraps the raw config in a VideoConfig and keeps it
 * only if validate passes. doRender builds a VideoView sized from that config and wraps it in a
 * holder flagged Video, whose content is the view's video controller. Anyone reading the holder's
 * content therefore gets the controller, not the view. Visibility, background colour and safe-area
 * guide are applied before the holder is returned.
 */
package com.raldador.templatesdk.re.renderer;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.raldador.templatesdk.util.ThemeColor;
import com.raldador.templatesdk.re.compat.REKeep;
import com.raldador.templatesdk.re.core.BaseComponentRenderer;
import com.raldador.templatesdk.re.core.ComponentConfig;
import com.raldador.templatesdk.re.core.ComponentViewHolder;
import com.raldador.templatesdk.re.core.TemplateLog;
import com.raldador.templatesdk.re.element.VideoView;
import com.raldador.templatesdk.re.layout.Size;

import java.util.List;

@REKeep
public class VideoRenderer extends BaseComponentRenderer {
    public VideoRenderer(String type) {
        super(type);
    }

    @Override
    public final ComponentViewHolder doRender(Context context, ComponentConfig config)  {
        // The cast relies on the config coming from this renderer's transformConfig.
        VideoConfig vc = (VideoConfig) config;
        TemplateLog.info("start do render: " + vc.getContent());
        VideoView view = new VideoView(context, vc);
        // Pixel sizes are truncated to ints, and margins are added to the same params before they
        // are set on the view.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(vc.getWidthPx(context).intValue(),
                vc.getHeightPx(context).intValue());
        vc.applyMargins(context, lp);
        view.setLayoutParams(lp);
        // The Video flag, not a click flag, sets how events from this holder are treated, whatever
        // the clickable setting is.
        ComponentViewHolder holder = new ComponentViewHolder(view, interested(), vc.getId(), ComponentViewHolder.ActionFlag.Video.flagValue, vc.rect);
        // The controller is stored as the holder's content, so code handling this component works
        // through the controller.
        holder.setContent(view.getVideoController());
        // An invisible video still takes its layout space.
        if (vc.isInvisible()) {
            view.setVisibility(View.INVISIBLE);
        }
        ThemeColor background = vc.getBackground();
        if (background != null) {
            view.setBackgroundColor(background.resolveColor());
        }
        holder.setSafeAreaGuide(vc.getSafeAreaGuide());
        return holder;
    }

    @Override
    public final ComponentConfig transformConfig(ComponentConfig config, Size container) {
        VideoConfig videoConfig = new VideoConfig(config,container);
        return videoConfig.validate() ? videoConfig : null;
    }

    public static final class VideoConfig extends Component{
        public VideoConfig(ComponentConfig componentConfig, Size container){
            super(componentConfig,container);
        }

        @Override
        public final List<Object> toValues() {
            List<Object> list = super.toValues();
            list.add(getPointX());
            list.add(getPointY());
            list.add(getWidth());
            list.add(getHeight());
            return list;
        }

        /**
         * A missing or empty content key gives null, and doRender logs that null as-is.
         */
        public final String getContent(){
            String s = json.optString("content");
            return s.isEmpty() ? null : s;
        }

        /**
         * This override only delegates to the base result without changing it.
         */
        @Override
        public final boolean isClickable() {
            return super.isClickable();
        }
    }

}
