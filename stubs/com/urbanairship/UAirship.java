// Stand-in for Urban Airship's com.urbanairship.UAirship (Airship SDK 8.x/9.x), which is served by
// no registry reachable here. Only the members that the app calls. There is no Airship server:
// channel, tags and user settings are kept in the app's own preferences.
package com.urbanairship;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.urbanairship.location.UALocationManager;
import com.urbanairship.push.NamedUser;
import com.urbanairship.push.PushManager;

public class UAirship {

    static final String PREFERENCES_NAME = "com.urbanairship.preferences";

    private static UAirship sharedAirship;

    private final AirshipConfigOptions airshipConfigOptions;
    private final PushManager pushManager;
    private final NamedUser namedUser;
    private final UALocationManager locationManager;

    private UAirship(Application application, AirshipConfigOptions options) {
        SharedPreferences preferences = application.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        airshipConfigOptions = options;
        pushManager = new PushManager(application, preferences);
        namedUser = new NamedUser(preferences);
        locationManager = new UALocationManager(preferences);
    }

    /**
     * Takes off once per process; a second call is logged and ignored. Once flying, the push
     * manager registers the channel, which reaches the app's AirshipReceiver as channel created or
     * updated.
     */
    public static void takeOff(Application application, AirshipConfigOptions options) {
        if (application == null) {
            throw new IllegalArgumentException("Application argument must not be null");
        }
        synchronized (UAirship.class) {
            if (sharedAirship != null) {
                Log.e("UAirship", "You can only call takeOff() once.");
                return;
            }
            sharedAirship = new UAirship(application, options);
        }
        sharedAirship.pushManager.registerChannel();
    }

    public static UAirship shared() {
        synchronized (UAirship.class) {
            if (sharedAirship == null) {
                throw new IllegalStateException("Take off must be called before shared()");
            }
            return sharedAirship;
        }
    }

    public AirshipConfigOptions getAirshipConfigOptions() {
        return airshipConfigOptions;
    }

    public PushManager getPushManager() {
        return pushManager;
    }

    public NamedUser getNamedUser() {
        return namedUser;
    }

    public UALocationManager getLocationManager() {
        return locationManager;
    }
}
