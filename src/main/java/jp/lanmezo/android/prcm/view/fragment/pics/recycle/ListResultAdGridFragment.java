/*
 * Adds ad cells to the paged result grid. getAdView reads an ad name from getBlendAdStatus, and
 * generateAdView maps that name to one of the AdViewControl blend views. Each view is built with
 * ids supplied by getters that this class or a subclass provides, and initialize is called on it
 * before it is returned. A name that matches no branch is retried with defaultAdName, which
 * setDefaultAdName can change.
 */
package jp.lanmezo.android.prcm.view.fragment.pics.recycle;

import android.view.View;

import androidx.annotation.NonNull;

import jp.lanmezo.android.prcm.api.data.HasIdDataResultInterface;
import jp.lanmezo.android.prcm.api.data.list.base.ListResultV2;
import jp.lanmezo.android.prcm.util.ad.BlendAdStatus;
import jp.lanmezo.android.prcm.view.AdViewControl;

public abstract class ListResultAdGridFragment<ObjectType extends HasIdDataResultInterface, ResultType extends ListResultV2<ObjectType, ?>>
        extends  ListResultGridFragment<ObjectType, ResultType> implements GridAdViewCreator, GridAdGenerator {
    /**
     * The status that getBlendAdStatus returns, whose ad name picks the view;
     * getDefaultBlendAdStatus hands out the separate instance below, which is built with the same
     * arguments.
     */
    private final  BlendAdStatus blendAdStatus= new BlendAdStatus(0, "ProfitX", null);
    private final  BlendAdStatus defaultBlendAdStatus= new BlendAdStatus(0, "ProfitX", null);
    private String defaultAdName = "AdGeneration";

    public BlendAdStatus getDefaultBlendAdStatus() {
        return defaultBlendAdStatus;
    }

    public void setDefaultAdName(String defaultAdName) {
        this.defaultAdName = defaultAdName;
    }

    /**
     * FiveAdを使用するためにOverrideが必要
     */
    @Override
    public String getFiveAdSlotId() {
        return null;
    }

    /**
     * Exact, case-sensitive string matches choose the view. For example, "Empty" with a capital
     * letter matches no branch and falls through to a second pass with defaultAdName.
     */
    private View generateAdView(@NonNull String adName){
        View adView = null;
        if ("FiveAd".equals(adName)) {
            AdViewControl.BlendFiveAdView blendFiveAdView = new AdViewControl.BlendFiveAdView(getPrcmContext(), getFiveAdSlotId(), getAdGenerationLocationId());
            blendFiveAdView.initialize();
            adView = blendFiveAdView;
        } else if ("AdGeneration".equals(adName)) {
            AdViewControl.BlendAdGenerationAdView blendAdGenerationAdView = new AdViewControl.BlendAdGenerationAdView(getPrcmContext(),getAdGenerationLocationId());
            blendAdGenerationAdView.initialize();
            adView = blendAdGenerationAdView;
        } else if ("Nend".equals(adName)) {

            AdViewControl.BlendNendAdView blendNendAdView = new AdViewControl.BlendNendAdView(getPrcmContext(), getNendAdParam());
            blendNendAdView.initialize();
            adView = blendNendAdView;
        } else if ("ProfitX".equals(adName)) {
            AdViewControl.BlendProfitXAdView profitXAdView = new AdViewControl.BlendProfitXAdView(getPrcmContext(), getProfitXTagId(), getProfitXAdLayoutId());
            profitXAdView.initialize();
            adView = profitXAdView;
        } else if ("empty".equals(adName)){
            AdViewControl.BlendEmptyAdView emptyAdView = new AdViewControl.BlendEmptyAdView(getPrcmContext());
            emptyAdView.initialize();
            return emptyAdView;
        } else {
            // The default name goes through the same matching, so with the initial default the
            // result is the same as asking for that name directly.
            adView = generateAdView(defaultAdName);
        }
        return adView;
    }
    @Override
    public View getAdView() {
        BlendAdStatus blendAdStatus= getBlendAdStatus();
        String blendStatus = blendAdStatus.getAdName();
        // A new, initialized view is built on every call; nothing is cached here.
        return generateAdView(blendStatus);
    }

    @Override
    public AdViewControl.NendAdParam getNendAdParam() {
        // ネンド -------
        int spotId = 392977;
        String apiKey = "YOUR_NEND_API_KEY";
        // Bundles the spot id and key that the matching branch of generateAdView passes to its
        // view.
        return new AdViewControl.NendAdParam(spotId, apiKey);
    }

    @Override
    public BlendAdStatus getBlendAdStatus() {
        return blendAdStatus;
    }
}
