// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdListener): the callbacks the app
// overrides; the stand-in AdView only ever calls onAdFailedToLoad.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError adError) {
    }
}
