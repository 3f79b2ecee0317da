/*
 * Handles Urban Airship channel events. On creation, a fresh install gets the CRM First_Login tag
 * once, and the new-install flag is then cleared so later creations skip the tagging. On update,
 * the app is asked to report the channel.
 */
package com.evtavio.elmedor;

import android.content.Context;
import android.util.Log;

import com.urbanairship.UAirship;
import com.urbanairship.push.TagGroupsEditor;

public class PYRAirshipReceiver extends com.urbanairship.AirshipReceiver {
	@Override
	protected void onChannelCreated(Context context, String channelId) {
		Log.i("PYRAirshipReceiver", "Channel created. Channel Id:" + channelId + ".");

		if (PrefManager.getInstance().isUrbanairshipNewInstall()) {
			// add the 'CRM First_Login' tag on a new install
			TagGroupsEditor requestFacade = UAirship.shared().getPushManager().editTagGroups();
			requestFacade.addTag("CRM", "First_Login");
			requestFacade.apply();
			// Cleared only after the tag edit is applied.
			PrefManager.getInstance().clearUrbanairshipNewInstall();
		}
	}

	@Override
	protected void onChannelRegistrationFailed(Context context) {
		Log.i("PYRAirshipReceiver", "Channel registration failed.");
	}

	@Override
	protected void onChannelUpdated(Context context, String channelId) {
		Log.i("PYRAirshipReceiver", "Channel updated. Channel Id:" + channelId + ".");

		ElmeDorApp.getInstance().reportUrbanAirshipChannel();
	}
}
