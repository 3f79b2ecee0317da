/*
 * A transparent WebView for news that never follows a link itself: shouldOverrideUrlLoading sends
 * each link to the app, to an email chooser or to an external browser, and only logs failures.
 * loadContent loads content either as a remote https address or as inline HTML resolved against a
 * base URL, and setContent uses the app's news directory as that base.
 */
package com.evtavio.elmedor.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.MailTo;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.evtavio.elmedor.LoadingWebViewClient;
import com.evtavio.elmedor.PYRWebView;
import com.evtavio.elmedor.ElmeDorApp;

//******************************************************************************
public class NewsView extends WebView {

	/**
	 * The last string passed to loadContent, even when it is null.
	 */
	String content;

	//--------------------------------------------------------------------------
	public NewsView(Context context, AttributeSet attrs) {

		super(context, attrs);
		initWebView();
	}

	//--------------------------------------------------------------------------
	public NewsView(Context context) {

		super(context);
		initWebView();
	}

	//--------------------------------------------------------------------------
	protected void initWebView() {

		setBackgroundColor(Color.TRANSPARENT);
		setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);

		setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		setOverScrollMode(WebView.OVER_SCROLL_IF_CONTENT_SCROLLS);

		getSettings().setDatabaseEnabled(false);
		getSettings().setJavaScriptEnabled(true);
		setHorizontalScrollBarEnabled(false);
		setVerticalScrollBarEnabled(false);

		setWebViewClient(new LoadingWebViewClient("News Web View") {

			//------------------------------------------------------------------
			@Override
			public void onReceivedError(WebView view, int errorCode, String description,
					String failingUrl) {

				// The error is only logged, with level 3, and the page is left as the WebView
				// shows it.
				ElmeDorApp.getInstance().logMessage(3, NewsView.class.getSimpleName() +
						": error received during connection to " + failingUrl + ": " +
						description + "(" + errorCode + ")");
			}

			//------------------------------------------------------------------
			@SuppressLint("DefaultLocale")
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				try {
					// The lower-case copy is used only for matching; the original url is passed
					// on, so case in paths and queries is kept.
					String urlL = url.toLowerCase();
					// Schemes the app accepts are checked first, so such a link is never treated
					// as mailto or external.
					if (PYRWebView.isUrlSchemeValid(urlL)) {
						// Links with a scheme the app handles itself
						ElmeDorApp.getInstance().handleUri(Uri.parse(url));
					} else if (urlL.startsWith("mailto:")) {
						MailTo mt = MailTo.parse(ElmeDorApp.getInstance().cleanupURL(url));
						Intent i = new Intent(Intent.ACTION_SEND);
						i.setType("plain/text");
						i.putExtra(Intent.EXTRA_EMAIL, new String[] { mt.getTo() });
						i.putExtra(Intent.EXTRA_SUBJECT, mt.getSubject());
						// With no cc address the extra is null rather than an array holding a null
						// entry.
						i.putExtra(Intent.EXTRA_CC, mt.getCc() == null ? null : new String[] {mt.getCc()});
						i.putExtra(Intent.EXTRA_TEXT, mt.getBody());
						// The chooser starts only if some activity can handle the send intent;
						// otherwise the link is dropped.
						if (getContext().getPackageManager().queryIntentActivities(i, 0)
								.size() > 0) {
							try {
								getContext().startActivity(Intent.createChooser(i,
										ElmeDorApp.getInstance().translate("TXTCLI_Send_Email")));
							} catch (Exception e) {
								ElmeDorApp.getInstance().logMessage(3, NewsView.class
										.getSimpleName() + ": problem sending email: " + e.
										getMessage());
							}
						} else {
							return true;
						}
					} else if (urlL.startsWith("external-")) {
						// Drops the 9-character prefix "external-" and opens the rest outside the
						// app, so "external-abc" opens "abc".
						ElmeDorApp.getInstance().openURLExternal(url.substring(9));
					} else if (urlL.startsWith("tutorial")) {
						ElmeDorApp.getInstance().openPowerUpsTutorial();
					} else {
						ElmeDorApp.getInstance().openURLExternal(url);
					}
				} catch (Exception e) {
					ElmeDorApp.getInstance().logMessage(3, NewsView.class.getSimpleName() +
							": cannot open news url \"" + url + "\": " + e.getMessage());
				}

				// Every path returns true, including after a caught exception, so the WebView
				// never loads the link itself.
				return true;
			}
		});
	}

	//--------------------------------------------------------------------------
	public void loadContent(String content, String baseUrl) {

		this.content = content;
		if (content != null) {
			// Only a lower-case "https:" prefix counts as an address; anything else, http
			// included, is loaded as HTML markup.
			if (this.content.startsWith("https:")) {
				loadUrl(this.content);
			} else {
				loadDataWithBaseURL(baseUrl, this.content, "text/html", "utf-8", null);
			}
			// Clearing history stops back navigation from returning to earlier content.
			clearHistory();
		}
	}

	//--------------------------------------------------------------------------
	public String getContent() {

		return content;
	}

	//--------------------------------------------------------------------------
	public void setContent(String content) {

		// Relative links and images in the HTML resolve against the news directory.
		loadContent(content, "file://" + ElmeDorApp.getInstance().getNewsDirPath());
	}
}
