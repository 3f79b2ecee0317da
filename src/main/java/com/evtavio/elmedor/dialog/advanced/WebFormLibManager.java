/*
 * Keeps one web form view in a singleton, moving it between dialog containers and linking it to
 * native code. attachTo builds the view once and calls the native JSLogin after every finished
 * page. It sends every link to native processURL before the default handler and stores "size/"
 * messages from the page. executeResize turns the last stored message into a window height, so it
 * acts only once both a window from setWindow and a message exist, whichever comes first. Native
 * code loads pages through _onURLResolved and closes the form through close.
 */
package com.evtavio.elmedor.dialog.advanced;

import android.annotation.SuppressLint;
import android.content.MutableContextWrapper;
import android.graphics.Point;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.evtavio.elmedor.LoadingWebViewClient;
import com.evtavio.elmedor.PYRWebView;
import com.evtavio.elmedor.ElmeDorApp;

public class WebFormLibManager
{
    @SuppressWarnings("StaticFieldLeak")
    private static WebFormLibManager instance;

    private PYRWebView webView;
    /**
     * Last "size/" message from the page, replaced by each new one and cleared when the view is
     * destroyed so that a new form does not inherit the old height.
     */
    private String resizeMessage = null;
    /**
     * Window of the showing dialog, or null when there is none; executeResize does nothing while
     * it is null.
     */
    private Window window = null;

    public static WebFormLibManager getInstance()
    {
        if (instance == null)
        {
            instance = new WebFormLibManager();
        }
        return instance;
    }

    private WebFormLibManager()
    {
        createCPPFacade();
    }

    @SuppressLint("InlinedApi")
    public void attachTo(ViewGroup newParent)
    {
        if (webView == null)
        {
            webView = new PYRWebView(newParent.getContext());
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            webView.setVerticalScrollBarEnabled(true);
            webView.setHorizontalScrollBarEnabled(true);

            webView.setWebViewClient(new LoadingWebViewClient("Web Generic Form")
            {
                @Override
                public void onPageFinished(WebView view, String url)
                {
                    super.onPageFinished(view, url);
                    if (ElmeDorApp.getInstance().traceWebAndResolver())
                    {
                        ElmeDorApp.getInstance().ptrace(0, "WEB AND RESOLVER: WForm finished loading");
                    }

                    // Runs after every finished page, not only the first.
                    JSLogin();
                }

                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
                {
                    if (ElmeDorApp.getInstance().traceWebAndResolver())
                    {
                        ElmeDorApp.getInstance().ptrace(
                                0,
                                "WEB AND RESOLVER: WForm did fail : error received during connection to "
                                + failingUrl + ": " + description + "(" + errorCode + ")");
                    }
                }

                public boolean shouldOverrideUrlLoading(WebView view, final String url)
                {
                    final Uri uri = Uri.parse(url);

                    String scheme = uri.getScheme();
                    String host = uri.getHost();
                    String path = uri.getPath();
                    // The leading slash is stripped before native processURL sees the path.
                    if (path != null && path.startsWith("/"))
                    {
                        path = path.substring(1);
                    }
                    String lowercaseUrl = url.toLowerCase();

                    // Native code gets the lowercased URL first in its argument list; a true
                    // result consumes the link.
                    if (processURL(lowercaseUrl, scheme, host, path))
                    {
                        return true;
                    }
                    // Handle the URL by the default system handlers
                    if (PYRWebView.isUrlSchemeValid(lowercaseUrl))
                    {
                        // Posted so that ElmeDorApp handles the original, non-lowercased URL after
                        // this callback returns.
                        view.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                ElmeDorApp.getInstance().handleUri(Uri.parse(url));
                            }
                        });
                        return true;
                    }
                    // Returning false lets the WebView load the URL itself.
                    return false;
                }
            });
            webView.setWebChromeClient(new WebChromeClient());
            webView.setListener(new PYRWebView.WebViewListener()
            {
                @Override
                public void onMessage(PYRWebView.JsMessage theJSMessage)
                {
                    String msg = theJSMessage.getMessage();
                    // Size messages are kept even before a window is set; any others are dropped.
                    if (msg.contains("size/"))
                    {
                        resizeMessage = msg;
                        executeResize();
                    }
                }

                @Override
                public void onClose()
                {
                    // Close requests from the page go to the native close.
                    WebFormLibManager.this.close();
                }
            });
        }
        else
        {
            if (webView.getParent() != null)
            {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            if (newParent != null)
            {
                ((MutableContextWrapper) webView.getContext()).setBaseContext(newParent.getContext());
            }
        }
        if (newParent != null)
        {
            newParent.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            webView.requestFocus();
        }
        // Runs on every call, including a call with a null parent; detachFrom resets it.
        webView.setBrowserMessageProcessorFromWebForm();
    }

    private void _callJSMethod(String theCommand)
    {
        // Runs script by loading a "javascript:" URL; does nothing when no view exists.
        if (webView != null)
        {
            String url = "javascript:" + theCommand;
            if (ElmeDorApp.getInstance().traceWebAndResolver())
            {
                ElmeDorApp.getInstance().ptrace(0, "WEB AND RESOLVER: WForm calls " + "jsMethod" + " =  " + theCommand);
            }

            webView.loadUrl(url);
        }
    }

    private void _onURLResolved(String theUrl)
    {
        // Loads the URL resolved by native code; ignored once the view has been destroyed.
        if (webView != null)
        {
            webView.loadUrl(theUrl);
        }
    }

    public void destroyWebView()
    {
        if (webView != null)
        {
            if (webView.getParent() != null)
            {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            resizeMessage = null;
            webView.destroy();
            webView = null;
        }
    }

    /**
     * Detaches only from the container the view is still in. It then switches the view's context
     * to the application context and resets the message processor that attachTo set.
     */
    public void detachFrom(ViewGroup lastParent)
    {
        if (webView != null && lastParent != null)
        {
            if (webView.getParent() == lastParent)
            {
                ((ViewGroup) webView.getParent()).removeView(webView);
                ((MutableContextWrapper) webView.getContext()).setBaseContext(ElmeDorApp.getInstance().getApplicationContext());
                webView.resetBrowserMessageProcessor();
            }
        }
    }

    protected native boolean processURL(String theUrl, String scheme, String host, String path);

    protected native void close();

    // Native
    private native long createCPPFacade();

    //JS Methods
    private native void JSLogin();

    public native void requestAuthToken();

    public native boolean getIsMiniFormOnTablet();

    /**
     * Needs both a window and a stored message. Example: "size/a/b/c/d/e/300" splits into seven
     * parts, and 300 dp at a density of 3 is 900 px, so on a 2400 px tall display the window
     * becomes display width by 900 px. A height taller than the display keeps the display height.
     */
    public void executeResize()
    {
        ElmeDorApp.getInstance().ptrace(3, "executeResizeMessage");
        if (window == null)
        {
            return;
        }
        if (resizeMessage == null)
        {
            return;
        }
        ElmeDorApp.getInstance().ptrace(3, "executeResizeMessage resizeJSMessage = " + resizeMessage);

        // the seventh part of the "size/..." message holds the new height
        String msgParts[] = resizeMessage.substring(resizeMessage.indexOf("size/")).split("/");
        // Any other part count skips the resize; split drops trailing empty parts, so a message
        // ending in "/" yields six parts.
        if (msgParts.length == 7)
        {
            if (msgParts[6].length() > 0)
            {
                int newHeight = 0;
                try
                {
                    newHeight = Integer.parseInt(msgParts[6]);
                }
                catch (NumberFormatException ex)
                {
                    // A non-numeric height becomes 0, which the check below rejects.
                    newHeight = 0;
                }

                if (newHeight > 0)
                {
                    // the previous string is in the DP unit (device independent pixels), so we need to convert it in pixeles
                    int newHeightInPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, newHeight, ElmeDorApp.getInstance().getApplicationContext().getResources().getDisplayMetrics());

                    Point displaySize = new Point();

                    window.getWindowManager().getDefaultDisplay().getSize(displaySize);

                    if (displaySize.y > newHeightInPx)
                    {
                        // The mini form has to be resized to a smaller height
                        displaySize.y = newHeightInPx;
                        ElmeDorApp.getInstance().ptrace(3, "executeResizeMessage newHeightInDp = " + newHeightInPx);
                    }

                    window.setLayout(displaySize.x, displaySize.y);
                }
            }
        }
    }

    /**
     * Stores the window, or null to stop resizing, and applies any stored message at once.
     */
    public void setWindow(Window window)
    {
        this.window = window;
        executeResize();
    }

}
