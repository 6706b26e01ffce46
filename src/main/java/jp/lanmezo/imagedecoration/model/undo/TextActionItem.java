/*
 * Undo record of a text sticker change, adding the font and text to the stamp record.
 * UndoManager's color undo reads the font of earlier records for the same sticker id and sets it
 * on the current one.
 */
package jp.lanmezo.imagedecoration.model.undo;

import jp.lanmezo.imagedecoration.model.font.Font;
import jp.lanmezo.imagedecoration.model.sticker.TextSticker;

/**
 * 文字スタンプ装飾をする操作の情報
 */
public class TextActionItem extends StampActionItem {
    private Font font;
    private String text;

    public TextActionItem(StickerStatus startStatus, StickerStatus endStatus, Font font, String text) {
        super(startStatus, endStatus);
        this.font = font;
        this.text = text;
    }

    public TextActionItem(StickerStatus startStatus, StickerStatus endStatus, TextSticker ts) {
        this(startStatus, endStatus, ts.getFont(), ts.getText());
    }

    /**
     * new TextActionItem from a brand new {@link TextSticker}
     */
    public TextActionItem(TextSticker ts) {
        // Start and end come from the same sticker state, so they hold equal values for a newly
        // placed sticker.
        this(new StickerStatus(ts), new StickerStatus(ts), ts.getFont(), ts.getText());
    }

    public Font getFont() {
        return font;
    }

    public String getText() {
        return text;
    }

    public void setFont(Font font) {
        this.font = font;
    }

    @Override
    public String toString() {
        return "TextActionItem{" +
                "actionType=" + getActionType() +
                ", font=" + font +
                ", text='" + text + '\'' +
                '}';
    }

    @Override
    public ActionItem clone() {
        // The font object is copied so the clone does not share it; the String text needs no copy.
        TextActionItem item = new TextActionItem(
                new StickerStatus(getStartStatus()),
                new StickerStatus(getEndStatus()),
                new Font(font), text);
        item.setServerId(getServerId());
        item.setActionType(getActionType());
        return item;
    }

}
