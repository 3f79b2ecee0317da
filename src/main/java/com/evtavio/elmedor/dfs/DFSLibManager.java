/*
 * Hosts one shared web view for the fantasy sports lobby and connects it to a native peer through
 * the native methods declared here. attachWebView creates the view once, or moves the existing one
 * into a new container, and asks the native side for a URL. The native side answers through
 * _onURLResolved, which loads the page. The first onPageFinished requests an auth token and sends
 * any focus change that setActive queued before the page was ready. Link clicks are split into
 * scheme, host and path and handed to processURL.
 */
package com.evtavio.elmedor.dfs;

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
import com.evtavio.elmedor.ElmeDorApp;

public class DFSLibManager {

	private boolean focusRequested;
	private boolean lastFocused;
	private boolean pageLoaded;
	private String hashtag;
	private PYRWebView webView;

	private static DFSLibManager instance;

	private DFSLibManager() {
		createCPPFacade();
	}

	private native long createCPPFacade();

	private native void requestAuthToken(boolean forceRenew);

	private native void requestURL();

	private native void requestFocus(boolean activate);

	/**
	 * Appends the stored hashtag as a fragment before loading; for example URL "a" with hashtag
	 * "b" loads "a/#b", while a null or empty hashtag leaves the URL unchanged.
	 */
	private void _onURLResolved(String url) {
		if (webView != null) {
			if (hashtag != null && hashtag.length() != 0) {
				url += "/#" + hashtag;
			}

			webView.loadUrl(url);
		}
	}

	protected native boolean processURL(String scheme, String action, String params);

	/**
	 * Runs a script in the page by loading it as a "javascript:" URL; it does nothing while no
	 * view exists.
	 */
	private void _callJSMethod(String jsCommand) {
		if (webView != null) {
			jsCommand = "javascript:" + jsCommand;
			webView.loadUrl(jsCommand);
		}
	}

	public static DFSLibManager getInstance() {
		if (null == instance) {
			instance = new DFSLibManager();
		}
		return instance;
	}

	/**
	 * Calls native requestFocus only when the requested state differs from the last one sent, so
	 * repeated calls with the same value reach native once.
	 */
	private void syncFocus() {
		if (focusRequested != lastFocused) {
			requestFocus(focusRequested);
			lastFocused = focusRequested;
		}
	}

	public void detachWebView(ViewGroup container) {
		if (webView != null && container != null && webView.getParent() == container) {
			((ViewGroup) webView.getParent()).removeView(webView);

			// we replace the base context of the context wrapper using the application context
			((MutableContextWrapper) webView.getContext()).setBaseContext(ElmeDorApp.getInstance().getApplicationContext());
		}
	}

	/**
	 * Before the first page load this only records the request; onPageFinished sends it later
	 * through syncFocus.
	 */
	public void setActive(boolean active) {
		focusRequested = active;
		if (pageLoaded) {
			syncFocus();
		}
	}

	@SuppressLint("InlinedApi")
	public void attachWebView(final ViewGroup container, String hashtag) {
		this.hashtag = hashtag;

		boolean needLoadUrl = false;
		if (webView == null) {
			webView = new PYRWebView(container.getContext());
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			// Alpha is 1 out of 255, so the background is black but almost fully transparent.
			webView.setBackgroundColor(Color.argb(1,  0, 0, 0));
			webView.setWebViewClient(new LoadingWebViewClient("DFS WebView") {

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);

					// pageLoaded makes the token request and the focus sync run only on the first
					// finished load, not on later navigations.
					if (!pageLoaded) {
						requestAuthToken(false);
						syncFocus();

						pageLoaded = true;
					}
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// A URL with scheme "s", host "open" and path "/game/1" becomes
					// processURL("s", "open", "game/1"); a null path becomes "". The native result
					// decides whether the WebView skips its own navigation.
					Uri uri = Uri.parse(url);
					String path = uri.getPath() == null ? "" : uri.getPath();
					return DFSLibManager.this.processURL(uri.getScheme(), uri.getHost(), path.startsWith("/") ? path.substring(1) : path);
				}
			});
			webView.setWebChromeClient(new WebChromeClient() {
			});
			needLoadUrl = true;
		} else {
			// An existing view is removed from any old parent first, because a view can belong to
			// only one parent.
			if (webView.getParent() != null) {
				((ViewGroup) webView.getParent()).removeView(webView);
			}

			if (container != null) {
				((MutableContextWrapper) webView.getContext()).setBaseContext(container.getContext());
			}
		}

		// A new view always needs a URL. A reused view fetches one again only when a non-empty
		// hashtag is passed, so plain reattaching keeps the current page.
		if (needLoadUrl || this.hashtag != null && this.hashtag.length() > 0) {
			requestURL();
		}

		if (container != null) {
			container.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			webView.requestFocus();
		}
	}

}
