/*
 * Shows a translated, styled dialog with a progress bar and keeps the screen on while the dialog
 * is visible; callers move the bar through setProgress.
 */
package com.evtavio.elmedor.dialog.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.dialog.DialogScroll;
import com.evtavio.elmedor.net.R;

public class ProgressDialog extends BaseDialog {

    /**
     * Assigned in onCreateView, so setProgress must not run before the view exists.
     */
    ProgressBar progressBar;

    public void setProgress(int value) {
        progressBar.setProgress(value);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DialogScroll dialogView = (DialogScroll)inflater.inflate(R.layout.dialog__progress, container, false);
        // Text is translated before applyStyle styles the view.
        ElmeDorApp.getInstance().translateView(dialogView);
        dialogView.applyStyle();

        progressBar = (ProgressBar)dialogView.findViewById(R.id.progress);

        dialogView.setKeepScreenOn(true);

        return dialogView;
    }

}
