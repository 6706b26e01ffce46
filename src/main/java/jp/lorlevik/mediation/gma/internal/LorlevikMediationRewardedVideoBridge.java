/*
 * Connects the Lorlevik rewarded video to GMA's rewarded mediation API. initialize checks for an
 * Activity and reads group and unit ids from REWARDED configurations. load stores the GMA load
 * callback, reads settings and targeting from the request, and fills the ids from the request's
 * server parameters if they are still unset. It then starts a load on a LorlevikRewardedVideo. The
 * inner listener reports load results through the load callback, and a successful load yields the
 * rewarded callback that later play, open, close, reward and show-failure events go to.
 */
package jp.lorlevik.mediation.gma.internal;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.mediation.VersionInfo;

import java.util.List;

import jp.lorlevik.fluctsdk.LorlevikAdRequestTargeting;
import jp.lorlevik.fluctsdk.LorlevikErrorCode;
import jp.lorlevik.fluctsdk.LorlevikRewardedVideo;
import jp.lorlevik.fluctsdk.LorlevikRewardedVideoSettings;
import jp.lorlevik.mediation.gma.LorlevikMediationRewardedVideoAdAdapter;

/**
 * Forwards LorlevikRewardedVideo events to the GMA rewarded callbacks. Group and unit ids come from
 * initialize or, if still unset, from the first load.
 */
public class LorlevikMediationRewardedVideoBridge {
    @Nullable public LorlevikRewardedVideo mRv;
    /**
     * Set only by setGroupAndUnit; once set, later loads reuse it instead of reading their own
     * server parameters.
     */
    @Nullable public String mGroupId;
    @Nullable public String mUnitId;
    @Nullable public MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> mMediationAdLoadCallback;
    /**
     * Null until GMA returns it from onSuccess in the listener's onLoaded; play-time events and a
     * failed show report through it.
     */
    public MediationRewardedAdCallback mRewardedAdCallback;

    public final LorlevikMediationRewardedVideoAdAdapter mLorlevikMediationRewardedVideoAdAdapter;

    public LorlevikMediationRewardedVideoBridge(LorlevikMediationRewardedVideoAdAdapter lorlevikMediationRewardedVideoAdAdapter) {
        LorlevikMediationUtils.initGmaMediation();
        mLorlevikMediationRewardedVideoAdAdapter = lorlevikMediationRewardedVideoAdAdapter;
    }

    /**
     * Attached to the video in load before loadAd, so the first load result already reaches these
     * handlers.
     */
    public LorlevikRewardedVideo.Listener listener = new LorlevikRewardedVideo.Listener() {
        @Override
        public void onLoaded(String groupId, String unitId) {
            if (mMediationAdLoadCallback != null) {
                // Hands GMA the adapter as the loaded ad and keeps the callback GMA returns for
                // the show phase.
                mRewardedAdCallback = mMediationAdLoadCallback.onSuccess(mLorlevikMediationRewardedVideoAdAdapter);
            }
        }

        @Override
        public void onFailedToLoad(String groupId, String unitId, LorlevikErrorCode lorlevikErrorCode) {

            if (mMediationAdLoadCallback != null) {
                // The Lorlevik error code is not forwarded. GMA receives only this fixed message.
                mMediationAdLoadCallback.onFailure("Failed to load.");
            }
        }

        @Override
        public void onFailedToPlay(String groupId, String unitId, LorlevikErrorCode lorlevikErrorCode) {
            // A playback failure is reported to GMA as a failure to show.
            mRewardedAdCallback.onAdFailedToShow("Faild to show.");
        }

        @Override
        public void onStarted(String groupId, String unitId) {
            mRewardedAdCallback.onVideoStart();
        }

        @Override
        public void onClosed(String groupId, String unitId) {
            mRewardedAdCallback.onAdClosed();
        }

        @Override
        public void onOpened(String groupId, String unitId) {
            mRewardedAdCallback.onAdOpened();
        }

        @Override
        public void onShouldReward(String groupId, String unitId) {
            // The reward is reported with a null reward item.
            mRewardedAdCallback.onUserEarnedReward(null);
        }
    };

    public void initialize(Context context,
                           InitializationCompleteCallback initializationCompleteCallback,
                           List<MediationConfiguration> mediationConfigurationList) {
        // A non-Activity context fails initialization before any configuration is read.
        if (!(context instanceof Activity)) {
            initializationCompleteCallback.onInitializationFailed("Requires an Activity context to initialize");
            return;
        }

        // Each REWARDED configuration overwrites the ids, so with several the last one wins; other
        // formats are ignored.
        for (MediationConfiguration mediationConfiguration : mediationConfigurationList) {
            if (mediationConfiguration.getFormat() == AdFormat.REWARDED) {
                Bundle serverParameters = mediationConfiguration.getServerParameters();
                setGroupAndUnit(serverParameters);
            }
        }

        // Fails when no REWARDED configuration set the ids and none were set before.
        if (mGroupId == null || mUnitId == null || mGroupId.isEmpty() || mUnitId.isEmpty()) {
            initializationCompleteCallback.onInitializationFailed("Invalid parameters");
            return;
        }

        initializationCompleteCallback.onInitializationSucceeded();
    }

    public void load(MediationRewardedAdConfiguration mediationRewardedAdConfiguration,
                     MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> mediationAdLoadCallback) {
        // Kept for the listener, which reports this load's success or failure through it.
        mMediationAdLoadCallback = mediationAdLoadCallback;

        // Check context is Activity.
        Activity activity = LorlevikMediationUtils.assertContextIsActivity(mediationRewardedAdConfiguration.getContext());
        // Lets the Parcelable extras read later be rebuilt with the Lorlevik SDK classes.
        mediationRewardedAdConfiguration.getMediationExtras().setClassLoader(LorlevikAdRequestTargeting.class.getClassLoader());

        // Uses the settings stored in the extras under "settings", or defaults whose test mode
        // follows the request.
        LorlevikRewardedVideoSettings lorlevikRewardedVideoSettings = LorlevikMediationUtils.extraRewardedVideoSettings(mediationRewardedAdConfiguration);

        // Pass group / unit along with LorlevikSettings and targeting to loadAd.
        if (mGroupId == null || mUnitId == null) {
            // Only used when initialize set no ids; otherwise the ids from initialize apply to
            // every load.
            setGroupAndUnit(mediationRewardedAdConfiguration.getServerParameters());
        }
        mRv = LorlevikRewardedVideo.getInstance(mGroupId, mUnitId, activity, lorlevikRewardedVideoSettings);
        mRv.setListener(listener);
        LorlevikAdRequestTargeting lorlevikAdRequestTargeting = LorlevikMediationUtils.extraAdRequestTargeting(mediationRewardedAdConfiguration);
        // Targeting comes from the extras, with the child-directed, under-age and content-rating
        // values taken from the request.
        mRv.loadAd(lorlevikAdRequestTargeting);
    }

    public VersionInfo sdkVersion() {
        // A fixed version, not read from the SDK at run time.
        return new VersionInfo(8, 3, 0);
    }

    public void show() {
        // Shows only after the video reports a loaded ad; otherwise GMA gets a show failure
        // through the rewarded callback.
        if (mRv != null && mRv.isAdLoaded()) {
             mRv.show();
        } else {
            mRewardedAdCallback.onAdFailedToShow("Faild to show.");
        }
    }

    // serverParams : groupId,unit
    private void setGroupAndUnit (Bundle serverParams) {
        // Reads the "parameter" entry. Extra comma-separated values are ignored, so "g,u,x" gives
        // g and u, and a value without both ids throws IllegalArgumentException.
        String parameter = serverParams.getString("parameter");
        String[] ids = LorlevikMediationUtils.convertParamsToIds(parameter);
        mGroupId = ids[0];
        mUnitId = ids[1];

    }
}
