/*
 * Records a non-fatal throwable. It builds an exception event stamped with the current thread and
 * time, then submits a report task straight to the Crashlytics core's executor.
 */
package jp.lanmezo.android.prcm.util;

import component.ComponentRegistry;

import crashlytics.CrashlyticsComponent;

import java.util.Date;

import tasks.ReportTask;

import core.ExceptionEvent;
import core.ReportController;
import core.ReportExecutor;

public class CrashlyticsUtils {
    public static void recordException(Throwable e) {
        CrashlyticsComponent crashlyticsComponent = ComponentRegistry.getInstance().get(CrashlyticsComponent.class);
        if (crashlyticsComponent == null) {
            // Throws when the Crashlytics component is not registered; a null throwable instead
            // only logs a warning and returns.
            throw new NullPointerException("FirebaseCrashlytics component is not present.");
        } else {
            if (e == null) {
                android.util.Log.w("FirebaseCrashlytics", "Crashlytics is ignoring a request to log a null exception.", null);
            } else {
                ReportController controller = crashlyticsComponent.core.controller;
                Thread thread = Thread.currentThread();
                Date date = new Date();
                ExceptionEvent event = new ExceptionEvent(controller, date, e, thread);
                ReportExecutor executor = controller.executor;
                // The report runs on the executor, so this call returns before the event is
                // handled.
                executor.submit(new ReportTask(executor, event, 1));
            }

        }
    }
}
