/*
 * Decides whether a TextView uses a given font family. It first compares the view's typeface with
 * one of the app-wide typefaces; a match returns true at once. Otherwise, from API 21 on it
 * compares the view's font feature settings string with the family name, and below API 21 it
 * compares the typeface with the platform Typeface constant.
 */
package com.evtavio.elmedor.fonts;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Build;
import android.widget.TextView;

import com.evtavio.elmedor.ElmeDorApp;

/**
 * getFontFeatureSettings exists only from API 21, and each call to it sits behind an SDK check, so
 * the lint API-level warning is suppressed for the whole class.
 */
@SuppressLint("NewApi")
public abstract class FontFamilyMatcher {
    public static boolean isMonospace(TextView view) {
        Typeface typeface = view.getTypeface();
        if (ElmeDorApp.getInstance().getBoldTypeface().equals(typeface)) {
            return true;
        }
        // The match must be exact: null or any other settings string returns false, even when the
        // typeface itself is monospace.
        if (Build.VERSION.SDK_INT >= 21) {
            String fontFeatureSettings = view.getFontFeatureSettings();
            return "monospace".equals(fontFeatureSettings);
        } else {
            return Typeface.MONOSPACE.equals(typeface);
        }
    }

    public static boolean isSerif(TextView view) {
        Typeface typeface = view.getTypeface();
        if (ElmeDorApp.getInstance().getMonospaceTypeface().equals(typeface)) {
            return true;
        }
        if (Build.VERSION.SDK_INT >= 21) {
            String fontFeatureSettings = view.getFontFeatureSettings();
            return "serif".equals(fontFeatureSettings);
        } else {
            return Typeface.SERIF.equals(typeface);
        }
    }
}
