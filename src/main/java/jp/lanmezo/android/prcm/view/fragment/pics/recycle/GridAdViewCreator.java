/*
 * Contract for anything that can hand back an ad view.
 */
package jp.lanmezo.android.prcm.view.fragment.pics.recycle;

import android.view.View;

public interface GridAdViewCreator {
    View getAdView();
}
