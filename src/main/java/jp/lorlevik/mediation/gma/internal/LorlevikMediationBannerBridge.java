/*
 * Wraps one LorlevikAdView as a GMA custom-event banner. The constructor registers the mediation
 * info, splits the server parameter into group and unit ids, maps the GMA size to a Lorlevik size
 * and builds the view with itself as listener. The host then calls loadAd, and view events are
 * relayed to the CustomEventBannerListener: the view is handed over on load, and SDK errors are
 * mapped to GMA codes.
 */
package jp.lorlevik.mediation.gma.internal;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;

import jp.lorlevik.fluctsdk.LorlevikAdSize;
import jp.lorlevik.fluctsdk.LorlevikAdView;
import jp.lorlevik.fluctsdk.LorlevikErrorCode;

/**
 * Adapts LorlevikAdView events to a CustomEventBannerListener. The bridge owns exactly one view,
 * created in the constructor and released by onDestroy or onUnloaded.
 */
public class LorlevikMediationBannerBridge implements LorlevikAdView.Listener {
    /**
     * Becomes null after onDestroy or onUnloaded, so loadAd and onLoaded check it first and do
     * nothing once the view is gone.
     */
    @Nullable
    public LorlevikAdView mAdView;
    @NonNull
    public final CustomEventBannerListener mListener;

    public LorlevikMediationBannerBridge(Context context,
                                      CustomEventBannerListener listener,
                                      String serverParameter,
                                      AdSize adSize,
                                      MediationAdRequest mediationAdRequest,
                                      Bundle customEventExtras) {
        LorlevikMediationUtils.initGmaMediation();

        mListener = listener;
        // Throws IllegalArgumentException unless the parameter holds a non-empty group and unit,
        // so "g1,u1" gives groupId g1 and unitId u1.
        String[] ids = LorlevikMediationUtils.convertParamsToIds(serverParameter);
        String groupId = ids[0];
        String unitId = ids[1];
        // Throws when the GMA size matches no fixed Lorlevik size.
        LorlevikAdSize lorlevikAdSize = LorlevikMediationUtils.convertAdSize(adSize);
        mAdView = new LorlevikAdView(context, groupId, unitId, lorlevikAdSize, null, this);
    }

    public void loadAd() {
        if (mAdView != null) {
            mAdView.loadAd();
        }
    }

    public void onDestroy() {
        if (mAdView != null) {
            mAdView.unloadAd();
            mAdView = null;
        }
    }

    public void onPause() {
    }

    public void onResume() {
    }

    @Override
    public void onFailedToLoad(@NonNull LorlevikErrorCode lorlevikErrorCode) {
        // Maps the SDK code to a GMA error code, so NO_ADS becomes ERROR_CODE_NO_FILL.
        mListener.onAdFailedToLoad(LorlevikMediationUtils.convertLorlevikErrorCodeToGmaAdRequest(lorlevikErrorCode));
    }

    @Override
    public void onLeftApplication() {
        // One SDK event reports both a click and leaving the app, with the click first.
        mListener.onAdClicked();
        mListener.onAdLeftApplication();
    }

    @Override
    public void onLoaded() {
        if (mAdView != null) {
            mListener.onAdLoaded(mAdView);
        }
    }

    @Override
    public void onUnloaded() {
        // Only drops the reference; unlike onDestroy, it does not call unloadAd.
        mAdView = null;
    }
}
