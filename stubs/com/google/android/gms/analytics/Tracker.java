// Stand-in for Google Analytics for Android's com.google.android.gms.analytics.Tracker
// (play-services-analytics-impl), which is served by no registry reachable here. Only the members
// that the app calls.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the tracker's own parameters (property id "&tid", client id "&cid", screen name "&cd")
 * and adds them to every hit it sends; the hit's own values win.
 */
public class Tracker {

    private final GoogleAnalytics analytics;
    private final Map<String, String> params = new HashMap<>();

    Tracker(GoogleAnalytics analytics, String trackingId, String clientId) {
        this.analytics = analytics;
        params.put("&tid", trackingId);
        params.put("&cid", clientId);
    }

    public String get(String key) {
        return params.get(key);
    }

    /** A null name clears the screen name. */
    public void setScreenName(String screenName) {
        if (screenName == null) {
            params.remove("&cd");
        } else {
            params.put("&cd", screenName);
        }
    }

    /**
     * Unlike the real tracker, no app or device fields are added.
     */
    public void send(Map<String, String> hitParams) {
        Map<String, String> hit = new HashMap<>(params);
        hit.putAll(hitParams);
        analytics.dispatch(hit);
    }
}
