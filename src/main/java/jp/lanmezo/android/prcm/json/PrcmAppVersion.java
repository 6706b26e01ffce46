/*
 * Immutable app version check result read from JSON: whether an update exists, plus its code,
 * name, message and download URL.
 */
package jp.lanmezo.android.prcm.json;

import com.fasterxml.jackson.databind.JsonNode;

import lombok.Value;

/**
 * アプリのバージョン
 */
@Value
public class PrcmAppVersion {
    /** バージョンアップしているか */
    boolean versionUp;
    /** バージョンコード */
    int versionCode;
    /** バージョン名 */
    String version;
    /** メッセージ */
    String message;
    /** ダウンロードURL */
    String url;

    /**
     * JSONオブジェクトからデータを読み込みます。
     *
     * @param node JSONオブジェクト
     */
    public PrcmAppVersion(JsonNode node) {
        // All five keys must exist. An absent key makes get return null and the next call throw.
        this.versionUp = node.get("version_up").asBoolean();
        this.versionCode = node.get("version_code").asInt();
        this.version = node.get("version").asText();
        this.message = node.get("message").asText();
        this.url = node.get("url").asText();
    }
}
