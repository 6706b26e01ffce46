/*
 * Callback for item taps that receives the tapped view and its bound object.
 */
package jp.lanmezo.android.prcm.listener;

import android.view.View;

/**
 * RecyclerViewのアイテムタップリスナー
 */
public interface OnRecyclerViewItemClick<T> {
    void onItemClick(View itemView, T inputObj);
}
