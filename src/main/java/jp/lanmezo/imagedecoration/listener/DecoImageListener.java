/*
 * Callback for the end of decoration: onFinish receives a non-null image path and decoration list;
 * onBackClick handles going back.
 */
package jp.lanmezo.imagedecoration.listener;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import jp.lanmezo.imagedecoration.model.TreasureDecorate;

public interface DecoImageListener {
    void onFinish(@NonNull String imagePath, @NonNull ArrayList<TreasureDecorate> treasureDecorates);

    void onBackClick();
}
