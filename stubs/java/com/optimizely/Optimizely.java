// Stand-in for Optimizely Classic (com.optimizely.Optimizely), the A/B-testing SDK. No experiment service exists:
// every live variable keeps its default value and tagged views are left as they are.
package com.optimizely;

import android.app.Application;
import android.util.Log;
import android.view.View;

public class Optimizely {
    private Optimizely() {
    }

    public static void startOptimizelyWithAPIToken(String apiToken, Application application) {
        Log.d("Optimizely", "no experiment service: live variables keep their defaults");
    }

    public static LiveVariable<Integer> integerForKey(String key, Integer defaultValue) {
        return new LiveVariable<>(defaultValue);
    }

    public static void setOptimizelyId(String optimizelyId, View view) {
        // Visual experiments are not run: the view keeps what the app gave it.
    }

    public static class LiveVariable<T> {
        private final T value;

        LiveVariable(T value) {
            this.value = value;
        }

        public T get() {
            return value;
        }
    }
}
