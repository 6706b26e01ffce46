/*
 * Font pack bundled with the app, described by an int image resource id, a file name and a display
 * font name.
 */
package jp.lanmezo.imagedecoration.model.sticker;

import java.util.List;

public class LocalFontPack extends SimplePackage {
    public int imageIdResource;
    public String fileName;
    public String fontName;

    public LocalFontPack(boolean isSelected, List<StickerItem> stickerItems, String thumbnailUrl, String templatePackageName, int templatePageNum) {
        super(isSelected, stickerItems, thumbnailUrl, templatePackageName, templatePageNum);
    }

    /**
     * The file name doubles as the inherited title, and the id is 0; there are no sticker items or
     * thumbnail.
     */
    public LocalFontPack(int imageIdResource, String fileName, String fontName) {
        super(false, null, null, fileName, 0);
        this.imageIdResource = imageIdResource;
        this.fileName = fileName;
        this.fontName = fontName;
    }
}
