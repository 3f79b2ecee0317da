// Stand-in for Urban Airship's com.urbanairship.location.UALocationManager (Airship SDK 8.x/9.x),
// which is served by no registry reachable here. Only the members that the app calls; the settings
// are kept in local preferences (the stand-in itself never requests locations).
package com.urbanairship.location;

import android.content.SharedPreferences;

public class UALocationManager {

    private static final String LOCATION_UPDATES_ENABLED_KEY = "com.urbanairship.location.LOCATION_UPDATES_ENABLED";
    private static final String BACKGROUND_UPDATES_ALLOWED_KEY = "com.urbanairship.location.BACKGROUND_UPDATES_ALLOWED";

    private final SharedPreferences preferences;

    public UALocationManager(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public void setLocationUpdatesEnabled(boolean enabled) {
        preferences.edit().putBoolean(LOCATION_UPDATES_ENABLED_KEY, enabled).apply();
    }

    public void setBackgroundLocationAllowed(boolean allowed) {
        preferences.edit().putBoolean(BACKGROUND_UPDATES_ALLOWED_KEY, allowed).apply();
    }
}
