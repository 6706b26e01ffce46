/*
 * Immutable pair of list positions; the copy constructor gives a separate object with the same two
 * indices.
 */
package jp.lanmezo.imagedecoration.model.undo;

/**
 * スタンプの重なり順の入れ替え（2つの位置の交換）。同じ入れ替えをもう一度行うと元の順に戻る
 */
public class SwapSticker {
    /**
     * The order of the two indices does not matter, since swapping a with b is the same as
     * swapping b with a.
     */
    private final int index1;
    private final int index2;

    public SwapSticker(int index1, int index2) {
        this.index1 = index1;
        this.index2 = index2;
    }

    public SwapSticker(SwapSticker swapSticker) {
        this(swapSticker.index1, swapSticker.index2);
    }

    public int getIndex1() {
        return index1;
    }

    public int getIndex2() {
        return index2;
    }
}
