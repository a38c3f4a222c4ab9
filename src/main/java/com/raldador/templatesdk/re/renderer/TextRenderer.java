/*
 * Renders text components from JSON configs. transformConfig validates a TextConfig, and
 * createView picks the view by component type: countText gets a CountDownTextView in a time-action
 * holder marked Changeable, expandableText gets a plain TextView without text, and others get the
 * content text. Alignment, layout params, colours, size, style, ellipsis, visibility and shape
 * background are then applied in order. When textEndIcon is set, setTextWithIcon measures the
 * laid-out text in a posted task and rebuilds it line by line, and appendIconSpan puts the ad logo
 * as an ImageSpan at the end.
 */
package com.raldador.templatesdk.re.renderer;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.seldenix.ssp.ad.R;
import com.raldador.templatesdk.util.ThemeColor;
import com.raldador.templatesdk.re.compat.REKeep;
import com.raldador.templatesdk.re.core.BaseComponentRenderer;
import com.raldador.templatesdk.re.core.ComponentConfig;
import com.raldador.templatesdk.re.core.ComponentTimeActionViewHolder;
import com.raldador.templatesdk.re.core.ComponentViewHolder;
import com.raldador.templatesdk.re.core.TemplateLog;
import com.raldador.templatesdk.re.element.CountDownTextView;
import com.raldador.templatesdk.re.layout.Size;

import java.util.List;

import org.json.JSONException;

@REKeep
public class TextRenderer extends BaseComponentRenderer {
    public TextRenderer(String type) {
        super(type);
    }

    @Override
    public final ComponentViewHolder doRender(Context context, ComponentConfig config) {
        return createView(context, (TextConfig) config);
    }

    @Override
    public final ComponentConfig transformConfig(ComponentConfig config, Size container) {
        TextConfig textConfig = new TextConfig(config,container);
        return textConfig.validate() ? textConfig : null;
    }

    private ComponentViewHolder createView(Context context, TextConfig tc) {
        TemplateLog.info("start do render");
        TextView textView = null;
        ComponentViewHolder holder;

        // Branches on this renderer's type string, so one TextRenderer class serves several
        // component types.
        switch (interested()) {
            case "countText":
                CountDownTextView countDownView = new CountDownTextView(context, tc);
                textView = countDownView;
                // A clickable config gets ClickAction, otherwise OnlyShow; countdown text also ORs
                // in Changeable because its text updates over time.
                int flag = tc.isClickable() ? ComponentViewHolder.ActionFlag.ClickAction.flagValue : ComponentViewHolder.ActionFlag.OnlyShow.flagValue;
                flag |= ComponentViewHolder.ActionFlag.Changeable.flagValue;
                holder = new ComponentTimeActionViewHolder<>(countDownView, interested(), tc.getId(), flag, tc.rect);
                break;
            // No text is set on this branch; if textEndIcon is present, the content is set later
            // by setTextWithIcon.
            case "expandableText":
                textView = new TextView(context);
                flag = tc.isClickable() ? ComponentViewHolder.ActionFlag.ClickAction.flagValue : ComponentViewHolder.ActionFlag.OnlyShow.flagValue;
                holder = new ComponentViewHolder(textView, interested(), tc.getId(), flag, tc.rect);
                break;
            default:
                textView = new TextView(context);
                textView.setText(tc.getContent());
                flag = tc.isClickable() ? ComponentViewHolder.ActionFlag.ClickAction.flagValue : ComponentViewHolder.ActionFlag.OnlyShow.flagValue;
                holder = new ComponentViewHolder(textView, interested(), tc.getId(), flag, tc.rect);
                break;
        }

        // The textAlign value defaults to "left", and any unknown value keeps Gravity.START.
        String textAlign = tc.json.optString("textAlign", "left");
        int gravity = Gravity.START;
        switch (textAlign) {
            case "left":
                gravity = Gravity.START;
                break;
            case "right":
                gravity = Gravity.END;
                break;
            case "centerV":
                gravity = Gravity.CENTER_VERTICAL;
                break;
            case "centerH":
                gravity = Gravity.CENTER_HORIZONTAL;
                break;
            case "center":
                gravity = Gravity.CENTER;
                break;
        }
        textView.setGravity(gravity);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(tc.getWidthPx(context).intValue(),
                tc.getHeightPx(context).intValue());
        tc.applyMargins(context, lp);
        if (tc.getGravity() > 0) {
            lp.gravity = tc.getGravity();
        }
        textView.setLayoutParams(lp);
        // The default is 1 line when numberOfLines is absent, and setTextWithIcon below reuses the
        // same value.
        textView.setMaxLines(tc.getNumberOfLines());
        ThemeColor color = tc.getBackground();
        if (color != null) {
            textView.setBackgroundColor(color.resolveColor());
        }
        color = tc.getTextColor();
        if (color != null) {
            textView.setTextColor(color.resolveColor());
        }

        if (tc.getTextSize() != null) {
            // The single-argument setTextSize treats the value as sp, so 14 means 14 sp.
            textView.setTextSize(tc.getTextSize());
        }
        if (tc.getTextStyle() != null) {
            // The integer is used directly as a Typeface style, for example 1 for bold, on top of
            // the current typeface.
            textView.setTypeface(textView.getTypeface(), tc.getTextStyle());
        }

        // Only the presence of textEnd matters: any readable int, even 0, turns on end ellipsis.
        if(tc.getTextEnd() != null){
            textView.setEllipsize(TextUtils.TruncateAt.END);
        }

        // The icon step runs after all styling, because it measures text with the final paint and
        // line limit; if measuring setup throws, only the icon is shown.
        if(tc.getTextEndIcon() != null){
            try {
                setTextWithIcon(textView, tc.getContent(), context, tc.getNumberOfLines());
            } catch (Exception e) {
                e.printStackTrace();
                appendIconSpan(textView, "",  context,true);
            }
        }

        // INVISIBLE keeps the view's layout space, unlike GONE.
        if (tc.isInvisible()) {
            textView.setVisibility(View.INVISIBLE);
        }

        // A shape background replaces the plain background colour set earlier.
        if (tc.getShape() != null) {
            textView.setBackground(tc.createBackground(context));
        }
        holder.setSafeAreaGuide(tc.getSafeAreaGuide());
        return holder;
    }

    /**
     * Four trailing spaces reserve room for the icon, and ellipsis is off with one extra line
     * allowed so the layout shows whether the text overflows maxLines. The posted task runs after
     * layout, cuts the text to the visible lines, and then adds the icon. Example: with maxLines
     * 1, "Hello" pads to "Hello    " and fits on one line, so the four spaces become one and the
     * result is "Hello " plus the icon.
     */
    public void setTextWithIcon(TextView textView, String rawText, Context context, int maxLines) {
        String padded = rawText + "    ";
        textView.setEllipsize(null); // 测量时暂时取消省略
        textView.setMaxLines(maxLines + 1);
        textView.setText(padded);
        // 在 post 中读取排版结果
        textView.post(new Runnable(){
            @Override
            public void run() {
                // Layout is null when the view has not been laid out yet; the line limit is
                // restored and the icon is placed before the raw text.
                Layout layout = textView.getLayout();
                if(layout == null){
                    // layout 为 null 时的降级处理
                    textView.setMaxLines(maxLines);
                    appendIconSpan(textView, rawText, context, true);
                    return;
                }
                int lineCount = layout.getLineCount();
                // With nothing to lay out, the view shows just the icon.
                if(lineCount == 0 || TextUtils.isEmpty(rawText)){
                    // 没有绘制内容，直接添加图标
                    appendIconSpan(textView, "", context, false);
                    return;
                }
                // Keeps at most maxLines lines, each cut at its end (reserved spaces included) and followed by "\n".
                int shownLines = Math.min(lineCount, maxLines);
                StringBuilder sb = new StringBuilder();
                for(int i = 0; i < shownLines; i++){
                    int lineStart = layout.getLineStart(i);
                    int lineEnd = layout.getLineEnd(i);
                    sb.append(padded.substring(lineStart, lineEnd)).append("\n");
                }
                // This index marks the end of the last kept line, so the four characters before it
                // are that line's tail.
                int newLineIndex = sb.toString().lastIndexOf('\n');
                StringBuilder finalSb = new StringBuilder();
                // When the text reaches maxLines, the last line loses its last four characters. If
                // these were the reserved spaces, the text fitted and one space is kept. Otherwise
                // the text overflowed, and "... " marks the cut before the icon, so "abcdefgh"
                // becomes "abcd... ".
                if(lineCount >= maxLines){
                    // 去掉末尾 4 个字符，末尾为预留空格时补空格，否则补省略号
                    if(sb.substring(newLineIndex - 4, newLineIndex).equals("    ")){
                        finalSb.append(sb.substring(0, newLineIndex - 4))
                                .append(" ") ;
                    }else {
                        finalSb.append(sb.substring(0, newLineIndex - 4))
                                .append("... ") ;
                    }


                } else {
                    // Fewer lines than maxLines means the whole padded text fits, so only the
                    // reserved spaces are removed.
                    finalSb.append(sb.substring(0, newLineIndex - 4));
                }
                appendIconSpan(textView, finalSb.toString(), context, false);
            }

        });
    }

    /**
     * The three-character placeholder "[图]" goes before the text when empty is true and after it
     * otherwise, and the logo ImageSpan then covers it. The icon height equals the font's descent
     * minus ascent, and the width keeps the drawable's aspect ratio. Example: ascent -30 and
     * descent 8 give 38 px, and an 80x40 drawable gives ratio 2, so the bounds are 76x38.
     */
    private static void appendIconSpan(TextView textView, String text, Context context,boolean empty){
        try {
            final SpannableString s;
            if(empty){
                s = new SpannableString("[图]".concat(String.valueOf(text)));
            }else{
                s = new SpannableString(text + "[图]"); // 添加一个占位符，用于后续图标替换
            }

            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.nmadssp_logo_ad);
            if (drawable != null) {
                Paint p = textView.getPaint();
                Paint.FontMetrics fm = p.getFontMetrics();
                float textHeightPx = (fm.descent - fm.ascent)*1.0f;

                int targetH = (int) textHeightPx;
                int targetW;
                // An intrinsic height of zero or less, as drawables without a size report, would
                // break the ratio, so the icon is drawn square.
                if (drawable.getIntrinsicHeight() > 0) {
                    float ratio = drawable.getIntrinsicWidth() / (float) drawable.getIntrinsicHeight();
                    targetW = (int)(targetH * ratio);
                } else {
                    // 防守式后备：使用目标高度
                    targetW = targetH;
                }
                drawable.setBounds(0, 0, targetW, targetH);
            }
            // ALIGN_BOTTOM lines the icon up with the bottom of the text line, and this works
            // because the icon is exactly one font height tall.
            ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);// 使用底部对齐
            if(empty){
                // Indices 0 to 3 cover exactly the leading placeholder.
                s.setSpan(span, 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }else{
                // The span runs from the end of the text to the end of the string, which covers
                // only the trailing placeholder.
                s.setSpan(span, text.length(), s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            textView.setText(s); // 替换文本为带图标的
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static final class TextConfig extends Component{

        public TextConfig(ComponentConfig config, Size container){
            super(config,container);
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
         * A missing or empty content key gives null, so callers can tell no-text apart from real
         * text.
         */
        public final String getContent(){
            String s = json.optString("content");
            return s.isEmpty() ? null : s;
        }

        public final Integer getTextSize(){
            try{
                return json.getInt("textSize");
            }catch (JSONException e){
                return null;
            }
        }

        public final Integer getTextStyle(){
            try{
                return json.getInt("textStyle");
            }catch (JSONException e){
                return null;
            }
        }

        /**
         * The textEnd and textEndIcon getters work as flags: the renderer checks only for
         * non-null, not the number itself.
         */
        public final Integer getTextEnd(){
            try{
                return json.getInt("textEnd");
            }catch (JSONException e){
                return null;
            }
        }

        public final Integer getTextEndIcon(){
            try{
                return json.getInt("textEndIcon");
            }catch (JSONException e){
                return null;
            }
        }

        public final Integer getCountDown(){
            try{
                return json.getInt("countDown");
            }catch (JSONException e){
                return null;
            }
        }

        /**
         * Returns 1 when numberOfLines is absent or not an int, so text is single-line by default.
         */
        public final int getNumberOfLines(){
            try{
              return json.getInt("numberOfLines");
            }catch (JSONException e){
                return 1;
            }
        }
    }
}
