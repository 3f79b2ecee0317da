/*
 * Makes instant bonus images in the dialog's description clickable. When the description contains
 * the placeholder marker, the app's formatInstantBonus turns it into styled text. Every image span
 * in that text then gets a matching clickable span that opens the instant bonuses management page,
 * and the result replaces the description with link movement turned on. Descriptions without the
 * marker are left unchanged.
 */
package com.evtavio.elmedor.dialog.advanced;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import com.evtavio.elmedor.ElmeDorApp;

/**
 * Advanced dialog whose description may contain clickable instant bonus
 * images.
 */

public class MoneyAvailDialog extends AdvancedDialog {

    private native int getInstantBonusesRollId(long dialog);

    @Override
    protected void onInitView(View view) {
        super.onInitView(view);

        final TextView descriptionView = (TextView)contentView.findViewWithTag("description");
        String moneyAvailDescription = descriptionView.getText().toString();
        if (moneyAvailDescription.contains("InstantBonusImagePlaceHolder")) {
            CharSequence moneyAvailDescriptionWithIcon = ElmeDorApp.getInstance()
                    .formatInstantBonus(moneyAvailDescription, descriptionView);

            SpannableString spannable = new SpannableString(moneyAvailDescriptionWithIcon);

            // The clickable spans are added before setText, so the view receives them together
            // with the images.
            addClickableImageSpans(spannable);

            // Without a link movement method, the clickable spans would not respond to taps.
            descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
            descriptionView.setText(spannable);
        }
    }

    /**
     * Scans the whole text and covers each ImageSpan with a ClickableSpan over exactly its start
     * and end, so a tap on any image opens the page; text with no image spans is left as it is.
     */
    void addClickableImageSpans(SpannableString spannable) {
        int spannableLength = spannable.length();
        ImageSpan[] imageSpans = spannable.getSpans(0,
                spannableLength, ImageSpan.class);
        for ( ImageSpan imageSpan : imageSpans ) {
            int start = spannable.getSpanStart(imageSpan);
            int end = spannable.getSpanEnd(imageSpan);

            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    // The roll id is read from native code when the image is tapped, not when the
                    // span is created.
                    ElmeDorApp.getInstance().showInstantBonusesManagementPage(
                            getInstantBonusesRollId(nativeHandle)
                    );
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
