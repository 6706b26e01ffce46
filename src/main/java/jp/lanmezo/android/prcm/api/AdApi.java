/*
 * Static ad endpoints with process-wide caching. Each AdType's status lives in its own TimerCache,
 * and the promotion ad list lives in one shared TimerCache; both caches are built with the
 * arguments 3600 and null. getPrcmDfAd draws a rate-weighted random ad from the cached list. The
 * status and promotion methods catch every exception and return UNKOWN or null, while the other
 * calls let exceptions reach the caller.
 */
package jp.lanmezo.android.prcm.api;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;

import jp.lanmezo.android.prcm.api.data.ApiAccessKey;
import jp.lanmezo.android.prcm.cache.TimerCache;
import jp.lanmezo.android.prcm.exception.ApiAccessException;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.exception.PrcmException;
import jp.lanmezo.android.prcm.http.PrcmApi;
import jp.lanmezo.android.prcm.json.PrcmAd;
import jp.lanmezo.android.prcm.json.PrcmAdsList;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.util.ad.BlendAdStatus;

public class AdApi extends ApiAuth {

    /**
     * 広告ステータスマップ
     */
    private static final EnumMap<PrcmApi.AdType, TimerCache<PrcmApi.AdStatusV1>> adStatusMap;

    static {
        // One cache is built for each enum constant at class load, so adStatusMap.get returns
        // non-null for every AdType.
        adStatusMap = new EnumMap<>(PrcmApi.AdType.class);
        for (PrcmApi.AdType adType : PrcmApi.AdType.values()) {
            adStatusMap.put(adType, TimerCache.<PrcmApi.AdStatusV1>getInstance(3600, null));
        }
    }

    /**
     * 広告リスト
     */
    private static TimerCache<PrcmAdsList> adsListCache = TimerCache.<PrcmAdsList>getInstance(3600, null);

    /**
     * 広告ステータス
     *
     * @param apiAccessKey APIアクセスキー
     * @param adType       広告タイプ
     * @return 広告ステータス
     */
    private static PrcmApi.AdStatusV1 _adStatus(ApiAccessKey apiAccessKey, PrcmApi.AdType adType) {
        PrcmApiHttp.Get apiHttp = new PrcmApiHttp.Get();
        apiHttp.setUrl(adType.statusUrl);
        ApiAuth.setApiAuthHeader(apiHttp, apiAccessKey);
        try {
            JsonNode jsonNode = ApiBase.doRequestJson(apiHttp);
            // A response without "status" throws a NullPointerException here, which the catch
            // below turns into UNKOWN.
            int status = jsonNode.get("status").asInt();
            return PrcmApi.valueOfAdStatusV1(status);
        } catch (Exception e) {
            Log.printStackTrace(e);
            // Any network or parse failure becomes UNKOWN instead of an exception.
            return PrcmApi.AdStatusV1.UNKOWN;
        }
    }

    /**
     * 広告ステータス
     *
     * @param apiAccessKey APIアクセスキー
     * @param adType       広告タイプ
     * @return 広告ステータス
     */
    public static PrcmApi.AdStatusV1 adStatus(ApiAccessKey apiAccessKey, PrcmApi.AdType adType) {
        TimerCache<PrcmApi.AdStatusV1> timerCache = adStatusMap.get(adType);
        PrcmApi.AdStatusV1 status = timerCache.get();
        // A cached status is reused only if it is present, not UNKOWN and not timed out, so an
        // UNKOWN result is fetched again on the next call.
        if (status != null && status != PrcmApi.AdStatusV1.UNKOWN && !timerCache.isTimeout()) {
            return status;
        }
        return timerCache.set(_adStatus(apiAccessKey, adType));
    }

    /**
     * 広告ステータスキャッシュ
     *
     * @param apiAccessKey APIアクセスキー
     */
    public static void adStatusCacheAll(ApiAccessKey apiAccessKey) {
        for (PrcmApi.AdType adType : PrcmApi.AdType.values()) {
            // Refreshes every type without checking the cache, making one request per AdType in
            // turn on the calling thread.
            adStatusMap.get(adType).set(_adStatus(apiAccessKey, adType));
        }
    }

    /**
     * プロモーション広告
     *
     * @return プロモーション広告
     */
    public static PrcmAdsList getPrcmAds(ApiAccessKey apiAccessKey, String url) {
        // The cache ignores url: a list fetched from one url is returned for any url until the
        // cache times out.
        if (!adsListCache.isTimeout()) {
            PrcmAdsList prcmAdsList = adsListCache.get();
            if (prcmAdsList != null) {
                return prcmAdsList;
            }
        }
        try {
            PrcmApiHttp.Get apiHttp = new PrcmApiHttp.Get();
            apiHttp.setUrl(url);
            ApiAuth.setApiAuthHeader(apiHttp, apiAccessKey);
            JsonNode jsonNode = ApiBase.doRequestJson(apiHttp);
            PrcmAdsList prcmAdsList = new PrcmAdsList(jsonNode);
            adsListCache.set(prcmAdsList);
            return prcmAdsList;
        } catch (Exception e) {
            Log.printStackTrace(e);
            // A failed fetch is not cached, so the next call tries again.
            return null;
        }
    }

    /**
     * プロモーション広告
     *
     * @return プロモーション広告
     */
    public static PrcmAd getPrcmDfAd(ApiAccessKey apiAccessKey, String url) {
        try {
            PrcmAdsList prcmAdsList = getPrcmAds(apiAccessKey, url);
            // Rates are read as percentages and summed in shuffled order; with rates 30, 50 and 20
            // the running sums are 0.3, 0.8 and 1.0, so a draw of 0.65 picks the second ad, and if
            // the rates sum below 100 a high draw returns null.
            double rate = Math.random();
            ArrayList<PrcmAd> ads = prcmAdsList.getPrcmAds();
            // Shuffling changes which ad covers each band of the running sum, while each ad's
            // chance still follows its rate.
            Collections.shuffle(ads);
            double sum = 0;
            for (int i = 0; i < ads.size(); i++) {
                PrcmAd ad = ads.get(i);
                sum += ad.getRate() / 100.0;
                if (rate < sum) {
                    // A match past index 10 returns the ad at index 10 instead.
                    if (i > 10) {
                        return ads.get(10);
                    }
                    return ad;
                }
            }
            return null;
        } catch (Exception e) {
            // A null list from getPrcmAds raises a NullPointerException above, which ends here as
            // null.
            Log.printStackTrace(e);
            return null;
        }
    }

    public static boolean homeMovieAdFix(ApiAccessKey apiAccessKey) throws AuthorizationRequiredException, ApiAccessException, PrcmException {
        PrcmApiHttp.Get get = new PrcmApiHttp.Get();
        get.setUrl("/apis-v2/android/movie/ad/fix");
        ApiAuth.setApiAuthHeader(get, apiAccessKey);
        // APIリクエスト
        JsonNode jsonNode = ApiBase.doRequestJson(get);
        // A missing "result" field throws a NullPointerException, which is not caught here.
        return jsonNode.get("result").asBoolean();
    }

    /**
     * ブレンド広告の状態 (GET /pics/ad/blend-status): how many grid items come between two ads
     * ("blend_ratio"), which ad network fills the slots ("ad_name"; the given default when the
     * server names none) and its options ("params", e.g. scroll_cancel.rate).
     *
     * @param screenName    画面名 (the activity's simple class name)
     * @param place         広告の場所 (e.g. "grid_blend")
     * @param defaultAdName 既定の広告名
     */
    public static BlendAdStatus blendAdStatus(ApiAccessKey apiAccessKey, String screenName, String place, String defaultAdName) throws AuthorizationRequiredException, ApiAccessException, PrcmException {
        PrcmApiHttp.Get get = new PrcmApiHttp.Get();
        get.setUrl("/pics/ad/blend-status?v=5");
        get.addGetParameter("screen", screenName);
        get.addGetParameter("place", place);
        get.addGetParameter("default", defaultAdName);
        ApiAuth.setApiAuthHeader(get, apiAccessKey);
        JsonNode jsonNode = ApiBase.doRequestJson(get);
        // path gives a missing node instead of null, so an absent ad_name reads as "" and the
        // default name is used.
        String adName = jsonNode.path("ad_name").asText("");
        JsonNode params = jsonNode.get("params");
        // blend_ratio falls back to 0 when absent, and params becomes null when it is absent or
        // JSON null.
        return new BlendAdStatus(
                jsonNode.path("blend_ratio").asInt(0),
                adName.isEmpty() ? defaultAdName : adName,
                params == null || params.isNull() ? null : params);
    }

    /**
     * 終了ダイアログのバナー情報 (GET /pics/ad/finish-dialog): uniqid, type (webview, adAdstir or
     * adNend) and the fields that type reads.
     */
    public static JsonNode finishDialogInfo(ApiAccessKey apiAccessKey) throws AuthorizationRequiredException, ApiAccessException, PrcmException {
        PrcmApiHttp.Get get = new PrcmApiHttp.Get();
        get.setUrl("/pics/ad/finish-dialog?v=5");
        ApiAuth.setApiAuthHeader(get, apiAccessKey);
        // The raw JSON is returned, and the caller reads the fields that depend on its type.
        return ApiBase.doRequestJson(get);
    }

}
