/*
 * Hosts VideoFragment: it creates a native facade handle, reads the title, URL and orientation
 * from the launching intent, and hands the URL to the fragment. The handle is paused, resumed and
 * destroyed along with the activity.
 */
package com.evtavio.elmedor.home;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.evtavio.elmedor.ElmeDorActivity;
import com.evtavio.elmedor.net.R;

public class VideoActivity extends ElmeDorActivity {

	VideoFragment videoFragment;
	long cppFacade;
	String title;
	
	private native long createCPPFacade();
	private native void destroyCPPFacade(long cppFacade);
	private native void resumeCPPFacade(long cppFacade);
	private native void pauseCPPFacade(long cppFacade);
	
	@Override
	public void initContent(Bundle savedInstanceState) {
		
		cppFacade = createCPPFacade();
		setContentView(R.layout.videoactivity);
		
		Intent intent = getIntent();
		title = intent.getStringExtra("title");
				
		// The fragment is looked up by id in the layout just set, so setContentView must come
		// first; the orientation defaults to landscape when the intent gives none.
		videoFragment = (VideoFragment)getSupportFragmentManager().findFragmentById(R.id.videofragment);
		videoFragment.setParameters(getIntent().getStringExtra("url"));
		setOrientationFor(getIntent().getIntExtra("orientation", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE));
	}
	
	@Override
	protected void onDestroy() {
		if (cppFacade != 0) {
			destroyCPPFacade(cppFacade);
		}
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		pauseCPPFacade(cppFacade);
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		resumeCPPFacade(cppFacade);
		// The title is read once in initContent and set again on each resume.
		if (title != null) {
			setTitle(title);
		}
	}
}
