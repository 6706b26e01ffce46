// Stand-in for Twitter Kit (com.twitter.sdk.android.core.Twitter, the SDK singleton): initialize(config) initialises
// it. No Twitter service is reached from here.
package com.twitter.sdk.android.core;

public class Twitter {
    private static volatile TwitterConfig config;

    private Twitter() {
    }

    public static void initialize(TwitterConfig twitterConfig) {
        config = twitterConfig;
    }
}
