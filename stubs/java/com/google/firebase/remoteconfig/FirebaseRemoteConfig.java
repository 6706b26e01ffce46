// Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig.FirebaseRemoteConfig).
// There is no Remote Config backend: values are the defaults the app sets from its XML resource, a fetch
// completes with nothing new, and activate keeps them.
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.remoteconfig.internal.ConfigMetadataClient;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static final String TAG = "FirebaseRemoteConfig";

    public final ConfigMetadataClient metadataClient = new ConfigMetadataClient();
    public final ParameterHandler parameterHandler;

    private final Context context;
    private final Map<String, String> defaults = new HashMap<>();

    FirebaseRemoteConfig(Context context) {
        this.context = context;
        this.parameterHandler = new ParameterHandler(this);
    }

    /** Reads the defaults from an XML resource of entry/key/value elements. */
    public void setDefaults(int resourceId) {
        Map<String, String> values = new HashMap<>();
        try (XmlResourceParser parser = context.getResources().getXml(resourceId)) {
            String tag = null;
            String key = null;
            String value = null;
            for (int event = parser.getEventType(); event != XmlResourceParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlResourceParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlResourceParser.TEXT) {
                    if ("key".equals(tag)) {
                        key = parser.getText();
                    } else if ("value".equals(tag)) {
                        value = parser.getText();
                    }
                } else if (event == XmlResourceParser.END_TAG) {
                    if ("entry".equals(parser.getName())) {
                        if (key != null) {
                            values.put(key, value == null ? "" : value);
                        }
                        key = null;
                        value = null;
                    }
                    tag = null;
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "could not read the defaults resource " + resourceId, e);
            return;
        }
        synchronized (this) {
            defaults.clear();
            defaults.putAll(values);
        }
    }

    /** No backend to ask: the fetch succeeds with no new values. */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }

    /** Nothing was fetched, so the defaults stay active (false: no new values). */
    public boolean activate() {
        return false;
    }

    /** The default value, or "" when the key has none. */
    public synchronized String getString(String key) {
        String value = defaults.get(key);
        return value == null ? "" : value;
    }

    public static class ParameterHandler {
        private final FirebaseRemoteConfig config;

        ParameterHandler(FirebaseRemoteConfig config) {
            this.config = config;
        }

        /** The value as a long, or 0 when it is missing or not a number. */
        public Long getLong(String key) {
            try {
                return Long.valueOf(config.getString(key).trim());
            } catch (NumberFormatException e) {
                return 0L;
            }
        }
    }
}
