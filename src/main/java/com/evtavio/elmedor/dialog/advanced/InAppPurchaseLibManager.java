/*
 * Process-wide holder of one WebView for the in-app purchase page, created lazily together with a
 * native facade. attachTo builds the WebView on its first use and moves it into each new host on
 * later calls. detach destroys it, so the next attachTo builds a fresh one. JavaScript calls
 * interOp.postMessage, which hands the message to native code on the UI thread. The first finished
 * page load asks native code for an auth token and clears the loading listener.
 */
package com.evtavio.elmedor.dialog.advanced;

import android.content.MutableContextWrapper;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.evtavio.elmedor.LoadingWebViewClient;
import com.evtavio.elmedor.ElmeDorApp;

public class InAppPurchaseLibManager {
	/**
	 * Lazy singleton; the native facade is created once, in the constructor, when getInstance
	 * first runs.
	 */
	private static InAppPurchaseLibManager instance;
	public static InAppPurchaseLibManager getInstance() {
		if ( instance == null ) {
			instance = new InAppPurchaseLibManager();
		}
		return instance;
	}
	
	public interface LoadingListener {
		public void setLoading(boolean isLoading);
	}
	
	private InAppPurchaseLibManager() {
		createCPPFacade();
	}
	
	private LoadingListener loadingListener = null;
	
	public void setLoadingListener(LoadingListener listener) {
		loadingListener = listener;
	}
	
	/**
	 * Runs script by loading a "javascript:" URL; with no WebView attached, the call is dropped.
	 */
	private void _callJSMethod(String js) {
		if ( webView != null ) {
			String url = "javascript:"+js;
			
			if( ElmeDorApp.getInstance().traceWebAndResolver() ) {
				ElmeDorApp.getInstance().ptrace(0, "WEB AND RESOLVER: InAppPurchase calls jsMethod =  "+js);
			}
			
			webView.loadUrl(url);
		}
	}
	
	private void _onURLResolved(String url) {		
		if ( webView != null ) {
			webView.loadUrl( url );
		}		
	}
	
	private void _showLoadingIndicator(boolean show) {
	}
	
	private WebView webView;
	
	private boolean pageLoaded;
	
	public void attachTo(ViewGroup tag) {
		if ( webView == null ) {
			// Wrapping the host context in a MutableContextWrapper lets later attaches point the
			// same WebView at a new host's context without rebuilding it.
			webView = new WebView(new MutableContextWrapper(tag.getContext())); 

			webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			WebSettings settings = webView.getSettings();
			settings.setJavaScriptEnabled(true);
			
			settings.setBuiltInZoomControls(true);
			settings.setDisplayZoomControls(false);
			settings.setDatabaseEnabled(false);
			
			// The suffix is added to the default user agent, so the page can tell it is running
			// embedded.
			settings.setUserAgentString(settings.getUserAgentString()+" (PSWebCashierEmbedded)");
			
			webView.setBackgroundColor(Color.TRANSPARENT);
			
			// pageLoaded is reset only when a new WebView is built, so the token request runs once
			// per WebView, not once per page.
			pageLoaded = false;
			webView.setWebViewClient(new LoadingWebViewClient("InAppPurchaseLibManager") {
				
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					if ( ElmeDorApp.getInstance().traceWebAndResolver() ) {
						ElmeDorApp.getInstance().ptrace(0, "WEB AND RESOLVER: InAppPurchase finished loading");
					}
					// setLoadingListener must have been called before the first page finishes,
					// because the listener is called without a null check.
					if ( !pageLoaded ) {
						requestAuthToken(false);
						loadingListener.setLoading(false);
						pageLoaded = true;
					}
				}
				
				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					if ( ElmeDorApp.getInstance().traceWebAndResolver() ) {
						ElmeDorApp.getInstance().ptrace(0, "WEB AND RESOLVER: InAppPurchase did fail : error received during connection to "+failingUrl+": "+description+"("+errorCode+")");
					}
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					Uri uri = Uri.parse(url);
					if ( ElmeDorApp.getInstance().traceWebAndResolver() ) {
						ElmeDorApp.getInstance().ptrace(0, "WEB AND RESOLVER: InAppPurchase started loading = "+url);
					}
					// Returning false lets the WebView load every URL itself; the override only
					// traces it.
					return false;
				}
			});

			webView.setWebChromeClient(new WebChromeClient() {	        
			});
			class JsBridge {

				@JavascriptInterface
				@SuppressWarnings("unused")
				public void postMessage(final String message) {
					// JavascriptInterface methods run on a WebView background thread, so the
					// message is posted to the UI thread before reaching native code.
					webView.post(new Runnable() {
						@Override
						public void run() {
							ElmeDorApp.getInstance().ptrace(0, "InAppPurchase message received = "+message);
							processJSMessage(message);
						}
					});
				}

			}
			// Page script reaches the bridge as window.interOp.
			webView.addJavascriptInterface(new JsBridge(), "interOp");
		} else {
			// A view can have only one parent, so the existing WebView is removed from its old
			// host before being added to the new one.
			if(webView.getParent()!=null) {
				ViewGroup vg = (ViewGroup) webView.getParent();
				vg.removeView(webView);
			}
			if ( tag != null ) {				
				((MutableContextWrapper)webView.getContext()).setBaseContext(tag.getContext());
			}
		}
		if ( tag != null ) {
			tag.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			webView.requestFocus();
		}
	}
	
	public void detach() {
		if ( webView != null ) {
			if(webView.getParent()!=null) {
				ViewGroup vg = (ViewGroup) webView.getParent();
				vg.removeView(webView);
			}
			// After destroy the field is cleared, so the next attachTo builds a new WebView and
			// loads again from scratch.
			webView.destroy();
			webView = null;
		}
	}
	
	private native long createCPPFacade();
	
	public native void requestURL();
	
	protected native void processJSMessage(String jsonMessage);
	
	private native void requestAuthToken(boolean forceNewToken);
}
