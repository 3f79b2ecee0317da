/*
 * Dialog that shows a page in a PYRWebView with a title and a refresh button. The URL can come
 * from setUrl or from the "webView" target. setupWebView either reuses a view already in the
 * container or creates one and loads the URL. The URL client sends app-scheme and "external-"
 * links to the application. Page messages become internal app URIs. onDestroyView removes the
 * clients and listener and drops the view references.
 */
package com.evtavio.elmedor.dialog.advanced;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.evtavio.elmedor.LoadingWebViewClient;
import com.evtavio.elmedor.PYRWebView;
import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.net.R;
import com.evtavio.elmedor.utils.FileChooserChromeClient;
import com.evtavio.elmedor.utils.FileChooserManager;
import com.evtavio.elmedor.widget.WebViewContainer;

public class BasePyrWebViewDialog extends AdvancedDialog {

	protected static class UrlLoadingClient extends LoadingWebViewClient {

		public UrlLoadingClient(String dialogName) {
			super(dialogName);
		}

		@SuppressLint("DefaultLocale")
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The lowercased copy is used only to check the prefix; the original case is passed
			// on.
			String lurl = url.toLowerCase();
			if (PYRWebView.isUrlSchemeValid(lurl)) {
				ElmeDorApp.getInstance().handleUri(Uri.parse(url));
				return true;
			}
			// "external-" is 9 characters, so "external-abc" opens "abc". The prefix check is
			// case-insensitive, so "External-abc" also opens "abc".
			if (lurl.startsWith("external-")) {
				ElmeDorApp.getInstance().openURLExternal(url.substring(9));
				return true;
			}
			return super.shouldOverrideUrlLoading(view, url);

		}

	}

	private PYRWebView webView;

	private TextView titleView;

	protected String url;

	protected String title;

	private WebViewContainer webViewContainer;

	public BasePyrWebViewDialog() {
		// Marks this dialog as a web view dialog for the shared AdvancedDialog logic.
		webViewDialog = true;
	}

	protected UrlLoadingClient createWebViewClient() {
		return new UrlLoadingClient(getClass().getName());
	}

	public String getUrl() {
		return url;
	}

	@Override
	protected void onInitView(View rootView) {
		super.onInitView(rootView);
		webViewContainer = (WebViewContainer) rootView.findViewById(R.id.webview_container);
		titleView = (TextView) rootView.findViewById(R.id.dialog_title);
		View refreshButton = rootView.findViewById(R.id.refresh_icon);
		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Refresh reloads the stored url, not the page the user navigated to.
				if (webView != null && url != null) {
					webView.loadUrl(url);
				}
			}
		});
		showTitle(title);
	}

	protected void showTitle(String title) {
		if (titleView != null) {
			titleView.setText(title);
			// A null or empty title hides the title view.
			titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
			ElmeDorApp.getInstance().translateView(titleView);
		}
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public void _setTargetContent(String target, String html) {
		// Only the "webView" target is handled, and super is not called. The URL is stored even
		// when there is no view yet, so setupWebView can load it later.
		if ("webView".equals(target)) {
			url = html;
			if (webView != null) {
				webView.loadUrl(html);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// File chooser results are offered to FileChooserManager first; only results it rejects go
		// to the base class.
		if (!FileChooserManager.getInstance().handleActivityResult(requestCode, resultCode, intent)) {
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		webView.setWebChromeClient(null);

		// A plain WebViewClient replaces the dialog's client, so later callbacks do not reach this
		// dialog.
		webView.setWebViewClient(new WebViewClient());
		webView.setListener(null);
		webView.stopLoading();
		webView = null;
		titleView = null;
		webViewContainer = null;
	}

	@Override
	protected void setupWebView() {
		boolean needToLoadURL;
		// A view already in the container is reused without reloading, so its current page stays;
		// a new view loads url only when one is set.
		if (webViewContainer.getChildCount() > 0) {
			needToLoadURL = false;
			webView = (PYRWebView) webViewContainer.getChildAt(0);
		} else {
			webView = new PYRWebView(getActivity());
			webViewContainer.addView(webView);
			needToLoadURL = true;
		}
		webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		webView.setWebViewClient(createWebViewClient());
		webView.setListener(new LinkClickListener());
		webView.setWebChromeClient(new FileChooserChromeClient());
		if (needToLoadURL && url != null) {
			webView.loadUrl(url);
		}
	}

	protected static class LinkClickListener extends PYRWebView.WebViewListener {

		@Override
		public void onMessage(PYRWebView.JsMessage message) {
			// Each page message becomes an internal URI made from the app scheme prefix and the
			// message path, handled with false as the second argument.
			ElmeDorApp.getInstance().handleUriInternal(Uri.parse(ElmeDorApp.getInstance().getAppSchemaPrefix() + message.getPath()), false);
		}
	}
}
