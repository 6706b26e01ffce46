// Glue for the renamed SDK start-up call of PrcmApplication (sdk.SdkBootstrap): starts the A/B-testing SDK
// (stand-in com.optimizely.Optimizely) that SplashActivity reads its live variables from.
package sdk;

import android.app.Application;

import com.optimizely.Optimizely;

public final class SdkBootstrap {
    private SdkBootstrap() {
    }

    public static void init(Application application) {
        Optimizely.startOptimizelyWithAPIToken("YOUR_OPTIMIZELY_API_TOKEN", application);
    }
}
