/*
 * Plain view holder for the related-word list that binds any annotated fields of the holder to its
 * item view.
 */
package jp.lanmezo.android.prcm.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

class RelatedWordListViewHolder extends RecyclerView.ViewHolder {
    public RelatedWordListViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }
}
