/*
 * Immutable notice item parsed from JSON. It exposes its id as a long for HasIdDataResultInterface
 * and gives its creation time only as a screen-formatted string.
 */
package jp.lanmezo.android.prcm.json;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;

import jp.lanmezo.android.prcm.api.data.HasIdDataResultInterface;
import jp.lanmezo.android.prcm.util.DateUtil;
import lombok.AccessLevel;
import lombok.Getter;
import lombok.Value;

@Value
public class PrcmInformation implements HasIdDataResultInterface {
    /** お知らせID */
    int informationId;
    /** リンク */
    String url;
    /** タイトル */
    String title;
    /** お知らせ本文 */
    String body;
    /** 登録日時 */
    @Getter(AccessLevel.NONE)
    String createdAt;

    /**
     * JSONオブジェクトからデータを読み込みます。
     *
     * @param node JSONオブジェクト
     */
    public PrcmInformation(JsonNode node) {
        // Every key is required. A missing one leaves get returning null and throws when it is
        // dereferenced.
        this.informationId = node.get("information_id").asInt();
        this.url = node.get("url").asText();
        this.title = node.get("title").asText();
        this.body = node.get("body").asText();
        this.createdAt = node.get("created_at").asText();
    }

    /**
     * 投稿日フォーマットを日本語に変える
     *
     * @param context コンテキスト
     * @return 投稿日日本語
     */
    public String getCreatedAtScreen(Context context) {
        // The raw created_at text has no getter, so this method is the only way it is exposed,
        // formatted by DateUtil for the given context.
        return DateUtil.toScreen(createdAt, context);
    }

    //------------------------
    // region HasIdDataResultInterface
    //------------------------

    @Override
    public long getDataId() {
        // The int id widens to long without loss to meet the interface.
        return informationId;
    }

    // endregion
    //------------------------
}
