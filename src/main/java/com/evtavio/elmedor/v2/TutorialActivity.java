/*
 * A web screen that loads a tutorial URL obtained from native code, and closes itself and starts
 * email validation when no URL is given. A skip button appears four seconds after each resume;
 * tapping it finishes the tutorial with the reason skip, while other clicks go to the base web
 * activity.
 */
package com.evtavio.elmedor.v2;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;

import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.home.WebActivity;
import com.evtavio.elmedor.net.R;

public class TutorialActivity extends WebActivity {

	private native long createCPPFacade();
	private native void destroyCPPFacade(long cppFacade);
	private native void resumeCPPFacade(long cppFacade);
	private native void pauseCPPFacade(long cppFacade);
	private native String getTutorialURL();

	private View skipButton;
	
	@Override
	public void initContent(Bundle savedInstanceState) {
		super.initContent(savedInstanceState);
		
		skipButton = findViewById(R.id.skip);
		skipButton.setOnClickListener(this);
		
		String tutorialURL = getTutorialURL();
		// A null URL and an empty URL both count as no tutorial.
		if(tutorialURL != null && tutorialURL.length() > 0){
			webFragment.setURL(tutorialURL, null, false);
		}else{
			finish();
			
			ElmeDorApp.getInstance().validateEmail();
		}
	}
	
	@Override
	protected int getLayoutResId() {
		return R.layout.tutorialactivity;
	}
	
	@Override
	protected void setOrientationByDevice() {
		setPortrait();
	}
	
	@Override
	public void onClick(View view) {
		if (view == skipButton) {
			ElmeDorApp.getInstance().finishTutorial("skip");
		} else {
			super.onClick(view);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The four-second delay restarts on every resume.
		skipButton.postDelayed(new Runnable() {
			@Override
			public void run() {
				skipButton.setVisibility(View.VISIBLE);
			}
		}, 4000);
	};

	@Override
	public void configureWebSettings(WebSettings settings) {
		// DOM storage is enabled for the tutorial page.
		settings.setDomStorageEnabled(true);
	}
}
