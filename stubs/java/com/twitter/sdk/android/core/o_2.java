// Stand-in for Twitter Kit, renamed class o_2 (TwitterConfig.Builder): c(logger), d(auth config), b() turns
// debug on, a() builds the config.
package com.twitter.sdk.android.core;

import android.content.Context;

public class o_2 {
    private final Context context;
    private c_2 logger;
    private TwitterAuthConfig authConfig;
    private boolean debug;

    public o_2(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context must not be null.");
        }
        this.context = context.getApplicationContext();
    }

    public o_2 c(c_2 logger) {
        this.logger = logger;
        return this;
    }

    public o_2 d(TwitterAuthConfig authConfig) {
        this.authConfig = authConfig;
        return this;
    }

    public o_2 b() {
        this.debug = true;
        return this;
    }

    public TwitterConfig a() {
        return new TwitterConfig(context, logger, authConfig, debug);
    }
}
