/*
 * Keeps one process-wide game web view that is built once and then moved between parent views, so
 * its page stays loaded across screens. attachTo creates the view on first use and links the
 * native object, which is unlinked again once _onURLResolved has loaded the page. Later calls to
 * attachTo only re-parent the view and point its context wrapper at the new parent's context. A
 * run request made before the page reports readyForUserInteraction is remembered in pendingRun and
 * replayed by the message listener. pauseGame clears that request, and chestArgs chooses between
 * the plain game and the chest variant.
 */
package com.evtavio.elmedor.home;

import android.content.Context;
import android.content.MutableContextWrapper;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.evtavio.elmedor.LoadingWebViewClient;
import com.evtavio.elmedor.PYRWebView;
import com.evtavio.elmedor.ElmeDorApp;

public class CVLCache extends HomeBase
{

    private PYRWebView webView;
    private boolean gameReady;
    private boolean pendingRun;
    public String chestArgs = "";

    public static class InstanceHolder
    {
        // holding the instance in a nested static class makes it lazy-loaded
        public static final CVLCache INSTANCE = new CVLCache();
    }

    private native void attachNativeObject();

    private native void detachNativeObject();

    public static CVLCache getInstance()
    {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Every flag is appended with "&", so the incoming URL is expected to already carry a query.
     * On API 19 the suffix becomes "&playParticles=off&playAnimation=off&preloading_mode=load",
     * while on API 21 only the particles flag is added before preloading_mode. The native object
     * is detached even when no view exists.
     */
    private void _onURLResolved(final String url)
    {
        if (webView != null) {
            String finalUrl = url;
            if (Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.LOLLIPOP) {
                finalUrl += "&playParticles=off";
                if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                    finalUrl += "&playAnimation=off";
                }
            }
            finalUrl += "&preloading_mode=load";
            ElmeDorApp.getInstance().ptrace(3, "Stars Rewards chest animation url = " + finalUrl);
            webView.loadUrl(finalUrl);
        }
        detachNativeObject();
    }

    /**
     * The cached view is kept for reuse. It is only unparented, and its context is re-based onto
     * the application context so it no longer points at the old screen.
     */
    public void detachWebView()
    {
        if (webView != null) {
            if (webView.getParent() != null) {
                ((ViewGroup) webView.getParent()).removeView(webView);
                ((MutableContextWrapper) webView.getContext()).setBaseContext(ElmeDorApp.getInstance().getApplicationContext());
            }
        }
    }

    /**
     * A null parent creates and moves nothing and returns the current view, which may be null. The
     * first caller must pass a MutableContextWrapper, because the view's context is cast to one on
     * every attach.
     */
    public PYRWebView attachTo(Context context, ViewGroup parent)
    {
        if (parent != null) {
            if (webView == null) {
                webView = new PYRWebView(context);
                webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
                webView.setHorizontalScrollBarEnabled(false);
                webView.setVerticalScrollBarEnabled(false);
                webView.setBackgroundColor(Color.BLACK);
                webView.setListener(new PYRWebView.WebViewListener()
                {
                    @Override
                    public void onMessage(PYRWebView.JsMessage message)
                    {
                        if (message.getPath().contains("game/readyForUserInteraction")) {
                            gameReady = true;
                            ElmeDorApp.getInstance().logMessage(3, "Game ready for user interaction");
                            if (pendingRun) {
                                runGame();
                            }
                        }
                    }
                });
                webView.setWebViewClient(new LoadingWebViewClient("CVL preloader")
                {
                    @Override
                    public void onPageFinished(WebView view, String url)
                    {
                        super.onPageFinished(view, url);
                        ElmeDorApp.getInstance().logMessage(3, "CVL preloader page finish load");
                    }
                });
                // Runs only once, when the view is first created. Later calls take the else branch
                // and just re-parent the existing view.
                attachNativeObject();
            } else {
                if (webView.getParent() != null) {
                    ((ViewGroup) webView.getParent()).removeView(webView);
                }
            }
            ((MutableContextWrapper) webView.getContext()).setBaseContext(parent.getContext());
            parent.addView(webView);
        }
        return webView;
    }

    public void runGame()
    {
        if (gameReady) {
            // An empty chestArgs runs the plain game. Otherwise the string is spliced unchanged
            // into the JavaScript call as its argument list.
            if (chestArgs.length() == 0) {
                webView.loadJavaScript("window.CVLGame.mz.game.run();");
            } else {
                String js = "window.CVLGame.mz.game.runChestGame(" + chestArgs + ");";
                webView.loadJavaScript(js);
                ElmeDorApp.getInstance().ptrace(3, "Stars Rewards open chest loadJavaScript(" + js + ")");
            }
        } else {
            // The listener replays this request once the page reports readyForUserInteraction.
            pendingRun = true;
        }
    }

    public void pauseGame()
    {
        pendingRun = false;
        if (gameReady) {
            // Pausing the chest variant also clears chestArgs. The next runGame therefore starts
            // the plain game unless new arguments are set first.
            if (chestArgs.length() == 0) {
                webView.loadJavaScript("window.CVLGame.mz.game.pause();");
            } else {
                webView.loadJavaScript("window.CVLGame.mz.game.pauseChestGame()");
                chestArgs = "";
            }
        }
    }
}
