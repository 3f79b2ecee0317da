/*
 * Manages one web view for auto-deal content whose URL, auth token and script calls come from a
 * native facade. attachTo creates the view on first use and asks native code for the URL, which
 * returns through _onURLResolved. Each finished page load requests a fresh auth token. On later
 * calls the same view is moved between parents, with its MutableContextWrapper rebased to the new
 * context. detachFromParent closes the web app and rebases the view to the application context.
 * The facade is destroyed in finalize.
 */
package com.evtavio.elmedor.room;

import android.annotation.SuppressLint;
import android.content.MutableContextWrapper;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.evtavio.elmedor.LoadingWebViewClient;
import com.evtavio.elmedor.PYRWebView;
import com.evtavio.elmedor.ElmeDorApp;

public class WebAutoDealLibManager
{
	private long nativeFacade;

	/**
	 * Wraps the given native handle in a facade of its own, stored in nativeFacade.
	 */
	public WebAutoDealLibManager(long nativeFacade)
	{
		this.nativeFacade = createCPPFacade(nativeFacade);
	}

    private PYRWebView webView;

    private native long createCPPFacade(long nativeFacade);
    private native void destroyCPPFacade(long nativeFacade);
    private native void requestURL(long nativeFacade);
    private native void requestAuthToken(boolean isRefreshingToken);

    /**
     * The facade is freed only when the object is garbage-collected; there is no explicit release
     * method.
     */
    @Override
    public void finalize() throws Throwable
    {
        if(nativeFacade != 0)
            destroyCPPFacade(nativeFacade);

        super.finalize();
    }

    // invoked from native code
    private void _callJSMethod(String scriptTxt)
    {
        if(webView != null)
            webView.loadUrl("javascript:" + scriptTxt);
    }

    public void closeApp()
    {
        _callJSMethod("window.ps.adapt.getAppRef().close();");
    }

    // invoked from native code
    private void _onURLResolved(String url)
    {
        if(webView!=null)
            webView.loadUrl(url);
    }

    /**
     * A new view uses software rendering, a nearly transparent background and an emptied cache.
     * Loading is requested only for a new view or when forced.
     */
    @SuppressLint("InlinedApi")
    public void attachTo(ViewGroup vgroup, boolean shouldForceReload)
    {
        boolean needsLoading = false;
        if (webView == null)
        {
            webView = new PYRWebView(vgroup.getContext());
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            webView.setBackgroundColor(Color.argb(1, 0, 0, 0));
            webView.clearCache(true);
            webView.setWebViewClient(new LoadingWebViewClient("Auto Deal Web View")
            {
                @Override
                public void onPageFinished(WebView view, String url)
                {
                    super.onPageFinished(view, url);

                    // Every completed page load asks native code for a non-refreshing auth token.
                    requestAuthToken(false);
                }
            });
            webView.setWebChromeClient(new WebChromeClient()
            {
            });

            needsLoading = true;
        }
        else
        {
            // A reused view is first taken out of its old parent, since a view can have only one
            // parent.
            if (webView.getParent() != null)
                ((ViewGroup)webView.getParent()).removeView(webView);

            if (vgroup != null)
                ((MutableContextWrapper)webView.getContext()).setBaseContext(vgroup.getContext());
        }

        if (needsLoading || shouldForceReload)
            requestURL(this.nativeFacade);

        if (vgroup != null)
        {
            vgroup.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            webView.requestFocus();
        }
    }

    /**
     * Acts only when the view is currently inside the given group. It closes the web app through
     * script before removing the view.
     */
    public void detachFromParent(ViewGroup vgroup)
    {
        if(webView != null)
        {
            if(vgroup != null && webView.getParent() == vgroup)
            {
                closeApp();
                ((ViewGroup)webView.getParent()).removeView(webView);
                ((MutableContextWrapper)webView.getContext()).setBaseContext(ElmeDorApp.getInstance().getApplicationContext());
            }
        }
    }
}
