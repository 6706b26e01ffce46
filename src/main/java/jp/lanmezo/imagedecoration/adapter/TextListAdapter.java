/*
 * Lists font packages in a RecyclerView, with each package's status field holding its row state.
 * Holders are created with the context and this adapter. On bind they receive the current click
 * listener before their data. removeOldSelect resets the first CHECKED package to NONE and redraws
 * only that row.
 */
package jp.lanmezo.imagedecoration.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import jp.lanmezo.imagedecoration.adapter.viewholder.TextItemViewHolder;
import jp.lanmezo.imagedecoration.databinding.ItemImageDecorationTextBinding;
import jp.lanmezo.imagedecoration.listener.OnRecyclerViewItemClick;
import jp.lanmezo.imagedecoration.model.sticker.PackStatus;
import jp.lanmezo.imagedecoration.model.sticker.SimplePackage;

public class TextListAdapter extends RecyclerView.Adapter<TextItemViewHolder> {

    private Context context;

    private List<SimplePackage> fontItems;

    private OnRecyclerViewItemClick<SimplePackage> onRecyclerViewItemClick;

    public TextListAdapter(Context context, List<SimplePackage> fontItems) {
        this.context = context;
        this.fontItems = fontItems;
    }

    @Override
    public int getItemCount() {
        // No null check, unlike the sticker adapters: the list passed in must not be null.
        return fontItems.size();
    }

    /**
     * Only the first CHECKED entry is reset. For example, statuses [NONE, CHECKED, CHECKED] reset
     * index 1 and leave index 2 CHECKED. If none is CHECKED, nothing changes and no row is
     * redrawn.
     */
    public void removeOldSelect() {
        int count = fontItems.size();
        for (int i = 0; i < count; i++) {
            SimplePackage sp = fontItems.get(i);
            if (sp.status == PackStatus.CHECKED) {
                sp.status = PackStatus.NONE;
                notifyItemChanged(i);
                break;
            }
        }
    }

    public void setOnRecyclerViewItemClick(OnRecyclerViewItemClick<SimplePackage> onRecyclerViewItemClick) {
        this.onRecyclerViewItemClick = onRecyclerViewItemClick;
    }

    @Override
    public void onBindViewHolder(TextItemViewHolder holder, int position) {
        SimplePackage sp = fontItems.get(position);
        // The listener is set before fillData on every bind, so a reused holder holds the current
        // listener by the time its data is filled.
        holder.setOnRecyclerViewItemClick(onRecyclerViewItemClick);
        holder.fillData(sp);
    }

    @Override
    public TextItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemImageDecorationTextBinding binding = ItemImageDecorationTextBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        // The holder gets this adapter as well, so it can reach removeOldSelect and the row
        // notifications.
        return new TextItemViewHolder(binding, context, this);
    }
}
