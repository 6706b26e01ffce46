// Stand-in for a ProfitX native ad (ads.ProfitXNativeAd; ProfitX SDK, jp.co.cyberagent...profitxsdk):
// an ad service that is not rebuilt. It inflates the app's ad layout and fills nothing in, so the
// slot shows an empty ad.
package ads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public class ProfitXNativeAd {

    private final String tagId;
    private final View view;

    public ProfitXNativeAd(Context context, String tagId, LayoutInflater inflater, int layoutId) {
        this.tagId = tagId;
        this.view = inflater.inflate(layoutId, null, false);
    }

    public View getView() {
        return view;
    }
}
