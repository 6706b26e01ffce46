/*
 * Backs a RecyclerView of filter effects, inflating one bound item layout per row and handing each
 * holder its effect, this adapter and the current click listener. The list is kept as passed in,
 * not copied, so the selection and degree changes made here land on the caller's own items, inside
 * each effect's inner filter object. Selection changes redraw every row, while degree updates
 * redraw none.
 */
package jp.lanmezo.imagedecoration.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import jp.lanmezo.imagedecoration.adapter.viewholder.EffectItemViewHolder;
import jp.lanmezo.imagedecoration.databinding.ItemImageDecorationEffectBinding;
import jp.lanmezo.imagedecoration.listener.OnRecyclerViewItemClick;
import jp.lanmezo.imagedecoration.model.effect.ImageFilterEffect;

public class EffectListAdapter extends RecyclerView.Adapter<EffectItemViewHolder> {

    private Context context;

    private List<ImageFilterEffect> filterEffects;

    private OnRecyclerViewItemClick<ImageFilterEffect> onRecyclerViewItemClick;

    public EffectListAdapter(Context context, List<ImageFilterEffect> effects) {
        this.context = context;
        this.filterEffects = effects;
    }

    public List<ImageFilterEffect> getFilterEffects() {
        return filterEffects;
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows. The lookup methods below call size() directly, so they
        // need a non-null list.
        return (filterEffects != null) ? filterEffects.size() : 0;
    }

    /**
     * 处理选中项
     */
    public int handlerSelectItem(ImageFilterEffect filterEffect) {
        // Stays -1 when no id matches. Every item's flag is rewritten, and the loop runs backward,
        // so with duplicate ids the lowest matching index is returned. Example: ids [3,5,3] with 3
        // selected returns 0 and marks items 0 and 2.
        int position = -1;
        for (int i = filterEffects.size() - 1; i >= 0; i--) {
            ImageFilterEffect temp = filterEffects.get(i);
            if (temp.getFilterEffect().getId() == filterEffect.getFilterEffect().getId()) {
                position = i;
                temp.getFilterEffect().setSelected(true);
            }
            else {
                temp.getFilterEffect().setSelected(false);
            }
        }

        notifyDataSetChanged();
        return position;
    }

    public void setOnRecyclerViewItemClick(OnRecyclerViewItemClick<ImageFilterEffect> onRecyclerViewItemClick) {
        this.onRecyclerViewItemClick = onRecyclerViewItemClick;
    }

    public int setSelectedItem(int type) {
        // Defaults to 0 rather than -1, so a type with no match reports the first row while every
        // item ends up deselected. Matching here is by type, not id, so all items of that type
        // become selected and the lowest index is returned.
        int position = 0;

        for (int i = filterEffects.size() - 1; i >= 0; i--) {
            ImageFilterEffect filterEffect = filterEffects.get(i);
            if (filterEffect.getFilterEffect().getType() == type) {
                filterEffect.getFilterEffect().setSelected(true);
                position = i;
            } else {
                filterEffect.getFilterEffect().setSelected(false);
            }
        }

        notifyDataSetChanged();

        return position;
    }

    /**
     * Copies the degree onto every item with the same id. No notify call follows, so rows on
     * screen are not rebound by this method.
     */
    public void updateFilterConfig(ImageFilterEffect filterEffect) {
        for (int i = filterEffects.size() - 1; i >= 0; i--) {
            ImageFilterEffect temp = filterEffects.get(i);

            if (temp.getFilterEffect().getId() == filterEffect.getFilterEffect().getId()) {
                temp.getFilterEffect().setDegree(filterEffect.getFilterEffect().getDegree());
            }
        }
    }

    @Override
    public void onBindViewHolder(EffectItemViewHolder holder, int position) {
        // The listener is pushed on every bind, so a recycled holder always gets the listener
        // current at bind time. Setting a new one later reaches only rows bound afterwards.
        holder.fillData(filterEffects.get(position), this);
        holder.setOnRecyclerViewItemClick(onRecyclerViewItemClick);
    }

    @Override
    public EffectItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemImageDecorationEffectBinding binding = ItemImageDecorationEffectBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        // The holder gets the constructor's context, while inflation uses the parent's context.
        return new EffectItemViewHolder(binding, context);
    }
}
