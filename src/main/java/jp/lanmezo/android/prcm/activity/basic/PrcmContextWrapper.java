/*
 * Wraps a context, usually an activity, with helpers for the API access key from preferences, the
 * enclosing Activity, display size, a cached main-thread Handler and debug and login checks.
 */
package jp.lanmezo.android.prcm.activity.basic;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;

import jp.lanmezo.android.prcm.PrcmApplication;
import jp.lanmezo.android.prcm.api.data.ApiAccessKey;
import jp.lanmezo.android.prcm.preferences.Preferences;

public class PrcmContextWrapper extends ContextWrapper {

    private Handler uiHandler = null;

    /**
     * Prefers the account key whenever an auth key is stored, which is the same test isLoggedIn
     * uses; otherwise it falls back to the view-user key.
     */
    public static final ApiAccessKey getApiAccessKey(Context context) {
        if (Preferences.hasAuthApiKey(context)) {
            return Preferences.getApiAccessKeyForAccount(context);
        }
        return Preferences.getApiAccessKeyForViewUser(context);
    }

    public PrcmContextWrapper(Context base) {
        super(base);
    }

    /**
     * Checks the direct base first, then a nested PrcmContextWrapper recursively, then walks
     * getBaseContext through plain ContextWrappers. It returns null when the chain ends without an
     * Activity, e.g. for an application context.
     */
    public Activity getActivity() {
        if (getBaseContext() instanceof Activity) {
            return (Activity) getBaseContext();
        } else if (getBaseContext() instanceof PrcmContextWrapper) {
            return ((PrcmContextWrapper) getBaseContext()).getActivity();
        } else {
            Context context = getBaseContext();
            while (context instanceof ContextWrapper) {
                if (context instanceof Activity) {
                    return (Activity) context;
                } else {
                    context = ((ContextWrapper) context).getBaseContext();
                }
            }
            return null;
        }
    }

    public final int getDispHeight() {
        return PrcmDisplay.getHeight(this);
    }

    public final int getDispWidth() {
        return PrcmDisplay.getWidth(this);
    }

    public final Handler getUiThreadHandler() {
        // Created on first call and reused; it posts to the main looper whichever thread calls it.
        if(uiHandler == null) {
            uiHandler = new Handler(getMainLooper());
        }
        return uiHandler;
    }

    public final boolean isDebuggable() {
        return PrcmApplication.isDebuggable();
    }

    public boolean isLoggedIn() {
        return Preferences.hasAuthApiKey(this);
    }

    public final boolean isUiThread() {
        // True only on the thread that owns the main looper.
        return Thread.currentThread().equals(getMainLooper().getThread());
    }

    public final ApiAccessKey getApiAccessKey() {
        return  PrcmContextWrapper.getApiAccessKey(this);
    }
}
