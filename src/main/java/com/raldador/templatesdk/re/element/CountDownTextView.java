/*
 * A text label that counts down whole seconds from a configured total, framed by before and after
 * text. Once less than a second remains it switches to a finish text. update receives elapsed
 * milliseconds; resume and pause do nothing.
 */
package com.raldador.templatesdk.re.element;

import android.content.Context;

import com.raldador.templatesdk.re.compat.CompatTextView;
import com.raldador.templatesdk.re.core.TimeAction;
import com.raldador.templatesdk.re.renderer.TextRenderer;

import java.util.Locale;

public class CountDownTextView extends CompatTextView implements TimeAction<Integer> {
    private final String beforeCDText;
    private final String afterCDText;
    private final String cdFinishText;
    private final int count;

    public CountDownTextView(Context context, TextRenderer.TextConfig conf) {
        super(context);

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

        init();
    }

    private void init() {
        // Shows the full count before any update, for example 5000 ms as "5" between the
        // configured texts.
        setText(String.format(Locale.US,"%s%d%s", beforeCDText, count / 1000, afterCDText));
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
        // Elapsed time beyond the count leaves whatever text was last set.
        if (time > count) return;
        int secondsLeft = (count - time) / 1000;
        // This is reached while under a second remains: count 5000 and elapsed 4200 leave 800 ms,
        // so secondsLeft is 0.
        if (secondsLeft == 0) {
            setText(cdFinishText);
            return;
        }

        // Seconds are truncated: count 5000 and elapsed 1200 leave 3800 ms, shown as 3.
        setText(String.format( "%s%d%s", beforeCDText, secondsLeft, afterCDText));
    }
}
