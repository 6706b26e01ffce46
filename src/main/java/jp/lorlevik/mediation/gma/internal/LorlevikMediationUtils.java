/*
 * Converts GMA mediation inputs into Lorlevik SDK types for the bridges. It handles server
 * parameters into group and unit ids, ad sizes, error codes, genders, content ratings, and the
 * Parcelable settings and targeting stored in the mediation extras under "settings" and
 * "targeting". The methods are static and keep no fields. initGmaMediation registers GMA as the
 * mediation platform with the SDK. Inputs that cannot be converted either throw (ids, sizes,
 * unmapped error codes) or yield a default or null (extras, gender, rating).
 */
package jp.lorlevik.mediation.gma.internal;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;

import jp.lorlevik.fluctsdk.Lorlevik;
import jp.lorlevik.fluctsdk.LorlevikAdRequestTargeting;
import jp.lorlevik.fluctsdk.LorlevikAdSize;
import jp.lorlevik.fluctsdk.LorlevikErrorCode;
import jp.lorlevik.fluctsdk.LorlevikRewardedVideoSettings;
import jp.lorlevik.fluctsdk.LorlevikVideoInterstitialSettings;
import jp.lorlevik.fluctsdk.MaxAdContentRating;
import jp.lorlevik.fluctsdk.MediationOption;

/**
 * Static helpers that turn GMA request data into Lorlevik SDK types and error codes.
 */
public class LorlevikMediationUtils {
    /**
     * Splits the server parameter into the group id and the unit id, in that order.
     */
    public static final String SERVER_PARAMETER_DELIMITER = ",";
    public static final String KEY_TARGETING = "targeting";
    public static final String KEY_SETTINGS = "settings";

    @NonNull
    public static Activity assertContextIsActivity(Context context) {
        // Throws instead of returning null, so callers get a usable Activity or an exception.
        if (!(context instanceof Activity)) {
            throw new IllegalArgumentException("Passed context is not Activity.");
        }
        return (Activity) context;
    }

    @NonNull
    public static LorlevikAdRequestTargeting convertAdRequestTarget(@Nullable Bundle mediationExtras) {
        LorlevikAdRequestTargeting adRequestTargeting;
        // Falls back to a fresh targeting when the extras are null or the "targeting" entry is
        // absent or of another type; the class loader is set before the entry is read again.
        if (mediationExtras != null && mediationExtras.getParcelable(LorlevikMediationUtils.KEY_TARGETING) instanceof LorlevikAdRequestTargeting) {
            mediationExtras.setClassLoader(LorlevikAdRequestTargeting.class.getClassLoader());
            adRequestTargeting = mediationExtras.getParcelable(LorlevikMediationUtils.KEY_TARGETING);
        } else {
            adRequestTargeting = new LorlevikAdRequestTargeting();
        }
        return adRequestTargeting;
    }

    @NonNull
    public static LorlevikAdSize convertAdSize(AdSize adSize) {
        // Returns the first Lorlevik size whose dp width and height both equal the GMA size,
        // skipping sizes with a null width or height. For a 320 by 50 request, only a size with
        // widthInDp 320 and heightInDp 50 matches, and no match throws.
        for (LorlevikAdSize lorlevikSize: LorlevikAdSize.values()) {
            if (lorlevikSize.widthInDp != null && lorlevikSize.heightInDp != null &&
                    adSize.getWidth() == lorlevikSize.widthInDp &&
                    adSize.getHeight() == lorlevikSize.heightInDp) {
                return lorlevikSize;
            }
        }
        throw new IllegalArgumentException("Invalid ad size.");
    }

    public static int convertLorlevikErrorCodeToGmaAdRequest(@NonNull LorlevikErrorCode lorlevikErrorCode) {
        // Groups SDK codes into four GMA codes. Request problems become INVALID_REQUEST, NO_ADS
        // becomes NO_FILL, connection and load failures become NETWORK_ERROR, and play, state,
        // unknown and server errors become INTERNAL_ERROR.
        switch (lorlevikErrorCode) {
            case NOT_READY:
            case WRONG_CONFIGURATION:
            case BAD_REQUEST:
            case INVALID_APP:
            case ADVERTISING_ID_UNAVAILABLE:
            case EXPIRED:
            case UNSUPPORTED_OPERATION:
            case NOT_CERTIFIED_ADNETWORK_BY_GOOGLE_PLAY:
                return AdRequest.ERROR_CODE_INVALID_REQUEST;
            case NO_ADS:
                return AdRequest.ERROR_CODE_NO_FILL;
            case NOT_CONNECTED_TO_INTERNET:
            case CONNECTION_TIMEOUT:
            case LOAD_FAILED:
                return AdRequest.ERROR_CODE_NETWORK_ERROR;
            case VIDEO_PLAY_FAILED:
            case ILLEGAL_STATE:
            case UNKNOWN:
            case SERVER_ERROR:
                return AdRequest.ERROR_CODE_INTERNAL_ERROR;
            default:
                // Throws error if ErrorCode is received that is not defined.
                throw new UnsupportedOperationException("Unknown errorCode detected: " + lorlevikErrorCode.getCode());
        }
    }

    /**
     * Any flag other than the three GMA gender constants gives null.
     */
    public static LorlevikAdRequestTargeting.LorlevikGender convertGmaGenderToLorlevik(int genderFlag) {
        switch(genderFlag) {
            case AdRequest.GENDER_UNKNOWN:
                return LorlevikAdRequestTargeting.LorlevikGender.UNKNOWN;
            case AdRequest.GENDER_MALE:
                return LorlevikAdRequestTargeting.LorlevikGender.MALE;
            case AdRequest.GENDER_FEMALE:
                return LorlevikAdRequestTargeting.LorlevikGender.FEMALE;
            default:
                return null;
        }
    }

    public static String[] convertParamsToIds(String serverParameter) {
        // Java's split drops trailing empty strings. So "g1,u1" gives two ids, "g1," gives only
        // [g1] and fails on the unit check, ",u1" and "" fail on the group check, and a null
        // parameter throws NullPointerException here.
        String[] ids = serverParameter.split(SERVER_PARAMETER_DELIMITER);

        if (ids.length < 1 || ids[0].isEmpty()) {
            throw new IllegalArgumentException("GroupId is not contained.");
        }
        if (ids.length < 2 || ids[1].isEmpty()) {
            throw new IllegalArgumentException("UnitId is not contained.");
        }
        return ids;
    }

    @NonNull
    public static LorlevikAdRequestTargeting extraAdRequestTargeting(
            @NonNull MediationRewardedAdConfiguration mediationRewardedAdConfiguration
    ) {
        Bundle bundle = mediationRewardedAdConfiguration.getMediationExtras();
        LorlevikAdRequestTargeting lorlevikAdRequestTargeting = LorlevikMediationUtils.convertAdRequestTarget(bundle);
        // These flags always overwrite whatever the extras' targeting held.
        lorlevikAdRequestTargeting.setIsChildDirectedTreatmentRequired(isChildDirectedTreatmentRequired(mediationRewardedAdConfiguration));
        lorlevikAdRequestTargeting.setIsUnderAgeOfConsent(isUnderAgeOfConsent(mediationRewardedAdConfiguration));

        // The rating is only replaced when the request carries one, so a rating already in the
        // extras' targeting otherwise survives; an unrecognised rating string sets null.
        if (mediationRewardedAdConfiguration.getMaxAdContentRating() != null) {
            lorlevikAdRequestTargeting.setMaxAdContentRating(
                    getMaxAdContentRating(mediationRewardedAdConfiguration.getMaxAdContentRating())
            );
        }

        return lorlevikAdRequestTargeting;
    }

    @NonNull
    public static LorlevikRewardedVideoSettings extraRewardedVideoSettings(
            @NonNull MediationRewardedAdConfiguration mediationRewardedAdConfiguration
    ) {
        Bundle bundle = mediationRewardedAdConfiguration.getMediationExtras();
        // Changes the caller's bundle class loader so the Parcelable settings can be rebuilt.
        bundle.setClassLoader(LorlevikRewardedVideoSettings.class.getClassLoader());

        // Falls back to default settings whose test mode follows isTestRequest when no
        // LorlevikRewardedVideoSettings is stored under "settings".
        return bundle.getParcelable(KEY_SETTINGS) instanceof LorlevikRewardedVideoSettings
                ? (LorlevikRewardedVideoSettings) bundle.getParcelable(KEY_SETTINGS)
                : new LorlevikRewardedVideoSettings.Builder().testMode(mediationRewardedAdConfiguration.isTestRequest()).build();
    }

    @NonNull
    public static LorlevikVideoInterstitialSettings extraVideoInterstitialSettings(@Nullable Bundle customEventExtras) {
        // Null extras or a missing or mistyped "settings" entry give default settings, with no
        // test-mode flag taken from the request.
        if (customEventExtras != null) {
            customEventExtras.setClassLoader(LorlevikVideoInterstitialSettings.class.getClassLoader());
            if (customEventExtras.getParcelable(KEY_SETTINGS) instanceof LorlevikVideoInterstitialSettings) {
                return (LorlevikVideoInterstitialSettings) customEventExtras.getParcelable(KEY_SETTINGS);
            }
        }
        return new LorlevikVideoInterstitialSettings.Builder().build();
    }

    @Nullable
    public static MaxAdContentRating getMaxAdContentRating(String rating) {
        // Callers check the rating for null first, since a switch on a null String throws
        // NullPointerException; unknown ratings give null.
        switch (rating) {
            case "G":
            case "PG":
                return MaxAdContentRating.LESS_THAN_THIRTEEN;
            case "T":
                return MaxAdContentRating.LESS_THAN_FIFTEEN;
            case "MA":
                return MaxAdContentRating.FOR_EVERYONE;
            default:
                return null;
        }
    }

    /**
     * Every bridge calls this before creating Lorlevik ad objects, passing the running GMA SDK
     * version.
     */
    public static void initGmaMediation() {
        Lorlevik.setMediationOption(new MediationOption(
                MediationOption.MediationPlatform.GOOGLE_MOBILE_ADS,
                MobileAds.getVersionString()
        ));
    }

    public static boolean isChildDirectedTreatmentRequired(@NonNull MediationRewardedAdConfiguration mediationRewardedAdConfiguration) {
        // Only the explicit TRUE tag counts; false and unspecified tags both give false.
        return mediationRewardedAdConfiguration.taggedForChildDirectedTreatment()
                == MediationRewardedAdConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE;
    }

    public static boolean isUnderAgeOfConsent(@NonNull MediationRewardedAdConfiguration mediationRewardedAdConfiguration) {
        // True only when the tag value is exactly 1; any other value gives false.
        return mediationRewardedAdConfiguration.taggedForUnderAgeTreatment() == 1;
    }
}
