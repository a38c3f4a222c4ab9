/*
 * Builds one renderable component from its JSON config and resolves, once in the constructor, a
 * Rect in dp from the parent size. The constructor turns the "align", anchor, "point" and "size"
 * objects into a Layout, then works out width and height, fills a missing side from the ratio, and
 * places x and y from the point, the anchor offset and the align insets, in that order. It throws
 * RenderFailedException on an invalid result unless "ignoreLayout" is 1. Later calls such as
 * applyMargins, the px getters and createBackground read that stored rect and layout, plus other
 * JSON keys, to set up Android views. The nested classes parse optional sub-objects and fill in
 * defaults.
 */
package com.raldador.templatesdk.re.renderer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.ViewGroup;

import com.raldador.templatesdk.util.ThemeColor;
import com.raldador.templatesdk.re.core.ComponentConfig;
import com.raldador.templatesdk.re.core.RenderFailedException;
import com.raldador.templatesdk.re.core.TemplateLog;
import com.raldador.templatesdk.re.layout.Align;
import com.raldador.templatesdk.re.layout.Anchor;
import com.raldador.templatesdk.re.layout.AnchorParser;
import com.raldador.templatesdk.re.layout.DpUtils;
import com.raldador.templatesdk.re.layout.Layout;
import com.raldador.templatesdk.re.layout.Point;
import com.raldador.templatesdk.re.layout.Rect;
import com.raldador.templatesdk.re.layout.Size;

import org.json.JSONObject;

/**
 * The rect and layout are final and set only in the constructor, so later changes to the JSON do
 * not move the component.
 */
public class Component extends ComponentConfig {
    /**
     * Point and size are in dp and may still hold the sentinel values when a side could not be
     * resolved.
     */
    public final Rect rect;
    private final Layout layout;

    /**
     * The parent size may itself be a sentinel; in that case a fill-parent child dimension stays
     * -1 instead of taking a number.
     */
    public Component(ComponentConfig componentConfig, Size parentSize) {
        super(componentConfig.json);
        JSONObject json = this.json;

        Align align = null;
        JSONObject alignJson = json.optJSONObject("align");

        if (alignJson != null) {
            // Each missing inset defaults to -1, which later checks treat as "side not aligned".
            float top = (float)alignJson.optDouble("top", -1D);
            float left = (float)alignJson.optDouble("left", -1D);
            float right = (float)alignJson.optDouble("right", -1D);
            float bottom = (float)alignJson.optDouble("bottom", -1D);
            // The boolean "type" key becomes the dynamic flag, which is passed to every
            // resolveDimension call on these insets.
            boolean dynamic = alignJson.optBoolean("type", false);
            align = new Align(left, right, top, bottom, dynamic);
        }

        Anchor anchor = AnchorParser.parse(json);

        Point point = null;
        JSONObject pointJson = json.optJSONObject("point");
        if (pointJson != null) {
            // A missing coordinate defaults to -1, and x or y left at -1 skips the anchor offset
            // later.
            int x = pointJson.optInt("x", -1);
            int y = pointJson.optInt("y", -1);
            point = Point.of(x, y);
        }

        Size size = null;
        JSONObject sizeJson = json.optJSONObject("size");
        if (sizeJson != null) {
            // Missing width or height default to -3, which is unset. A missing ratio defaults to
            // 0, which the ratio > 0 check below treats as no ratio.
            int width = sizeJson.optInt("width", -3);
            int height = sizeJson.optInt("height", -3);
            float ratio = (float)sizeJson.optDouble("ratio", 0);
            // The "addition" value is added to a dimension derived from the ratio.
            int mode = sizeJson.optInt("addition", 0);
            size = new Size(width, height, ratio, mode);
        }

        layout = new Layout(point, anchor, size, align);

        TemplateLog.debug(getId() + " layout: " + layout);

        // A failed layout check here only logs; the layout is checked again before the constructor
        // finishes.
        if (!layout.validate()) {
            TemplateLog.debug("validate fail");
        }

        // Size sentinels: -1 fills the parent, -2 wraps content, -3 is unset
        int w = -3, h = -3, addition = 0;
        // Starting ratio at -3 keeps the ratio step from running when there is no size object.
        float ratio = -3;

        if (layout.size != null) {
            w = layout.size.width;
            h = layout.size.height;
            ratio = layout.size.ratio;
            addition = layout.size.mode;
        }

        // Example: w = -1 with a parent width of 360 gives w = 360. With a parent width of -2, w
        // stays -1 and later passes through as fill-parent.
        if (w == -1 && parentSize.width != -2 && parentSize.width != -3) {
            w = parentSize.width;
        }

        if (h == -1 && parentSize.height != -2 && parentSize.height != -3) {
            h = parentSize.height;
        }

        // Align insets override the size from the JSON, except for a dimension that wraps content
        // (-2).
        if (layout.align != null) {
            if (w != -2) {
                // With both left and right insets set, the width comes from the parent width and
                // both resolved insets, and any point or anchor is ignored.
                if (layout.align.left != -1 && layout.align.right != -1) {
                    w = Layout.remainingSize(
                            parentSize.width,
                            Layout.resolveDimension(layout.align.left, layout.align.dynamic, parentSize.width),
                            Layout.resolveDimension(layout.align.right, layout.align.dynamic, parentSize.width)
                    );
                } else {
                    // With only one horizontal inset, the width changes only if there is a point x
                    // and an anchor. A left inset uses sizeFromRatio when the anchor x is not in
                    // the first half, and a right inset uses sizeFromInverseRatio when it is. Any
                    // other mix keeps w.
                    if (layout.point != null && layout.point.x != -1 && layout.anchor != null) {
                        if (layout.align.left != -1 && !Anchor.isInFirstHalf(layout.anchor.x)) {
                            w = Layout.sizeFromRatio(parentSize.width,
                                    Layout.resolveDimension(layout.align.left, layout.align.dynamic, parentSize.width),
                                    layout.point.x, layout.anchor.x);
                        } else if (layout.align.right != -1 && Anchor.isInFirstHalf(layout.anchor.x)) {
                            w = Layout.sizeFromInverseRatio(parentSize.width,
                                    Layout.resolveDimension(layout.align.right, layout.align.dynamic, parentSize.width),
                                    layout.point.x, layout.anchor.x);
                        }
                    }
                }
            }

            // Same rules as the width, on the vertical axis, with top and bottom in place of left
            // and right.
            if (h != -2) {
                if (layout.align.top != -1 && layout.align.bottom != -1) {
                    h = Layout.remainingSize(
                            parentSize.height,
                            Layout.resolveDimension(layout.align.top, layout.align.dynamic, parentSize.height),
                            Layout.resolveDimension(layout.align.bottom, layout.align.dynamic, parentSize.height)
                    );
                } else {
                    if (layout.point != null && layout.point.y != -1 && layout.anchor != null) {
                        if (layout.align.top != -1 && !Anchor.isInFirstHalf(layout.anchor.y)) {
                            h = Layout.sizeFromRatio(parentSize.height,
                                    Layout.resolveDimension(layout.align.top, layout.align.dynamic, parentSize.height),
                                    layout.point.y, layout.anchor.y);
                        } else if (layout.align.bottom != -1 && Anchor.isInFirstHalf(layout.anchor.y)) {
                            h = Layout.sizeFromInverseRatio(parentSize.height,
                                    Layout.resolveDimension(layout.align.bottom, layout.align.dynamic, parentSize.height),
                                    layout.point.y, layout.anchor.y);
                        }
                    }
                }
            }
        }

        // The ratio fills only one missing side; when both sides are set the ratio is ignored.
        // Example: h = 100, ratio 1.5, addition 4 gives w = 154. w = 200, ratio 2 gives h = 100.
        // The int cast truncates, so h = 101, ratio 1.5 gives 151.
        if (w == -3 && h == -3) {
            TemplateLog.debug("w/h is null, p.w = " + parentSize.width + ", p.h = " + parentSize.height);
        }
        else if (ratio > 0 && w == -3) {
            w = (int) (h * ratio) + addition;
        }
        else if (ratio > 0 && h == -3) {
            h = (int) (w / ratio) + addition;
        }

        // Without a point, x and y start at -1.
        int x = -1, y = -1;
        if (layout.point != null) {
            x = layout.point.x;
            y = layout.point.y;
        }

        // The anchor offset needs a concrete size on that axis; with -2 or -3 the point coordinate
        // is kept unchanged.
        if (layout.anchor != null) {
            if (x != -1 && w != -3 && w != -2) {
                x = Layout.offsetByAnchor(x, layout.anchor.x, w, parentSize.width);
            }
            if (y != -1 && h != -3 && h != -2) {
                y = Layout.offsetByAnchor(y, layout.anchor.y, h, parentSize.height);
            }
        }

        // A left inset replaces x outright, overriding the point and the anchor offset. A right
        // inset is used only when the width is concrete, because the position is computed from the
        // width.
        if (layout.align != null) {
            if (layout.align.left != -1) {
                x = Layout.resolveDimension(layout.align.left, layout.align.dynamic, parentSize.width);
            } else if (layout.align.right != -1 && w != -3 && w != -2) {
                x = Layout.remainingSizeClamped(parentSize.width, w,
                        Layout.resolveDimension(layout.align.right, layout.align.dynamic, parentSize.width));
            }

            // Vertical placement follows the same order as horizontal: top wins, and bottom needs
            // a concrete height.
            if (layout.align.top != -1) {
                y = Layout.resolveDimension(layout.align.top, layout.align.dynamic, parentSize.height);
            } else if (layout.align.bottom != -1 && h != -3 && h != -2) {
                y = Layout.remainingSizeClamped(parentSize.height, h,
                        Layout.resolveDimension(layout.align.bottom, layout.align.dynamic, parentSize.height));
            }
        }

        // Missing coordinates are only logged; the rect is still built with -1 in place.
        if (x == -1 || y == -1) {
            TemplateLog.debug("x/y is null");
        }

        // The rect may still hold sentinel values here, and the validation below decides whether
        // they are accepted.
        rect = Rect.of(Point.of(x, y), Size.of(w, h));
        TemplateLog.debug(getId() + " rect: " + rect);

        // Unless "ignoreLayout" is 1, a layout or rect that fails validation throws
        // RenderFailedException here. The earlier validation and x/y checks only log, so this is the
        // only point that rejects a component.
        if (layout.validate() && rect != null && rect.validate()
                || json.optInt("ignoreLayout", 0) == 1) {
        } else throw new RenderFailedException("invalid component config, id :" +  getId() );
    }

    /**
     * A missing or empty "id" returns null, so log lines then print "null".
     */
    public final String getId() {
        String id = json.optString("id");
        return id.isEmpty() ? null : id;
    }

    /**
     * Never returns null: a missing key yields the empty string.
     */
    public final String getStyle() {
        String style = json.optString("style");
        return style.isEmpty() ? "" : style;
    }

    /**
     * The raw value goes to ThemeColor.parse as is, and opt returns null when the key is absent.
     */
    public final ThemeColor getBackground() {
        return ThemeColor.parse(json.opt("background"));
    }

    public final ThemeColor getTextColor() {
        return ThemeColor.parse(json.opt("textColor"));
    }

    /**
     * Only the value 1 enables clicks; any other number, or an absent key, means not clickable.
     */
    protected boolean isClickable() {
        int clickable = json.optInt("clickable", 0);
        return clickable == 1;
    }

    protected final boolean isInvisible() {
        int invisible = json.optInt("invisible", 0);
        return invisible == 1;
    }

    /**
     * Returns x in dp. If the rect has no point, the dereference throws, and the catch turns that
     * into null.
     */
    protected final Integer getPointX() {
        try {
            return rect.point().x;
        }
        catch (Exception e) {
            return null;
        }
    }

    protected final Integer getPointY() {
        try {
            return rect.point().y;
        }
        catch (Exception e) {
            return null;
        }
    }

    protected final Integer getWidth() {
        try {
            return rect.size().width;
        }
        catch (Exception e) {
            return null;
        }
    }

    protected final Integer getHeight() {
        try {
            return rect.size().height;
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * Converts the dp coordinate to pixels with no sentinel check, so callers must skip x == -1
     * themselves, as applyMargins does.
     */
    private Integer getPointXPx(Context context) {
        try {
            return DpUtils.dpToPx(context, rect.point().x);
        }
        catch (Exception e) {
            return null;
        }
    }

    private Integer getPointYPx(Context context) {
        try {
            return DpUtils.dpToPx(context, rect.point().y);
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns -1 and -2 unchanged because they match ViewGroup.LayoutParams MATCH_PARENT and
     * WRAP_CONTENT; any other width, including -3, is converted from dp. Returns null when the
     * rect has no size.
     */
    public final Integer getWidthPx(Context context) {
        try {
            int width = rect.size().width;

            if (width == -2)
                return width;
            else if (width == -1)
                return width;
            else
                return DpUtils.dpToPx(context, rect.size().width);
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * Same as getWidthPx, for the height: -1 and -2 pass through unchanged, other values are
     * converted from dp.
     */
    public final Integer getHeightPx(Context context) {
        try {
            int height = rect.size().height;

            if (height == -2)
                return height;
            else if (height == -1)
                return height;
            else
                return DpUtils.dpToPx(context, rect.size().height);
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * Splits the "gravity" string on "|" and ORs the flag of each known token; unknown tokens are
     * ignored. Example: "centerV|start" gives CENTER_VERTICAL | START. A missing key gives 0.
     */
    protected final int getGravity() {
        String gravity = json.optString("gravity", "");
        String[] gravityArray = new String[1];

        // A value without a pipe skips the regex split and becomes the only token.
        if (gravity.contains("|"))
            gravityArray = gravity.split("\\|");
        else
            gravityArray[0] = gravity;

        int gravityFlags = 0;
        for (int i = 0; i < gravityArray.length; i++) {
            switch(gravityArray[i]) {
                case "top":
                    gravityFlags |= Gravity.TOP;
                    break;

                case "bottom":
                    gravityFlags |= Gravity.BOTTOM;
                    break;

                case "left":
                    gravityFlags |= Gravity.LEFT;
                    break;

                case "right":
                    gravityFlags |= Gravity.RIGHT;
                    break;

                case "start":
                    gravityFlags |= Gravity.START;
                    break;

                case "end":
                    gravityFlags |= Gravity.END;
                    break;

                case "centerH":
                    gravityFlags |= Gravity.CENTER_HORIZONTAL;
                    break;

                case "centerV":
                    gravityFlags |= Gravity.CENTER_VERTICAL;
                    break;

                case "center":
                    gravityFlags |= Gravity.CENTER;
                    break;

                default:
                    break;
            }
        }

        return gravityFlags;
    }

    /**
     * Sets margins from the point, then width and height from the size, then align insets. The
     * align step runs last, so its top and left margins replace the ones taken from the point.
     */
    public final void applyMargins(Context context, ViewGroup.MarginLayoutParams params) {
        Point point = rect.point();
        if (point != null) {
            // Sentinel coordinates are skipped, so a missing x or y leaves the existing margin as
            // it was.
            if (point.x != -1)
                params.leftMargin = getPointXPx(context);
            if (point.y != -1)
                params.topMargin = getPointYPx(context);
        }

        Size size = rect.size();
        if (size != null) {
            // An unset size (-3) leaves the params dimension as it was; -1 and -2 are assigned as
            // the MATCH_PARENT or WRAP_CONTENT constants.
            if (size.width != -3)
                params.width = getWidthPx(context);
            if (size.height != -3)
                params.height = getHeightPx(context);
        }

        // Align insets are cast straight to int dp and converted, so fractional insets are
        // truncated, for example 12.7 becomes 12 dp.
        if (layout.align != null) {
            if (layout.align.top != -1)
                params.topMargin = DpUtils.dpToPx(context, (int)layout.align.top);
            if (layout.align.left != -1)
                params.leftMargin = DpUtils.dpToPx(context, (int)layout.align.left);
            if (layout.align.bottom != -1)
                params.bottomMargin = DpUtils.dpToPx(context, (int)layout.align.bottom);
            if (layout.align.right != -1)
                params.rightMargin = DpUtils.dpToPx(context, (int)layout.align.right);
        }
    }

    /**
     * Returns null when the config has no "shape" object.
     */
    public final Shape getShape() {
        JSONObject shapeJson = json.optJSONObject("shape");
        if (shapeJson == null )
            return null;

        return new Shape(shapeJson);
    }

    public final Swipe getSwipe() {
        JSONObject swipeJson = json.optJSONObject("swipe");
        if (swipeJson == null) return null;
        return new Swipe(swipeJson);
    }

    /**
     * Expects the config to have a "shape" object, because the corner radii are read from it
     * without a null check. The result is a GradientDrawable with the per-corner radii, an
     * optional stroke and an optional fill color.
     */
    protected final Drawable createBackground(Context context) {
        GradientDrawable background = new GradientDrawable();
        Shape shape = getShape();

        background.setCornerRadii(shape.toCornerRadii(context));

        // A stroke is added only with a positive width and a non-empty color string;
        // Color.parseColor throws IllegalArgumentException on a string it cannot parse.
        if (shape.borderWidth > 0 && shape.borderColor != null && !shape.borderColor.isEmpty()) {
            background.setStroke(DpUtils.dpToPx(context, (int) shape.borderWidth), Color.parseColor(shape.borderColor));
        }

        // getBackground parses the JSON value again on each call, so here it runs twice.
        if (getBackground() != null)
            background.setColor(getBackground().resolveColor());

        return background;
    }

    protected final Gradient getGradient() {
        JSONObject gradientJson = json.optJSONObject("gradient");
        if (gradientJson == null) return null;
        return new Gradient(gradientJson);
    }

    /**
     * Holds the "gradient" values: orientation defaults to 0, and either color is the empty string
     * when its key is missing.
     */
    public static final class Gradient {
        final int orientation;
        final String startColor;
        final String endColor;

        public Gradient(JSONObject json) {
            orientation = json.optInt("orientation", 0);
            startColor = json.optString("startColor");
            endColor = json.optString("endColor");
        }

        @Override
        public final String toString() {
            return "Gradient{" +
                    "orientation=" + orientation +
                    ", startColor='" + startColor + '\'' +
                    ", endColor='" + endColor + '\'' +
                    '}';
        }
    }

    public final Shake getShake() {
        JSONObject shakeJson = json.optJSONObject("shake");
        if (shakeJson == null) return null;
        return new Shake(shakeJson);
    }

    public final CountDownText getCountDownText() {
        JSONObject countDownJson = json.optJSONObject("countDownText");
        if (countDownJson == null) return null;
        return new CountDownText(countDownJson);
    }

    /**
     * Returns the empty string when "safeAreaGuide" is absent.
     */
    public final String getSafeAreaGuide() {
        return json.optString("safeAreaGuide");
    }

    /**
     * Each corner radius falls back to "radius" when its own key is missing. Example: radius 8
     * with radiusTopLeft 0 gives a square top-left corner and the other three at 8 dp. toString
     * shows only the shared radius.
     */
    public static final class Shape {
        public final float radius;
        private final float radiusTopLeft;
        private final float radiusTopRight;
        private final float radiusBottomLeft;
        private final float radiusBottomRight;
        final float borderWidth;
        final String borderColor;

        public Shape(JSONObject json) {
            radius = (float)json.optDouble("radius", 0);
            borderWidth  = (float)json.optDouble("borderWidth",0);
            borderColor = json.optString("borderColor");
            radiusTopLeft = (float)json.optDouble("radiusTopLeft", this.radius);
            radiusTopRight = (float)json.optDouble("radiusTopRight", this.radius);
            radiusBottomLeft = (float)json.optDouble("radiusBottomLeft", this.radius);
            radiusBottomRight = (float)json.optDouble("radiusBottomRight", this.radius);
        }

        /**
         * Each corner contributes two equal values, its x and y radius, giving circular corners, in
         * GradientDrawable's order: top-left, top-right, bottom-right, bottom-left.
         * Fractional dp values are truncated by the int cast.
         */
        public final float[] toCornerRadii(Context context) {
            return new float[] {
                    DpUtils.dpToPx(context, (int)radiusTopLeft),
                    DpUtils.dpToPx(context, (int)radiusTopLeft),
                    DpUtils.dpToPx(context, (int)radiusTopRight),
                    DpUtils.dpToPx(context, (int)radiusTopRight),
                    DpUtils.dpToPx(context, (int)radiusBottomRight),
                    DpUtils.dpToPx(context, (int)radiusBottomRight),
                    DpUtils.dpToPx(context, (int)radiusBottomLeft),
                    DpUtils.dpToPx(context, (int)radiusBottomLeft)
            };
        }

        @Override
        public final String toString() {
            return "Shape{" +
                    "radius=" + radius +
                    ", borderWidth=" + borderWidth +
                    ", borderColor='" + borderColor + '\'' +
                    '}';
        }
    }

    /**
     * The numeric settings after the durations are kept as strings and parsed in their getters, so
     * a malformed value falls back to a default instead of failing construction.
     */
    public static final class Swipe {
        public final int fluctuationRange;
        public final int fluctuationDuration;
        public final int arrowDuration;
        public final int handDuration;
        private final String heightRatio ;
        private final String clickArea ;
        private final String direction ;
        private final String limitAngle ;
        private final String swipeLengthDefault ;

        public Swipe(JSONObject json) {
            fluctuationRange = json.optInt("fluctuationRange", 30);
            fluctuationDuration = json.optInt("fluctuationDuration", 1000);
            arrowDuration = json.optInt("arrowDuration", 1000);
            handDuration = json.optInt("handDuration", 1000);
            // optString turns a JSON number into its string form, so 0.8 is stored as "0.8".
            heightRatio = json.optString("heightRatio", "0.9");
            clickArea=json.optString("clickArea","0");
            direction=json.optString("direction","-1");
            limitAngle=json.optString("limitAngle","15.0");
            swipeLengthDefault=json.optString("swipeLengthDefault","30");
        }

        public final int getClickArea() {
            try {
                return Integer.parseInt(clickArea);
            } catch (Exception e) {
                return 0;
            }
        }


        /**
         * An absent key parses the default "0.9" to 0.9, while a present but unparseable value
         * returns 0.91.
         */
        public final float getHeightRatio() {
            try {
                return Float.parseFloat(heightRatio);
            } catch (Exception e) {
                return 0.91f;
            }
        }

        /**
         * -1 is returned both for an absent key and for a value that is not an integer.
         */
        public final int getDirection() {
            try {
                return Integer.parseInt(direction);
            } catch (Exception e) {
                return -1;
            }
        }

        public final double getLimitAngle() {
            try {
                return Double.parseDouble(limitAngle);
            } catch (Exception e) {
                return 15.0;
            }
        }

        /**
         * A fractional value such as "30.5" fails Integer.parseInt and returns 30.
         */
        public final int getSwipeLengthDefault() {
            try {
                return Integer.parseInt(swipeLengthDefault);
            } catch (Exception e) {
                return 30;
            }
        }
    }

    /**
     * Degrees and duration are read with optInt, so a fractional value is truncated: 12.5 degrees
     * becomes 12.0. shakeCount defaults to 0.
     */
    public static final class Shake {
        public final float shakeDegrees;
        public final long shakeDuration;
        public final int shakeCount;

        public Shake(JSONObject json) {
            shakeDegrees = (float)json.optInt("shakeDegrees", 20);
            shakeDuration = (long)json.optInt("shakeDuration", 300);
            shakeCount = json.optInt("shakeCount", 0);
        }

        @Override
        public final String toString() {
            return "Shake{" +
                    "shakeDegrees=" + shakeDegrees +
                    ", shakeDuration=" + shakeDuration +
                    ", shakeCount=" + shakeCount +
                    '}';
        }
    }

    /**
     * Any missing text field becomes the empty string, and a missing countDown becomes 0.
     */
    public static final class CountDownText {
        public final String beforeText;
        private final int countDown;
        public final String afterText;
        public final String cdFinishText;

        public CountDownText(JSONObject jsonObject) {
            beforeText = jsonObject.optString("beforeText");
            countDown = jsonObject.optInt("countDown");
            afterText = jsonObject.optString("afterText");
            cdFinishText = jsonObject.optString("cdFinishText");
        }

        @Override
        public final String toString() {
            return "CountDownText{" +
                    "beforeText='" + beforeText + '\'' +
                    ", countDown=" + countDown +
                    ", afterText='" + afterText + '\'' +
                    ", cdFinishText='" + cdFinishText + '\'' +
                    '}';
        }
    }
}
