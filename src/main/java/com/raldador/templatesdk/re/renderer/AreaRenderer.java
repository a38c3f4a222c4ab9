/*
 * Renders an area component as a FrameLayout container. transformConfig first wraps the generic
 * config and parent size in an AreaConfig and returns null when validation fails. doRender then
 * casts its input to AreaConfig, so it must receive that output. doRender layers background, size,
 * margins, gravity, visibility and gradient onto the frame, then wraps it in a ComponentViewHolder
 * that carries the component's rect, config and safe-area guide.
 */
package com.raldador.templatesdk.re.renderer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.FrameLayout;

import com.raldador.templatesdk.util.ThemeColor;
import com.raldador.templatesdk.re.compat.REKeep;
import com.raldador.templatesdk.re.core.BaseComponentRenderer;
import com.raldador.templatesdk.re.core.ComponentConfig;
import com.raldador.templatesdk.re.core.ComponentViewHolder;
import com.raldador.templatesdk.re.core.TemplateLog;
import com.raldador.templatesdk.re.layout.Size;

import java.util.List;

@REKeep
public class AreaRenderer extends BaseComponentRenderer {


    public AreaRenderer(String interested) {
        super(interested);
    }


    @Override
    public final ComponentViewHolder doRender(Context context, ComponentConfig config) {

        // Throws ClassCastException if the config did not come from this renderer's
        // transformConfig.
        AreaConfig areaConfig = (AreaConfig) config;
        TemplateLog.info("start do render");

        FrameLayout frameLayout = new FrameLayout(context);
        ThemeColor themeColor = areaConfig.getBackground();
        if (themeColor != null) {
            frameLayout.setBackgroundColor(themeColor.resolveColor());
        }
        // A shape drawable replaces any plain background color set just above, and outline
        // clipping keeps children inside the shape's bounds.
        if (areaConfig.getShape() != null) {
            frameLayout.setBackground(areaConfig.createBackground(context));
            frameLayout.setClipToOutline(true);

        }

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(areaConfig.getWidthPx(context), areaConfig.getHeightPx(context));
        areaConfig.applyMargins(context, lp);
        // Gravity is copied only when positive; otherwise the layout params keep their default.
        if (areaConfig.getGravity() > 0) {
            lp.gravity = areaConfig.getGravity();
        }
        frameLayout.setLayoutParams(lp);
        // INVISIBLE hides the frame while it still takes up its space in the layout.
        if (areaConfig.isInvisible()) {
            frameLayout.setVisibility(View.INVISIBLE);
        }

        if (areaConfig.getGradient() != null) {
            int orientation = areaConfig.getGradient().orientation;
            String startColor = areaConfig.getGradient().startColor;
            String endColor = areaConfig.getGradient().endColor;
            // Both colors must be non-empty. Color.parseColor throws IllegalArgumentException on a
            // string it cannot parse, which would abort rendering.
            if (startColor != null && !startColor.isEmpty() && endColor != null && !endColor.isEmpty()) {
                GradientDrawable gradientDrawable = new GradientDrawable();
                // Orientation codes 0, 1, 6 and 7 map to top-to-bottom, top-right to bottom-left,
                // left-to-right and top-left to bottom-right. The gradient then replaces any color
                // or shape background, while any other code leaves the earlier background in
                // place.
                switch (orientation) {
                    case 0:
                        gradientDrawable.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
                        gradientDrawable.setColors(new int[]{Color.parseColor(startColor), Color.parseColor(endColor)});
                        frameLayout.setBackground(gradientDrawable);
                        break;
                    case 1:
                        gradientDrawable.setOrientation(GradientDrawable.Orientation.TR_BL);
                        gradientDrawable.setColors(new int[]{Color.parseColor(startColor), Color.parseColor(endColor)});
                        frameLayout.setBackground(gradientDrawable);
                        break;
                    case 6:
                        gradientDrawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
                        gradientDrawable.setColors(new int[]{Color.parseColor(startColor), Color.parseColor(endColor)});
                        frameLayout.setBackground(gradientDrawable);
                        break;
                    case 7:
                        gradientDrawable.setOrientation(GradientDrawable.Orientation.TL_BR);
                        gradientDrawable.setColors(new int[]{Color.parseColor(startColor), Color.parseColor(endColor)});
                        frameLayout.setBackground(gradientDrawable);
                        break;
                    default:
                        break;
                }
            }
        }
        frameLayout.setClickable(areaConfig.isClickable());

        // A clickable area is tagged ClickAction, otherwise OnlyShow; the holder is named by the
        // renderer's interested key.
        ComponentViewHolder holder = new ComponentViewHolder(frameLayout, this.interested(), areaConfig.getId()
                , areaConfig.isClickable() ? ComponentViewHolder.ActionFlag.ClickAction.flagValue : ComponentViewHolder.ActionFlag.OnlyShow.flagValue
                , areaConfig.rect, areaConfig);

        holder.setSafeAreaGuide(areaConfig.getSafeAreaGuide());
        return holder;
    }

    @Override
    public final ComponentConfig transformConfig(ComponentConfig componentConfig, Size parentSize) {
        // Invalid configs come back as null, so callers must check before passing the result to
        // doRender.
        AreaConfig areaConfig = new AreaConfig(componentConfig, parentSize);
        boolean validate = areaConfig.validate();
        if (validate) {
            return areaConfig;
        } else {
            return null;
        }
    }

    public static final class AreaConfig extends Component {

        public AreaConfig(ComponentConfig componentConfig, Size parentSize) {
            super(componentConfig, parentSize);
            TemplateLog.debug("parentSize, p.w = " + parentSize.width + ", p.h = " + parentSize.height);
        }

        @Override
        public final List<Object> toValues() {
            // Appends point x, point y, width and height, in that order, after whatever the
            // superclass list holds.
            List<Object> values = super.toValues();
            values.add(getPointX());
            values.add(getPointY());
            values.add(getWidth());
            values.add(getHeight());
            return values;
        }

    }
}
