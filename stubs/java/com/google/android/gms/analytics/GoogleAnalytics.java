// Stand-in for Google Analytics v4 (com.google.android.gms.analytics.GoogleAnalytics): hands out trackers
// whose hits stay in this process (nothing is sent anywhere).
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private final Logger logger = new Logger();

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId, this);
    }

    public void setDryRun(boolean dryRun) {
        // Hits never leave the process here, dry run or not.
    }

    public Logger getLogger() {
        return logger;
    }
}
