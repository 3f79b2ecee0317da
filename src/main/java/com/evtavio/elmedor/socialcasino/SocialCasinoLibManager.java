/*
 * Keeps one shared web view for the social casino page and moves it between containers as screens
 * start and stop. On the first attachToGroup call the view is built, wired to the native layer and
 * asked for its URL with requestURL; later calls only detach it from any old parent, rebase its
 * context and add it again. _onURLResolved and _callJSMethod load a plain or javascript: URL into
 * the view and do nothing before it exists. After the first finished page, requestAuthToken(false)
 * is sent once, and every link tap goes to native processURL.
 */
package com.evtavio.elmedor.socialcasino;

import android.annotation.SuppressLint;
import android.content.MutableContextWrapper;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.evtavio.elmedor.LoadingWebViewClient;
import com.evtavio.elmedor.PYRWebView;

@SuppressWarnings("JniMissingFunction")
public class SocialCasinoLibManager {
    /**
     * Created on the first getInstance call, so the web view it owns outlives any single screen.
     */
    private static SocialCasinoLibManager instance;

    private PYRWebView webView;

    /**
     * Set after the first finished page, so the auth token is asked for once for the life of this
     * instance, even across later page loads and reattachments.
     */
    private boolean authTokenRequested;

    private SocialCasinoLibManager() {
        createCPPFacade();
    }

    @SuppressWarnings("unused")
    private void _callJSMethod(String js) {
        if (webView != null) {
            // The javascript: prefix makes loadUrl run the script in the current page, e.g. "f()"
            // becomes "javascript:f()".
            String jsMethodCode = "javascript:" + js;
            webView.loadUrl(jsMethodCode);
        }
    }

    @SuppressWarnings("unused")
    private void _onURLResolved(String url) {
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    public static SocialCasinoLibManager getInstance() {
        if (instance == null) {
            instance = new SocialCasinoLibManager();
        }
        return instance;
    }

    public void removeFromGroup(ViewGroup container) {
        if (webView != null && container != null) {
            // Only detaches when the view sits in this exact container, so stopping a screen whose
            // view has already moved elsewhere leaves it in place.
            if (webView.getParent() == container) {
                ViewGroup parent = (ViewGroup) webView.getParent();
                parent.removeView(webView);
            }
        }
    }

    @SuppressLint("InlinedApi")
    public void attachToGroup(ViewGroup container) {
        boolean reload = false;

        // reload is set only here, so requestURL runs once per view and later attaches keep the
        // loaded page.
        if (webView == null) {
            webView = new PYRWebView(container.getContext());
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            // Alpha 1 of 255 gives an almost fully transparent background.
            webView.setBackgroundColor(Color.argb(1, 0, 0, 0));

            webView.setWebViewClient(new LoadingWebViewClient("Social Casino WebView") {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    if (!authTokenRequested) {
                        requestAuthToken(false);
                        authTokenRequested = true;
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String stringUrl) {
                    Uri uri = Uri.parse(stringUrl);

                    String path = uri.getPath() != null ? uri.getPath() : "";
                    return processURL(uri.getScheme(), uri.getHost(), path.startsWith("/") ? path.substring(1) : path);
                }
            });

            webView.setWebChromeClient(new WebChromeClient() {
            });

            reload = true;
        } else {
            if (webView.getParent() != null) {
                ViewGroup parent = (ViewGroup) webView.getParent();
                parent.removeView(webView);
            }
            // The cast requires the view's context to be a MutableContextWrapper; rebasing it onto
            // the new container's context lets the same view live under another activity.
            if (container != null) {
                ((MutableContextWrapper) webView.getContext()).setBaseContext(container.getContext());
            }
        }

        if (reload) {
            requestURL();
        }

        if (container != null) {
            container.addView(webView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
            webView.requestFocus();
        }
    }


    private native long createCPPFacade();
    protected native boolean processURL(String scheme, String host, String path);
    private native void requestURL();
    private native void requestAuthToken(boolean refreshOnly);
}
