/*
 * Sets up the FPP congratulation dialog: after the base setup it passes the earned and new-balance
 * texts through the app's formatText, then places the dialog using anchor and menu-bar
 * measurements read from native code.
 */
package com.evtavio.elmedor.dialog.advanced;

import android.view.View;
import android.widget.TextView;

import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.net.R;

public class FppCongratulationDialog extends BaseDialog {
    private native int getAnchorParentX(long dialogPtr);
    private native int getAnchorParentWidth(long dialogPtr);
    private native int getMenuBarHeight(long dialogPtr);

    @Override
    protected void populateViews() {
        super.populateViews();
        TextView fppEarned = (TextView) contentView.findViewById(R.id.fpp_earned);
        fppEarned.setText(ElmeDorApp.getInstance().formatText(fppEarned.getText().toString(), fppEarned));
        TextView newBalance = (TextView) contentView.findViewById(R.id.new_balance);
        newBalance.setText(ElmeDorApp.getInstance().formatText(newBalance.getText().toString(), newBalance));
    }

    @Override
    protected void positionDialog(View rootView) {
        super.positionDialog(rootView);
        // The x value, anchor parent x minus (dialog width minus anchor parent width), lines up
        // the dialog's right edge with the parent's; a parent at 500 with width 100 and a 300-wide
        // dialog gives x = 300, so both end at 600. The float width difference is truncated to
        // int, and the top sits at the menu-bar height.
        setPosition(getAnchorParentX(dialogPtr) - (int) (this.getResources().getDimension(R.dimen.FppCongratulationDialogWidth) - getAnchorParentWidth(dialogPtr)), getMenuBarHeight(dialogPtr));
    }
}
