/*
 * Wraps one Firebase Remote Config object and a few Firebase Analytics calls behind static
 * helpers. The eagerly built singleton takes the default Remote Config from Firebase's component
 * holder, sets its development mode from the application, and loads defaults from an XML resource,
 * so every getter reads that same object. fetchConfig fetches, activates on success, and then
 * tells a one-shot static listener, which has to be registered before the fetch finishes. Many
 * getters pick a key with a "_dev" suffix unless the API mode is PRODUCTION, and numeric values
 * are parsed from strings, falling back to 0. The activity helpers set an analytics user property
 * once a stored count reaches a remote threshold.
 */
package jp.lanmezo.android.prcm.util;


import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.components.ComponentHolder;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.RemoteConfigComponent;

import jp.lanmezo.android.prcm.PrcmApplication;
import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.preferences.Preferences;

public class FirebaseUtils {

    /**
     * Only this exact value from the grid-like key turns the button on; any other value returned
     * for the key gives false.
     */
    private static final String GRID_LIKE_ENABLE = "show";

    /**
     * Static so it can be registered before fetchConfig runs, and set back to null after one
     * callback, so each registration fires at most once; setting a new one replaces the old.
     */
    private static FirebaseRemoteConfigListener firebaseRemoteConfigListener;

    /**
     * Built at class load, so the first use of any static member here runs
     * setUpFirebaseRemoteConfig and reads PrcmApplication.isDevelopmentMode at that moment.
     */
    private static FirebaseUtils instance = new FirebaseUtils();

    private FirebaseRemoteConfig firebaseRemoteConfig;

    private FirebaseUtils() {
        setUpFirebaseRemoteConfig();
    }

    public static FirebaseUtils getInstance() {
        return instance;
    }

    private void setUpFirebaseRemoteConfig() {
        firebaseRemoteConfig = ComponentHolder.getInstance().get(RemoteConfigComponent.class).getDefault();
        boolean isDebug = PrcmApplication.isDevelopmentMode();
        firebaseRemoteConfig.metadataClient.setDevelopmentMode(isDebug);
        // The XML defaults are what the getters return until a fetched config has been activated.
        firebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);
    }

    public void fetchConfig() {
        // Cache expiration in seconds: 0 in development mode so each fetch goes to the server,
        // otherwise 3600, so values fetched less than an hour ago are reused. The flag read here
        // is the one set in setUpFirebaseRemoteConfig.
        long cacheExpiration = instance.firebaseRemoteConfig.metadataClient.getInfo().getConfigSettings().developmentMode ? 0 : 3600;
        instance.firebaseRemoteConfig.fetch(cacheExpiration).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    // Activation makes the fetched values the ones getString returns; the listener
                    // is told only after it is requested, then dropped so it fires once.
                    instance.firebaseRemoteConfig.activate();
                    if (firebaseRemoteConfigListener != null) {
                        firebaseRemoteConfigListener.onComplete();
                        firebaseRemoteConfigListener = null;
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // On failure the error is logged and any registered listener gets onFailure and is
                // cleared; with no listener only the log happens.
                Log.e("fetch remote config failed." + e.getMessage());
                if (firebaseRemoteConfigListener != null) {
                    firebaseRemoteConfigListener.onFailure();
                    firebaseRemoteConfigListener = null;
                }
            }
        });
    }

    /**
     * A listener set after a fetch has completed is not called until the next fetchConfig.
     */
    public static void setFirebaseRemoteConfigListener(FirebaseRemoteConfigListener listener) {
        firebaseRemoteConfigListener = listener;
    }

    public static void setLoginUserProperty(Context context) {
        FirebaseAnalytics.getInstance(context).setUserProperty("login_status", "login");
    }

    public static void setNonLoginUserProperty(Context context) {
        FirebaseAnalytics.getInstance(context).setUserProperty("login_status", "non_login");
    }

    /**
     * Compares the stored search count with the remote threshold, e.g. count 5 and limit 3 sets
     * "search_active" to "active", count 2 does nothing. The property is only ever set here, never
     * cleared, and an unparsable threshold becomes 0, which any count of 0 or more meets.
     */
    public static void addToSearchActiveUserList(Context context) {
        int searchCount = Preferences.getSearchCountForFirebaseUserList(context);
        int searchLimit = getRemoteConfigSearchActiveCondition();
        if (searchCount >= searchLimit) {
            FirebaseAnalytics.getInstance(context).setUserProperty("search_active", "active");
        }
    }

    /**
     * Same rule as the search helper, using the upload counter and the upload threshold.
     */
    public static void addToUploadActiveUserList(Context context) {
        int uploadCount = Preferences.getUploadCountForFirebaseUserList(context);
        int uploadLimit = getRemoteConfigUploadActiveCondition();
        if (uploadCount >= uploadLimit) {
            FirebaseAnalytics.getInstance(context).setUserProperty("upload_active", "active");
        }
    }

    public static void addToLikeActiveUserList(Context context) {
        int likeCount = Preferences.getLikeCountForFirebaseUserList(context);
        int likeLimit = getRemoteConfigLikeActiveCondition();
        if (likeCount >= likeLimit) {
            FirebaseAnalytics.getInstance(context).setUserProperty("like_active", "active");
        }
    }

    public static void addToCommentActiveUserList(Context context) {
        int commentCount = Preferences.getCommentCountForFirebaseUserList(context);
        int commentLimit = getRemoteConfigCommentActiveCondition();
        if (commentCount >= commentLimit) {
            FirebaseAnalytics.getInstance(context).setUserProperty("comment_active", "active");
        }
    }

    /**
     * Logs the event with no parameter bundle.
     */
    public static void logEvent(Context context, String eventName) {
        FirebaseAnalytics.getInstance(context).logEvent(eventName, null);
    }

    public static String getImageFlickRectangleAdType() {
        return instance.firebaseRemoteConfig.getString("image_flick_rectangle_ad_type");
    }

    /**
     * PRODUCTION reads "ab_user_list_design"; every other mode reads the "_dev" key.
     */
    public static String getAbUserListDesign() {
        if (PrcmApplication.apiMode == PrcmApplication.ApiMode.PRODUCTION) {
            return instance.firebaseRemoteConfig.getString("ab_user_list_design");
        }
        return instance.firebaseRemoteConfig.getString("ab_user_list_design_dev");
    }

    @Nullable
    public static String getRemoteConfigGridFillerNovelBannerClickUrl() {
        return instance.firebaseRemoteConfig.getString("grid_filler_novel_banner_click_url");
    }

    @Nullable
    public static String getRemoteConfigAbGridNovelBanner() {
        return instance.firebaseRemoteConfig.getString("ab_grid_novel_banner");
    }

    /**
     * The key is the prefix plus the given value, e.g. ab "a" reads "ab_grid_novel_banner_a".
     */
    @Nullable
    public static String getRemoteConfigAbGridNovelBannerAB(String ab) {
        return instance.firebaseRemoteConfig.getString("ab_grid_novel_banner_" + ab);
    }

    @Nullable
    public static String getRemoteConfigAbGridFillerNovelBanner() {
        return instance.firebaseRemoteConfig.getString("ab_grid_filler_novel_banner");
    }

    @Nullable
    public static String getRemoteConfigAbGridFillerNovelBannerAB(String ab) {
        return instance.firebaseRemoteConfig.getString("ab_grid_filler_novel_banner_" + ab);
    }

    /**
     * Any exception from parsing, e.g. for null, empty text, "1.5" or a number beyond the int
     * range, yields 0 after the stack trace is printed in debug builds; "12" yields 12.
     */
    private static int getInt(@Nullable String str) {
        try {
            return Integer.parseInt(str);
        } catch (Exception e) {
            Log.printStackTrace(e);
            return 0;
        }
    }

    /**
     * Same fallback as getInt but for long, so "3000" gives 3000 and bad text gives 0.
     */
    private static long getLong(@Nullable String str) {
        try {
            return Long.parseLong(str);
        } catch (Exception e) {
            Log.printStackTrace(e);
            return 0;
        }
    }

    public static String getRemoteConfigLikeTutorialModalType() {
        return instance.firebaseRemoteConfig.getString("like_tutorial_modal_type");
    }

    public static int getRemoteConfigLikeRecommendLikeCountLimit() {
        return getInt(instance.firebaseRemoteConfig.getString("like_recommend_like_count_limit"));
    }

    public static int getRemoteConfigLikeRecommendFollowCountLimit() {
        return getInt(instance.firebaseRemoteConfig.getString("like_recommend_follow_count_limit"));
    }

    public static String getRemoteConfigImageFlickAdType() {
        // In production the empty suffix leaves the name unchanged; otherwise the key becomes
        // "image_flick_ad_type_dev".
        String key = "image_flick_ad_type"
                .concat(PrcmApplication.apiMode == PrcmApplication.ApiMode.PRODUCTION ? "" : "_dev");
        return instance.firebaseRemoteConfig.getString(key);
    }

    public static Long getRemoteConfigImageFlickAdBlendRatio() {
        String key = "image_flick_ad_blend_ratio"
                .concat(PrcmApplication.apiMode == PrcmApplication.ApiMode.PRODUCTION ? "" : "_dev");
        // Read through parameterHandler.getLong rather than parsed with getLong, and returned
        // boxed.
        return instance.firebaseRemoteConfig.parameterHandler.getLong(key);
    }

    public static Long getRemoteConfigImageGridAdBlendRatio() {
        String key = "image_grid_ad_blend_ratio"
                .concat(PrcmApplication.apiMode == PrcmApplication.ApiMode.PRODUCTION ? "" : "_dev");
        return instance.firebaseRemoteConfig.parameterHandler.getLong(key);
    }

    public static int getRemoteConfigImageDownloadAdCloseBtnRate() {
        if (PrcmApplication.apiMode == PrcmApplication.ApiMode.PRODUCTION) {
            return getInt(instance.firebaseRemoteConfig.getString("image_download_ad_close_btn_rate"));
        }
        return getInt(instance.firebaseRemoteConfig.getString("image_download_ad_close_btn_rate_dev"));
    }

    public static int getRemoteConfigImageDownloadAdCloseBtnShowMilliseconds() {
        if (PrcmApplication.apiMode == PrcmApplication.ApiMode.PRODUCTION) {
            return getInt(instance.firebaseRemoteConfig.getString("image_download_ad_close_btn_show_milliseconds"));
        }
        return getInt(instance.firebaseRemoteConfig.getString("image_download_ad_close_btn_show_milliseconds_dev"));
    }

    public static int getRemoteConfigCollectionCountToDisplayDataTransferModal() {
        if (PrcmApplication.apiMode == PrcmApplication.ApiMode.PRODUCTION) {
            return getInt(instance.firebaseRemoteConfig.getString("collection_count_to_display_data_transfer_modal"));
        }
        return getInt(instance.firebaseRemoteConfig.getString("collection_count_to_display_data_transfer_modal_dev"));
    }

    public static int getRemoteConfigFooterAdFiveErrorRetryCount() {
        return getInt(instance.firebaseRemoteConfig.getString("footer_ad_five_error_retry_count"));
    }

    @Nullable
    public static String getRemoteConfigHomeListAdType() {
        return instance.firebaseRemoteConfig.getString("home_list_ad_type");
    }

    public static String getRemoteConfigImageDownloadAdType() {
        String key = "image_download_ad_type"
                .concat(PrcmApplication.apiMode == PrcmApplication.ApiMode.PRODUCTION ? "" : "_dev");
        return instance.firebaseRemoteConfig.getString(key);
    }

    public static int getRemoteConfigImageDownloadViewFiveRate() {
        // The private overload picks the key from the mode passed in; this public one passes the
        // current mode and parses the text with getInt.
        return getInt(getRemoteConfigImageDownloadViewFiveRate(PrcmApplication.apiMode));
    }

    private static String getRemoteConfigImageDownloadViewFiveRate(@NonNull PrcmApplication.ApiMode apiMode) {
        if (apiMode == PrcmApplication.ApiMode.PRODUCTION) {
            return instance.firebaseRemoteConfig.getString("image_download_view_five_rate");
        }
        return instance.firebaseRemoteConfig.getString("image_download_view_five_rate_dev");
    }

    public static long getRemoteConfigHomeFiveAdsWaitTime() {
        // The wait time string is parsed as a long, with 0 when it is not a valid number.
        return getLong(getRemoteConfigHomeFiveAdsWaitTime(PrcmApplication.apiMode));
    }

    @NonNull
    private static String getRemoteConfigHomeFiveAdsWaitTime(@NonNull PrcmApplication.ApiMode apiMode) {
        if (apiMode == PrcmApplication.ApiMode.PRODUCTION) {
            return instance.firebaseRemoteConfig.getString("five_ads_wait_time");
        }
        return instance.firebaseRemoteConfig.getString("five_ads_wait_time_dev");
    }

    @NonNull
    private static String getRemoteConfigParameterName(@NonNull String parameterName) {
        if (PrcmApplication.apiMode == PrcmApplication.ApiMode.PRODUCTION) {
            return parameterName;
        }
        // Outside production, the "_dev" suffix is attached to the given name with
        // String.concat.
        return parameterName.concat("_dev");
    }

    private static String getRemoteConfigGridLikeEnable() {
        if (PrcmApplication.apiMode == PrcmApplication.ApiMode.PRODUCTION) {
            return instance.firebaseRemoteConfig.getString("grid_like_enable");
        }
        return instance.firebaseRemoteConfig.getString("grid_like_enable_dev");
    }

    /**
     * Calling equals on the constant means a null value from the config returns false instead of
     * throwing.
     */
    public static boolean controlShowGridLikeButtonFromRC() {
        String enable = getRemoteConfigGridLikeEnable();
        return GRID_LIKE_ENABLE.equals(enable);
    }

    /**
     * Threshold used by addToSearchActiveUserList; the production and "_dev" keys are parsed the
     * same way.
     */
    public static int getRemoteConfigSearchActiveCondition() {
        if (PrcmApplication.apiMode == PrcmApplication.ApiMode.PRODUCTION) {
            return getInt(instance.firebaseRemoteConfig.getString("active_condition_search"));
        }
        return getInt(instance.firebaseRemoteConfig.getString("active_condition_search_dev"));
    }

    public static int getRemoteConfigUploadActiveCondition() {
        if (PrcmApplication.apiMode == PrcmApplication.ApiMode.PRODUCTION) {
            return getInt(instance.firebaseRemoteConfig.getString("active_condition_upload"));
        }
        return getInt(instance.firebaseRemoteConfig.getString("active_condition_upload_dev"));
    }

    public static int getRemoteConfigLikeActiveCondition() {
        if (PrcmApplication.apiMode == PrcmApplication.ApiMode.PRODUCTION) {
            return getInt(instance.firebaseRemoteConfig.getString("active_condition_like"));
        }
        return getInt(instance.firebaseRemoteConfig.getString("active_condition_like_dev"));
    }

    public static int getRemoteConfigCommentActiveCondition() {
        if (PrcmApplication.apiMode == PrcmApplication.ApiMode.PRODUCTION) {
            return getInt(instance.firebaseRemoteConfig.getString("active_condition_comment"));
        }
        return getInt(instance.firebaseRemoteConfig.getString("active_condition_comment_dev"));
    }

    public static int getRemoteConfigShowMypageFilteringServiceNotification() {
        return getInt(instance.firebaseRemoteConfig.getString("show_mypage_filtering_service_notification"));
    }

    /**
     * 検索結果トップの勧誘が表示されるフォロー件数
     * @return the recommend follow count to display in grid header
     */
    public static int getRemoteConfigShowSearchGridRecommendUserFollowCount() {
        return getInt(instance.firebaseRemoteConfig.getString("show_search_grid_recommend_user_follow_count"));
    }

    /**
     * Returns a fixed value; it does not read Remote Config.
     */
    public static long getSuggestTargetValue() {
        return 10L;
    }

    public static double getSuggestWaitValue() {
        return 0.1;
    }

    public static int getSuggestCacheSeconds() {
        return 3600;
    }

    @NonNull
    private static String getRemoteConfigSearchSuggest(@NonNull PrcmApplication.ApiMode apiMode) {
        if (apiMode == PrcmApplication.ApiMode.PRODUCTION) {
            return instance.firebaseRemoteConfig.getString("search_suggest_target_value");
        }
        return instance.firebaseRemoteConfig.getString("search_suggest_target_value_dev");
    }

    @NonNull
    private static String getRemoteConfigSearchSuggestWait(@NonNull PrcmApplication.ApiMode apiMode) {
        if (apiMode == PrcmApplication.ApiMode.PRODUCTION) {
            return instance.firebaseRemoteConfig.getString("search_suggest_wait_value");
        }
        return instance.firebaseRemoteConfig.getString("search_suggest_wait_value_dev");
    }

    /**
     * Callbacks for fetchConfig; a registered listener receives at most one of them before it is
     * cleared.
     */
    public interface FirebaseRemoteConfigListener {
        void onComplete();

        void onFailure();
    }
}
