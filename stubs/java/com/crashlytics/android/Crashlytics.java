// Stand-in for Fabric Crashlytics (com.crashlytics.android.Crashlytics): logException hands the throwable to the
// same in-process crash reporter as the Firebase Crashlytics stand-in (crashlytics.CrashlyticsComponent).
package com.crashlytics.android;

import android.util.Log;

import component.ComponentRegistry;
import core.ExceptionEvent;
import core.ReportController;
import crashlytics.CrashlyticsComponent;
import tasks.ReportTask;

import java.util.Date;

public class Crashlytics {
    private Crashlytics() {
    }

    public static void logException(Throwable throwable) {
        CrashlyticsComponent component = ComponentRegistry.getInstance().get(CrashlyticsComponent.class);
        if (component == null || throwable == null) {
            Log.w("Crashlytics", "Crashlytics is not ready or the exception is null; not logged", throwable);
            return;
        }
        ReportController controller = component.core.controller;
        ExceptionEvent event = new ExceptionEvent(controller, new Date(), throwable, Thread.currentThread());
        controller.executor.submit(new ReportTask(controller.executor, event, 1));
    }
}
