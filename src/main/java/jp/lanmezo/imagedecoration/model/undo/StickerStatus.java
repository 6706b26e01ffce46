/*
 * Snapshot of one sticker's id, URL, flip flag and 3x3 transform; the transform is stored as nine
 * floats and rebuilt into a Matrix by getRealMatrix.
 */
package jp.lanmezo.imagedecoration.model.undo;

import android.graphics.Matrix;

import java.util.Arrays;

import jp.lanmezo.imagedecoration.model.sticker.Sticker;

/**
 * ステッカーそのもの状態
 */
public class StickerStatus {
    /** ステッカーのID */
    private long id;

    /** ステッカーURI */
    private String url;

    /** 左右反転しているか？ */
    private boolean flip;

    /** ステッカーのマトリックス */
    private float[] matrix = new float[9];

    public StickerStatus(Sticker sticker) {
        // The sticker's matrix values are copied into this object's own array, so later moves of
        // the sticker leave the snapshot unchanged.
        id = sticker.getStickerId();
        flip = sticker.isFlipped();
        sticker.getMatrix().getValues(matrix);
        url = sticker.getStickerUrl();
    }

    public long getId() {
        return id;
    }

    public float[] getMatrix() {
        return matrix;
    }

    public Matrix getRealMatrix(){
        Matrix m=new Matrix();
        m.setValues(matrix);
        return m;
    }

    public String getUrl() {
        return url;
    }

    public boolean isFlip() {
        return flip;
    }

    @Override
    public String toString() {
        return "StickerStatus{" +
                "id=" + id +
                ", url='" + url + '\'' +
                ", flip=" + flip +
                ", matrix=" + Arrays.toString(matrix) +
                '}';
    }

    public StickerStatus(StickerStatus st) {
        id = st.id;
        url = st.url;
        flip = st.flip;
        // The array is shared with the source, so a change made through getMatrix on either object
        // is seen by both.
        matrix = st.matrix;
    }
}
