/*
 * Styles the FPP dialog from values returned by native code. It colours the VIP level label with
 * its tier's theme colour and makes the info text red or white. White info text also gets per-tier
 * colouring of any tier names it contains. The nudge icon is then chosen, and the dialog is placed
 * right-aligned under the menu bar, the same way as the congratulation dialog.
 */
package com.evtavio.elmedor.dialog.advanced;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtavio.elmedor.net.R;

public class FppDialog extends BaseDialog {
    private native int getAnchorParentX(long dialogPtr);
    private native int getAnchorParentWidth(long dialogPtr);
    private native int getVipThemeColor(long dialogPtr, String name);
    private native boolean isAlertIcon(long dialogPtr);
    private native int getMenuBarHeight(long dialogPtr);
    private native boolean isBundleInfoRedTextColor(long dialogPtr);

    @Override
    protected void populateViews() {
        super.populateViews();
        TextView vipLevel = (TextView) contentView.findViewById(R.id.vip_level);
        // The label's own text is the tier name that native code looks up, so the label must
        // already hold that name once the base setup has run.
        vipLevel.setTextColor(toOpaqueColor(getVipThemeColor(dialogPtr, vipLevel.getText().toString())));
        TextView infoText = (TextView) contentView.findViewById(R.id.info_text);
        if (isBundleInfoRedTextColor(dialogPtr))
            infoText.setTextColor(Color.parseColor("#FF0000"));
        else {
            infoText.setTextColor(Color.parseColor("#FFFFFF"));
            // Tier names are only coloured on the white path; red info text keeps a single colour.
            colorizeTierNames();
        }

        ImageView nudge = (ImageView) contentView.findViewById(R.id.nudge);
        if (isAlertIcon(dialogPtr)) {
            nudge.setImageResource(R.drawable.red_nudge);
        } else
            nudge.setImageResource(R.drawable.silver_nudge);
    }

    @Override
    protected void positionDialog(View rootView) {
        super.positionDialog(rootView);
        setPosition(getAnchorParentX(dialogPtr) - (int) (this.getResources().getDimension(R.dimen.FppDialogWidth) - getAnchorParentWidth(dialogPtr)), getMenuBarHeight(dialogPtr));
    }

    /**
     * Adds a full alpha byte to a 24-bit RGB value; for example, 0x00FF00 becomes the hex string
     * "ff00", which parses back to 0xFF00, so the result is 0xFF00FF00.
     */
    int toOpaqueColor(int colorRGB)
    {
        return 0xff000000 + Integer.parseInt(Integer.toHexString(colorRGB), 16);
    }

    void colorizeTierNames()
    {
        TextView infoText = (TextView) contentView.findViewById(R.id.info_text);
        String text = infoText.getText().toString();
        Spannable spannable = new SpannableString(text);

        // Only the first occurrence of each name gets a span. Text that contains SUPERNOVA ELITE
        // matches both the SUPERNOVA and SUPERNOVA ELITE entries, so their spans overlap on the
        // shared word.
        String[] vipPostfixes = {"BRONZE", "CHROME", "SILVER", "GOLD", "PLATINUM", "SUPERNOVA", "SUPERNOVA ELITE"};
        for (String vipPostfix : vipPostfixes)
        {
            int startIndex = text.indexOf(vipPostfix);
            if (startIndex != -1)
            {
                // The substring has the same length as the match, so it equals vipPostfix; it is
                // passed on as the key for the colour lookup.
                String fullVipLevel = text.substring(startIndex, startIndex+vipPostfix.length());
                int color = toOpaqueColor(getVipThemeColor(dialogPtr, fullVipLevel));
                spannable.setSpan(new ForegroundColorSpan(color), startIndex, startIndex+vipPostfix.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        infoText.setText(spannable, TextView.BufferType.SPANNABLE);
    }
}
