/*
 * Adapts a Lorlevik video interstitial to a GMA custom-event interstitial. The constructor does
 * all the setup: it requires an Activity and splits the server parameter into ids. It then reads
 * settings and targeting from the custom-event extras or builds defaults, creates the video with
 * this bridge's listener, and sets the targeting's child-directed flag and optional content
 * rating. requestInterstitialAd and showInterstitial then only forward to the video, while the
 * listener relays load, open, close and failure events to the CustomEventInterstitialListener.
 */
package jp.lorlevik.mediation.gma.internal;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

import jp.lorlevik.fluctsdk.LorlevikAdRequestTargeting;
import jp.lorlevik.fluctsdk.LorlevikErrorCode;
import jp.lorlevik.fluctsdk.LorlevikVideoInterstitial;
import jp.lorlevik.fluctsdk.LorlevikVideoInterstitialSettings;

public class LorlevikMediationVideoInterstitialBridge {
    /**
     * Extras key for a GMA content rating string such as "PG", mapped through
     * LorlevikMediationUtils.getMaxAdContentRating.
     */
    @VisibleForTesting
    public static final String KEY_MAX_AD_CONTENT_RATING = "max_ad_content_rating";
    public static final String KEY_TARGETING = "targeting";
    public static final String KEY_SETTINGS = "settings";

    @NonNull
    public final LorlevikVideoInterstitial vi;
    /**
     * Built once in the constructor and passed to every loadAd.
     */
    @NonNull public final LorlevikAdRequestTargeting targeting;
    @NonNull public final CustomEventInterstitialListener customEventInterstitialListener;

    public LorlevikMediationVideoInterstitialBridge(@NonNull Context context,
                                                 @NonNull CustomEventInterstitialListener customEventInterstitialListener,
                                                 @NonNull String serverParameter,
                                                 @NonNull MediationAdRequest mediationAdRequest,
                                                 @Nullable Bundle customEventExtras) {
        LorlevikMediationUtils.initGmaMediation();

        this.customEventInterstitialListener = customEventInterstitialListener;
        // Throws IllegalArgumentException before the video is created when the context is not an
        // Activity.
        Activity activity = LorlevikMediationUtils.assertContextIsActivity(context);
        String[] ids = LorlevikMediationUtils.convertParamsToIds(serverParameter);
        String groupId = ids[0];
        String unitId = ids[1];
        if (customEventExtras != null) {
            // Set before the getParcelable reads below so the SDK's Parcelable settings and
            // targeting can be rebuilt.
            customEventExtras.setClassLoader(LorlevikAdRequestTargeting.class.getClassLoader());
        }

        // The defaults take test mode from the GMA request when the extras hold no
        // LorlevikVideoInterstitialSettings under "settings".
        LorlevikVideoInterstitialSettings settings
                = customEventExtras != null && customEventExtras.getParcelable(KEY_SETTINGS) instanceof LorlevikVideoInterstitialSettings
                ? (LorlevikVideoInterstitialSettings) customEventExtras.getParcelable(KEY_SETTINGS)
                : new LorlevikVideoInterstitialSettings.Builder()
                .testMode(mediationAdRequest.isTesting())
                .build();

        this.vi = LorlevikVideoInterstitial.getInstance(groupId, unitId, activity, settings);
        // The listener field's initializer runs before this constructor body, so it is already set
        // here.
        this.vi.setListener(listener);

        targeting
                = customEventExtras != null && customEventExtras.getParcelable(KEY_TARGETING) instanceof LorlevikAdRequestTargeting
                ? (LorlevikAdRequestTargeting) customEventExtras.getParcelable(KEY_TARGETING)
                : new LorlevikAdRequestTargeting();
        // Overwrites any child-directed value in the extras' targeting with the request's tag.
        targeting.setIsChildDirectedTreatmentRequired(isChildDirectedTreatmentRequired(mediationAdRequest));

        // Only applied when the extras carry a rating string; an unrecognised string sets null.
        if (customEventExtras != null && customEventExtras.getString(KEY_MAX_AD_CONTENT_RATING) != null) {
            targeting.setMaxAdContentRating(
                    LorlevikMediationUtils.getMaxAdContentRating(customEventExtras.getString(KEY_MAX_AD_CONTENT_RATING))
            );
        }
    }

    public void requestInterstitialAd() {
        // Every request reuses the same targeting object, so any change made to it after
        // construction applies to later loads.
        vi.loadAd(targeting);
    }

    public void showInterstitial() {
        vi.show();
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }

    public LorlevikVideoInterstitial.Listener listener = new LorlevikVideoInterstitial.Listener() {
        // Playback start is not forwarded to GMA.
        @Override
        public void onStarted(String groupId, String unitId) {
        }

        @Override
        public void onClosed(String groupId, String unitId) {
            customEventInterstitialListener.onAdClosed();
        }

        @Override
        public void onFailedToLoad(String groupId, String unitId, LorlevikErrorCode errorCode) {
            customEventInterstitialListener.onAdFailedToLoad(LorlevikMediationUtils.convertLorlevikErrorCodeToGmaAdRequest(errorCode));
        }

        @Override
        public void onFailedToPlay(String groupId, String unitId, LorlevikErrorCode errorCode) {
            // A playback failure is reported as a load failure with the mapped GMA error code.
            customEventInterstitialListener.onAdFailedToLoad(LorlevikMediationUtils.convertLorlevikErrorCodeToGmaAdRequest(errorCode));
        }

        @Override
        public void onLoaded(String groupId, String unitId) {
            customEventInterstitialListener.onAdLoaded();
        }

        @Override
        public void onOpened(String groupId, String unitId) {
            customEventInterstitialListener.onAdOpened();
        }
    };

    @VisibleForTesting
    public static boolean isChildDirectedTreatmentRequired(MediationAdRequest mediationAdRequest) {
        return mediationAdRequest.taggedForChildDirectedTreatment()
                == MediationAdRequest.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE;
    }
}
