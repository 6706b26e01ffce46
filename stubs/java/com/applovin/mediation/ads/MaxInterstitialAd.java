// Stand-in for AppLovin MAX interstitials (com.applovin.mediation.ads.MaxInterstitialAd): an ad
// service that is not rebuilt. It never becomes ready; each loadAd() ends in onAdLoadFailed
// ("no fill") on the main thread, and showAd() shows nothing.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAdListener;

public class MaxInterstitialAd {

    private final String adUnitId;
    private MaxAdListener listener;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            MaxAdListener l = listener;
            if (l != null) {
                l.onAdLoadFailed(adUnitId, new NoFillError());
            }
        }, NoFillError.RESPONSE_DELAY_MS);
    }

    public boolean isReady() {
        return false;
    }

    public void showAd() {
        // Nothing is loaded, so there is nothing to show (the real SDK also ignores showAd()
        // before the ad is ready).
    }

    public void destroy() {
        listener = null;
    }
}
