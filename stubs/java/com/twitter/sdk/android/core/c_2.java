// Stand-in for Twitter Kit, renamed class c_2 (DefaultLogger): the SDK's log level.
package com.twitter.sdk.android.core;

public class c_2 {
    private final int logLevel;

    public c_2(int logLevel) {
        this.logLevel = logLevel;
    }
}
