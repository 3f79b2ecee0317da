package com.evtavio.elmedor.dialog.advanced;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtavio.elmedor.DeviceInfoAndroid;

public class ResponsiveSizeDialog extends AdvancedDialog {
    /**
     * Recursively hides every TextView whose text is empty, anywhere under root.
     */
    private void hideEmptyTexts(View root) {
        if (root instanceof TextView) {
            TextView textView = (TextView) root;
            if (textView.getText().toString().equals("")) {
                textView.setVisibility(View.GONE);
            }
        } else if (root instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) root;
            for (int i = 0; i < vg.getChildCount(); i++) {
                hideEmptyTexts(vg.getChildAt(i));
            }
        }
    }

    @Override
    protected void onShowDialog(DialogInterface dialogInterface) {
        boolean z = false;
        Point size = new Point();
        Dialog dialog = (Dialog) dialogInterface;
        dialog.getWindow().getWindowManager().getDefaultDisplay().getSize(size);
        // Landscape when the width is greater than the height.
        if (size.x > size.y) {
            z = true;
        }
        // Size the dialog relative to the screen, narrower on tablets and in landscape
        if (DeviceInfoAndroid.getInstance()._isTablet()) {
            // Tablets get half the width and height divided by 1.1, for example 2000x1200 becomes
            // 1000x1090.
            size.x /= 2;
            size.y = (int) (((double) size.y) / 1.1d);
        } else {
            if (z) {
                // A landscape phone width of 1920 becomes 1280.
                size.x = (int) (((double) size.x) / 1.5d);
            } else {
                size.x = (int) (((double) size.x) / 1.05d);
            }
            size.y = (int) (((double) size.y) / 1.05d);
        }
        // The size is applied before the base class handles the show.
        dialog.getWindow().setLayout(size.x, size.y);
        super.onShowDialog(dialogInterface);
    }

    @Override
    protected void onSetup() {
        super.onSetup();
        // Runs after base setup, once texts are filled in, so only texts that are truly empty get
        // hidden.
        hideEmptyTexts(this.contentView);
    }
}
