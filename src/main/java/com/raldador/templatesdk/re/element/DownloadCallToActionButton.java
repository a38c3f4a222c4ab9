/*
 * A download call-to-action button: one centered text line over a filled rectangle background.
 * Implements both text and progress content, so the same label shows either a caller-supplied
 * string or a download percentage. The style setters change the shared background shape and the
 * label.
 */
package com.raldador.templatesdk.re.element;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldador.templatesdk.ad.api.content.ProgressContent;
import com.raldador.templatesdk.ad.api.content.TextContent;

public class DownloadCallToActionButton extends FrameLayout implements ProgressContent, TextContent {
    private final GradientDrawable shape = new GradientDrawable();
    private final TextView downloadText;

    public DownloadCallToActionButton(Context context, String defaultText, String bgColor) {
        super(context);

        shape.setShape(GradientDrawable.RECTANGLE);
        // Color.parseColor throws IllegalArgumentException for strings it cannot parse, so bgColor
        // must be a valid color string.
        shape.setColor(Color.parseColor(bgColor));
        setBackground(shape);

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // The vertical LinearLayout fills the button and centers its single text child vertically;
        // the child's horizontal gravity centers the text.
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);

        downloadText = new TextView(context);
        downloadText.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        downloadText.setText(defaultText);
        downloadText.setTextSize(12);
        downloadText.setTextColor(Color.parseColor("#FFFFFF"));
        downloadText.setGravity(Gravity.CENTER_HORIZONTAL);

        linearLayout.addView(downloadText);
        addView(linearLayout);
    }

    /**
     * The radius is applied as given, in pixels, with no dp conversion.
     */
    public void setCornerRadius(float r) {
        shape.setCornerRadius(r);
    }

    public void setTextSize(int s) {
        downloadText.setTextSize(s);
    }

    public void setTextColor(int c) {
        downloadText.setTextColor(c);
    }

    @Override
    public void update(String text) {
        downloadText.setText(text);
    }

    @Override
    public void update(long progress, long maxProgress) {
        int percent = 0;
        // Integer percent, clamped to 0..100: progress 30 of 120 gives 3000 / 120 = 25, shown as
        // "25%". A maxProgress of zero or less shows "0%".
        if (maxProgress > 0) percent = (int) Math.max(0, Math.min(100, progress * 100 / maxProgress));
        downloadText.setText(String.format("%d%%", percent));
    }
}
