package com.evtavio.elmedor.utils;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

/**
 * Utility methods for TextViews
 */
public class TextViewUtils {

    /**
     * Set the text contents within a TextView and show it
     * Or optionally, hide the Text View
     * @param textView Text View to map text to
     * @param textContent text content to show
     * @return true if text contents were set
     */
    public static boolean setTextOrHide(TextView textView, CharSequence textContent) {
        // Returns false both for a null view and for empty text; a null view is left untouched.
        boolean result = false;

        if (textView != null) {
            // Empty or null text hides the view with GONE, so it also stops taking up layout
            // space.
            if (!TextUtils.isEmpty(textContent)) {
                result = true;
                textView.setVisibility(View.VISIBLE);
                textView.setText(textContent);
            }
            else {
                textView.setVisibility(View.GONE);
            }
        }
        return result;
    }
}
