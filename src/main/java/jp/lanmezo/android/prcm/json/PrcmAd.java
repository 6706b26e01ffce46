/*
 * Immutable, serializable ad entry read from one JSON object: name, HTML body, domain and display
 * rate.
 */
package jp.lanmezo.android.prcm.json;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.Serializable;

import lombok.Value;

/**
 * 広告
 */
@Value
public class PrcmAd implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 広告名 */
    String name;
    /** 広告のhtml */
    String body;
    /** 広告のFQDN */
    String fqdn;
    /** 表示率 */
    Double rate;

    /**
     * JSONオブジェクトからデータを読み込みます。
     *
     * @param node JSONオブジェクト
     */
    public PrcmAd(JsonNode node) {
        // Jackson's get returns null for an absent key, so each of these four fields must be
        // present or construction throws NullPointerException.
        this.name = node.get("name").asText();
        this.body = node.get("body").asText();
        this.fqdn = node.get("fqdn").asText();
        this.rate = node.get("rate").asDouble();
    }
}
