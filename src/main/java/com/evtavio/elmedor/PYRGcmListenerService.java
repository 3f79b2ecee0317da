/*
 * Shows GCM push messages as dismissable notifications. onMessageReceived drops messages from the
 * Airship sender once Airship is ready, and shows the rest only while a GCM registration id is
 * stored. showNotification opens the message's url, or the app's launch screen when the url is
 * null or empty.
 */
package com.evtavio.elmedor;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.evtavio.elmedor.net.R;
import com.urbanairship.UAirship;

public class PYRGcmListenerService extends GcmListenerService {

	private void showNotification(String inUrl, String message) {
		Log.i("PYRGcmListenerService", "Received message " + message + ", url=" + inUrl);

		Intent notificationIntent;
		if (inUrl != null && inUrl.length() != 0) {
			String url = new String(inUrl);
			// A url without "://" gets the app's schema prefix put in front of it, so relative
			// links open inside the app.
			if (url.indexOf("://") == -1) {
				url = ElmeDorApp.getInstance().getAppSchemaPrefix() + url;
			}
			notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			notificationIntent.putExtra("pushNotification", true);
		} else {
			// With no url, tapping the notification opens the package's launch activity.
			notificationIntent = getPackageManager().getLaunchIntentForPackage(ElmeDorApp.getInstance().getPackageName());
		}
		androidx.core.app.NotificationCompat.Builder notificationBuilder = new androidx.core.app.NotificationCompat.Builder(ElmeDorApp.getInstance().getApplicationContext(),
				"general_notification_channel");
		notificationBuilder.setAutoCancel(true);
		notificationBuilder.setSmallIcon(R.drawable.push_notification);
		notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.notification_icon));
		// Defaults 1 is sound only, unlike the service notification, which also vibrates.
		notificationBuilder.setDefaults(1);
		notificationBuilder.setTicker(message);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
		notificationBuilder.setContentIntent(contentIntent);
		String title =  ElmeDorApp.getInstance()._getAppName();
		notificationBuilder.setContentTitle(title);
		notificationBuilder.setContentText(message);

		androidx.core.app.NotificationCompat.BigTextStyle bigTextNotification = new androidx.core.app.NotificationCompat.BigTextStyle();
		bigTextNotification.setBigContentTitle(title);
		bigTextNotification.bigText(message);
		bigTextNotification.build();

		notificationBuilder.setStyle(bigTextNotification);
		Notification notif = notificationBuilder.build();

		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Each message uses an id from the app's nextId, so a new push is posted under its own id.
		notificationManager.notify(ElmeDorApp.getInstance().nextId(), notif);
	}

	@Override
	public void onMessageReceived(String from, Bundle data) {
		String message = data.getString("message");
		Log.d("PYRGcmListenerService", "From: " + from);
		Log.d("PYRGcmListenerService", "Message: " + message);

		// The sender check runs only once Airship is ready, because it reads Airship's config.
		if (ElmeDorApp.urbanAirshipReady) {
			String senderId = UAirship.shared().getAirshipConfigOptions().gcmSender;
			if (from.equals(senderId)) {
				// messages from the Airship sender are not shown here
				return;
			}
		}

		// An empty stored registration id suppresses display of every message that reaches this
		// check.
		if (!"".equals(PrefManager.getInstance().getGcmRegistrationId())) {
			showNotification(data.getString("url"), message);
		}
	}
}
