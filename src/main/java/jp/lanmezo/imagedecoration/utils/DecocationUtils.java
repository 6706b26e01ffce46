/*
 * Builds the fixed lists of filter effects and text colour styles, and scans the file system and
 * asset folders to fill sticker packs. Downloaded packs sit under the app's external files
 * directory: checkDownloadStatusPack tags each pack as sticker or font and calls
 * generateStickerItem, which marks the pack as present or needing download and collects its PNG
 * images. unzipPack extracts a downloaded archive into the folder given by getStampExtrasFolder
 * and then deletes the archive. Bundled sticker packs come from the "stamps" asset folder through
 * generateStickerPack, which calls generateStickerList for each subfolder.
 */
package jp.lanmezo.imagedecoration.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Typeface;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.lanmezo.imagedecoration.R;
import jp.lanmezo.imagedecoration.model.effect.FilterEffect;
import jp.lanmezo.imagedecoration.model.effect.ImageFilterEffect;
import jp.lanmezo.imagedecoration.model.font.Font;
import jp.lanmezo.imagedecoration.model.sticker.PackStatus;
import jp.lanmezo.imagedecoration.model.sticker.PackType;
import jp.lanmezo.imagedecoration.model.sticker.SimplePackage;
import jp.lanmezo.imagedecoration.model.sticker.StickerItem;
import jp.lanmezo.imagedecoration.model.sticker.StickerPack;
import jp.lanmezo.imagedecoration.utils.filter.FilterType;

import ads.Unzipper;

public class DecocationUtils {

    private static final String TAG = "DecocationUtils";

    public static void checkDownloadStatusPack(Context context, List<SimplePackage> packs, boolean isSticker) {
        String folder = isSticker ? "stamps" : "fonts";
        File dir = new File(context.getExternalFilesDir(null), folder);
        // The result of mkdirs is not checked; the loop below runs either way.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        for (SimplePackage pack : packs) {
            pack.type = isSticker ? PackType.STICKER : PackType.FONT;
            DecocationUtils.generateStickerItem(context, pack);
        }
    }

    /**
     * Fourteen effects with ids 0 to 13 in display order; only the first is built with the extra
     * true argument. The filter is stored as a FilterType ordinal, so reordering that enum changes
     * which filter each entry applies.
     */
    public static List<FilterEffect> generateEffectList() {
        ArrayList<FilterEffect> effects = new ArrayList<>();
        effects.add(new FilterEffect(0, "オリジナル", FilterType.NORMAL.ordinal(), R.color.input_text, true));
        effects.add(new FilterEffect(1, "いちごみるく", FilterType.PINK.ordinal(), R.color.pink));
        effects.add(new FilterEffect(2, "さくらんぼ", FilterType.PINK2.ordinal(), R.color.v2_renewal_pink));
        effects.add(new FilterEffect(3, "ジェリービーンズ", FilterType.VIVIT.ordinal(), R.color.v2_orange));
        effects.add(new FilterEffect(4, "わたあめ", FilterType.WHITE.ordinal(), R.color.v2_red));
        effects.add(new FilterEffect(5, "チョコレート", FilterType.GOLDEN_HOUR.ordinal(), R.color.button));
        effects.add(new FilterEffect(6, "クリーム", FilterType.AURORA.ordinal(), R.color.message));
        effects.add(new FilterEffect(7, "サンライズ", FilterType.AUGUST.ordinal(), R.color.button_end_color_click));
        effects.add(new FilterEffect(8, "サンセット", FilterType.BLOOD.ordinal(), R.color.transparent_orange));
        effects.add(new FilterEffect(9, "テンダー", FilterType.DIGITAL.ordinal(), R.color.menu_gradation_bottom));
        effects.add(new FilterEffect(10, "ウォーム", FilterType.RAGDOLL.ordinal(), R.color.pink));
        effects.add(new FilterEffect(11, "はちみつ", FilterType.AMBERS.ordinal(), R.color.v2_renewal_pink));
        effects.add(new FilterEffect(12, "ノスタルジー", FilterType.SEPIA.ordinal(), R.color.v2_red));
        effects.add(new FilterEffect(13, "モノクロ", FilterType.MONOCHROME.ordinal(), R.color.button));
        return effects;
    }

    /**
     * Builds 36 styles from twelve resource colours in three blocks: transparent stroke, then
     * black, then white, so index / 12 picks the stroke and index % 12 the colour, e.g. index 13
     * is text_color_2 with a black stroke.
     */
    public static List<Font> generateFontList() {
        ArrayList<Font> list = new ArrayList<>();
        final int inputTextColor = ResourceUtils.getColor(R.color.text_color_1);
        final int textColor1 = ResourceUtils.getColor(R.color.text_color_2);
        final int textColor2 = ResourceUtils.getColor(R.color.text_color_3);
        final int hitTextColor = ResourceUtils.getColor(R.color.text_color_4);
        final int indicatorColor = ResourceUtils.getColor(R.color.text_color_5);
        final int indicatorColorFocus = ResourceUtils.getColor(R.color.text_color_6);
        final int indicatorActiveColor = ResourceUtils.getColor(R.color.text_color_7);
        final int hintColor = ResourceUtils.getColor(R.color.text_color_8);
        final int hintColorActive = ResourceUtils.getColor(R.color.text_color_9);
        final int drawingColor = ResourceUtils.getColor(R.color.text_color_10);
        final int toolBarBackgroundColor = ResourceUtils.getColor(R.color.text_color_11);
        final int statusBarBackgroundColor = ResourceUtils.getColor(R.color.text_color_12);

        final int defaultTextStrokeColor = Color.BLACK;
        final int defaultTextStrokeColorWhite = Color.WHITE;
        final int textTransparentStrokeColor = Color.TRANSPARENT;

        list.add(new Font(inputTextColor, textTransparentStrokeColor));
        list.add(new Font(textColor1, textTransparentStrokeColor));
        list.add(new Font(textColor2, textTransparentStrokeColor));
        list.add(new Font(hitTextColor, textTransparentStrokeColor));
        list.add(new Font(indicatorColor, textTransparentStrokeColor));
        list.add(new Font(indicatorColorFocus, textTransparentStrokeColor));
        list.add(new Font(indicatorActiveColor, textTransparentStrokeColor));
        list.add(new Font(hintColor, textTransparentStrokeColor));
        list.add(new Font(hintColorActive, textTransparentStrokeColor));
        list.add(new Font(drawingColor, textTransparentStrokeColor));
        list.add(new Font(toolBarBackgroundColor, textTransparentStrokeColor));
        list.add(new Font(statusBarBackgroundColor, textTransparentStrokeColor));
        list.add(new Font(inputTextColor, defaultTextStrokeColor));
        list.add(new Font(textColor1, defaultTextStrokeColor));
        list.add(new Font(textColor2, defaultTextStrokeColor));
        list.add(new Font(hitTextColor, defaultTextStrokeColor));
        list.add(new Font(indicatorColor, defaultTextStrokeColor));
        list.add(new Font(indicatorColorFocus, defaultTextStrokeColor));
        list.add(new Font(indicatorActiveColor, defaultTextStrokeColor));
        list.add(new Font(hintColor, defaultTextStrokeColor));
        list.add(new Font(hintColorActive, defaultTextStrokeColor));
        list.add(new Font(drawingColor, defaultTextStrokeColor));
        list.add(new Font(toolBarBackgroundColor, defaultTextStrokeColor));
        list.add(new Font(statusBarBackgroundColor, defaultTextStrokeColor));
        list.add(new Font(inputTextColor, defaultTextStrokeColorWhite));
        list.add(new Font(textColor1, defaultTextStrokeColorWhite));
        list.add(new Font(textColor2, defaultTextStrokeColorWhite));
        list.add(new Font(hitTextColor, defaultTextStrokeColorWhite));
        list.add(new Font(indicatorColor, defaultTextStrokeColorWhite));
        list.add(new Font(indicatorColorFocus, defaultTextStrokeColorWhite));
        list.add(new Font(indicatorActiveColor, defaultTextStrokeColorWhite));
        list.add(new Font(hintColor, defaultTextStrokeColorWhite));
        list.add(new Font(hintColorActive, defaultTextStrokeColorWhite));
        list.add(new Font(drawingColor, defaultTextStrokeColorWhite));
        list.add(new Font(toolBarBackgroundColor, defaultTextStrokeColorWhite));
        list.add(new Font(statusBarBackgroundColor, defaultTextStrokeColorWhite));
        return list;
    }

    /**
     * Only the first entry listed in the pack folder is examined, and listFiles gives no fixed
     * order. A missing, unreadable or empty folder makes listFiles return null or an empty array,
     * and the pack is marked NEED_DOWNLOAD.
     */
    public static void generateStickerItem(Context context, SimplePackage pack) {
        String folderPath = pack.getLocalPath(context);
        File folder = new File(folderPath);

        File[] files = folder.listFiles();
        if (files != null && files.length > 0) {
            File file = files[0];
            // That entry came from listFiles, so it is false only if the entry was removed between
            // listing and this check.
            pack.setNeedDownload(!file.exists());
            pack.status = file.exists() ? PackStatus.NONE : PackStatus.NEED_DOWNLOAD;

            // Sticker items are replaced only when the first entry is a directory; a plain file
            // leaves the pack's existing items as they were.
            if (file.exists() && !file.isFile()) {
                File[] images = file.listFiles();
                ArrayList<StickerItem> stickerItems = new ArrayList<>();
                for (File image : images) {
                    String url = image.getPath();

                    if (url.endsWith(".png")) {
                        url = "file://" + url;
                        stickerItems.add(new StickerItem(0, url, image.getName()));
                    }
                }
                pack.setStickerItems(stickerItems);
            }
        } else {
            pack.setNeedDownload(true);
            pack.status = PackStatus.NEED_DOWNLOAD;
        }
    }

    public static List<StickerItem> generateStickerList(AssetManager am, String folder) {
        ArrayList<StickerItem> list = new ArrayList<>();
        String path = "stamps/" + folder;
        try {
            String[] images = am.list(path);
            for (int i = 0; i < images.length; i++) {
                list.add(new StickerItem("asset:///" + path + "/" + images[i]));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Each entry in assets/stamps becomes one pack: the first boolean argument is true only for
     * index 0, the thumbnail is the first sticker's or an empty string when the folder is empty,
     * and the number is 999 + index, e.g. the third folder gets 1001.
     */
    public static List<StickerPack> generateStickerPack(AssetManager am) {
        if (am == null) {
            return new ArrayList<>();
        }
        ArrayList<StickerPack> list = new ArrayList<>();
        try {
            String[] files = am.list("stamps");
            for (int i = 0; i < files.length; i++) {
                List<StickerItem> stickers = generateStickerList(am, files[i]);
                StickerPack pack = new StickerPack(i == 0, stickers, stickers.size() > 0 ? stickers.get(0).getThumbnail() : "", files[i],
                        999 + i,
                        false);
                list.add(pack);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Scans from the end, so when several effects are selected the last one wins; a null list or
     * no selection gives 0.
     */
    public static int getEffectPosition(List<ImageFilterEffect> effects) {
        if (effects == null) return 0;
        for (int i = effects.size() - 1; i >= 0; i--) {
            if (effects.get(i).getFilterEffect().isSelected()) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Builds <external files>/<folderName>/<fileName>, creating it when missing, and returns the
     * path whether or not creation succeeded.
     */
    public static String getStampExtrasFolder(Context context, SimplePackage pack) {
        File rootFolder = new File(context.getExternalFilesDir(null), pack.getFolderName());
        File packFolder = new File(rootFolder, pack.getFileName());
        if (!packFolder.exists()) {
            packFolder.mkdirs();
        }
        return packFolder.getPath();
    }

    public static Typeface getTypefaceFromFont(AssetManager am, String fontName) {
        Typeface tf = null;
        // "Default" or a null AssetManager returns null without loading; a font missing from
        // assets/fonts makes createFromAsset throw a RuntimeException, which is caught, so the
        // result is also null.
        if (am != null && !fontName.equals("Default")) {
            try {
                tf = Typeface.createFromAsset(am, String.format(Locale.JAPAN, "fonts/%s", fontName));
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        return tf;
    }

    public static void unzipPack(Context context, SimplePackage pack) {
        // The archive is expected beside the pack folder as its local path plus ".zip".
        String zipFilePath = pack.getLocalPath(context) + ".zip";
        String targetPath = getStampExtrasFolder(context, pack) + "/";

        try {
            Unzipper unzip = new Unzipper(zipFilePath);
            unzip.extract(targetPath);

            // The archive is deleted only when extraction returned without an IOException, so a
            // failed extraction leaves it in place.
            File zipFile = new File(zipFilePath);
            if (zipFile.exists()) {
                zipFile.delete();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
