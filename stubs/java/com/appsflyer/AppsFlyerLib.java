// Stand-in for the AppsFlyer SDK (com.appsflyer.AppsFlyerLib), an install-attribution service: calls are only
// logged; nothing leaves the process.
package com.appsflyer;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

/**
 * Nothing is logged until setDebugLog(true), so by default these calls have no effect at all,
 * while the real SDK reports data whether or not debug logging is on.
 */
public class AppsFlyerLib {
    private static final String TAG = "AppsFlyer";
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private boolean debugLog;

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void startTracking(Application application, String devKey) {
        log("tracking started for " + application.getPackageName());
    }

    public void setDebugLog(boolean debugLog) {
        this.debugLog = debugLog;
    }

    public void sendDeepLinkData(Activity activity) {
        log("deep link data of " + activity.getClass().getSimpleName());
    }

    private void log(String message) {
        if (debugLog) {
            Log.d(TAG, message);
        }
    }
}
