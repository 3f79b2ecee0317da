// Stand-in for Urban Airship's com.urbanairship.AirshipReceiver (Airship SDK 8.x/9.x), which is
// served by no registry reachable here. Only the callbacks that the app's receiver overrides.
package com.urbanairship;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the channel broadcast that PushManager sends after registering the channel, and turns
 * it into one of the three channel callbacks. The subclass must be declared in the manifest with
 * an intent filter for ACTION_CHANNEL_UPDATED and the app's package name as category.
 */
public class AirshipReceiver extends BroadcastReceiver {

    public static final String ACTION_CHANNEL_UPDATED = "com.urbanairship.push.CHANNEL_UPDATED";
    public static final String EXTRA_CHANNEL_ID = "com.urbanairship.push.EXTRA_CHANNEL_ID";
    public static final String EXTRA_CHANNEL_CREATE_REQUEST = "com.urbanairship.push.EXTRA_CHANNEL_CREATE_REQUEST";
    public static final String EXTRA_ERROR = "com.urbanairship.push.EXTRA_ERROR";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the channel broadcast is handled here. Airship's own receiver also reports received
        // pushes and posted or opened notifications.
        if (intent == null || !ACTION_CHANNEL_UPDATED.equals(intent.getAction())) {
            return;
        }
        if (intent.getBooleanExtra(EXTRA_ERROR, false)) {
            onChannelRegistrationFailed(context);
        } else if (intent.getBooleanExtra(EXTRA_CHANNEL_CREATE_REQUEST, false)) {
            onChannelCreated(context, intent.getStringExtra(EXTRA_CHANNEL_ID));
        } else {
            onChannelUpdated(context, intent.getStringExtra(EXTRA_CHANNEL_ID));
        }
    }

    protected void onChannelCreated(Context context, String channelId) {
    }

    protected void onChannelUpdated(Context context, String channelId) {
    }

    protected void onChannelRegistrationFailed(Context context) {
    }
}
