// Stand-in for nend banners (net.nend.android.NendAdView): an ad service that is not rebuilt. It
// stays an empty view; each loadAd() (from any thread) ends in onFailedToReceiveAd on the main
// thread, so the slot keeps its no-ad state.
package net.nend.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

public class NendAdView extends RelativeLayout {

    private final int spotId;
    private final String apiKey;
    private NendAdListener listener;

    public NendAdView(Context context, int spotId, String apiKey) {
        super(context);
        this.spotId = spotId;
        this.apiKey = apiKey;
    }

    public void setListener(NendAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            NendAdListener l = listener;
            if (l != null) {
                l.onFailedToReceiveAd(this);
            }
        });
    }
}
