/*
 * Shows one text colour swatch using a Font's fill and outline colours, and makes it the selection
 * on tap. The listener and adapter must be given at construction. onClick asks the adapter to
 * clear the previous selection, marks this font selected, updates the activated look, and then
 * tells the listener, passing the item view.
 */
package jp.lanmezo.imagedecoration.adapter.viewholder;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import jp.lanmezo.imagedecoration.R;
import jp.lanmezo.imagedecoration.adapter.TextColorAdapter;
import jp.lanmezo.imagedecoration.databinding.ItemTextColorBinding;
import jp.lanmezo.imagedecoration.listener.OnRecyclerViewItemClick;
import jp.lanmezo.imagedecoration.model.font.Font;
import jp.lanmezo.imagedecoration.utils.ScreenHelper;

public class TextColorItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private ItemTextColorBinding binding;
    @NonNull
    private final OnRecyclerViewItemClick<Font> onRecyclerViewItemClick;
    @NonNull
    private final TextColorAdapter adapter;
    private Font font;

    public TextColorItemViewHolder(ItemTextColorBinding itemTextColorBinding, @NonNull OnRecyclerViewItemClick<Font> onRecyclerViewItemClick, @NonNull TextColorAdapter adapter) {
        super(itemTextColorBinding.getRoot());
        this.onRecyclerViewItemClick = onRecyclerViewItemClick;
        this.adapter = adapter;
        this.binding = itemTextColorBinding;
        this.binding.getRoot().setOnClickListener(this);
        // Same sizing as the sticker cells: a sixth of the screen wide and a third of the sticker
        // list height tall.
        ViewGroup.LayoutParams layoutParams = binding.getRoot().getLayoutParams();
        layoutParams.width = ScreenHelper.getScreenWidthInPx() / 6;
        layoutParams.height = itemView.getResources().getDimensionPixelSize(R.dimen.sticker_recycler_height) / 3;
        binding.getRoot().invalidate();
    }

    public void fillColor(Font font) {
        this.font = font;
        binding.tvColor.setNewTextColor(font.getColor());
        binding.tvColor.setStrokeColor(font.getOuterColor());
        // The activated state mirrors the model's selected flag, so a recycled swatch shows the
        // look of the font it is now bound to.
        binding.tvColor.setActivated(font.isSelected());
    }

    @Override
    public void onClick(View v) {
        // Runs before setSelected(true), so whatever the adapter clears, this font ends up
        // selected.
        adapter.removeOldSelected();
        font.setSelected(true);
        binding.tvColor.setActivated(font.isSelected());
        onRecyclerViewItemClick.onItemClick(itemView, font, getAdapterPosition());
    }
}
