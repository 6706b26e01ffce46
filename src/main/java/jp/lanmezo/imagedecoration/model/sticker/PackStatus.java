/*
 * States a downloadable pack can be in; SimplePackage starts at NONE.
 */
package jp.lanmezo.imagedecoration.model.sticker;

public enum PackStatus {
    NEED_DOWNLOAD,
    DOWNLOADING,
    CHECKED,
    NONE
}
