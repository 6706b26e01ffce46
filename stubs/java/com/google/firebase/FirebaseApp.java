// Stand-in for Firebase core (com.google.firebase.FirebaseApp): the default app, made by
// AppComponent.initialize; getInstance() gives it, get(type) gives one of its components (from component.ComponentRegistry).
package com.google.firebase;

import android.content.Context;

import component.ComponentRegistry;

public class FirebaseApp {
    private static FirebaseApp defaultApp;

    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    /** Makes the default app for the application being created and returns it. */
    public static synchronized FirebaseApp initializeApp(Context context) {
        defaultApp = new FirebaseApp(context.getApplicationContext());
        return defaultApp;
    }

    public static synchronized FirebaseApp getInstance() {
        if (defaultApp == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process");
        }
        return defaultApp;
    }

    public <T> T get(Class<T> type) {
        return ComponentRegistry.getInstance().get(type);
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    /** The project's sender id for push tokens; this stand-in has no Google project, so it is derived from the package. */
    public String getSenderId() {
        return Integer.toString(applicationContext.getPackageName().hashCode() & 0x7fffffff);
    }
}
