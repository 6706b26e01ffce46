// Stand-in for the Five ad SDK (renamed package com.elvovia.ad; FiveAd): an ad service that is not
// rebuilt. Initialising keeps the configuration and contacts nothing.
package com.elvovia.ad;

import android.content.Context;

public class FiveAd {

    private static FiveAd singleton;

    private final FiveAdConfig config;
    private boolean soundEnabled = true;

    private FiveAd(FiveAdConfig config) {
        this.config = config;
    }

    public static synchronized boolean isInitialized() {
        return singleton != null;
    }

    public static synchronized void initialize(Context context, FiveAdConfig config) {
        if (singleton == null) {
            singleton = new FiveAd(config);
        }
    }

    public static synchronized FiveAd getSingleton() {
        if (singleton == null) {
            throw new IllegalStateException("FiveAd.initialize has not been called");
        }
        return singleton;
    }

    public void enableSound(boolean enabled) {
        soundEnabled = enabled;
    }
}
