/*
 * Builds the ad views shown inside a picture grid, choosing the ad network by name. onCreate
 * stores a blend status that pairs the Firebase Remote Config grid ratio with AppLovin as the
 * network. getAdView, the GridAdViewCreator hook, reads that status's ad name and hands it to
 * generateAdView, which constructs and initializes the matching AdViewControl view. Names it does
 * not recognise fall back to defaultAdName, which setDefaultAdName can change. Each network's IDs
 * come from string resources, fragment arguments or getters that subclasses can override.
 */
package jp.lanmezo.android.prcm.view.fragment.pics.recycle;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.api.data.list.base.PicturesListRequestV2;
import jp.lanmezo.android.prcm.api.data.list.base.PicturesListResultV2;
import jp.lanmezo.android.prcm.util.FirebaseUtils;
import jp.lanmezo.android.prcm.util.ad.BlendAdStatus;
import jp.lanmezo.android.prcm.view.AdViewControl;

public abstract class PicsADGridFragment<ResultType extends PicturesListResultV2<? extends PicturesListRequestV2>> extends PicsGridFragment<ResultType> implements GridAdViewCreator {
    /**
     * Name generateAdView retries with when the requested name matches none of its branches; it
     * starts as AdGeneration and setDefaultAdName can replace it.
     */
    private String defaultAdName = "AdGeneration";

    // default ad
    private final BlendAdStatus defaultBlendAdStatus = new BlendAdStatus(0, "AdGeneration", null);
    /**
     * Null until onCreate assigns the Remote Config status, so getAdView needs onCreate to have
     * run first.
     */
    private BlendAdStatus blendAdStatus = null;

    /**
     * Compares adName case-sensitively against fixed network names. Each branch builds its view
     * from the getters below and calls initialize before returning it. For example, "Nend" yields
     * a BlendNendAdView built with getNendAdParam, while "nend" matches nothing and recurses with
     * defaultAdName.
     */
    private View generateAdView(@NonNull String adName) {
        if ("AppLovin".equals(adName)) {
            AdViewControl.BlendAppLovinAdView newInstance = new AdViewControl.BlendAppLovinAdView(getPrcmContext());
            newInstance.initialize();
            return newInstance;
        } else if ("FiveAd".equals(adName)) {
            AdViewControl.BlendFiveAdView newInstance = new AdViewControl.BlendFiveAdView(getPrcmContext(), getFiveAdSlotId(), getAdGenerationLocationId());
            newInstance.initialize();
            return newInstance;
        } else if ("AdMob".equals(adName)) {
            AdViewControl.BlendAdMobAdView newInstance = new AdViewControl.BlendAdMobAdView(getActivity(), getAdMobUnitId(), getAdGenerationLocationId());
            newInstance.initialize();
            return newInstance;
        } else if ("AdGeneration".equals(adName)) {
            AdViewControl.BlendAdGenerationAdView newInstance = new AdViewControl.BlendAdGenerationAdView(getPrcmContext(), getAdGenerationLocationId());
            newInstance.initialize();
            return newInstance;
        } else if ("Nend".equals(adName)) {
            AdViewControl.BlendNendAdView newInstance = new AdViewControl.BlendNendAdView(getPrcmContext(), getNendAdParam());
            newInstance.initialize();
            return newInstance;
        } else if ("ProfitX".equals(adName)) {
            AdViewControl.BlendProfitXAdView newInstance = new AdViewControl.BlendProfitXAdView(getPrcmContext(), getProfitXTagId(), getProfitXAdLayoutId());
            newInstance.initialize();
            return newInstance;
        } else if ("Lorlevik".equals(adName)) {
            AdViewControl.BlendLorlevikAdView newInstance = new AdViewControl.BlendLorlevikAdView(getPrcmContext(), getAdGenerationLocationId());
            newInstance.initialize();
            return newInstance;
        } else if ("empty".equals(adName)) {
            AdViewControl.BlendEmptyAdView newInstance = new AdViewControl.BlendEmptyAdView(getPrcmContext());
            newInstance.initialize();
            return newInstance;
        }
        // unknown ad name: fall back to the default ad
        return generateAdView(defaultAdName);
    }

    /**
     * Pairs the grid ad blend ratio read from Remote Config with AppLovin as the ad network; the
     * third value is null.
     */
    private BlendAdStatus getRemoteConfigBlendAdStatus() {
        // Remote Config
        return new BlendAdStatus(FirebaseUtils.getRemoteConfigImageGridAdBlendRatio().intValue(), "AppLovin", null);
    }

    private void setBlendAdStatus(BlendAdStatus blendAdStatus) {
        this.blendAdStatus = blendAdStatus;
    }

    public String getAdGenerationLocationId() {
        return "22112";
    }

    public String getAdMobUnitId() {
        return getPrcmContext().getString(R.string.admob_grid_ad_unit_id);
    }

    public String getFiveAdSlotId() {
        return getPrcmContext().getString(R.string.five_ad_slot_id);
    }

    /**
     * Returns null here; a subclass that serves Nend ads can override it to supply parameters.
     */
    public AdViewControl.NendAdParam getNendAdParam() {
        return null;
    }

    /**
     * The ProfitX tag and layout IDs are read from the fragment's arguments, so the keys
     * ProfitXTagId and ProfitXAdLayoutId must be set there for ProfitX ads.
     */
    public String getProfitXTagId() {
        return super.getStringArgument("ProfitXTagId");
    }

    public int getProfitXAdLayoutId() {
        return super.getIntArgument("ProfitXAdLayoutId");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set right after super.onCreate so that getAdView finds a status once the fragment has
        // been created.
        setBlendAdStatus(getRemoteConfigBlendAdStatus());
    }

    @Override
    public View getAdView() {
        return generateAdView(getBlendAdStatus().getAdName());
    }

    public BlendAdStatus getBlendAdStatus() {
        return blendAdStatus;
    }

    public BlendAdStatus getDefaultBlendAdStatus() {
        return defaultBlendAdStatus;
    }

    public void setDefaultAdName(String adName) {
        defaultAdName = adName;
    }
}
