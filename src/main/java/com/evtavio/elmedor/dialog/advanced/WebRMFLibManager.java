/*
 * Keeps one process-wide WebView for the real money form and links it to native code. attach
 * creates the view on first use and otherwise moves it between frames, switching its
 * MutableContextWrapper base context. detach returns it to the application context, and
 * destroyWebView drops it. A clicked link goes to the mail launcher if it is mailto, then to
 * native processURL, then to the app URI handler if it has an app scheme, and otherwise loads in
 * the view. The first finished page of each view requests an auth token, and that same flag gates
 * the JavaScript notifications sent to the page.
 */
package com.evtavio.elmedor.dialog.advanced;

import android.annotation.SuppressLint;
import android.content.MutableContextWrapper;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.evtavio.elmedor.LoadingWebViewClient;
import com.evtavio.elmedor.PYRWebView;
import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.utils.EmailLauncher;

public class WebRMFLibManager {
	
	// singleton
	private static WebRMFLibManager instance;

	private PYRWebView webView;
	/**
	 * Set after the first finished page so the token is requested once per view; notifyWebPage
	 * also requires it.
	 */
	private boolean authTokenRequested;
	
	private WebRMFLibManager() {
		createCPPFacade();
	}
	
	public static WebRMFLibManager getInstance() {
		if (instance == null) {
			instance = new WebRMFLibManager();
		}
		return instance;
	}
	
	@SuppressLint("InlinedApi")
	public void attach(ViewGroup contentFrame) {
		if (webView == null) {
			// Reset for each new view, so after destroyWebView the next view requests the token
			// again.
			authTokenRequested = false;
			webView = new PYRWebView(contentFrame.getContext());
			webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
			// to receive onPageStarted, onPageFinished(), onReceivedError()
			webView.setWebViewClient(new LoadingWebViewClient("Web Real Money Form") {
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					if (ElmeDorApp.getInstance().traceWebAndResolver()){
						ElmeDorApp.getInstance().ptrace(0, "WEB AND RESOLVER: WRMF finished loading");
					}
					if (!authTokenRequested) {
						requestAuthToken(false);
						authTokenRequested = true;
					}
				}

				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					if (ElmeDorApp.getInstance().traceWebAndResolver()){
						ElmeDorApp.getInstance().ptrace(0, "WEB AND RESOLVER: WRMF did fail : error received during connection to "
																 + failingUrl + ": " + description + "(" + errorCode + ")");
					}
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, final String url) {
					// The lowercased copy is used for the mailto and scheme checks and is what
					// EmailLauncher receives; processURL and handleUri get the original url.
					final String lowerCaseUrl = url.toLowerCase();
					if (lowerCaseUrl.startsWith("mailto:")) {
						EmailLauncher.sendEmail(lowerCaseUrl);
						// Mail links never reach native code.
						return true;
					} 
					// first we try to process this url using the core
					boolean processed = processURL(url);
					
					if (processed) {
						return true;
					} else if (PYRWebView.isUrlSchemeValid(lowerCaseUrl)) {
						// second, an app scheme url is handled here
						view.post(new Runnable() {
							public void run() {
								ElmeDorApp.getInstance().handleUri(Uri.parse(url));
							}
						});
						return true;
					} else {
						// third, no processor handles this url, so we just load it
						if (ElmeDorApp.getInstance().traceWebAndResolver()) {
							ElmeDorApp.getInstance().ptrace(0, "WEB AND RESOLVER: WRMF started loading = " + url);
						}
						// Returning false lets the WebView load the URL itself.
						return false;
					}
				}
			});
			
			webView.setWebChromeClient(new WebChromeClient() {});
			
		} else {
			// The existing view is unparented before being added to the new frame, since a view
			// can have only one parent.
			if (webView.getParent() != null) {
				ViewGroup webViewParent = (ViewGroup) webView.getParent();
				webViewParent.removeView(webView);
			}
			if (contentFrame != null) {
				((MutableContextWrapper)webView.getContext()).setBaseContext(contentFrame.getContext());
			}
		}
		
		if (contentFrame != null) {
			contentFrame.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			webView.requestFocus();
		}
	}
	
	public void destroyWebView() {
		if (webView != null) {
			if (webView.getParent() != null) {
				ViewGroup webViewParent = (ViewGroup) webView.getParent();
				webViewParent.removeView(webView);
			}
			webView.destroy();
			webView = null;
		}
	}
	
	public void detach(ViewGroup contentFrame) {
		if (webView != null && contentFrame != null) {
			// Acts only if this frame still holds the view; the wrapper then points to the
			// application context instead of the frame's.
			if (webView.getParent() == contentFrame) {
				ViewGroup webViewParent = (ViewGroup) webView.getParent();
				webViewParent.removeView(webView);
				((MutableContextWrapper)webView.getContext()).setBaseContext(ElmeDorApp.getInstance().getApplicationContext());
			}
		}
	}

	/** Called by native layer */
	private void _onURLResolved(String url) {
		// Loads the URL that native code resolved; the call is ignored when no view exists.
		if (webView != null) {
			webView.loadUrl(url);
		}
	}

	/** Called by native layer */
	private void _callJSMethod(final String jsMethod) {
		if (webView != null) {
			// The script runs in the current page as a javascript: URL.
			String url = "javascript:" + jsMethod;
			if (ElmeDorApp.getInstance().traceWebAndResolver()) {
				ElmeDorApp.getInstance().ptrace(0, "WEB AND RESOLVER: WRMF calls jsMethod = " + " " + jsMethod);
			}
			webView.loadUrl(url);
		}
	}
	
	/** Returns a facade to call native code defined in this class */
	private native long createCPPFacade();
	
	/**
	 * Returns true when native code has handled the full URL, which keeps the WebView from loading
	 * it.
	 */
	protected native boolean processURL(String url);
	
	private native boolean isWebPageLoggedIn();
	
	/** Notify the web page of a specific event */
	private void notifyWebPage(String event) {
		// Sends only if the view exists and is attached, the token has been requested, and native
		// code reports the page as logged in; otherwise the event is dropped.
		if (webView != null && webView.getParent() != null && authTokenRequested && isWebPageLoggedIn()) { 
			// The script checks ps and ps.adapt before calling notify, so a page without them does
			// nothing; boldchatopen becomes notify('boldchatopen').
			_callJSMethod("if (ps && ps.adapt) ps.adapt.getAppRef().notify('" + event + "');");
		}
	}
	
	public native void requestURL();
	
	private native void requestAuthToken(boolean baseUrl);
	
	/**
	 * Both notifiers go through notifyWebPage, so they stay silent until its conditions are met.
	 */
	public void notifyBelnetraOpened() {
		notifyWebPage("boldchatopen");
	}

	public void notifyBelnetraClosed() {
		notifyWebPage("boldchatclose");
	}

}
