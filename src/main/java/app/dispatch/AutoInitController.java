/*
 * Decides whether messaging auto-initialization is on. It first checks a stored preference, then
 * an application meta-data flag, and otherwise falls back to the app's data-collection setting.
 * isEnabled triggers initialize, which reads the flag once and caches it. When neither source sets
 * the flag, initialize subscribes a change handler on the registrar. Both isEnabled and initialize
 * are synchronized on the instance, so the one-time setup and the cached fields are read and
 * written under one lock.
 */
package app.dispatch;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.firebase.iid.FirebaseInstanceId;

import app.components.EventDispatcher;
import app.core.AppInstance;
import app.events.EventSubscriber;
import app.handlers.AutoInitChangeHandler;

public final class AutoInitController {
    /**
     * Set only at the end of initialize, so every later call to initialize returns at once.
     */
    public boolean checked;

    /**
     * Null means neither the preference nor the meta-data holds a flag.
     */
    public Boolean cachedEnabled;

    public boolean started;

    public final FirebaseInstanceId instanceId;

    public final EventSubscriber registrar;

    public AutoInitController(FirebaseInstanceId instanceId, EventSubscriber registrar) {
        this.instanceId = instanceId;
        this.registrar = registrar;
    }

    /**
     * An explicit flag always wins. With a null cache, the result is started combined with the
     * app's data-collection setting, so with no flag anywhere and data collection on, this returns
     * true.
     */
    public final synchronized boolean isEnabled() {
        initialize();
        Boolean bool = this.cachedEnabled;
        if (bool != null) {
            return bool.booleanValue();
        }
        return this.started && this.instanceId.b.isDataCollectionEnabled();
    }

    public final synchronized void initialize() {
        if (this.checked) {
            return;
        }
        this.started = true;
        Boolean readAutoInitFlag = readAutoInitFlag();
        this.cachedEnabled = readAutoInitFlag;
        // started was set to true just above, so the handler is subscribed whenever no explicit
        // flag was found.
        if (readAutoInitFlag == null && this.started) {
            AutoInitChangeHandler handler = new AutoInitChangeHandler(this);
            // The cast requires the registrar to be an EventDispatcher; any other type throws
            // ClassCastException here.
            EventDispatcher dispatcher = (EventDispatcher) this.registrar;
            dispatcher.subscribe(dispatcher.defaultExecutor, handler);
        }
        this.checked = true;
    }

    /**
     * Returns a Boolean from the first source that holds the key, checking the stored preference
     * before the meta-data, or null when neither has it.
     */
    public final Boolean readAutoInitFlag() {
        Bundle bundle;
        AppInstance app = this.instanceId.b;
        app.ensureActive();
        Context context = app.applicationContext;
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.google.firebase.messaging", 0);
        if (sharedPreferences.contains("auto_init")) {
            return Boolean.valueOf(sharedPreferences.getBoolean(
                "auto_init", false));
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(),
                    128);
                if (!(applicationInfo == null || (bundle = applicationInfo.metaData) == null || !bundle.containsKey(
                    "firebase_messaging_auto_init_enabled"))) {
                    return Boolean.valueOf(applicationInfo.metaData.getBoolean(
                        "firebase_messaging_auto_init_enabled"));
                }
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return null;
    }
}
