/*
 * Declares what a grid ad provider must supply: a context, a layout resource, slot, tag and
 * location ids, network parameters, and a blend status.
 */
package jp.lanmezo.android.prcm.view.fragment.pics.recycle;

import android.content.Context;

import androidx.annotation.LayoutRes;

import jp.lanmezo.android.prcm.util.ad.BlendAdStatus;
import jp.lanmezo.android.prcm.view.AdViewControl;

public interface GridAdGenerator {
    Context getContext();

    @LayoutRes
    int getProfitXAdLayoutId();

    String getFiveAdSlotId();

    String getProfitXTagId();

    AdViewControl.NendAdParam getNendAdParam();

    BlendAdStatus getBlendAdStatus();

    String getAdGenerationLocationId();

}
