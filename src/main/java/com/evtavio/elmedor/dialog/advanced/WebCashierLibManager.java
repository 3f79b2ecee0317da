/*
 * Hosts one long-lived web cashier view through a singleton, moves it between parent containers
 * and links it to native code. attachTo builds the PYRWebView once, with a client that asks native
 * code for an auth token after the first finished page. The client also handles special link
 * paths: background colour changes, before and after redirect markers that drive the listener and
 * the pending transaction id, an id-scan camera request, and native URL handling, with
 * ElmeDorApp.handleUri as the fallback. Native code answers through _onURLResolved and
 * _showLoadingIndicator, and the page is reached by injecting javascript: URLs. destroyWebView
 * settles a redirect that never saw its after-redirect link.
 */
package com.evtavio.elmedor.dialog.advanced;

import android.content.MutableContextWrapper;
import android.graphics.Color;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.evtavio.elmedor.LoadingWebViewClient;
import com.evtavio.elmedor.PYRWebView;
import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.utils.FileChooserChromeClient;
import com.evtavio.elmedor.utils.EmailLauncher;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;

public class WebCashierLibManager
{
    /**
     * Single shared instance created lazily by getInstance; because the same view serves several
     * parents, its context is re-pointed on every attach and detach.
     */
    @SuppressWarnings("StaticFieldLeak")
    private static WebCashierLibManager instance;

    private PYRWebView webView;

    /**
     * Set after the first onPageFinished of the current view so the auth token is requested once
     * per view; reset to false whenever attachTo creates a new view.
     */
    private boolean pageLoaded;

    /**
     * True when the last before-redirect path ended in "/chat" or contained "/chat/"; read on
     * after-redirect to decide whether to dismiss the ElmeDorApp bubble.
     */
    private boolean belneTraActive;

    /**
     * True between a before-redirect link and the matching after-redirect link; if the view is
     * destroyed while it is still true, destroyWebView requests the transaction info itself.
     */
    private boolean redirectPending;

    /**
     * Id parsed from the "transactionid-" segment of the last before-redirect path, or 0 when it
     * is absent or unparsable; requestTransactionInfo ignores any value that is not positive.
     */
    private long redirectTransactionId;

    /**
     * Callbacks to the hosting UI: setMovieVisible mirrors the native loading state and
     * updateCloseButton mirrors the redirect state.
     */
    public interface  WebCashierListener
    {
        void setMovieVisible(boolean isLoading);

        void updateCloseButton(boolean showCloseButton, boolean isLoading);
    }

    private WebCashierListener listener = null;

    public static WebCashierLibManager getInstance()
    {
        if (instance == null)
        {
            instance = new WebCashierLibManager();
        }
        return instance;
    }

    /**
     * Replaces any previous listener; null silences both listener callbacks, since each caller
     * checks for null first.
     */
    public void setListener(WebCashierListener theListener)
    {
        listener = theListener;
    }

    private WebCashierLibManager()
    {
        // Native setup runs once, when getInstance first creates the instance.
        createCPPFacade();
    }

    /**
     * Reuses the single view when it exists: it is removed from its old parent, its
     * MutableContextWrapper base context is switched to newParent's context, and it is added to
     * fill newParent. The first call must pass a non-null newParent because the view is built from
     * its context; a later call with null only detaches the view.
     */
    public void attachTo(ViewGroup newParent)
    {
        if (webView == null)
        {
            webView = new PYRWebView(newParent.getContext());
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            // A fresh view starts with no page loaded and no redirect in progress.
            pageLoaded = false;
            belneTraActive = false;
            redirectPending = false;

            webView.setWebViewClient(new LoadingWebViewClient("WebCashierLibManager")
            {
                @Override
                public void onPageFinished(WebView view, String url)
                {
                    super.onPageFinished(view, url);
                    if (ElmeDorApp.getInstance().traceWebAndResolver())
                    {
                        ElmeDorApp.getInstance().ptrace(0, "WEB AND RESOLVER: WC2 finished loading");
                    }
                    // onPageFinished can fire for each navigation, so the flag limits the token
                    // request to the first finished page of this view.
                    if (!pageLoaded)
                    {
                        requestAuthToken(false);
                        pageLoaded = true;
                    }
                }

                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
                {
                    if (ElmeDorApp.getInstance().traceWebAndResolver())
                    {
                        ElmeDorApp.getInstance().ptrace(
                        0,
                        "WEB AND RESOLVER: WC2 did fail : error received during connection to "
                        + failingUrl + ": " + description + "(" + errorCode + ")");
                    }
                }

                // Returns true for links the app consumes and false to let the WebView load the
                // URL itself. The checks run in a fixed order, so a mailto link never reaches the
                // path rules, and the path rules take precedence over native processURL.
                public boolean shouldOverrideUrlLoading(WebView view, final String url)
                {
                    final Uri uri = Uri.parse(url);

                    String scheme = uri.getScheme();
                    String host = uri.getHost();
                    String path = uri.getPath();
                    String lowercaseUrl = url.toLowerCase();

                    if (lowercaseUrl.startsWith("mailto:"))
                    {
                        // The lowercased URL is passed, so the whole address arrives in lower
                        // case.
                        EmailLauncher.sendEmail(lowercaseUrl);
                        return true;
                    }
                    if (path != null)
                    {
                        if (path.startsWith("/change_bg_color"))
                        {
                            try
                            {
                                // Moves the last two path characters to the front to build an
                                // #AARRGGBB string: "/change_bg_color/112233FF" gives "#FF112233".
                                // Shorter paths or bad hex throw and are ignored, and the link is
                                // still consumed.
                                String colorString = "#" + path.substring(path.length() - 2) + path.substring(path.length() - 8, path.length() - 2);
                                webView.setBackgroundColor(Color.parseColor(colorString));
                            }
                            catch (Exception ignored)
                            {}
                            return true;
                        }
                        if (path.startsWith("/before-redirect"))
                        {
                            // Lowercased so that the "/close-button", "/chat" and "transactionid-"
                            // checks below ignore case.
                            String webcashierUrl = path.toLowerCase();
                            boolean showCloseButton = webcashierUrl.endsWith("/close-button") || webcashierUrl.contains("/close-button/");
                            webView.setBackgroundColor(Color.WHITE);
                            belneTraActive = webcashierUrl.endsWith("/chat") || webcashierUrl.contains("/chat/");
                            // Tells the listener that the redirect is loading and whether to show
                            // a close button.
                            notifyRedirectState(showCloseButton, true);
                            if (belneTraActive)
                            {
                                ElmeDorApp.getInstance().showWCXRedirectBelneTra();
                            }
                            redirectPending = true;
                            // Cleared before parsing, so a missing or bad id never leaves the
                            // previous redirect's id in place.
                            redirectTransactionId = 0;
                            final String pattern = "transactionid-";
                            int transactionPatternStartIndex = webcashierUrl.indexOf(pattern);
                            if (transactionPatternStartIndex != -1)
                            {
                                transactionPatternStartIndex = transactionPatternStartIndex + pattern.length();
                                // A path ending right after "transactionid-" has no digits and
                                // keeps the id at 0.
                                if (transactionPatternStartIndex != webcashierUrl.length())
                                {
                                    String actualPart = webcashierUrl.substring(transactionPatternStartIndex);
                                    int lastPatternIndex = actualPart.indexOf("/");
                                    // The id runs up to the next slash or to the end of the path:
                                    // "/before-redirect/transactionid-42/chat" gives "42".
                                    int transactionPatternEndIndex = (lastPatternIndex == -1) ? webcashierUrl.length() : transactionPatternStartIndex + lastPatternIndex;
                                    webcashierUrl = webcashierUrl.substring(transactionPatternStartIndex, transactionPatternEndIndex);
                                    try
                                    {
                                        redirectTransactionId = Long.parseLong(webcashierUrl);
                                        // Only a positive id records the redirect timestamp, which
                                        // requestTransactionInfo later checks through
                                        // isRedirectTimeWithinLimit.
                                        if (redirectTransactionId > 0)
                                        {
                                            ElmeDorApp.getInstance().setBeforeRedirectTimeStamp();
                                        }
                                    }
                                    catch (NumberFormatException exception)
                                    {
                                        redirectTransactionId = 0;
                                        ElmeDorApp.getInstance().logMessage(3, "Webcashier could not parse " + exception);
                                    }
                                }
                            }
                            return true;
                        }
                        if (path.startsWith("/after-redirect"))
                        {
                            // Undoes the white background set on before-redirect and reports that
                            // loading finished, with no close button.
                            webView.setBackgroundColor(Color.TRANSPARENT);
                            notifyRedirectState(false, false);
                            if (belneTraActive)
                            {
                                ElmeDorApp.getInstance()._dismissBelneTraUnstartedBubble();
                            }
                            redirectPending = false;
                            // The pending flag is cleared first, so destroyWebView will not
                            // request the same info a second time.
                            requestTransactionInfo();
                            return true;
                        }
                        if (path.startsWith("/idscan"))
                        {
                            // Only requests the camera permission; the link is consumed and
                            // nothing is loaded.
                            ElmeDorApp.getInstance().getCurrentActivity().requestCameraPermission(125);
                            return true;
                        }
                        if (scheme != null && host != null)
                        {
                            // Native processURL receives the path without its leading slash plus
                            // the original, non-lowercased URL; a false result falls through to
                            // the default handling below.
                            if (path.startsWith("/"))
                            {
                                path = path.substring(1);
                            }
                            if (processURL(scheme, host, path, url))
                            {
                                return true;
                            }
                        }
                    }
                    // Handle the URL by the default system handlers
                    if (PYRWebView.isUrlSchemeValid(lowercaseUrl))
                    {
                        // Posted to the view's message queue so ElmeDorApp handles the URI after
                        // this callback returns, while the WebView is told not to load it.
                        view.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                ElmeDorApp.getInstance().handleUri(uri);
                            }
                        });
                        return true;
                    }

                    if (ElmeDorApp.getInstance().traceWebAndResolver())
                    {
                        ElmeDorApp.getInstance().ptrace(
                        0,
                        "WEB AND RESOLVER: WC2 started loading = " + url);
                    }
                    // Returning false lets the WebView navigate to the URL itself.
                    return false;
                }
            });

            webView.setWebChromeClient(new FileChooserChromeClient());
        }
        else
        {
            if (webView.getParent() != null)
            {
                ((ViewGroup)webView.getParent()).removeView(webView);
            }
            if (newParent != null)
            {
                ((MutableContextWrapper)webView.getContext()).setBaseContext(newParent.getContext());
            }
        }
        if (newParent != null)
        {
            newParent.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            webView.requestFocus();
        }
    }

    /**
     * Runs script by loading a "javascript:" URL in the view; does nothing when no view exists.
     */
    private void _callJSMethod(String jsMethod)
    {
        if (webView != null)
        {
            String url = "javascript:" + jsMethod;
            if (ElmeDorApp.getInstance().traceWebAndResolver())
            {
                ElmeDorApp.getInstance().ptrace(0, "WEB AND RESOLVER: WC2 calls " + "jsMethod" + " =  " + jsMethod);
            }
            webView.loadUrl(url);
        }
    }

    /**
     * Delivers an event only when the view is attached, its first page has finished and native
     * code reports the page logged in; otherwise the event is dropped, not queued. The script
     * checks that ps.adapt exists before calling notify.
     */
    private void notifyWebPage(String eventName)
    {
        if (webView != null && webView.getParent() != null)
        {
            if (pageLoaded && isWebPageLoggedIn())
            {
                String cmd = "if (ps "
                             + "&& ps."
                             + "adapt"
                             + ") ps." + "adapt"
                             + ".getApp" + "Ref()" + ".notify('" + eventName + "');";
                _callJSMethod(cmd);
            }
        }
    }

    public void notifyBelneTraOpened()
    {
        notifyWebPage("boldchatopen");
    }

    public void notifyBelneTraClosed()
    {
        notifyWebPage("boldchatclose");
    }

    /**
     * Before-redirect passes (close button flag, true) and after-redirect passes (false, false).
     */
    private void notifyRedirectState(boolean showModalCloseButton, boolean loading)
    {
        if (listener != null)
        {
            listener.updateCloseButton(showModalCloseButton, loading);
        }
    }

    /**
     * Removes the view only if it is still inside lastParent, so detaching from a container the
     * view has already left does nothing. The context is switched to the application context so
     * the detached view no longer refers to the parent's context.
     */
    public void detachFrom(ViewGroup lastParent)
    {
        if (webView != null && lastParent != null)
        {
            if (webView.getParent() == lastParent)
            {
                ((ViewGroup)webView.getParent()).removeView(webView);
                ((MutableContextWrapper)webView.getContext()).setBaseContext(ElmeDorApp.getInstance().getApplicationContext());
            }
        }
    }

    // Native.
    protected native boolean processURL(String theScheme, String theHost, String theApplicationPath, String theUrl);
    
    public native void requestURL(String theResolvedUrl, String theToken);
    
    private native long createCPPFacade();

    /**
     * Called with false after the first page of a view finishes.
     */
    private native void requestAuthToken(boolean request);
    private native boolean isWebPageLoggedIn();

    //******************************************************************************************
    // JAVA METHODS (called from C++)
    //******************************************************************************************

    private void _onURLResolved(String theUrl)
    {
        // Loads the URL resolved by native code; ignored once the view has been destroyed.
        if (webView != null)
        {
            webView.loadUrl(theUrl);
        }
    }

    private void _showLoadingIndicator(boolean isLoading)
    {
        // Ignored when no listener is set.
        if (listener != null)
        {
            listener.setMovieVisible(isLoading);
        }
    }

    /**
     * Removes and destroys the view, so the next attachTo builds a new one. If a before-redirect
     * was never followed by after-redirect, the transaction is still checked, provided native code
     * reports the page logged in.
     */
    public void destroyWebView()
    {
        if (webView != null)
        {
            if (webView.getParent() != null)
            {
                ((ViewGroup)webView.getParent()).removeView(webView);
            }
            webView.destroy();
            webView = null;

            if (redirectPending)
            {
                redirectPending = false;
                if (isWebPageLoggedIn())
                {
                    requestTransactionInfo();
                }
            }
        }
    }

    private void requestTransactionInfo()
    {
        // Requires a parsed positive id and the redirect time window checked by ElmeDorApp.
        if (redirectTransactionId > 0 && ElmeDorApp.getInstance().isRedirectTimeWithinLimit())
        {
            ElmeDorApp.getInstance().rqPaySystemsTransactionInfo(redirectTransactionId);
        }
    }

    /**
     * Writes a compressed copy next to the image ("a.jpg" becomes "a_.jpg"), reads it fully into
     * memory, deletes it and sends it Base64-encoded to the page. Any read failure is logged, and
     * an empty image is sent instead.
     */
    public void sendIdScanImage(String imagePath)
    {
        String imagePathCompressedToSend = imagePath.replace(".jpg", "_.jpg");
        ElmeDorApp.getInstance().compressImage(imagePath, imagePathCompressedToSend, 1500000);

        byte[] imgAsBytes;
        File file = new File(imagePathCompressedToSend);
        // The buffer is sized from the file length; a missing file has length 0 and gives an empty
        // array.
        int size = (int)file.length();
        imgAsBytes = new byte[size];
        try
        {
            BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));
            buf.read(imgAsBytes, 0, imgAsBytes.length);
            buf.close();
            file.delete();
        }
        catch (Exception e)
        {
            imgAsBytes = new byte[0];
            ElmeDorApp.getInstance().logException(3, e, false);
        }

        // NO_WRAP keeps the Base64 text free of line breaks, which would otherwise split the
        // single-quoted JavaScript string.
        _callJSMethod("if (ps "
                      + "&& ps."
                      + "adapt"
                      + ") ps." + "adapt"
                      + ".getApp" + "Ref()" + ".idscanCameraImage('"
                      + Base64.encodeToString(imgAsBytes, Base64.NO_WRAP)
                      + "', 'jpg');");
    }

    public void sendIdScanRefuse()
    {
        // Tells the page the camera was refused, behind the same ps.adapt guard as the other
        // calls.
        _callJSMethod("if (ps "
                      + "&& ps."
                      + "adapt"
                      + ") ps." + "adapt"
                      + ".getApp" + "Ref()" + ".idscanCameraRefuse();");
    }
}
