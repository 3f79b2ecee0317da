/*
 * Shows targeted news in a static WebView that every instance of the dialog shares. createDialog
 * fetches the URL from native code and loads it only if a view already exists; onInitView then
 * attaches the view to this dialog's frame and creates it if needed. Clicked links never load in
 * place: app-scheme links go to the app URI handler, mailto links open a send chooser, and all
 * others open externally. Dismissal detaches the view and can destroy it.
 */
package com.evtavio.elmedor.dialog.advanced;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.MutableContextWrapper;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.evtavio.elmedor.LoadingWebViewClient;
import com.evtavio.elmedor.PYRWebView;
import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.net.R;

/**
 * Dialog with a WebView containing targeted news.
 */
public class WebTargetedNewsDialog extends AdvancedDialog {

	/**
	 * Fetched from native code in createDialog; that is the only place it is loaded.
	 */
	private String url;
	private ViewGroup contentFrame;
	// the webView is static so that it is reused across dialog instances
	private static PYRWebView webView;

	
	public WebTargetedNewsDialog() {
		super();
		webViewDialog = true;
	}
	
	
	@Override
	protected void onInitView(View dialogView) {
		super.onInitView(dialogView);
		contentFrame = (ViewGroup) dialogView.findViewById(R.id.content_frame);
		attach(contentFrame);
	}
	
	@SuppressLint("InlinedApi")
	public void attach(ViewGroup contentFrame) {
		if (webView == null) {
			webView = new PYRWebView(contentFrame.getContext());
			webView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
			// to receive onPageStarted, onPageFinished(), onReceivedError()
			webView.setWebViewClient(new LoadingWebViewClient("Web Targeted News") {
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					if (ElmeDorApp.getInstance().traceWebAndResolver()){
						ElmeDorApp.getInstance().ptrace(0, "WEB AND RESOLVER: WebTargetedNews finished loading");
					}
				}
				
				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					if (ElmeDorApp.getInstance().traceWebAndResolver()){
						ElmeDorApp.getInstance().ptrace(0, "WEB AND RESOLVER: WebTargetedNews did fail : error received during connection to "
																 + failingUrl + ": " + description + "(" + errorCode + ")");
					}
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, final String url) {
					// Any exception in the routing below is logged, and the click is still
					// consumed.
					try {
						// Lowercased only for the checks; each handler gets the original url.
						String cleanedUrl = url.toLowerCase();
						// The app-scheme check comes first, so a URL that passes it never reaches
						// the mailto branch.
						if (PYRWebView.isUrlSchemeValid(cleanedUrl)) {
							view.post(new Runnable() {
								public void run() {
									ElmeDorApp.getInstance().handleUri(Uri.parse(url));
								}
							});
						} else if (cleanedUrl.startsWith("mailto:")) {
							// Parsed after cleanupURL; a parse failure is caught by the outer
							// catch and logged.
							MailTo mt = MailTo.parse(ElmeDorApp.getInstance().cleanupURL(url));
							Intent sendIntent = new Intent(Intent.ACTION_SEND);
							sendIntent.setType("plain/text");
							sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { mt.getTo() } );
							sendIntent.putExtra(Intent.EXTRA_SUBJECT, mt.getSubject());
							// CC is passed as an array only when present; otherwise null is put.
							sendIntent.putExtra(Intent.EXTRA_CC, mt.getCc() == null ? null : new String[] {mt.getCc()});
							sendIntent.putExtra(Intent.EXTRA_TEXT, mt.getBody());
							// The chooser starts only if some activity can handle the intent; if
							// none can, the link is dropped without notice.
							if (getContext().getPackageManager().queryIntentActivities(sendIntent, 0).size() > 0) {
								try {
									getContext().startActivity(Intent.createChooser(sendIntent, ElmeDorApp.getInstance().translate ("TXTCLI_Send_Email")));
								} catch (Exception ex) {
									ElmeDorApp.getInstance().logMessage(3, WebTargetedNewsDialog.class.getSimpleName() + ": problem sending email: " + ex.getMessage());
								}
							}
						} else if (cleanedUrl.startsWith("external-")) {
							ElmeDorApp.getInstance().openURLExternal(url.substring(9));
						} else {
							ElmeDorApp.getInstance().openURLExternal(url);
						}
					} catch (Exception ex) {
						ElmeDorApp.getInstance().logMessage(3, WebTargetedNewsDialog.class.getSimpleName() + ": cannot open news url \"" + url + "\": " + ex.getMessage());
					}
					return true; // always return true to stop url processing for the WVC
				}
			});
			
			webView.setWebChromeClient(new WebChromeClient() {});
			
		} else {
			// The shared view is unparented before it moves into this dialog's frame.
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
	
	public void detach(ViewGroup contentFrame) {
		if (webView != null && contentFrame != null) {
			// Acts only if this frame still holds the view, so an older dialog cannot take the
			// view from a newer one.
			if (webView.getParent() == contentFrame) {
				ViewGroup webViewParent = (ViewGroup) webView.getParent();
				webViewParent.removeView(webView);
				((MutableContextWrapper)webView.getContext()).setBaseContext(ElmeDorApp.getInstance().getApplicationContext());
			}
		}
	}
	

	@Override
	public void _dismiss(boolean shouldDestroyWebView) {
		// Here the superclass dismissal runs first, followed by detach and the optional destroy.
		super._dismiss(shouldDestroyWebView);
		detach(contentFrame);
		if (shouldDestroyWebView) {
			// Destroying clears the static field, so the next dialog creates a new view in
			// onInitView and createDialog skips its load.
			if (webView != null) {
				if (webView.getParent() != null) {
					ViewGroup webViewParent = (ViewGroup) webView.getParent();
					webViewParent.removeView(webView);
				}
				webView.destroy();
				webView = null;
			}
		}
	}
	
	/**
	 * Get the URL.
	 */
	private native String getUrl(long ptr);

	@Override
	protected void createDialog(long ptr) {
		super.createDialog(ptr);
		url = getUrl(ptr);
		if (webView != null) {
			// On the first dialog the WebView is not created until onInitView, so this load
			// happens only if a WebView was left from before.
			webView.loadUrl(url);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Clears the dim flag so the screen behind the dialog is not darkened.
		getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

}
