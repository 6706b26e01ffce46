/*
 * Captures a placed sticker's state: the nine values of its transform matrix, its id and url, and
 * its flip flag. For text stickers it also keeps the text and a copy of the font. A snapshot is
 * built from a live Sticker or copied from another snapshot, and equals compares two snapshots
 * field by field.
 */
package jp.lanmezo.imagedecoration.model.sticker;

import java.util.Arrays;

import jp.lanmezo.imagedecoration.model.font.Font;

public class StickerValues {
    /**
     * Nine entries filled by the sticker matrix's getValues; a new snapshot keeps all zeros until
     * filled, which isEmptyMatrixValues detects.
     */
    private float[] matrixValues = new float[9];
    private long stickerId;
    private String stickerUrl;
    private boolean isFlip;
    private Font font;
    private String text;
    /**
     * Not set from a Sticker; it changes only through setTotalStickers or the copy constructor.
     */
    private int totalStickers;

    public StickerValues() {
    }

    public StickerValues(Sticker sticker) {
        sticker.getMatrix().getValues(matrixValues);
        stickerId = sticker.getStickerId();
        stickerUrl = sticker.getStickerUrl();
        isFlip = sticker.isFlipped();

        // Only text stickers carry text and a copied Font, so isTextSticker is false for every
        // other sticker.
        if (sticker instanceof TextSticker) {
            text = ((TextSticker) sticker).getText();
            font = new Font(((TextSticker) sticker).getFont());
        }
    }

    /**
     * Shallow copy: the matrix array and Font object are shared with the source, so editing matrix
     * entries in place changes both snapshots.
     */
    public StickerValues(StickerValues stickerValues) {
        this.matrixValues = stickerValues.getMatrixValues();
        this.stickerId = stickerValues.getStickerId();
        this.stickerUrl = stickerValues.getStickerUrl();
        this.isFlip = stickerValues.isFlip();
        this.totalStickers = stickerValues.getTotalStickers();
        this.text = stickerValues.getText();
        this.font = stickerValues.getFont();
    }

    /**
     * Always compares id, all nine matrix values element by element, total count and flip. Text
     * and font are compared only when both sides have non-null text and font. A text snapshot and
     * a plain one with equal base fields are therefore equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof StickerValues)) {
            return false;
        }
        StickerValues values = (StickerValues) obj;
        boolean result = this.stickerId == values.getStickerId() &&
                Arrays.equals(matrixValues, values.getMatrixValues()) &&
                totalStickers == values.getTotalStickers() &&
                isFlip == values.isFlip();

        if (text != null && values.getText() != null && font != null && values.getFont() != null) {
            result = result && text.equals(values.getText()) && font.equals(values.getFont());
        }
        return result;
    }

    public Font getFont() {
        return font;
    }

    public float[] getMatrixValues() {
        return matrixValues;
    }

    public long getStickerId() {
        return stickerId;
    }

    public String getStickerUrl() {
        return stickerUrl;
    }

    public String getText() {
        return text;
    }

    public int getTotalStickers() {
        return totalStickers;
    }

    /**
     * True only when all nine entries are 0, as for a snapshot never filled from a sticker.
     */
    public boolean isEmptyMatrixValues() {
        return matrixValues[0] == 0 && matrixValues[1] == 0 && matrixValues[2] == 0 &&
                matrixValues[3] == 0 && matrixValues[4] == 0 && matrixValues[5] == 0 &&
                matrixValues[6] == 0 && matrixValues[7] == 0 && matrixValues[8] == 0;
    }

    public boolean isFlip() {
        return isFlip;
    }

    /**
     * Both text and font must be present.
     */
    public boolean isTextSticker() {
        return text != null && font != null;
    }

    public void setFlip(boolean flip) {
        isFlip = flip;
    }

    public void setFont(Font font) {
        this.font = font;
    }

    public void setMatrixValues(float[] matrixValues) {
        this.matrixValues = matrixValues;
    }

    public void setStickerId(long stickerId) {
        this.stickerId = stickerId;
    }

    public void setStickerUrl(String stickerUrl) {
        this.stickerUrl = stickerUrl;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTotalStickers(int totalStickers) {
        this.totalStickers = totalStickers;
    }
}
