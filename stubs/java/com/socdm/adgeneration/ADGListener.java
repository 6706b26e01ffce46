// Stand-in for the AdGeneration SDK listener (com.socdm.adgeneration.ADGListener): the callbacks
// the app overrides; the stand-in ADG only ever calls onFailedToReceiveAd.
package com.socdm.adgeneration;

public abstract class ADGListener {

    public abstract void onReceiveAd();

    /** A mediated (native) ad object; the default does nothing with it. */
    public void onReceiveAd(Object mediationNativeAd) {
    }

    public void onFailedToReceiveAd(ADGConsts.ADGErrorCode code) {
    }
}
