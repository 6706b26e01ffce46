/*
 * One sticker in a pack: a DecorationItem with a thumbnail location.
 */
package jp.lanmezo.imagedecoration.model.sticker;

import jp.lanmezo.imagedecoration.model.DecorationItem;

public class StickerItem extends DecorationItem {
    private String thumbnailUrl;

    /**
     * Sets only the thumbnail; title and id come from DecorationItem's no-argument constructor.
     */
    public StickerItem(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public StickerItem(int id, String thumbnailUrl, String title) {
        super(title, id);
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getThumbnail() {
        return thumbnailUrl;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnailUrl = thumbnail;
    }
}
