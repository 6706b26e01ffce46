// Stand-in for Google Analytics v4 (com.google.android.gms.analytics.Logger): the SDK's log level.
package com.google.android.gms.analytics;

/**
 * Only stores a level; the real Logger also writes messages.
 */
public class Logger {
    private int logLevel = LogLevel.WARNING;

    Logger() {
    }

    public void setLogLevel(int level) {
        logLevel = level;
    }

    public int getLogLevel() {
        return logLevel;
    }

    public static class LogLevel {
        public static final int VERBOSE = 0;
        public static final int INFO = 1;
        public static final int WARNING = 2;
        public static final int ERROR = 3;
    }
}
