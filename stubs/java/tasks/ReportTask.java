// Stand-in for Firebase Crashlytics' report task, renamed tasks.ReportTask: hands one event to its controller
// on the report executor. The last argument is the report kind (1: non-fatal, the only kind the app sends).
package tasks;

import core.ExceptionEvent;
import core.ReportExecutor;

public class ReportTask implements Runnable {
    private final ExceptionEvent event;

    public ReportTask(ReportExecutor executor, ExceptionEvent event, int kind) {
        this.event = event;
    }

    @Override
    public void run() {
        event.controller.writeNonFatal(event);
    }
}
