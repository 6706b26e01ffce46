/*
 * Requests the full topic list and a single topic. It also builds the fields parameter that names
 * which topic properties the list request asks for. addFieldParameters descends from a root
 * limiter into topics and adds the plain fields. It also nests urls with three image entries, each
 * limited to xhdpi and xxhdpi. Both parsers turn Jackson's tree back into JSON text and map it
 * with Gson into AllTopicsResult types. Gson parse errors become ApiIllegalMessageFormatException.
 */
package jp.lanmezo.android.prcm.api.ok;

import android.text.TextUtils;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashMap;

import jp.lanmezo.android.prcm.api.ApiFieldParameterLimiter;
import jp.lanmezo.android.prcm.exception.ApiIllegalMessageFormatException;
import jp.lanmezo.android.prcm.hometopics.data.AllTopicsResult;
import jp.lanmezo.android.prcm.util.Log;

import com.google.gson.JsonParseException;
import com.google.gson.Gson;

public class TopicsApi {



    /**
     * rootLimiter.get("topics") gives the nested limiter for the topics key, so every field below
     * is added under topics, not at the root.
     */
    public static void addFieldParameters(ApiFieldParameterLimiter rootLimiter) {
        final ApiFieldParameterLimiter topicsLimiter = rootLimiter.get("topics");
        addTopicsFieldParameters(topicsLimiter);
    }

    /**
     * Adds six plain fields, then the urls block as a nested child, then created_at, all on the
     * limiter it is given.
     */
    public static void addTopicsFieldParameters(ApiFieldParameterLimiter topicsLimiter) {
        topicsLimiter.addAll("id");
        topicsLimiter.addAll("label");
        topicsLimiter.addAll("tag_string");
        topicsLimiter.addAll("web_view_title_label");
        topicsLimiter.addAll("screen_name");
        topicsLimiter.addAll("url");

        // urls
        addUrlsFieldParameters(topicsLimiter.get("urls"));

        topicsLimiter.addAll("created_at");
    }

    /**
     * Each of icon_active, icon_inactive and banner gets its own child limiter with the same two
     * density keys, e.g. urls > banner > xhdpi and xxhdpi.
     */
    private static void addUrlsFieldParameters(ApiFieldParameterLimiter urlsLimiter) {
        addImageUrlFieldParameters(urlsLimiter.get("icon_active"));
        addImageUrlFieldParameters(urlsLimiter.get("icon_inactive"));
        addImageUrlFieldParameters(urlsLimiter.get("banner"));
    }
    public static void addImageUrlFieldParameters(ApiFieldParameterLimiter imageUrlLimiter) {
        imageUrlLimiter.addAll("xhdpi");
        imageUrlLimiter.addAll("xxhdpi");
    }

    public static void getAllTopics(String tag, ApiWorker.Callback<AllTopicsResult> callback) {
        // A fresh limiter is built for each request, so fields from an earlier call cannot carry
        // over. defaultEmpty is called before any fields are added.
        final ApiFieldParameterLimiter limiter = new ApiFieldParameterLimiter();
        limiter.defaultEmpty();

        addFieldParameters(limiter);
        final HashMap<String, String> parameters = new HashMap<>();
        // The limiter's toString output is the value sent as the fields parameter.
        parameters.put("fields", limiter.toString());

        ApiWorker.instance().get(tag, "apis-v2/topic/topics", parameters,new ApiWorker.ResponseCallback<AllTopicsResult>(callback, new ApiWorker.Parser<AllTopicsResult>() {

            @Override
            public AllTopicsResult parse(JsonNode root) throws ApiIllegalMessageFormatException {

                // A null root gives a null result instead of an exception.
                if (root == null) return null;

                // Gson does not read Jackson's JsonNode, so the tree is first written back out as
                // JSON text.
                final String json = root.toString();

                if (TextUtils.isEmpty(json)) return null;

                final Gson mapper = new Gson();
                try {
                    return mapper.fromJson(json, AllTopicsResult.class);
                } catch (JsonParseException e) {
                    Log.printStackTrace(e);
                    // A Gson parse failure is logged and rethrown as
                    // ApiIllegalMessageFormatException, the only checked exception parse declares.
                    throw new ApiIllegalMessageFormatException();
                }
            }
        }));
    }

    /**
     * Unlike getAllTopics, this call sends an empty parameter map with no fields selection. The
     * root is mapped as a single Topics object rather than a list result.
     */
    public static void getTopic(String tag, ApiWorker.Callback<AllTopicsResult.Topics> callback) {

        final HashMap<String, String> parameters = new HashMap<>();

        ApiWorker.instance().get(tag, "apis-v2/topic/topic", parameters,new ApiWorker.ResponseCallback<AllTopicsResult.Topics>(callback, new ApiWorker.Parser<AllTopicsResult.Topics>() {

            @Override
            public AllTopicsResult.Topics parse(JsonNode root) throws ApiIllegalMessageFormatException {

                if (root == null) return null;

                final String json = root.toString();

                if (TextUtils.isEmpty(json)) return null;

                final Gson mapper = new Gson();
                try {
                    return mapper.fromJson(json, AllTopicsResult.Topics.class);
                } catch (JsonParseException e) {
                    Log.printStackTrace(e);
                    throw new ApiIllegalMessageFormatException();
                }
            }
        }));
    }
}
