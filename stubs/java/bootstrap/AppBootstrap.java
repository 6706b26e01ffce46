// Glue for the renamed SDK start-up call of PrcmApplication (bootstrap.AppBootstrap), made once the app knows
// whether it is a debuggable build: crash reporting (stand-in crashlytics.CrashlyticsComponent) collects reports
// only in non-debuggable builds.
package bootstrap;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import component.ComponentRegistry;
import crashlytics.CrashlyticsComponent;

public final class AppBootstrap {
    private AppBootstrap() {
    }

    public static void init(Context context) {
        boolean debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        CrashlyticsComponent crashlytics = ComponentRegistry.getInstance().get(CrashlyticsComponent.class);
        if (crashlytics != null) {
            crashlytics.core.controller.setCollectionEnabled(!debuggable);
        }
    }
}
