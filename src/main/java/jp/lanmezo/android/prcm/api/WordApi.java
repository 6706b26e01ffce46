/*
 * Wraps two word endpoints: the user's search history and keyword recommendations. Neither method
 * throws. Any failure is logged and gives an empty list. Recommendations are cached in ObjectCache
 * under the request URL, so a repeated request with the same URL is answered from the cache with
 * no network call.
 */
package jp.lanmezo.android.prcm.api;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.lanmezo.android.prcm.api.data.ApiAccessKey;
import jp.lanmezo.android.prcm.cache.ObjectCache;
import jp.lanmezo.android.prcm.util.Log;

/**
 * Word API.
 */
public class WordApi extends ApiAuth {
    public static List<String> wordRecommend(ApiAccessKey accessKey, String keyword) {
        // Passing 0 makes the three-argument overload send its default of 20.
        return wordRecommend(accessKey, keyword, 0);
    }

    /**
     * 検索履歴取得
     */
    public static List<String> wordSearchHistory(ApiAccessKey accessKey, int limit) {
        try {
            final PrcmApiHttp.Get http = new PrcmApiHttp.Get();
            http.setUrl("/apis-v2/user/search-histories");
            if (limit > 0) {
                http.addGetParameter("limit", limit);
            }
            setApiAuthHeader(http, accessKey);
            // If the reply has no "keywords" field, the null node fails on size() below, and the
            // catch turns that into an empty list.
            final JsonNode json = doRequestJson(http).get("keywords");

            final int length = json.size();
            final List<String> Words = new ArrayList<String>(length);
            for (JsonNode node : json) {
                Words.add(node.asText());
            }

            return Words;
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
        // Collections.emptyList is immutable, so callers must not add to the list they get on
        // failure.
        return Collections.emptyList();
    }

    public static List<String> wordRecommend(ApiAccessKey accessKey, String keyword, int num) {
        try {
            final PrcmApiHttp.Get http = new PrcmApiHttp.Get();
            http.setUrl("/pics/word/recommend");
            http.addGetParameter("keyword", keyword);
            // A num of 0 or less becomes 20, so a call with num 0 sends num=20, while a call with
            // num 5 sends num=5.
            if (num > 0) {
                http.addGetParameter("num", num);
            } else {
                http.addGetParameter("num", 20L);
            }

            setApiAuthHeader(http, accessKey);
            // The key is read after every parameter has been added, so different keywords or
            // counts are looked up separately. A hit returns the cached list instance itself.
            List<String> words = ObjectCache.recommendWords.get(http.getUrl());
            if (words != null) {
                return words;
            }

            final JsonNode json = doRequestJson(http).get("keywords");
            final int length = json.size();
            final List<String> newWords = new ArrayList<String>(length);
            for (JsonNode node : json) {
                // Each entry is an object whose "keyword" text is trimmed before it is stored.
                newWords.add(node.get("keyword").asText().trim());
            }

            // Only a successful parse is cached, so a failed request is retried the next time it
            // is made.
            ObjectCache.recommendWords.set(http.getUrl(), newWords);

            return newWords;
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
        return Collections.emptyList();
    }
}
