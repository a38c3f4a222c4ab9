/*
 * Draws a horizontal progress bar: a rounded background across the bounds and a rounded fill whose
 * width is the progress fraction of the bounds' width. The colour setters pass colours to the two
 * paints, setAlpha and setColorFilter apply to both, and setProgress invalidates so the bar
 * redraws.
 */
package com.raldador.templatesdk.re.element;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;

public class LinearProgressDrawable extends ProgressDrawable{
    private final Paint progressPaint = new Paint();
    private final Paint backgroundPaint = new Paint();

    /**
     * The same radius is used for both x and y corners of both rectangles.
     */
    int cornerRadius;

    public LinearProgressDrawable(int max) {
        super(max);
    }

    @Override
    public void setProgress(int progress) {
        super.setProgress(progress);
        invalidateSelf();
    }

    @Override
    public void setProgressColor(int progressColor) {
        super.setProgressColor(progressColor);
        progressPaint.setColor(progressColor);
    }

    @Override
    public void setBackgroundColor(int backgroundColor) {
        super.setBackgroundColor(backgroundColor);
        backgroundPaint.setColor(backgroundColor);
    }

    public int getCornerRadius() {
        return cornerRadius;
    }

    /**
     * No invalidate here, so a new radius shows at the next draw.
     */
    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    @Override
    public void draw(Canvas canvas) {
        // 获取绘制区域
        Rect bounds = getBounds();

        // 绘制背景色
        canvas.drawRoundRect(new RectF(bounds), cornerRadius, cornerRadius, backgroundPaint);

        // 绘制进度部分
        int width = bounds.width();
        int height = bounds.height();
        // The float cast avoids integer division. For example, progress 30 of max 120 on a 400 px
        // bounds width gives 100 px.
        float progressWidth = ((float) progress / max) * width;
        canvas.drawRoundRect(new RectF(0, 0, progressWidth, height), cornerRadius, cornerRadius, progressPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        progressPaint.setAlpha(alpha);
        backgroundPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        progressPaint.setColorFilter(colorFilter);
        backgroundPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because either paint may carry alpha.
        return PixelFormat.TRANSLUCENT;
    }


}
