/*
 * Kind of pack; SimplePackage uses it to choose both folder and file prefix.
 */
package jp.lanmezo.imagedecoration.model.sticker;

public enum PackType {
    FONT,
    STICKER
}
