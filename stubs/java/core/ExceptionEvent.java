// Stand-in for Firebase Crashlytics' non-fatal event, renamed core.ExceptionEvent: what failed, where and when.
package core;

import java.util.Date;

public class ExceptionEvent {
    public final ReportController controller;
    public final Date timestamp;
    public final Throwable throwable;
    public final Thread thread;

    public ExceptionEvent(ReportController controller, Date timestamp, Throwable throwable, Thread thread) {
        this.controller = controller;
        this.timestamp = timestamp;
        this.throwable = throwable;
        this.thread = thread;
    }
}
