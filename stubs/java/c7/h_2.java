// Stand-in for Firebase core, renamed class c7.h_2 (FirebaseApp): the default app, made by
// AppComponent.initialize; c() gives it, b(type) gives one of its components (from component.ComponentRegistry).
package c7;

import android.content.Context;

import component.ComponentRegistry;

public class h_2 {
    private static h_2 defaultApp;

    private final Context applicationContext;

    private h_2(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    /** Makes the default app for the application being created and returns it. */
    public static synchronized h_2 initialize(Context context) {
        defaultApp = new h_2(context.getApplicationContext());
        return defaultApp;
    }

    public static synchronized h_2 c() {
        if (defaultApp == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process");
        }
        return defaultApp;
    }

    public <T> T b(Class<T> type) {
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
