// Stand-in for the fluct SDK native ad (jp.lorlevik.fluctsdk.LorlevikNativeAd): an ad service that
// is not rebuilt. loadAd() ends in Listener.onFailedToLoad(NO_ADS) on the main thread, so the app's
// own fallback (the AdGeneration slot) runs; nothing is ever rendered.
package jp.lorlevik.fluctsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class LorlevikNativeAd {

    private static final List<LorlevikNativeAd> LIVE = new ArrayList<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final String groupId;
    private final String unitId;
    private final LorlevikViewBinder viewBinder;
    private Listener listener;

    public LorlevikNativeAd(Context context, String groupId, String unitId, LorlevikViewBinder viewBinder) {
        this.context = context;
        this.groupId = groupId;
        this.unitId = unitId;
        this.viewBinder = viewBinder;
        synchronized (LIVE) {
            LIVE.add(this);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void loadAd(LorlevikAdRequestTargeting targeting) {
        mainHandler.post(() -> {
            Listener l = listener;
            if (l != null) {
                l.onFailedToLoad(LorlevikAdError.NO_ADS);
            }
        });
    }

    /** Renders the loaded ad into the binder's layout; with no loaded ad there is nothing: null. */
    public View renderAdView(ViewGroup parent) {
        return null;
    }

    public void destroy() {
        listener = null;
        mainHandler.removeCallbacksAndMessages(null);
        synchronized (LIVE) {
            LIVE.remove(this);
        }
    }

    /** Destroys every native ad made with the given context (e.g. when its activity ends). */
    public static void destroyAll(Context context) {
        List<LorlevikNativeAd> ads;
        synchronized (LIVE) {
            ads = new ArrayList<>(LIVE);
        }
        for (LorlevikNativeAd ad : ads) {
            if (ad.context == context) {
                ad.destroy();
            }
        }
    }

    public interface Listener {

        void onLoaded(LorlevikNativeAdContent content);

        void onFailedToLoad(LorlevikAdError error);

        void onFailedToRender(LorlevikAdError error);

        void onLoggingImpression(LorlevikNativeAd ad);

        void onClicked(LorlevikNativeAd ad);
    }
}
