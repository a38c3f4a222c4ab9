/*
 * A download call-to-action button that places a horizontal progress bar under a centered percent
 * or status label, on a colored rounded background. Progress updates set both the label and the
 * bar, using the same clamped percentage. setProgressBarBg builds the bar's layered drawable: a
 * rounded background layer and a rounded fill layer that clips to the current progress. Until it
 * is called the bar keeps its default horizontal style.
 */
package com.raldador.templatesdk.re.element;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldador.templatesdk.ad.api.content.ProgressContent;
import com.raldador.templatesdk.ad.api.content.TextContent;

public class DownloadProgressCallToActionButton extends FrameLayout implements ProgressContent, TextContent {
    private final GradientDrawable shape = new GradientDrawable();
    private final TextView downloadText;
    private final ProgressBar progressBar;

    public DownloadProgressCallToActionButton(Context context, String defaultText, String bgColor) {
        super(context);

        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setColor(Color.parseColor(bgColor));
        setBackground(shape);


        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Max is 100 so the clamped percent from update can be passed to setProgress directly.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        progressBar.setLayoutParams(params);
        progressBar.setMax(100);

        downloadText = new TextView(context);
        downloadText.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        downloadText.setText(defaultText);
        downloadText.setTextSize(12);
        downloadText.setTextColor(Color.parseColor("#FFFFFF"));
        downloadText.setGravity(Gravity.CENTER_HORIZONTAL);
        // These FrameLayout params replace the ones set above and center the label over the bar.
        FrameLayout.LayoutParams downloadTextParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        downloadText.setLayoutParams(downloadTextParams);

        // The bar is added first so the label draws on top of it.
        frameLayout.addView(progressBar);
        frameLayout.addView(downloadText);
        addView(frameLayout);
    }

    public void setCornerRadius(float r) {
        // Unlike setupProgressBar, this takes dp and converts it to pixels.
        shape.setCornerRadius(dpToPx(r));
    }

    public void setProgressBarBg(String progressBgColor, String progressColor, float radius) {
        // Converts the radius from dp before building the drawables; setupProgressBar itself
        // expects pixels.
        setupProgressBar(progressBgColor, progressColor, dpToPx(radius));
    }

    @Override
    public void update(String text) {
        downloadText.setText(text);
    }

    @Override
    public void update(long progress, long maxProgress) {
        int percent = 0;
        // The label and the bar share one percent: progress 30 of 120 gives 25, so the text reads
        // "25%" and the bar fills a quarter. A non-positive maxProgress shows 0.
        if (maxProgress > 0) percent = (int) Math.max(0, Math.min(100, progress * 100 / maxProgress));
        downloadText.setText(String.format("%d%%", percent));
        progressBar.setProgress(percent);
    }

    private int dpToPx(float dp) {
        float density = getResources().getDisplayMetrics().density;
        // Truncates rather than rounds: 4.5 dp at density 2.75 is 12.375, giving 12 px.
        return (int) (dp * density);
    }

    public Drawable createRoundedClipDrawable(int color, float cornerRadius) {
        GradientDrawable rectDrawable = new GradientDrawable();
        rectDrawable.setShape(GradientDrawable.RECTANGLE);
        rectDrawable.setColor(color);
        rectDrawable.setCornerRadius(cornerRadius);

        // 将绘制好的圆角长方形设置为ClipDrawable
        return new ClipDrawable(rectDrawable, Gravity.START, ClipDrawable.HORIZONTAL);
    }

    /**
     * Public and expects the radius in pixels, used for both the background and the fill layers.
     */
    public void setupProgressBar(String progressBgColor, String progressColor, float radius) {
        // 创建底层的背景
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor(progressBgColor)); // 背景颜色
        background.setCornerRadius(radius); // 背景圆角

        // 创建前景的进度圆角Drawable
        Drawable progressDrawable = createRoundedClipDrawable(Color.parseColor(progressColor), radius);

        // 将背景和进度Drawable组合成LayerDrawable
        LayerDrawable progressBarDrawable = new LayerDrawable(new Drawable[]{background, progressDrawable});
        // ProgressBar locates its layers by these ids: the background layer is drawn as is, and
        // the progress layer's level tracks the current progress.
        progressBarDrawable.setId(0, android.R.id.background);
        progressBarDrawable.setId(1, android.R.id.progress);

        // 应用到ProgressBar
        progressBar.setProgressDrawable(progressBarDrawable);
    }
}
