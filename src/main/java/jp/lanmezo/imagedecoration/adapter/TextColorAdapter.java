/*
 * Shows Font entries as color swatches. The click listener is fixed at construction and handed,
 * with this adapter, to each holder when it is created rather than on bind. The selected flag
 * lives on each Font, and removeOldSelected clears the first selected one and redraws only that
 * row.
 */
package jp.lanmezo.imagedecoration.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import jp.lanmezo.imagedecoration.adapter.viewholder.TextColorItemViewHolder;
import jp.lanmezo.imagedecoration.databinding.ItemTextColorBinding;
import jp.lanmezo.imagedecoration.listener.OnRecyclerViewItemClick;
import jp.lanmezo.imagedecoration.model.font.Font;

public class TextColorAdapter extends RecyclerView.Adapter<TextColorItemViewHolder> {

    @NonNull
    private final List<Font> fontList;

    @NonNull
    private OnRecyclerViewItemClick<Font> onRecyclerViewItemClick;

    public TextColorAdapter(@NonNull List<Font> fontList, @NonNull OnRecyclerViewItemClick<Font> onRecyclerViewItemClick) {
        this.fontList = fontList;
        this.onRecyclerViewItemClick = onRecyclerViewItemClick;
    }

    @Override
    public int getItemCount() {
        // The list is declared non-null, so no null check is made here.
        return fontList.size();
    }

    /**
     * Stops at the first selected font, so it relies on at most one being selected. Example: flags
     * [false,true,true] clear and redraw index 1 and leave index 2 selected. With none selected,
     * nothing changes.
     */
    public void removeOldSelected() {
        for (int i = 0; i < fontList.size(); i++) {
            Font font = fontList.get(i);
            if (font.isSelected()) {
                font.setSelected(false);
                notifyItemChanged(i);
                break;
            }
        }
    }

    @Override
    public void onBindViewHolder(TextColorItemViewHolder holder, int position) {
        // Only the color data is filled on bind, because the listener was already given at
        // creation.
        holder.fillColor(fontList.get(position));
    }

    @Override
    public TextColorItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemTextColorBinding binding = ItemTextColorBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new TextColorItemViewHolder(binding, onRecyclerViewItemClick, this);
    }
}
