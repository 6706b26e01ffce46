// Stand-in for Meta Audience Network native ads (com.facebook.ads.NativeAd): an ad service that is
// not rebuilt. The app only receives a NativeAd through AdGeneration's mediation, which the
// stand-in ADG never delivers; an instance here is an empty ad (no texts, no media).
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class NativeAd {

    private final String placementId;
    private View registeredView;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public String getAdvertiserName() {
        return null;
    }

    public String getAdBodyText() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    /** Makes the view the ad's click target; the media view would show the ad's media. */
    public void registerViewForInteraction(View view, MediaView mediaView) {
        registeredView = view;
    }
}
