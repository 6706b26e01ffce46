// Stand-in for Twitter Kit (com.twitter.sdk.android.core.DefaultLogger): the SDK's log level.
package com.twitter.sdk.android.core;

public class DefaultLogger {
    private final int logLevel;

    public DefaultLogger(int logLevel) {
        this.logLevel = logLevel;
    }
}
