// Stand-in for Twitter Kit (com.twitter.sdk.android.core.TwitterConfig): what the renamed builder o_2 builds
// and the renamed Twitter singleton k_2 is initialised with.
package com.twitter.sdk.android.core;

import android.content.Context;

public class TwitterConfig {
    final Context context;
    final c_2 logger;
    final TwitterAuthConfig authConfig;
    final boolean debug;

    TwitterConfig(Context context, c_2 logger, TwitterAuthConfig authConfig, boolean debug) {
        this.context = context;
        this.logger = logger;
        this.authConfig = authConfig;
        this.debug = debug;
    }
}
