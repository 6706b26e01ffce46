// Stand-in for AppLovin MAX banners/MRECs (com.applovin.mediation.ads.MaxAdView): an ad service
// that is not rebuilt. It stays an empty view and each loadAd() ends in onAdLoadFailed ("no fill"),
// delivered on the main thread after a request's time, so the app's own fallback code runs.
package com.applovin.mediation.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;

public class MaxAdView extends FrameLayout {

    private final String adUnitId;
    private final MaxAdFormat adFormat;
    private MaxAdViewAdListener listener;

    public MaxAdView(String adUnitId, Context context) {
        this(adUnitId, null, context);
    }

    public MaxAdView(String adUnitId, MaxAdFormat adFormat, Context context) {
        super(context);
        this.adUnitId = adUnitId;
        this.adFormat = adFormat;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            MaxAdViewAdListener l = listener;
            if (l != null) {
                l.onAdLoadFailed(adUnitId, new NoFillError());
            }
        }, NoFillError.RESPONSE_DELAY_MS);
    }

    public void destroy() {
        listener = null;
    }
}
