// Stand-in for Firebase Crashlytics' report controller, renamed core.ReportController: writes each report it is
// given to the log on its executor's thread. No report leaves the process.
package core;

import android.util.Log;

public class ReportController {
    public final ReportExecutor executor = new ReportExecutor();

    /** Called on the executor's thread by tasks.ReportTask. */
    public void writeNonFatal(ExceptionEvent event) {
        Log.w("FirebaseCrashlytics", "non-fatal on thread " + event.thread.getName() + " at " + event.timestamp,
                event.throwable);
    }
}
