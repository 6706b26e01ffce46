// Stand-in for Google Analytics v4 (com.google.android.gms.analytics.Tracker): merges its own fields into each
// hit and logs it at VERBOSE; nothing leaves the process.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private final GoogleAnalytics analytics;
    private final Map<String, String> fields = new HashMap<>();

    Tracker(String trackingId, GoogleAnalytics analytics) {
        this.analytics = analytics;
        fields.put("&tid", trackingId);
    }

    public synchronized void set(String key, String value) {
        fields.put(key, value);
    }

    public void setScreenName(String screenName) {
        set("&cd", screenName);
    }

    public void setSampleRate(double sampleRate) {
        set("&sf", Double.toString(sampleRate));
    }

    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(fields);
        hit.putAll(params);
        if (analytics.getLogger().getLogLevel() == Logger.LogLevel.VERBOSE) {
            Log.v("GAv4", "hit: " + hit);
        }
    }
}
