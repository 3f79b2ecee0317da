// Stand-in for Google Analytics for Android's com.google.android.gms.analytics.GoogleAnalytics
// (play-services-analytics-impl), which is served by no registry reachable here. Only the members
// that the app calls. Hits are built and completed as the library does, but nothing is sent: there
// is no network here, so each hit is only logged.
package com.google.android.gms.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Map;
import java.util.UUID;

public class GoogleAnalytics {

    private static final String PREFERENCES_NAME = "com.google.android.gms.analytics";
    private static final String CLIENT_ID_KEY = "clientId";

    private static GoogleAnalytics instance;

    private final Context context;

    private GoogleAnalytics(Context context) {
        this.context = context;
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics(context.getApplicationContext());
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(this, trackingId, getClientId());
    }

    /** The client id is made once per install and kept, so every tracker and run shares it. */
    private synchronized String getClientId() {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        String clientId = preferences.getString(CLIENT_ID_KEY, null);
        if (clientId == null) {
            clientId = UUID.randomUUID().toString();
            preferences.edit().putString(CLIENT_ID_KEY, clientId).apply();
        }
        return clientId;
    }

    void dispatch(Map<String, String> hit) {
        Log.v("GAv4", "Hit not sent (no network): " + hit);
    }
}
