/*
 * Immutable ad rotation settings parsed from a JSON response: rotation type and interval, an
 * optional search ad URL, and a list of ads built with PrcmAd.
 */
package jp.lanmezo.android.prcm.json;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;

import jp.lanmezo.android.prcm.util.StringUtils;
import lombok.Value;
import lombok.experimental.NonFinal;

@Value
public class PrcmAdsList {
    /** ローテーションの種類 */
    String type;
    /** 検索時の広告URL */
    String surl;
    /** ローテーションの間隔 */
    int count;
    /** 広告一覧 */
    @NonFinal
    ArrayList<PrcmAd> prcmAds;

    /**
     * JSONオブジェクトからデータを読み込みます。
     *
     * @param node JSONオブジェクト
     */
    public PrcmAdsList(JsonNode node) {
        // Without a "rotation" object, the defaults are type "t" with a count of 15000.
        JsonNode jsonNode = node.get("rotation");
        if (jsonNode == null) {
            /** ローテーション */
            this.type = "t";
            this.count = 15000;
        } else {
            /** ローテーション */
            this.type = jsonNode.get("type").asText();

            /** ローテーションの間隔 */
            this.count = jsonNode.get("count").asInt();
        }

        JsonNode searchNode = node.get("search");
        if (searchNode == null) {
            /** サーチURL */
            this.surl = null;
        } else {
            /** サーチURL */
            String surl = searchNode.get("url").asText();
            // An empty "url" string is stored as null, so callers only need a null check.
            surl = StringUtils.isNotEmpty(surl) ? surl : null;
            this.surl = surl;
        }

        // When "default" is absent, prcmAds is left null rather than empty, so callers must check
        // for null. It is @NonFinal, so it may stay unset here.
        JsonNode jsonAdsNode = node.get("default");
        if (jsonAdsNode != null) {
            /** 広告一覧 */
            this.prcmAds = new ArrayList<>(jsonAdsNode.size());
            for (JsonNode jsonPrcmAdsList : jsonAdsNode) {
                PrcmAd prcmAd = new PrcmAd(jsonPrcmAdsList);
                prcmAds.add(prcmAd);
            }
        }
    }

}
