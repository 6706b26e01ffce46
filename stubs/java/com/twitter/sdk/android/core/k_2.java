// Stand-in for Twitter Kit, renamed class k_2 (the Twitter singleton): d(config) initialises it. No Twitter
// service is reached from here.
package com.twitter.sdk.android.core;

public class k_2 {
    private static volatile TwitterConfig config;

    private k_2() {
    }

    public static void d(TwitterConfig twitterConfig) {
        config = twitterConfig;
    }
}
