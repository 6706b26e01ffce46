// Stand-in for Firebase Crashlytics' report controller, renamed core.ReportController: while collection is on,
// writes each report it is given to the log on its executor's thread. No report leaves the process.
package core;

import android.util.Log;

public class ReportController {
    public final ReportExecutor executor = new ReportExecutor();

    private volatile boolean collectionEnabled = true;

    public void setCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    /** Called on the executor's thread by tasks.ReportTask. */
    public void writeNonFatal(ExceptionEvent event) {
        if (!collectionEnabled) {
            return;
        }
        Log.w("FirebaseCrashlytics", "non-fatal on thread " + event.thread.getName() + " at " + event.timestamp,
                event.throwable);
    }
}
