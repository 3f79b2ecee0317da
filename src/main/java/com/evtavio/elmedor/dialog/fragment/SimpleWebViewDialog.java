/*
 * Shows a web page inside a dialog that is sized to a fraction of the screen and has a close
 * button. onCreateView builds a NewsView, places it in the layout's container and routes its
 * navigation through a custom client. loadUrl only takes effect between onCreateView and
 * onDestroyView, because the field is null outside that window. onShowDialog then sizes the window
 * from the display and lets a touch outside the dialog cancel it.
 */
package com.evtavio.elmedor.dialog.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;

import com.evtavio.elmedor.DeviceInfoAndroid;
import com.evtavio.elmedor.LoadingWebViewClient;
import com.evtavio.elmedor.PYRWebView;
import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.net.R;
import com.evtavio.elmedor.widget.NewsView;

public class SimpleWebViewDialog extends BaseDialog {
	
	/**
	 * Each instance of this dialog holds its own view; loadUrl reaches this dialog's view, and it
	 * is null again after onDestroyView.
	 */
	private WebView webView;

	private Button closeButton = null;

	/**
	 * A call made before the view is created, or after it is destroyed, is silently dropped, so
	 * callers must load a page only once the view exists.
	 */
	public void loadUrl(final String url)
	{
		if (webView != null) {
			webView.loadUrl(url);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.dialog__simplewebview, container, false);
		ElmeDorApp.getInstance().translateView(rootView);
		FrameLayout contentContainer = (FrameLayout) rootView.findViewById(R.id.container);

		webView = new NewsView(getActivity());

		webView.setWebViewClient(new LoadingWebViewClient("Web View Dialog")
		{
			@Override
			@SuppressLint("DefaultLocale")
			public boolean shouldOverrideUrlLoading(WebView webView, String url)
			{
				// The lowercased copy is used only for matching. The original url is passed on, so
				// its case is kept when it is opened externally or reloaded.
				String lowerCaseUrl = url.toLowerCase();
				// A URL that the scheme check accepts is consumed without loading. Its only
				// possible effect is to close the dialog when the path contains "/nemid/close".
				if (PYRWebView.isUrlSchemeValid(lowerCaseUrl)) {
					if (lowerCaseUrl.contains("/nemid/close")) {
						dismiss();
					}
				} else if (lowerCaseUrl.startsWith("external-")) {
					ElmeDorApp.getInstance().openURLExternal(url.substring("external-".length()));
				} else {
					// Any other URL is reloaded here after the app's cleanup. Because true is
					// returned below, the WebView never loads the original URL itself.
					webView.loadUrl(ElmeDorApp.getInstance().cleanupURL(url));
				}
				return true;
			}
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failedUrl)
			{
				ElmeDorApp.getInstance().logMessage(3, SimpleWebViewDialog.class.getSimpleName() + ": error received during connection to " + failedUrl + ": " + description + "(" + errorCode + ")");
			}
		});
		contentContainer.addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		contentContainer.setVisibility(View.VISIBLE);

		closeButton = (Button) rootView.findViewById(R.id.close_button);
		closeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});

		return rootView;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Loading is stopped while the view is still referenced. Clearing the field afterwards
		// turns later loadUrl calls into no-ops.
		webView.stopLoading();
		webView = null;
	}

	@Override
	protected void onShowDialog(DialogInterface dialogInterface)
	{
		super.onShowDialog(dialogInterface);

		Point size = new Point();
		Dialog dialog = (Dialog) dialogInterface;
		// The int fields are divided by doubles and cast back to int. A 2048x1536 tablet gets
		// 1024x1024, and a 1080x1920 phone gets 900x1600.
		dialog.getWindow().getWindowManager().getDefaultDisplay().getSize(size);
		if (DeviceInfoAndroid.getInstance()._isTablet()) {
			size.x /= 2;
			size.y /= 1.5;
		} else {
			size.x /= 1.2;
			size.y /= 1.2;
		}
		dialog.getWindow().setLayout(size.x, size.y);
		dialog.setCanceledOnTouchOutside(true);
	}
}
