/*
 * Builds a SpannableString that styles every non-overlapping occurrence of a key substring.
 * highlight wraps the key in a SpanStyle with red text at 24 dip and passes it to applySpans,
 * which runs applyStyle once per style over the same spannable.
 */
package com.seldenix.ssp.ad.utils;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

import java.util.ArrayList;
import java.util.List;

public final class SpannableUtils {

    public static final class SpanStyle {
        /**
         * Black acts as "no colour": a style left black adds no colour span.
         */
        int textColor = Color.BLACK;
        /**
         * Size in dip; zero or negative, including the default -1, adds no size span.
         */
        int textSize = -1;
        boolean bold = false;
        boolean underline = false;
        String text;

        public SpanStyle(String text) {
            this.text = text;
        }
    }

    private static SpannableString applySpans(String content, List<SpanStyle> spans) {
        SpannableString spannable = new SpannableString(content);
        for (SpanStyle span : spans) {
            applyStyle(spannable, span);
        }
        return spannable;
    }

    public static SpannableString highlight(String text, String key) {
        final SpanStyle highlightSpan = new SpanStyle(key);
        highlightSpan.textColor = Color.RED;
        highlightSpan.textSize = 24;
        List<SpanStyle> list = new ArrayList<>();
        list.add(highlightSpan);
        return applySpans(text, list);
    }

    private static void applyStyle(SpannableString spannable, SpanStyle span) {
        // A null or empty key is ignored; an empty key would otherwise match at every index.
        if (span.text == null || span.text.isEmpty()) {
            return;
        }
        String content = spannable.toString();
        int start = 0;

        // Searches left to right and jumps past each match, e.g. key "aa" in "aaaa" matches at 0
        // and 2, not at 1 or 3.
        while (start < content.length() && (start = content.indexOf(span.text, start)) != -1) {
            int end = start + span.text.length();

            if (span.textColor != Color.BLACK) {
                spannable.setSpan(new ForegroundColorSpan(span.textColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (span.textSize > 0) {
                // The true argument makes the size unit dip rather than pixels.
                spannable.setSpan(new AbsoluteSizeSpan(span.textSize, true), start, end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (span.bold) {
                spannable.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (span.underline) {
                spannable.setSpan(new UnderlineSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            start = end; // 处理下一个匹配
        }
    }
}
