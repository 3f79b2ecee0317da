package com.evtavio.elmedor.dialog.advanced;

import android.view.View;

/**
 * A restart dialog that also removes the dialog's key listener.
 */
public class NoKeyRestartDialog extends RestartExitDialog {
    @Override
    protected void onInitView(View view) {
        super.onInitView(view);
        // Must run after super.onInitView so it clears whatever listener setup installed.
        getDialog().setOnKeyListener(null);
    }
}
