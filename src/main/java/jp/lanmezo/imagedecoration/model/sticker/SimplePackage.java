/*
 * Describes a sticker or font pack by name, thumbnail and download values, plus a download status
 * and a type. The type picks both the storage folder and the file prefix. For example,
 * getLocalPath gives .../stamps/decorate_stamp_12 for a sticker pack with id 12 and
 * .../fonts/decorate_font_12 for a font pack. getTitle and getThumbnailUrl return name and
 * thumbnail in place of the values passed to the constructor.
 */
package jp.lanmezo.imagedecoration.model.sticker;

import android.content.Context;

import java.util.List;

public class SimplePackage extends StickerPack {
    public static final String FOLDER_PREFIX = "decorate_stamp_";
    public static final String FONT_FOLDER_PREFIX = "decorate_font_";
    public static final String STAMP_FOLDER_NAME = "stamps";
    public static final String FONT_FOLDER_NAME = "fonts";

    public String name;
    public String thumbnail;
    public String download;
    public PackStatus status = PackStatus.NONE;
    public PackType type = PackType.STICKER;

    public SimplePackage(boolean isSelected, List<StickerItem> stickerItems, String thumbnailUrl, String title, int id) {
        super(isSelected, stickerItems, thumbnailUrl, title, id);
    }

    public String getDownload() {
        return download;
    }

    /**
     * Prefix plus the inherited id, e.g. decorate_font_3 for a font pack with id 3.
     */
    public String getFileName() {
        return getPrefix() + getId();
    }

    public String getFolderName() {
        return type == PackType.STICKER ? STAMP_FOLDER_NAME : FONT_FOLDER_NAME;
    }

    /**
     * Needs a Context to find the app's external files directory; it only builds a path string and
     * creates nothing on disk.
     */
    public String getLocalPath(Context context) {
        return context.getExternalFilesDir(null) + "/" + getFolderName() + "/" + getFileName();
    }

    public String getPrefix() {
        return type == PackType.STICKER ? FOLDER_PREFIX : FONT_FOLDER_PREFIX;
    }

    @Override
    public String getThumbnailUrl() {
        return thumbnail;
    }

    @Override
    public String getTitle() {
        return name;
    }

    @Override
    public String toString() {
        return "SimplePackage{" +
                ", name='" + name + '\'' +
                ", thumbnail='" + thumbnail + '\'' +
                ", download='" + download + '\'' +
                '}';
    }
}
