/*
 * Builds an ImageView for one template component. The interested key and the shape radius choose
 * the view class, and then scale type, layout, image source and visibility are set before the view
 * is wrapped in a ComponentViewHolder. transformConfig produces the ImageConfig that doRender
 * casts back, or null when validation fails. A named local drawable takes precedence over the
 * content URL, which is handed to the shared image loader.
 */
package com.raldador.templatesdk.re.renderer;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.seldenix.ssp.ad.image.ImageLoaderHolder;
import com.raldador.templatesdk.re.compat.REKeep;
import com.raldador.templatesdk.re.core.BaseComponentRenderer;
import com.raldador.templatesdk.re.core.ComponentConfig;
import com.raldador.templatesdk.re.core.ComponentViewHolder;
import com.raldador.templatesdk.re.core.TemplateLog;
import com.raldador.templatesdk.re.element.RoundedImageView;
import com.raldador.templatesdk.re.element.ShakeImageView;
import com.raldador.templatesdk.re.layout.DpUtils;
import com.raldador.templatesdk.re.layout.Size;

import java.util.List;
import java.util.Objects;

@REKeep
public class ImageRenderer extends BaseComponentRenderer {
    public ImageRenderer(String interested) {
        super(interested);
    }

    @Override
    public final ComponentViewHolder doRender(Context context, ComponentConfig config) {
        TemplateLog.info("start do render");
        ImageConfig cfg = (ImageConfig) config;
        ImageView imageView = null;
        // shake uses ShakeImageView, built from the config's shake degrees, duration and count,
        // and ignores any shape radius. Every other key, including defaultLogo, takes the default
        // branch.
        switch (interested()) {
            case "shake":
                // 摇晃图片
                imageView = new ShakeImageView(context, cfg.getShake().shakeDegrees, cfg.getShake().shakeDuration, cfg.getShake().shakeCount);
                break;
            default:
                // 普通图片
                Component.Shape shape = cfg.getShape();
                // A rounded view is used only for a positive radius. The radius is truncated to
                // whole dp before conversion, so 8.7 becomes 8.
                if (shape != null && shape.radius > 0) {
                    // Use RoundedImageView if radius > 0
                    RoundedImageView roundedImageView = new RoundedImageView(context);
                    imageView = roundedImageView;
                    roundedImageView.setRadius(DpUtils.dpToPx(context, (int) shape.radius));
                }
                else {
                    imageView = new ImageView(context);
                }
                break;
        }
        // The drawable is looked up by name at runtime, and getIdentifier returns 0 when no such
        // resource exists. A localImageName set further down replaces this image.
        if (Objects.equals(interested(), "defaultLogo")) {
            imageView.setImageResource(context.getApplicationContext()
                    .getResources().getIdentifier("nmadssp_logo_ad", "drawable", context.getPackageName()));
        }

        ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_XY;
        // A missing or unknown scaleType keeps FIT_XY, which stretches the image to both
        // dimensions. aspectFit maps to FIT_CENTER and aspectFill to CENTER_CROP.
        switch (cfg.json.optString("scaleType", "")) {
            case "aspectFit":
                scaleType = ImageView.ScaleType.FIT_CENTER;
                break;
            case "aspectFill":
                scaleType = ImageView.ScaleType.CENTER_CROP;
                break;
        }
        imageView.setScaleType(scaleType);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(cfg.getWidthPx(context), cfg.getHeightPx(context));
        cfg.applyMargins(context, layoutParams);
        // Gravity is copied only when positive.
        if (cfg.getGravity() > 0) {
            layoutParams.gravity = cfg.getGravity();
        }
        imageView.setLayoutParams(layoutParams);
        
        String imageUrl = cfg.getContent();

        // If set the local image
        String localImageValue = cfg.json.optString("localImageName");
        // An empty value becomes null. When a local name is present, the remote load below is
        // skipped entirely.
        String localImageName = localImageValue.isEmpty() ? null : localImageValue;
        if (localImageName != null && !localImageName.isEmpty()) {
            imageView.setImageResource(context.getApplicationContext()
                    .getResources().getIdentifier(localImageName, "drawable", context.getPackageName()));
        }
        else if (imageUrl!=null && !imageUrl.isEmpty()) {
            TemplateLog.debug(interested() + "." + cfg.getId() + ": "+imageUrl);
            // Only reached when the content URL is non-empty. The URL and the target view are
            // handed to the shared loader.
            ImageLoaderHolder.getInstance().getImageLoader().loadImage(cfg.getContent(), imageView);
        }
        if (cfg.isInvisible()) {
            imageView.setVisibility(View.INVISIBLE);
        }
        // The flag is ClickAction when the config is clickable, otherwise OnlyShow.
        ComponentViewHolder holder = new ComponentViewHolder(imageView, interested(), cfg.getId(),cfg.isClickable()?ComponentViewHolder.ActionFlag.ClickAction.flagValue:ComponentViewHolder.ActionFlag.OnlyShow.flagValue,cfg.rect);
        holder.setSafeAreaGuide(cfg.getSafeAreaGuide());
        return holder;
    }
    @Override
    public final ComponentConfig transformConfig(ComponentConfig config, Size size) {
        ImageConfig cfg = new ImageConfig(config, size);
        // Returns null when validation fails.
        return cfg.validate() ? cfg : null;
    }
    public static final class ImageConfig extends Component {
        public ImageConfig(ComponentConfig config, Size size) {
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
        public final String getContent() {
            String value = json.optString("content");
            return value.isEmpty() ? null : value;
        }
    }
}
