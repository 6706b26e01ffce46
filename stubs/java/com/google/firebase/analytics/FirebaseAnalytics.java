// Stand-in for Firebase Analytics (com.google.firebase.analytics.FirebaseAnalytics), with the renamed members
// the app calls: a(value, name) sets a user property, a.zzx(name, params) logs an event. They are only logged;
// nothing leaves the process.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    public final Measurement a = new Measurement();

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void a(String value, String name) {
        Log.d(TAG, "user property " + name + "=" + value);
    }

    public void setUserId(String id) {
        Log.d(TAG, "user id " + id);
    }

    public static class Measurement {
        public void zzx(String name, Bundle params) {
            Log.d(TAG, "event " + name + (params == null ? "" : " " + params));
        }
    }
}
