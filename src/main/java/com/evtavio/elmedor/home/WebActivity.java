/*
 * Shows a WebFragment loaded either from a URL or from raw content passed as intent extras, and
 * holds a native facade handle for the activity's lifetime. initContent and onNewIntent read the
 * same extras and prefer url over content; a title extra, when present, wins over any page title
 * the fragment reports. The fragment listener is attached only between onResume and onPause, so
 * page titles and media link clicks are handled only while the activity is in front. Subclasses
 * adjust it through getLayoutResId, shouldClearWebViewOnFinish, configureWebSettings and
 * _loginStateUpdated.
 */
package com.evtavio.elmedor.home;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;

import com.evtavio.elmedor.ElmeDorActivity;
import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.net.R;

public class WebActivity extends ElmeDorActivity implements View.OnClickListener {

	protected long cppFacade;
	protected WebFragment webFragment;
	protected String title;
	/**
	 * Created once in initContent and attached again on every resume.
	 */
	protected WebFragment.WebFragmentListener fragmentListener;
	protected View webFragmentContainer;
	
	private native long createCPPFacade();
	private native void destroyCPPFacade(long cppFacade);
	private native void resumeCPPFacade(long cppFacade);
	private native void pauseCPPFacade(long cppFacade);

	public void configureWebSettings(WebSettings webSettings) {
		// Override by implementation where necessary
	}
	
	protected void _loginStateUpdated(boolean valid) {
		// Override by implementation if required.
	}

	protected boolean shouldClearWebViewOnFinish() {
		return false;
	}
	
	protected int getLayoutResId() {
		return R.layout.webactivity;
	}
	
	@Override
	public void initContent(Bundle savedInstanceState) {
		
		cppFacade = createCPPFacade();
		
		setContentView(getLayoutResId());
		
		// contentView comes from the base class; the container is kept in a protected field for
		// subclasses.
		webFragmentContainer = contentView.findViewById(R.id.web_fragment_container);
		webFragment = (WebFragment)getSupportFragmentManager().findFragmentById(R.id.webfragment);

		fragmentListener = new WebFragment.WebFragmentListener() {

			@Override
			public void onPageTitle(String pageTitle) {
				onTitleReceived(pageTitle);
			}
			
			@Override
            public void onMediaLinkClicked(String url) {
            	// Opens the clicked media with this activity's current title as its title.
            	ElmeDorApp.getInstance().openVideo(url, title, 2);
            }
			
		};
		
		title = getIntent().getStringExtra("title");
		String url = getIntent().getStringExtra("url");
		String content = getIntent().getStringExtra("content");
		
		// A url takes precedence, and hint and reload go with it, with reload defaulting to false;
		// when neither extra is set, nothing is loaded.
		if (url != null) {
			webFragment.setURL(url, getIntent().getStringExtra("hint"), getIntent().getBooleanExtra("reload", false));
		} else if (content != null) {
			webFragment.setContent(content);
		}
		
		// Not every layout has a refresh view, hence the null check.
		View v = findViewById(R.id.refresh);
		if (v != null)
			v.setOnClickListener(this);
	}

	protected void onTitleReceived(String pageTitle) {
		super.onContentUpdated();
	    // Set the title from the web content only if it wasn't already set via an activity parameter 
        if (title == null || title.length() == 0) {
        	title = pageTitle;
        	setTitle(title);
        }
	}
	
	@Override
	protected void setOrientationByDevice() {
		// Landscape is used when the intent has no orientation extra.
		setOrientationFor(getIntent().getIntExtra("orientation", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE));
	}
	
	@Override
	public void onClick(View view) {
		if (view.getId()==R.id.refresh) {
			webFragment.refresh();
		}
	}
	
	@Override
	protected void onRefreshRequested() {
		webFragment.refresh();
	}

	@Override
	protected void onDestroy() {
		if (cppFacade != 0) {
			destroyCPPFacade(cppFacade);
		}
		super.onDestroy();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// ElmeDorActivity.onNewIntent has already called setIntent, so the new extras are read here.
		title = getIntent().getStringExtra("title");
		String url = getIntent().getStringExtra("url");
		String content = getIntent().getStringExtra("content");
		
		// Applied again because the new intent may carry a different orientation extra.
		setOrientationByDevice();
		
		if (url != null) {
			webFragment.setURL(url, getIntent().getStringExtra("hint"), getIntent().getBooleanExtra("reload", false));
		} else if (content != null) {
			webFragment.setContent(content);
		}
	}
	
	@Override
	protected void onPause() {
		// Detached first, so no page-title or media callback reaches the activity while it is
		// paused.
		webFragment.setListener(null);
		pauseCPPFacade(cppFacade);
		// The web view is cleared only when the activity is finishing and the subclass opts in,
		// not on an ordinary pause.
		if (isFinishing() && shouldClearWebViewOnFinish()) {
			webFragment.clearWebView();
		}
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		resumeCPPFacade(cppFacade);
		if (title != null) {
			setTitle(title);
		}
		webFragment.setListener(fragmentListener);
	}
	
	@Override
	protected boolean usesFullscreenLayout() {
		return getIntent().getBooleanExtra("use_dialog_style", false);
	}

	@Override
	protected boolean showRefreshMenu() {
		return true;
	}
	
	@Override
	protected void onScanResult(String cardNumber) {
		webFragment.setCardNumber(cardNumber);
	}
}
