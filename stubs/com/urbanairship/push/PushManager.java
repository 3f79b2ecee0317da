// Stand-in for Urban Airship's com.urbanairship.push.PushManager (Airship SDK 8.x/9.x), which is
// served by no registry reachable here. Only the members that the app calls. There is no Airship
// server: the channel is registered and its settings and tags are kept in local preferences.
package com.urbanairship.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.urbanairship.AirshipReceiver;

import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

public class PushManager {

    private static final String CHANNEL_ID_KEY = "com.urbanairship.push.CHANNEL_ID";
    private static final String USER_NOTIFICATIONS_ENABLED_KEY = "com.urbanairship.push.USER_NOTIFICATIONS_ENABLED";
    private static final String QUIET_TIME_ENABLED_KEY = "com.urbanairship.push.QUIET_TIME_ENABLED";
    private static final String QUIET_TIME_START_KEY = "com.urbanairship.push.QUIET_TIME_START_MINUTE";
    private static final String QUIET_TIME_END_KEY = "com.urbanairship.push.QUIET_TIME_END_MINUTE";
    private static final String TAG_GROUPS_PREFIX = "com.urbanairship.push.TAG_GROUP.";

    private final Context context;
    private final SharedPreferences preferences;

    public PushManager(Context context, SharedPreferences preferences) {
        this.context = context;
        this.preferences = preferences;
    }

    /**
     * Creates the channel on the first run and keeps its id; later runs update the kept channel.
     * The outcome is broadcast to the app's AirshipReceiver: created, updated, or failed when the
     * id could not be stored.
     */
    public void registerChannel() {
        String channelId = getChannelId();
        boolean created = channelId == null;
        Intent intent = new Intent(AirshipReceiver.ACTION_CHANNEL_UPDATED)
                .setPackage(context.getPackageName())
                .addCategory(context.getPackageName());
        if (created) {
            channelId = UUID.randomUUID().toString();
            if (!preferences.edit().putString(CHANNEL_ID_KEY, channelId).commit()) {
                context.sendBroadcast(intent.putExtra(AirshipReceiver.EXTRA_ERROR, true));
                return;
            }
        }
        intent.putExtra(AirshipReceiver.EXTRA_CHANNEL_ID, channelId);
        intent.putExtra(AirshipReceiver.EXTRA_CHANNEL_CREATE_REQUEST, created);
        // This broadcast goes out during the call, and so during takeOff. Airship registers the
        // channel with its server in the background and broadcasts later.
        context.sendBroadcast(intent);
    }

    /** Null until the channel has been registered. */
    public String getChannelId() {
        return preferences.getString(CHANNEL_ID_KEY, null);
    }

    public void setUserNotificationsEnabled(boolean enabled) {
        preferences.edit().putBoolean(USER_NOTIFICATIONS_ENABLED_KEY, enabled).apply();
    }

    public void setQuietTimeEnabled(boolean enabled) {
        preferences.edit().putBoolean(QUIET_TIME_ENABLED_KEY, enabled).apply();
    }

    /** Only the time of day of each date counts; it is kept as minutes after midnight. */
    public void setQuietTimeInterval(Date startTime, Date endTime) {
        preferences.edit()
                .putInt(QUIET_TIME_START_KEY, minuteOfDay(startTime))
                .putInt(QUIET_TIME_END_KEY, minuteOfDay(endTime))
                .apply();
    }

    public TagGroupsEditor editTagGroups() {
        return new TagGroupsEditor(preferences, TAG_GROUPS_PREFIX);
    }

    private static int minuteOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
    }
}
