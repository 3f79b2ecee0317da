/*
 * Keeps one process-wide WebView for web migration content and links it to native code. attach
 * creates the view on first use and afterwards moves that same view between frames, switching its
 * MutableContextWrapper base context to the new frame. detach returns it to the application
 * context, and destroyWebView ends it. A clicked link goes first to native processURL, then to the
 * app URI handler if it has an app scheme, and otherwise loads in place; every finished page
 * requests an auth token. Native code calls back through the underscore methods to load resolved
 * URLs, run JavaScript and report loading state.
 */
package com.evtavio.elmedor.dialog.advanced;

import android.content.MutableContextWrapper;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.evtavio.elmedor.LoadingWebViewClient;
import com.evtavio.elmedor.PYRWebView;
import com.evtavio.elmedor.ElmeDorApp;

public class WebMigrationLibManager {

	// singleton
	private static WebMigrationLibManager instance;
	
	/**
	 * Shared across all attaches; null before the first attach and again after destroyWebView.
	 */
	private PYRWebView webView;
	
	public static interface LoadingListener {
		public void onLoadingChanged(boolean isLoading);
	}
	/**
	 * While this is null, loading-state changes from native code are dropped.
	 */
	private LoadingListener loadingListener = null;
	
	private WebMigrationLibManager() {
		// The native facade is set up once, when the singleton is built; the handle it returns is
		// not stored.
		createCPPFacade();
	}
	
	public static WebMigrationLibManager getInstance() {
		if (instance == null) {
			instance = new WebMigrationLibManager();
		}
		return instance;
	}
	
	public void attach(ViewGroup contentFrame) {
		if (webView == null) {
			// The first attach needs a non-null frame because its context builds the view; later
			// attaches accept null and only unparent the view.
			webView = new PYRWebView(contentFrame.getContext());
			webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
			// to receive onPageStarted, onPageFinished(), onReceivedError()
			webView.setWebViewClient(new LoadingWebViewClient("Web Migration") {
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					if (ElmeDorApp.getInstance().traceWebAndResolver()){
						ElmeDorApp.getInstance().ptrace(0, "WEB AND RESOLVER: WM finished loading");
					}
					// Runs on every finished page with baseUrl false; the real money form manager,
					// by contrast, asks only once per view.
					requestAuthToken(false);
				}
				
				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					if (ElmeDorApp.getInstance().traceWebAndResolver()){
						ElmeDorApp.getInstance().ptrace(0, "WEB AND RESOLVER: WM did fail : error received during connection to "
																 + failingUrl + ": " + description + "(" + errorCode + ")");
					}
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, final String url) {
					final Uri uri = Uri.parse(url);
					final String scheme = uri.getScheme();
					final String authority = uri.getHost();
					String tmpPath = uri.getPath();
					// check if the tmpPath has a leading slash
					if (tmpPath != null && tmpPath.startsWith("/")) {
						tmpPath = tmpPath.substring(1);
					}
					final String path = tmpPath;
					// first we try to process this url using the core
					boolean processed = processURL(scheme, authority, path, url);
					if (processed) {
						return true;
					} else if (PYRWebView.isUrlSchemeValid(url)) {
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
							ElmeDorApp.getInstance().ptrace(0, "WEB AND RESOLVER: WM started loading = " + url);
						}
						// Returning false lets the WebView load the URL itself.
						return false;
					}
				}
			});
			
			webView.setWebChromeClient(new WebChromeClient() {});
			
		} else {
			// The existing view is reused, so it must leave its old parent first, since a view can
			// have only one parent.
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
	
	/**
	 * Unparents the view, then destroys it; the next attach builds a new view and client.
	 */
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
			// Acts only while this frame still holds the view, so a late detach from an old frame
			// cannot pull the view out of a newer one; the wrapper then points to the application
			// context instead of the frame's.
			if (webView.getParent() == contentFrame) {
				ViewGroup webViewParent = (ViewGroup) webView.getParent();
				webViewParent.removeView(webView);
				((MutableContextWrapper)webView.getContext()).setBaseContext(ElmeDorApp.getInstance().getApplicationContext());
			}
		}
	}

	public void setLoadingListener(LoadingListener listener) {
		loadingListener = listener;
	}
	
	/** Called by native layer */
	private void _onURLResolved(String url) {
		// Loads the URL that native code resolved; the call is ignored when no view exists.
		if (webView != null) {
			webView.loadUrl(url);
		}
	}
	
	/** Called by native layer */
	private void _showLoadingIndicator(boolean showLoadingIndicator) {
		// The flag is passed to the listener unchanged; with no listener it has no effect.
		if (loadingListener != null) {
			loadingListener.onLoadingChanged(showLoadingIndicator);
		}
	}
	
	/** Called by native layer */
	private void _callJSMethod(final String jsMethod) {
		if (webView != null) {
			// Runs the script in the current page as a javascript: URL, so foo() becomes
			// javascript:foo().
			String url = "javascript:" + jsMethod;
			if (ElmeDorApp.getInstance().traceWebAndResolver()) {
				ElmeDorApp.getInstance().ptrace(0, "WEB AND RESOLVER: WM calls jsMethod = " + " " + jsMethod);
			}
			webView.loadUrl(url);
		}
	}
	
	/** Returns a facade to call native code defined in this class */
	private native long createCPPFacade();
	
	/**
	 * Returns true when native code has handled the link, which keeps the WebView from loading it.
	 */
	protected native boolean processURL(String scheme, String authority, String path, String url);
	
	public native void requestURL(String url);
	
	private native void requestAuthToken(boolean baseUrl);
}
