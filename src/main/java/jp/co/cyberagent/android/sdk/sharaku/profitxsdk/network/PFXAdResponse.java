/*
 * Reads the JSON list of bid extensions returned by an ad call. toNativeAds turns usable entries
 * into PFXAd objects, and the other getters pull single fields from one entry or from the first
 * entry of a list, walking from bidExt to admNative to its ext object. Each getter returns a
 * default (0, an empty string, an empty list or null) when any level is null or lacks the key, and
 * lets a JSONException from a wrongly typed value propagate.
 */
package jp.co.cyberagent.android.sdk.sharaku.profitxsdk.network;

import java.util.ArrayList;

import jp.co.cyberagent.android.sdk.sharaku.profitxsdk.common.utils.PFXJSONUtil;
import jp.co.cyberagent.android.sdk.sharaku.profitxsdk.models.PFXAd;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PFXAdResponse {
    /**
     * Keeps an entry only if it has no filler key and its admNative holds a non-empty assets
     * array. Example: of three entries, one with filler, one with empty assets and one with two
     * assets, only the last becomes a PFXAd. Any JSONException, such as an element that is not an
     * object, makes it return null and drops the ads already built.
     */
    public static ArrayList<PFXAd> toNativeAds(JSONArray bidExtArray, String tagId) {
        ArrayList<PFXAd> nativeAds;
        try {
            nativeAds = new ArrayList<>(10);
            for (int i = 0; i < bidExtArray.length(); i++) {
                JSONObject bidExt = bidExtArray.getJSONObject(i);
                if (!existFiller(bidExt)) {
                    JSONObject admNative = PFXAdResponse.getAdmNative(bidExt);
                    if (admNative != null) {
                        JSONArray assets = PFXAdResponse.getAssets(admNative);
                        if (assets != null && assets.length() > 0) {
                            PFXAd nativeAd = new PFXAd(bidExt, tagId);
                            nativeAds.add(nativeAd);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            nativeAds = null;
        }
        return nativeAds;
    }

    public static long getExpiresInSec(JSONObject bidExt) throws JSONException {
        // A missing expiresInSec yields 0.
        return hasNotExpiresInSec(bidExt) ?
                0 : bidExt.getLong("expiresInSec");
    }

    private static boolean hasNotExpiresInSec(JSONObject bidExt) {
        return hasNot(bidExt, "expiresInSec");
    }

    public static JSONObject getAdmNative(JSONObject bidExt) throws JSONException {
        return hasNotAdmNative(bidExt) ?
                null : bidExt.getJSONObject("admNative");
    }

    private static boolean hasNotAdmNative(JSONObject bidExt) {
        return hasNot(bidExt, "admNative");
    }

    public static JSONArray getAssets(JSONObject admNative) throws JSONException {
        return hasNotAssets(admNative) ?
                null : admNative.getJSONArray("assets");
    }

    private static boolean hasNotAssets(JSONObject admNative) {
        return hasNot(admNative, "assets");
    }

    public static JSONObject getAdmNativeExt(JSONObject admNative) throws JSONException {
        return hasNotAdmNativeExt(admNative) ?
                null : admNative.getJSONObject("ext");
    }

    private static boolean hasNotAdmNativeExt(JSONObject admNative) {
        return hasNot(admNative, "ext");
    }

    /**
     * Only the first entry is read; a null or empty array gives 0.
     */
    public static Integer getPlcmtcnt(JSONArray bidExtArray) throws JSONException {
        return bidExtArray != null && bidExtArray.length() > 0
                ? getPlcmtcnt(bidExtArray.getJSONObject(0))
                : 0;
    }

    public static Integer getPlcmtcnt(JSONObject bidExt) throws JSONException {
        Integer plcmtcnt;
        JSONObject admNative = PFXAdResponse.getAdmNative(bidExt);
        if (admNative == null) {
            plcmtcnt = 0;
        } else {
            JSONObject admNativeExt = PFXAdResponse.getAdmNativeExt(admNative);
            if (admNativeExt == null) {
                plcmtcnt = 0;
            } else {
                // hasPlcmtcnt returns true when the key is missing, so a missing plcmtcnt gives 0.
                plcmtcnt = hasPlcmtcnt(admNativeExt) ?
                        0 : admNativeExt.getInt("plcmtcnt");
            }
        }
        return plcmtcnt;
    }

    private static boolean hasPlcmtcnt(JSONObject admNativeExt) {
        return hasNot(admNativeExt, "plcmtcnt");
    }

    /**
     * Raw ArrayList; the element type is whatever PFXJSONUtil.toList produces.
     */
    public static ArrayList getAdPositions(JSONArray bidExtArray) throws JSONException {
        return bidExtArray != null && bidExtArray.length() > 0
                ? getAdPositions(bidExtArray.getJSONObject(0))
                : new ArrayList(0);
    }

    public static ArrayList getAdPositions(JSONObject bidExt) throws JSONException {
        ArrayList adPositions;
        JSONObject admNative = PFXAdResponse.getAdmNative(bidExt);
        if (admNative == null) {
            adPositions = new ArrayList(0);
        } else {
            JSONObject admNativeExt = PFXAdResponse.getAdmNativeExt(admNative);
            if (admNativeExt == null) {
                adPositions = new ArrayList(0);
            } else {
                // hasAdPositions, like hasPlcmtcnt, is true when the key is absent, which gives an
                // empty list.
                adPositions = hasAdPositions(admNativeExt) ?
                        new ArrayList(0) : PFXJSONUtil.toList(admNativeExt.getJSONArray("adPositions"));
            }
        }
        return adPositions;
    }

    private static boolean hasAdPositions(JSONObject admNativeExt) {
        return hasNot(admNativeExt, "adPositions");
    }

    public static Integer getInterval(JSONArray bidExtArray) throws JSONException {
        return bidExtArray != null && bidExtArray.length() > 0
                ? getInterval(bidExtArray.getJSONObject(0))
                : 0;
    }

    public static Integer getInterval(JSONObject bidExt) throws JSONException {
        Integer interval;
        JSONObject admNative = PFXAdResponse.getAdmNative(bidExt);
        if (admNative == null) {
            interval = 0;
        } else {
            JSONObject admNativeExt = PFXAdResponse.getAdmNativeExt(admNative);
            if (admNativeExt == null) {
                interval = 0;
            } else {
                // hasInterval is true when the key is absent, so the default is 0.
                interval = hasInterval(admNativeExt) ?
                        0 : admNativeExt.getInt("interval");
            }
        }
        return interval;
    }

    private static boolean hasInterval(JSONObject admNativeExt) {
        return hasNot(admNativeExt, "interval");
    }

    public static Integer getRefreshInterval(JSONArray bidExtArray) throws JSONException {
        return bidExtArray != null && bidExtArray.length() > 0
                ? getRefreshInterval(bidExtArray.getJSONObject(0))
                : 0;
    }

    /**
     * Same walk as getInterval, but it reads refreshInterval.
     */
    public static Integer getRefreshInterval(JSONObject bidExt) throws JSONException {
        Integer interval;
        JSONObject admNative = PFXAdResponse.getAdmNative(bidExt);
        if (admNative == null) {
            interval = 0;
        } else {
            JSONObject admNativeExt = PFXAdResponse.getAdmNativeExt(admNative);
            if (admNativeExt == null) {
                interval = 0;
            } else {
                interval = hasRefreshInterval(admNativeExt) ?
                        0 : admNativeExt.getInt("refreshInterval");
            }
        }
        return interval;
    }

    private static boolean hasRefreshInterval(JSONObject admNativeExt) {
        return hasNot(admNativeExt, "refreshInterval");
    }

    public static String getBidderName(JSONObject bidExt) throws JSONException {
        // Empty string when bidderName is absent.
        return hasNotBidderName(bidExt) ?
                "" : bidExt.getString("bidderName");
    }

    public static boolean hasNotBidderName(JSONObject bidExt) {
        return hasNot(bidExt, "bidderName");
    }

    /**
     * Only the key's presence counts, whatever its value.
     */
    private static boolean existFiller(JSONObject bidExt) throws JSONException {
        return bidExt.has("filler");
    }

    private static JSONObject getFiller(JSONObject bidExt) throws JSONException {
        return bidExt.getJSONObject("filler");
    }

    /**
     * Treats a null object like one without the key, which lets the getters chain lookups without
     * separate null checks.
     */
    private static boolean hasNot(JSONObject json, String key) {
        return json == null || !json.has(key);
    }
}
