/*
 * RecyclerView adapter for the stickers in one list. Each row inflates the sticker item binding,
 * and on bind the holder receives its sticker plus the adapter's current click listener. It keeps
 * no selection state of its own.
 */
package jp.lanmezo.imagedecoration.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import jp.lanmezo.imagedecoration.adapter.viewholder.StickerItemViewHolder;
import jp.lanmezo.imagedecoration.databinding.ItemImageDecorationStickerBinding;
import jp.lanmezo.imagedecoration.listener.OnRecyclerViewItemClick;
import jp.lanmezo.imagedecoration.model.sticker.StickerItem;

public class StickerListAdapter extends RecyclerView.Adapter<StickerItemViewHolder> {

    private Context context;

    private List<StickerItem> stickerItems;

    private OnRecyclerViewItemClick<StickerItem> onRecyclerViewItemClick;

    public StickerListAdapter(Context context, List<StickerItem> stickerItems) {
        this.context = context;
        this.stickerItems = stickerItems;
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows instead of failing.
        return (stickerItems != null) ? stickerItems.size() : 0;
    }

    /**
     * Holders only receive the listener in onBindViewHolder, so rows already on screen keep their
     * previous listener until they are rebound.
     */
    public void setOnRecyclerViewItemClick(OnRecyclerViewItemClick<StickerItem> onRecyclerViewItemClick) {
        this.onRecyclerViewItemClick = onRecyclerViewItemClick;
    }

    @Override
    public void onBindViewHolder(StickerItemViewHolder holder, int position) {
        holder.fillData(stickerItems.get(position));
        // Set on every bind so that recycled holders never keep a listener from an earlier adapter
        // state.
        holder.setOnRecyclerViewItemClick(onRecyclerViewItemClick);
    }

    @Override
    public StickerItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemImageDecorationStickerBinding binding = ItemImageDecorationStickerBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new StickerItemViewHolder(binding);
    }
}
