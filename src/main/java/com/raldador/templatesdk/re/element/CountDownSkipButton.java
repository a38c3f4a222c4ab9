/*
 * A skip button that shows the time left in a countdown, framed by configured text before and
 * after the number. Elapsed milliseconds arrive through update; resume and pause do nothing. The
 * format is chosen once from the total length.
 */
package com.raldador.templatesdk.re.element;

import android.content.Context;

import com.raldador.templatesdk.util.ThemeColor;
import com.raldador.templatesdk.re.compat.CompatTextView;
import com.raldador.templatesdk.re.core.TimeAction;
import com.raldador.templatesdk.re.renderer.ButtonRenderer;

import java.util.Locale;

public class CountDownSkipButton extends CompatTextView implements TimeAction<Integer> {
    private final String beforeCDText;
    private final String afterCDText;
    private final String cdFinishText;
    private final int count;
    private final boolean useTimeFormat;

    public CountDownSkipButton(Context context, ButtonRenderer.ButtonConfig conf) {
        super(context);

        // Without countdown text config, both sides of the number are empty.
        if (conf.getCountDownText() == null) {
            beforeCDText = "";
            afterCDText = "";
            cdFinishText = "";
        } else {
            beforeCDText = conf.getCountDownText().beforeText;
            afterCDText = conf.getCountDownText().afterText;
            cdFinishText = conf.getCountDownText().cdFinishText;
        }

        count = conf.getCountDown();
        // Counts longer than one minute (count is in ms) switch to mm:ss; a count of exactly 60000
        // still uses plain seconds.
        useTimeFormat = count > 60 * 1000;

        ThemeColor textColor = conf.getTextColor();
        if (textColor != null) {
            setTextColor(textColor.resolveColor());
        }
        setTextSize(conf.getTextSize());
        setGravity(conf.getTextGravity());
        init();
    }

    private void init() {
        updateText(count);
    }

    @Override
    public void resume() {
        // NO-OP
    }

    @Override
    public void pause() {
        // NO-OP
    }

    @Override
    public void update(Integer time) {
        int remaining = 0;
        // Elapsed time past the count clamps to zero instead of going negative.
        if (time <= count) remaining = count - time;
        updateText(remaining);
    }

    private void updateText(Integer time) {
        // Rounds up, so 89500 ms left shows as 90 s, which is "01:30" in mm:ss.
        int second = (int) Math.ceil(time / 1000.0);
        if (useTimeFormat) {
            int m = second / 60;
            int s = second % 60;
            setText(String.format(Locale.US, "%s%02d:%02d%s", beforeCDText, m, s, afterCDText));
            return;
        }
        // Plain-seconds mode truncates instead: 800 ms left shows as 0 and 4999 ms as 4.
        setText(String.format(Locale.US, "%s%d%s", beforeCDText, time / 1000, afterCDText));
    }
}
