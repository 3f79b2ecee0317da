package com.evtavio.elmedor;

import android.content.Context;
import android.util.Log;

import com.urbanairship.f0;
import com.urbanairship.push.p;

public class PYRAirshipReceiver extends com.urbanairship.d_2 {
	@Override
	protected void e(Context context, String channelId) {
		Log.i("PYRAirshipReceiver", "Channel created. Channel Id:" + channelId + ".");

		// Runs once per install: the flag is cleared after the tag is applied, so later channel
		// creations skip this.
		if (PrefManager.getInstance().isUrbanairshipNewInstall()) {
			// add the 'CRM First_Login' tag on a new install
			p requestFacade = f0.F().x().g();
			requestFacade.f("CRM", "First_Login");
			requestFacade.d();
			PrefManager.getInstance().clearUrbanairshipNewInstall();
		}
	}

	@Override
	protected void f(Context context) {
		Log.i("PYRAirshipReceiver", "Channel registration failed.");
	}

	@Override
	protected void g(Context context, String channelId) {
		Log.i("PYRAirshipReceiver", "Channel updated. Channel Id:" + channelId + ".");

		// A channel update is when the attribution data is refreshed.
		ElmeDorApp.getInstance().setAppsFlyerData();
	}
}
