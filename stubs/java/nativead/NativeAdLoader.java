// Stand-in for the ProfitX native ad loader (nativead.NativeAdLoader; ProfitX SDK): an ad service
// that is not rebuilt. It inflates the app's ad layout and fills nothing in, so the slot shows an
// empty ad.
package nativead;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public class NativeAdLoader {

    private final String tagId;
    private final View adView;

    public NativeAdLoader(Context context, String tagId, LayoutInflater inflater, int layoutId) {
        this.tagId = tagId;
        this.adView = inflater.inflate(layoutId, null, false);
    }

    public View getAdView() {
        return adView;
    }
}
