/*
 * Shows one line of spannable text built from a SixElements source: name, version and author, each
 * with its configured prefix, then three prefix labels for privacy, permission and function. A
 * label becomes a clickable, underlined link only when its matching URL is non-empty. A tap passes
 * a short action key to the callback and does not open the URL. The constructor styles the view
 * from the config, then fills it by passing that same config to configContent, so the config also
 * serves as the content source.
 */
package com.raldador.templatesdk.re.element;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;

import com.raldador.templatesdk.ad.api.content.SixElements;
import com.raldador.templatesdk.util.Callback;
import com.raldador.templatesdk.util.ThemeColor;
import com.raldador.templatesdk.re.compat.CompatTextView;
import com.raldador.templatesdk.re.core.TemplateLog;
import com.raldador.templatesdk.re.renderer.SixElementsRenderer;

import java.util.ArrayList;
import java.util.List;

public class SixElementsTextView extends CompatTextView implements SixElementsView {
    /**
     * Receives "privacy", "permission" or "foundation" on a link tap. It may stay null, in which
     * case a tap is only logged. The span reads this field at tap time, so setting it after
     * construction still takes effect.
     */
    private Callback<String> action;
    /**
     * Supplies color, size, alignment, prefixes and separator. It is read again at draw time for
     * the link highlight color.
     */
    private SixElementsRenderer.SixElementsConfig conf;

    @Override
    public void setAction(Callback<String> action) {
        this.action = action;
    }

    public SixElementsTextView(Context context, SixElementsRenderer.SixElementsConfig conf) {
        super(context);
        this.conf = conf;
        init();
    }

    private void init() {
        ThemeColor color = conf.getTextColor();
        if (color != null) {
            setTextColor(color.resolveColor());
        }
        setTextSize(conf.getTextSize());
        // A missing key falls back to "left". Any value not matched below keeps Gravity.START.
        String textAlign = conf.json.optString("textAlign", "left");
        int gravity = Gravity.START;
        switch (textAlign) {
            case "left": {
                gravity = Gravity.START;
                break;
            }
            case "right": {
                gravity = Gravity.END;
                break;
            }
            case "center": {
                gravity = Gravity.CENTER;
                break;
            }
            case "centerV": {
                gravity = Gravity.CENTER_VERTICAL;
                break;
            }
            case "centerH": {
                gravity = Gravity.CENTER_HORIZONTAL;
                break;
            }
        }
        setGravity(gravity);
        // The config is passed as the content, so the first render uses the values the config
        // itself holds.
        configContent(conf);
    }

    @Override
    public void configContent(SixElements elements) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        ArrayList<String> strings = new ArrayList<>();
        final String separator = conf.getSeparator();
        // String concatenation turns a null name into the text "null", for example prefix "Name: "
        // plus null gives "Name: null".
        strings.add(conf.getNamePrefix() + elements.getAppName());
        strings.add(conf.getVersionPrefix() + elements.getAppVersionName());
        strings.add(conf.getAuthorPrefix() + elements.getAuthorName());
        strings.add(conf.getPrivacyPrefix());
        strings.add(conf.getPermissionPrefix());
        strings.add(conf.getFunctionPrefix());
        // This list and linkActions run parallel to strings by index and must keep the same
        // six-entry order. Entries 0 to 2 are null, so name, version and author are never
        // clickable.
        List<String> links = new ArrayList<>();
        links.add(null); //名称
        links.add(null); //版本
        links.add(null); //开发商
        links.add(elements.getPrivacyUrl());    //privacy
        links.add(elements.getAppPermissionUrl());  //permission
        links.add(elements.getAppFunctionUrl());    //function
        List<String> linkActions = new ArrayList<>();
        linkActions.add(null);
        linkActions.add(null);
        linkActions.add(null);
        linkActions.add("privacy");
        linkActions.add("permission");
        // The function entry reports the key "foundation", not "function".
        linkActions.add("foundation");
        for (int i = 0; i < strings.size(); i++) {
            final String s = strings.get(i);
            final String link = links.get(i);
            final String linkAction = linkActions.get(i);
            // The start is taken before appending, so the span covers exactly this segment and
            // never the separator that follows it.
            int start = spannableStringBuilder.length();
            spannableStringBuilder.append(s);
            // TextUtils.isEmpty already treats null as empty, so both a null and an empty URL
            // leave the label as plain text.
            if (link != null && TextUtils.isEmpty(link) == false) {
                spannableStringBuilder.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        TemplateLog.info("6要素点击：" + s + ", " + linkAction + ", " + link);
                        if (action != null) {
                            action.accept(linkAction);
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // The base call applies the default link color and underline. The
                        // highlight color, when configured, then replaces that color.
                        super.updateDrawState(ds);
                        ds.setUnderlineText(true);
                        ThemeColor highlightColor = conf.getHighlightColor();
                        if (highlightColor != null) {
                            ds.setColor(highlightColor.resolveColor());
                        }
                    }
                }, start, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // Separators go only between segments, so six segments get five separators.
            if (i < strings.size() - 1) {
                spannableStringBuilder.append(separator);
            }
        }
        setText(spannableStringBuilder);
        // Without a movement method, ClickableSpan would never receive the tap.
        setMovementMethod(LinkMovementMethod.getInstance());
    }
}
