/*
 * Trampoline activity that starts another activity for a result and hands the outcome to the app
 * singleton. onCreate launches the "intent" extra when present, otherwise the "pendingIntent"
 * extra. onActivityResult forwards the result and finishes, so the activity lives for one round
 * trip only.
 */
package com.evtavio.elmedor;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

/**
 * Launcher Activity is used by the ElmeDorApp to asynchronously start an activity that returns the result to ElmeDorApp
 */
public class LauncherActivity extends Activity {
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
		ElmeDorApp.getInstance().handleActivityResult(this, requestCode, resultCode, resultData);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The launching intent must carry extras; the "request" code defaults to 0.
		Intent intent = (Intent) getIntent().getExtras().getParcelable("intent");
		int requestCode = getIntent().getIntExtra("request", 0);
		if (intent != null) {
			startActivityForResult(intent, requestCode);
		} else {
			PendingIntent pendingIntent = (PendingIntent) getIntent().getExtras().getParcelable("pendingIntent");
			try {
				startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
			} catch (IntentSender.SendIntentException e) {
				ElmeDorApp.getInstance().logMessage(3, "Exception while starting intent for result with code " + requestCode + " : " + e.getMessage());
				// A send failure is still reported, with result code 1000 and null data, so the
				// caller gets a callback for its request code.
				ElmeDorApp.getInstance().handleActivityResult(this, requestCode, 1000, null);
				finish();
			}
		}
	}
}
