/*
 * Fetches keyword lists from three endpoints: popular words, words related to given words, and
 * recommendations drawn from the user's likes. All three share one API_TAG and the same parser
 * shape. A null root gives an empty list; otherwise the root goes to getDecodedKeywordList, which
 * reads the keywords array into trimmed strings.
 */
package jp.lanmezo.android.prcm.api.ok;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.HashMap;

import jp.lanmezo.android.prcm.exception.ApiIllegalMessageFormatException;

public class WordApi {

    private static final String API_TAG = "WordApi.getRecommendSynchronously";

    public static void getDefaultWordList(ApiWorker.Callback<ArrayList<String>> callback) {

        HashMap<String, String> params = new HashMap<>();
        ApiWorker.instance().get(API_TAG, "/pics-api/word/popular", params, new ApiWorker.ResponseCallback<ArrayList<String>>(callback, new ApiWorker.Parser<ArrayList<String>>() {
            @Override
            public ArrayList<String> parse(JsonNode root) throws ApiIllegalMessageFormatException {

                // A null root gives an empty list, so this parser never hands the callback null.
                if (root != null) {
                    return getDecodedKeywordList(root);
                } else {
                    return new ArrayList<String>();
                }
            }
        }));

    }

    public static void getRelated(ArrayList<String> wordArray, int limit, ApiWorker.Callback<ArrayList<String>> callback) {
        HashMap<String, String> params = new HashMap<>();
        for (String word : wordArray) {
            params.put("keywords[]", word);
        }
        // limit: default 20
        if (limit <= 0) {
            // Any non-positive limit becomes 20, so 0 and -5 both send limit=20, while a positive
            // value such as 50 is sent unchanged.
            limit = 20;
        }
        params.put("limit", Long.toString(limit));

        ApiWorker.instance().get(API_TAG, "/pics/word/related-to-words", params, new ApiWorker.ResponseCallback<ArrayList<String>>(callback, new ApiWorker.Parser<ArrayList<String>>() {
            @Override
            public ArrayList<String> parse(JsonNode root) throws ApiIllegalMessageFormatException {

                if (root != null) {
                    return getDecodedKeywordList(root);
                } else {
                    return new ArrayList<String>();
                }
            }
        }));
    }

    public static void getUserLikesRecommendKeywords(ApiWorker.Callback<ArrayList<String>> callback) {
        HashMap<String, String> params = new HashMap<>();
        ApiWorker.instance().get(API_TAG, "apis-v2/user/likes/recommend-keywords", params, new ApiWorker.ResponseCallback<ArrayList<String>>(callback, new ApiWorker.Parser<ArrayList<String>>() {
            @Override
            public ArrayList<String> parse(JsonNode root) throws ApiIllegalMessageFormatException {

                if (root != null) {
                    return getDecodedKeywordList(root);
                } else {
                    return new ArrayList<String>();
                }
            }
        }));

    }

    /**
     * Expects a root shaped as {"keywords":[{"keyword":...},...]}. Entries with no keyword, or
     * with a JSON null, are skipped, and each text is trimmed. E.g. [{"keyword":" cat
     * "},{"keyword":null},{}] gives ["cat"].
     */
    private static ArrayList<String> getDecodedKeywordList(JsonNode root) {
        JsonNode array = root.get("keywords");
        int size = array.size();
        // The list is presized to the array length, an upper bound because skipped entries add
        // nothing.
        ArrayList<String> rlist = new ArrayList<String>(size);
        for (JsonNode node : array) {
            if (node.has("keyword") && !node.get("keyword").isNull()) {
                // asText also renders non-string values as text, so a numeric keyword 7 becomes
                // "7".
                rlist.add(node.get("keyword").asText().trim());
            }
        }
        return rlist;
    }
}
