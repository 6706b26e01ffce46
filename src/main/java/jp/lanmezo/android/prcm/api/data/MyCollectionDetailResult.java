/*
 * Snapshot of a collection's id, URL, title, creation and update timestamps and picture count,
 * copied once from a PrcmCollection in the constructor and read back only through getters. The
 * picture count sits in the nested Scores object, which takes its value from the same
 * PrcmCollection.
 */
package jp.lanmezo.android.prcm.api.data;

import jp.lanmezo.android.prcm.json.PrcmCollection;

public class MyCollectionDetailResult {
    private int collectionId;
    private String collectionUrl;
    private String title;
    private String createdAt;
    private String updatedAt;
    private Scores scores;

    /**
     * コレクションID.
     */
    public int getCollectionId() {
        return collectionId;
    }

    /**
     * コレクションURL.
     */
    public String getCollectionUrl() {
        return collectionUrl;
    }

    /**
     * コレクションタイトル.
     */
    public String getTitle() {
        return title;
    }

    /**
     * コレクション作成日時.
     */
    public String getCreatedAt() {
        return createdAt;
    }

    /**
     * コレクション最終更新日時.
     */
    public String getUpdatedAt() {
        return updatedAt;
    }

    public Scores getScores() {
        return scores;
    }

    /**
     * Every field is copied at construction, and scores gets a fresh Scores built from the same
     * source, so this object keeps the values that data held at that moment.
     */
    @Deprecated
    public MyCollectionDetailResult(PrcmCollection data) {
        collectionId = data.getCollectionId();
        collectionUrl = data.getCollectionUrl();
        title = data.getTitle();
        createdAt = data.getCreatedAt();
        updatedAt = data.getUpdatedAt();
        scores = new Scores(data);
    }

     /**
      * Keeps count values apart from the collection's identity fields; it holds only pictureCount.
      */
     public static class Scores {
        private int pictureCount;

        /**
         * アイテム数.
         */
        public int getPictureCount() {
            return pictureCount;
        }

        public Scores(PrcmCollection data) {
            pictureCount = data.getPictureCount();
        }
     }

}
