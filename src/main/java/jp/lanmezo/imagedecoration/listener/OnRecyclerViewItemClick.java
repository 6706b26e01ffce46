/*
 * Click callback that receives the clicked view, its item of type T and its position.
 */
package jp.lanmezo.imagedecoration.listener;

import android.view.View;

public interface OnRecyclerViewItemClick<T> {
    void onItemClick(View v, T item, int position);
}
