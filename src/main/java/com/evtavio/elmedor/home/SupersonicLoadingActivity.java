/*
 * Shows the loading layout and publishes the live instance in a static field, so other code can
 * reach this activity while it exists.
 */
package com.evtavio.elmedor.home;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import com.evtavio.elmedor.net.R;

public class SupersonicLoadingActivity extends Activity
{
	static public Activity currentActivity = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView((ViewGroup)getLayoutInflater().inflate(R.layout.supersonic_loading_activity, null, false));
		currentActivity = this;
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Cleared here so the field stops referring to this activity once it is destroyed.
		currentActivity = null;
	}
}
