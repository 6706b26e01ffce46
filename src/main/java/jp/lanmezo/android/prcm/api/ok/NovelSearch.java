/*
 * Asks the novel host's search-count endpoint about a keyword and hands the NovelSearchResult
 * built from the JSON root to the caller's callback through ApiWorker's asynchronous get.
 */
package jp.lanmezo.android.prcm.api.ok;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashMap;

import jp.lanmezo.android.prcm.PrcmApplication;
import jp.lanmezo.android.prcm.api.data.NovelSearchResult;
import jp.lanmezo.android.prcm.exception.ApiIllegalMessageFormatException;

public class NovelSearch {

    private static final String API_TAG = "NovelSearch";

    public static void getNovelSearchResult(String keyword, @NonNull ApiWorker.Callback<NovelSearchResult> callback) {
        HashMap<String, String> params = new HashMap<>();
        // String.valueOf turns a null keyword into the text "null" rather than dropping the
        // parameter, so the request always carries a keyword entry.
        params.put("keyword", String.valueOf(keyword));

        // This call passes PrcmApplication.getNovelHost() as an explicit host, an argument the
        // other calls in this package leave out.
        ApiWorker.instance().get(
                API_TAG,
                "api/search-count",
                PrcmApplication.getNovelHost(),
                params,
                new ApiWorker.ResponseCallback(callback, new ApiWorker.Parser<NovelSearchResult>() {

                    @Override
                    public NovelSearchResult parse(JsonNode root) throws ApiIllegalMessageFormatException {
                        return new NovelSearchResult(root);
                    }

                })
        );
    }
}
