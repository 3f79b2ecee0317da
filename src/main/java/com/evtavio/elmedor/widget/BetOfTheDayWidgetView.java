/*
 * Frame that hosts one web view loading a given URL and drops it when a timeout passes. setUrl
 * replaces any previous web view and starts the timer, closing cancels it, and a hide event from
 * the page restarts it. Close and show events are passed on to the listener given to setListener.
 */
package com.evtavio.elmedor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.evtavio.elmedor.LoadingWebViewClient;
import com.evtavio.elmedor.PYRWebView;
import com.evtavio.elmedor.room.RoomActivity;

public class BetOfTheDayWidgetView extends FrameLayout {

    private PYRWebView webView;
    private PYRWebView.WebViewListener listener;

    private PYRWebView.WebViewListener webViewListener = new PYRWebView.WebViewListener() {
        public void onClose() {
            // Cancelling the timer keeps it from clearing the web view after a close.
            removeCallbacks(timeoutRunnable);

            if (listener != null) {
                listener.onClose();
            }
        }
        public void onShowChanged(boolean show) {
            // Showing cancels the timeout; hiding restarts it, so the widget is cleared only after
            // a full timeout period without being shown.
            removeCallbacks(timeoutRunnable);
            if (!show)
                postDelayed(timeoutRunnable, RoomActivity.maxBotDWidgetLoadingTimeOutPeriodMillis());

            if (listener != null) {
                listener.onShowChanged(show);
            }
        }
    };

    public BetOfTheDayWidgetView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void clearWebView()
    {
        // Does nothing when no web view is loaded. Otherwise the pending timeout is removed too,
        // so it cannot fire for a view that has been replaced.
        if (webView != null) {
            webView.clear();
            removeView(webView);
            webView = null;
            removeCallbacks(timeoutRunnable);
        }
    }

    public void setListener(PYRWebView.WebViewListener listener) {
        this.listener = listener;
    }

    public void setUrl(String url) {
        // Clearing first keeps at most one web view attached at a time.
        clearWebView();
        webView = new PYRWebView(getContext());
        webView.setListener(webViewListener);
        webView.setWebViewClient(new LoadingWebViewClient(BetOfTheDayWidgetView.class.getName()));
        webView.loadUrl(url);
        addView(webView);
        // If no show event arrives first, the timeout removes the view after the configured
        // period.
        postDelayed(timeoutRunnable, RoomActivity.maxBotDWidgetLoadingTimeOutPeriodMillis());
    }

    private Runnable timeoutRunnable = new Runnable() {
        public void run() {
            clearWebView();
        }
    };
}
