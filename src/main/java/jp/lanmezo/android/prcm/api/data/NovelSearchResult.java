/*
 * Reads an image URL and a result count from the optional result object of a novel search
 * response, keeping the defaults for any part that is missing.
 */
package jp.lanmezo.android.prcm.api.data;

import com.fasterxml.jackson.databind.JsonNode;

public class NovelSearchResult {

    /**
     * 画像URL
     */
    public String imageUrl = "";


    /**
     * 検索結果件数
     */
    public int count = 0;


/////////////////////////////////////////////////////////////////////////


    public NovelSearchResult(final JsonNode result) {

        // For example, {"result":{"count":3}} leaves imageUrl as "" and sets count to 3. With no
        // result key, both defaults stay.
        if (!result.has("result")) {
            return;
        }

        final JsonNode node = result.get("result");

        if ( node.get("imageUrl") != null ) {
            imageUrl = node.get("imageUrl").asText();
        }

        if ( node.get("count") != null ) {
            count = node.get("count").asInt();
        }
    }
}
