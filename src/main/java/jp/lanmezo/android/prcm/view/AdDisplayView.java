/*
 * A WebAdView with the same three constructors, plus loadAd, which just loads the given URL in the
 * web view.
 */
package jp.lanmezo.android.prcm.view;

import android.content.Context;
import android.util.AttributeSet;

public class AdDisplayView extends WebAdView {

    public AdDisplayView(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
    }

    public AdDisplayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdDisplayView(Context context) {
        super(context);
    }

    public void loadAd(String url) {
        loadUrl(url);
    }

}
