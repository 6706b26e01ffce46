// Stand-in for the AdGeneration SDK interstitial listener
// (com.socdm.d.adgeneration.interstitial.ADGInterstitialListener): an ADGListener that also hears
// when an interstitial closes.
package com.socdm.d.adgeneration.interstitial;

import com.socdm.adgeneration.ADGListener;

public abstract class ADGInterstitialListener extends ADGListener {

    public void onCloseInterstitial() {
    }
}
