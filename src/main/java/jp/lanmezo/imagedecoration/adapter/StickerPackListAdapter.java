/*
 * Lists sticker packs in a RecyclerView and keeps selection, loading and download flags on the
 * pack objects themselves, which are the caller's list entries. handlerSelectItem marks packs by
 * id and redraws every row. updateLoadingItemView changes one pack and redraws only that row, and
 * holders read these flags when bound.
 */
package jp.lanmezo.imagedecoration.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import jp.lanmezo.imagedecoration.adapter.viewholder.StickerPackItemViewHolder;
import jp.lanmezo.imagedecoration.databinding.ItemImageDecorationStickerPackBinding;
import jp.lanmezo.imagedecoration.listener.OnRecyclerViewItemClick;
import jp.lanmezo.imagedecoration.model.sticker.StickerPack;

public class StickerPackListAdapter extends RecyclerView.Adapter<StickerPackItemViewHolder> {

    private Context context;

    private OnRecyclerViewItemClick<StickerPack> onRecyclerViewItemClick;

    private List<StickerPack> stickerPacks;

    public StickerPackListAdapter(Context context, List<StickerPack> stickerPacks) {
        this.context = context;
        this.stickerPacks = stickerPacks;
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows, but the other methods call the list directly and need it
        // non-null.
        return (stickerPacks != null) ? stickerPacks.size() : 0;
    }

    /**
     * Matches by id, so several packs sharing an id all become selected, and passing a pack whose
     * id is absent clears every selection.
     */
    public void handlerSelectItem(StickerPack selectedPack) {
        for (int i = stickerPacks.size() - 1; i >= 0; i--) {
            StickerPack temp = stickerPacks.get(i);
            if (temp.getId() == selectedPack.getId()) {
                temp.setSelected(true);
            }
            else {
                temp.setSelected(false);
            }
        }

        notifyDataSetChanged();
    }

    public void setOnRecyclerViewItemClick(OnRecyclerViewItemClick<StickerPack> onRecyclerViewItemClick) {
        this.onRecyclerViewItemClick = onRecyclerViewItemClick;
    }

    /**
     * The position must be a valid index into the list. Ending a load also clears needDownload, so
     * the pack no longer counts as needing download. Starting a load leaves needDownload
     * unchanged.
     */
    public void updateLoadingItemView(int position, boolean isLoading) {
        StickerPack stickerPack = stickerPacks.get(position);
        stickerPack.setLoading(isLoading);

        if (!isLoading) {
            stickerPack.setNeedDownload(false);
        }

        // Rebinds just this row, unlike the full refresh used for selection.
        notifyItemChanged(position);
    }

    @Override
    public void onBindViewHolder(StickerPackItemViewHolder holder, int position) {
        holder.fillData(stickerPacks.get(position));
        holder.setOnRecyclerViewItemClick(onRecyclerViewItemClick);
    }

    @Override
    public StickerPackItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemImageDecorationStickerPackBinding binding = ItemImageDecorationStickerPackBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new StickerPackItemViewHolder(binding);
    }
}
