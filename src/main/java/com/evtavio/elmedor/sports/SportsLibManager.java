/*
 * Manages one shared web view for the sportsbook page, moved between containers like the other
 * managers. Native code is asked for the URL with requestURL, and _onURLResolved adds a one-time
 * hash fragment before loading it. The first finished page requests the auth token and applies
 * pending focus. Link taps go first to native processURL, then to the app's URI handler for
 * schemes PYRWebView accepts. attachToGroup picks between setting the hash inside the loaded page,
 * reloading when the fragment changes, and a first load.
 */
package com.evtavio.elmedor.sports;

import android.annotation.SuppressLint;
import android.content.MutableContextWrapper;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.evtavio.elmedor.LoadingWebViewClient;
import com.evtavio.elmedor.PYRWebView;
import com.evtavio.elmedor.ElmeDorApp;

@SuppressWarnings("JniMissingFunction")
public class SportsLibManager {
    private static SportsLibManager instance;

    private PYRWebView webView;

    /**
     * Fragment waiting to be added to the next resolved URL; cleared once used.
     */
    private String hashFragment;
    /**
     * Set on the first finished page and never cleared here; gates JavaScript calls and focus
     * changes.
     */
    private boolean pageLoaded;

    private long cppFacade;

    private boolean focusWanted;
    private boolean focusApplied;


    private void applyFocus() {
        // Sends focus to native only when the wanted state differs from the last one sent.
        if (focusWanted != focusApplied) {
            requestFocus( focusWanted );
            focusApplied = focusWanted;
        }
    }

    @SuppressWarnings("unused")
    private void _callJSMethod(String js) {
        if( webView != null && pageLoaded) {
            // evaluateJavascript runs the script in the page without a navigation; the null
            // callback discards the result.
            webView.evaluateJavascript( js, null );
        }
    }

    @SuppressWarnings("unused")
    private void _onURLResolved(String url) {
        if (webView != null) {
            if(hashFragment!=null && hashFragment.length() != 0) {
                url += "#/" + hashFragment;
                hashFragment = null;
            }

            ElmeDorApp.getInstance().logMessage( 3, "Sportsbooks loading: " + url);

            webView.loadUrl(url);
        }
    }

    private SportsLibManager() {
        cppFacade = createCPPFacade();
    }

    private native long createCPPFacade();
    private native void requestURL();
    private native void requestAuthToken(boolean refreshOnly);

    private native void requestFocus(boolean focus);

    protected native boolean processURL(String scheme, String host, String path);
    private native void processLogMessage(long cppFacade, String message);


    public static SportsLibManager getInstance() {
        if (instance == null) {
            instance = new SportsLibManager();
        }
        return instance;
    }

    public void setFocusWanted(boolean focusWanted) {
        this.focusWanted = focusWanted;
        if (pageLoaded) {
            applyFocus();
        }
    }


    public void removeFromGroup(ViewGroup container) {
        if (webView != null && container != null) {
            if (webView.getParent() == container) {
                ViewGroup parent = (ViewGroup) webView.getParent();
                parent.removeView(webView);
                ((MutableContextWrapper) webView.getContext()).setBaseContext(ElmeDorApp.getInstance().getApplicationContext());
            }
        }
    }

    @SuppressLint("InlinedApi")
    public void attachToGroup(ViewGroup container, String hashFragment, boolean forceColdStart) {
        boolean reload = false;

        if (webView == null) {
            webView = new PYRWebView( container.getContext() );
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            webView.setBackgroundColor(Color.argb(1, 0, 0, 0));

            class SportsConsoleBridge {
                @JavascriptInterface
                public void log( final String message ) {
                    webView.post( new Runnable() {
                        @Override public void run() {
                            processLogMessage( cppFacade, message );
                        }
                    } );
                }
            }
            webView.addJavascriptInterface( new SportsConsoleBridge(), "console" );

            reload = true;

            webView.setWebViewClient(new LoadingWebViewClient("Sportsbook web page") {
                @Override
                public void onPageFinished(WebView ignored, final String finishedUrl) {
                    super.onPageFinished(ignored, finishedUrl);

                    if(!pageLoaded)
                    {
                        requestAuthToken( false );

                        applyFocus();

                        pageLoaded = true;
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(final WebView webView, final String url) {
                    Uri uri = Uri.parse(url);
                    // Lower-cased copy used only for the scheme check below.
                    String lurl = url.toLowerCase();

                    String path = uri.getPath() == null ? "" : uri.getPath();
                    // Native gets the first chance; if it declines and the scheme is accepted, the
                    // app handles the URI, otherwise the web view loads it.
                    if (SportsLibManager.this.processURL(uri.getScheme(), uri.getHost(), path.startsWith("/") ? path.substring(1) : path)) {
                        return true;
                    } else if (PYRWebView.isUrlSchemeValid(lurl)) {
                        // Posted so the app's URI handling runs after this callback returns.
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                ElmeDorApp.getInstance().handleUri(Uri.parse(url));
                            }
                        });
                        return true;
                    }
                    return false;
                }
            });

            webView.setWebChromeClient(new WebChromeClient() {
            });
        } else {
            if (webView.getParent() != null) {
                ViewGroup parent = (ViewGroup) webView.getParent();
                parent.removeView(webView);
            }
            if( container != null) {
                ((MutableContextWrapper) webView.getContext()).setBaseContext(container.getContext());
            }
        }

        // With the page loaded, a non-empty fragment and forceColdStart, only location.hash is
        // changed inside the page, e.g. "live" sets "#/live", without reloading; the stored
        // fragment is not updated.
        if( pageLoaded && hashFragment != null && hashFragment.length() > 0 && forceColdStart ) {
            _callJSMethod("window.setTimeout(function(){ window.location.hash=\"#/" + hashFragment + "\"; }, 0);");
        } else if( !reload ) {
            if( hashFragment != null && hashFragment.length() > 0  ) {
                if( this.hashFragment == null || !hashFragment.equalsIgnoreCase( this.hashFragment ) ) {
                    this.hashFragment = hashFragment;
                    requestURL();
                }
            }
        } else {
            // A new view always calls requestURL, carrying the given fragment, which may be null.
            this.hashFragment = hashFragment;
            requestURL();
        }

        // A null container leaves the view detached; callers reattach it later.
        if( container != null ) {
            container.addView(webView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            webView.requestFocus();
        }
    }
}
