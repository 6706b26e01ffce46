/*
 * Groups sticker items into one selectable DecorationItem with its own thumbnail, a needDownload
 * flag and a loading flag. The inherited title and id come from the template package name and page
 * number arguments. The item list is stored by reference, so later changes to the caller's list
 * show up here.
 */
package jp.lanmezo.imagedecoration.model.sticker;

import java.util.List;

import jp.lanmezo.imagedecoration.model.DecorationItem;

public class StickerPack extends DecorationItem {
    private List<StickerItem> stickerItems;
    private String thumbnailUrl;
    /**
     * Set only by the six-argument constructor or setNeedDownload; otherwise false.
     */
    private boolean needDownload;
    /**
     * Starts false and changes only through setLoading.
     */
    private boolean loading;

    public StickerPack(boolean isSelected, List<StickerItem> stickerItems, String thumbnailUrl, String templatePackageName, int templatePageNum, boolean needDownload) {
        super(templatePackageName, templatePageNum, isSelected);
        this.stickerItems = stickerItems;
        this.thumbnailUrl = thumbnailUrl;
        this.needDownload = needDownload;
    }

    /**
     * Leaves needDownload false.
     */
    public StickerPack(boolean isSelected, List<StickerItem> stickerItems, String thumbnailUrl, String templatePackageName, int templatePageNum) {
        super(templatePackageName, templatePageNum, isSelected);
        this.stickerItems = stickerItems;
        this.thumbnailUrl = thumbnailUrl;
    }

    public List<StickerItem> getStickerItems() {
        return stickerItems;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isNeedDownload() {
        return needDownload;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setNeedDownload(boolean needDownload) {
        this.needDownload = needDownload;
    }

    public void setStickerItems(List<StickerItem> stickerItems) {
        this.stickerItems = stickerItems;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }
}
