package com.evtavio.elmedor.dialog.advanced;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evtavio.elmedor.DeviceInfoAndroid;
import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.net.R;
import com.evtavio.elmedor.widget.NewsView;

public class NewsResultsDialog extends AdvancedDialog {
    TextView logText;
    FrameLayout newsContainer;
    NewsView newsView;

    @Override
    protected boolean isCancelableOnBack() {
        return false;
    }

    @Override
    public void onClick(View view) {
        // Comparing with the constant first tolerates a null tag.
        if ("show_results".equals(view.getTag())) {
            this.logText.setVisibility(View.GONE);
            this.newsContainer.setVisibility(View.VISIBLE);
        } else if ("show_log".equals(view.getTag())) {
            this.newsContainer.setVisibility(View.GONE);
            this.logText.setVisibility(View.VISIBLE);
        }
        super.onClick(view);
    }

    @Override
    public void onDestroyView() {
        // Tears the web view down only if onSetup created it.
        if (!(this.newsContainer == null || this.newsView == null)) {
            // The view is removed from its container before it is stopped and destroyed.
            this.newsContainer.removeAllViews();
            this.newsView.stopLoading();
            this.newsView.destroy();
        }
        super.onDestroyView();
    }

    @Override
    protected void onShowDialog(DialogInterface dialog) {
        Point size = new Point();
        Dialog dialog2 = (Dialog) dialog;
        dialog2.getWindow().getWindowManager().getDefaultDisplay().getSize(size);
        if (DeviceInfoAndroid.getInstance()._isTablet()) {
            // Tablets use 1/1.1 of the screen, for example 1100 becomes 1000; phones use 1/1.05.
            size.x = (int) (((double) size.x) / 1.1d);
            size.y = (int) (((double) size.y) / 1.1d);
        } else {
            size.x = (int) (((double) size.x) / 1.05d);
            size.y = (int) (((double) size.y) / 1.05d);
        }
        dialog2.getWindow().setLayout(size.x, size.y);
        super.onShowDialog(dialog);
    }

    @Override
    protected void onSetup() {
        super.onSetup();
        String resultsText = inflateDialogTag(this.nativeHandle, "RESULTS");
        String logText2 = inflateDialogTag(this.nativeHandle, "LOG");
        RadioButton results_option = (RadioButton) this.contentView.findViewById(R.id.show_results);
        this.contentView.findViewById(R.id.show_log);
        this.newsContainer = (FrameLayout) this.contentView.findViewById(R.id.message_html);
        // A new news view is made on each setup and released in onDestroyView.
        this.newsView = new NewsView(new ContextWrapper(getActivity()));
        this.newsContainer.addView(this.newsView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.newsContainer.setVisibility(View.VISIBLE);
        this.newsView.setContent(resultsText);
        results_option.setChecked(true);
        this.logText = (TextView) this.contentView.findViewById(R.id.message_text);
        ElmeDorApp.getInstance().setTextWithDefaults(this.logText, logText2);
        // Treats <br> as line breaks so the line count is right.
        String logStr = logText2.replaceAll("<br>", "\n").trim();
        // Center short plain-text logs
        if (!ElmeDorApp.containsHtmlMarkup(logStr) && logStr.trim().split("\n", 3).length < 3) {
            this.logText.setGravity(Gravity.CENTER);
        }
        // With one side empty there is nothing to toggle, so the switch controls are hidden.
        if (resultsText.length() == 0 || logStr.length() == 0) {
            this.contentView.findViewById(R.id.separator).setVisibility(View.GONE);
            this.contentView.findViewById(R.id.results_option).setVisibility(View.GONE);
            // With no results text, the log is shown in place of the empty news view.
            if (resultsText.length() == 0) {
                this.newsContainer.setVisibility(View.GONE);
                this.logText.setVisibility(View.VISIBLE);
            }
        }
    }
}
