/*
 * On an instance-ID token refresh, fetches a new GCM token and passes it to AppsFlyer for
 * uninstall tracking. A null token is skipped, and any failure is only logged.
 */
package com.evtavio.elmedor;

import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.iid.InstanceID;
import com.google.android.gms.iid.InstanceIDListenerService;

public class PYRInstanceIdService extends InstanceIDListenerService {
	@Override
	public void onTokenRefresh() {
		super.onTokenRefresh();

		InstanceID instanceID = InstanceID.getInstance(getApplicationContext());
		try {
			String token = instanceID.getToken("YOUR_GCM_SENDER_ID", "GCM", null);
			if (token != null) {
				AppsFlyerLib.getInstance().updateServerUninstallToken(getApplicationContext(), token);
			}
		} catch (Throwable t) {
			Log.e("PYRGcmListenerService", "onTokenRefresh: Couldn't get the refreshed token.", t);
		}
	}
}
