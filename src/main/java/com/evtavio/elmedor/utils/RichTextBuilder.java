/*
 * Builds styled text piece by piece on a SpannableStringBuilder, returning itself from each append
 * so calls can be chained. Text pieces can carry a color, bold weight, a larger size and a
 * trailing space. Images are inserted as inline spans, scaled with the user's font size and padded
 * with invisible dots.
 */
package com.evtavio.elmedor.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;

import androidx.appcompat.content.res.AppCompatResources;

public class RichTextBuilder extends SpannableStringBuilder {
    private final Context context;

    public RichTextBuilder(Context context) {
        this.context = context;
    }

    private RichTextBuilder appendSeparator() {
        // transparent dot used as spacing around images
        appendText(".", 0);
        return this;
    }

    public RichTextBuilder appendImage(Drawable imageDrawable) {
        if (imageDrawable != null) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // Ratio of font scale to screen density: with a user font scale of 1.3, a 40 pixel
            // wide drawable becomes 52 pixels.
            float scale = metrics.scaledDensity / metrics.density;
            imageDrawable.setBounds(0, 0, (int) (imageDrawable.getIntrinsicWidth() * scale), (int) (imageDrawable.getIntrinsicHeight() * scale));
        }
        if (imageDrawable == null) {
            return this;
        }
        // Reached only with a non-null drawable.
        ImageSpan imageSpan = new ImageSpan(imageDrawable, ImageSpan.ALIGN_BASELINE);
        // A single space stands in for the image, and the span covers exactly that one character.
        SpannableString s = new SpannableString(" ");
        s.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // A leading dot only separates the image from earlier content, while the trailing dot is
        // always added. An empty builder becomes space then dot; after Hi it reads Hi, dot, space,
        // dot.
        if (length() > 0) {
            appendSeparator();
        }

        append(s);

        appendSeparator();

        return this;
    }

    public RichTextBuilder appendImageResource(int resId) {
        appendImage(AppCompatResources.getDrawable(context, resId));
        return this;
    }

    /**
     * @param color null if you do not require a span of specific color within the appended text.
     */
    public RichTextBuilder appendText(CharSequence text, Integer color) {
        appendStyledText(text, color, false, false, false);
        return this;
    }

    /**
     * @param color null if you do not require a span of specific color within the appended text.
     */
    public RichTextBuilder appendStyledText(CharSequence text, Integer color, boolean asBold, boolean incFontSize, boolean append1SP) {
        SpannableString valueSpannable = new SpannableString(text);
        if (color != null) {
            valueSpannable.setSpan(new ForegroundColorSpan(color), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (asBold) {
            valueSpannable.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (incFontSize) {
            // Enlarges by a fixed ratio, so 14sp text renders at about 18sp.
            valueSpannable.setSpan(new RelativeSizeSpan(1.2857142857f), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        append(valueSpannable);

        if (append1SP) {
            // The trailing space is appended unstyled.
            append(" ");
        }
        return this;
    }

}
