package bootstrap;

import jp.lanmezo.android.prcm.PrcmApplication;
import jp.lanmezo.android.prcm.service.PrcmFirebaseMessagingService;
import jp.lanmezo.android.prcm.util.FirebaseUtils;

/**
 * Starts the app's Firebase parts from PrcmApplication.onCreate, once the application mode and the hosts are
 * settled: the remote config fetch, and the push token registration (sent again when it is 72 hours old).
 */
public final class AppBootstrap {

    private AppBootstrap() {
    }

    public static void init(PrcmApplication application) {
        FirebaseUtils.getInstance().fetchConfig();
        PrcmFirebaseMessagingService.intervalRegist(application);
    }
}
