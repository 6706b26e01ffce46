// Stand-in for nend interstitials (net.nend.android.NendAdInterstitial): an ad service that is not
// rebuilt. Loading fetches nothing, so no interstitial is ever ready to show.
package net.nend.android;

import android.content.Context;

public class NendAdInterstitial {

    private NendAdInterstitial() {
    }

    public static void loadAd(Context context, String apiKey, int spotId) {
    }
}
