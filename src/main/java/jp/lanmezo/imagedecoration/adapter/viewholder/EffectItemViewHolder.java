/*
 * Binds an ImageFilterEffect to a list cell and turns a tap into a selection. The adapter calls
 * fillData, which sets the cell margins from its position and stores the effect and adapter. It
 * then loads a small thumbnail through Fresco with a tone-curve postprocessor picked by the
 * effect's type. onClick uses the effect and adapter stored by the last fillData, so a tap before
 * any bind does nothing. Selection state lives on the effect's filter object: the adapter is told
 * first, then the check mark is shown and the listener is called.
 */
package jp.lanmezo.imagedecoration.adapter.viewholder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import jp.lanmezo.imagedecoration.R;
import jp.lanmezo.imagedecoration.adapter.EffectListAdapter;
import jp.lanmezo.imagedecoration.databinding.ItemImageDecorationEffectBinding;
import jp.lanmezo.imagedecoration.listener.OnRecyclerViewItemClick;
import jp.lanmezo.imagedecoration.model.effect.ImageFilterEffect;
import jp.lanmezo.imagedecoration.utils.filter.FilterType;
import jp.lanmezo.imagedecoration.utils.processors.GPUImageToneCurvePostProcessor;

public class EffectItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private ImageFilterEffect filterEffect;
    private ItemImageDecorationEffectBinding binding;
    private OnRecyclerViewItemClick<ImageFilterEffect> onRecyclerViewItemClick;
    private EffectListAdapter effectListAdapter;
    private Context context;

    public EffectItemViewHolder(ItemImageDecorationEffectBinding binding, Context context) {
        super(binding.getRoot());
        this.context = context;
        this.binding = binding;
        this.binding.getRoot().setOnClickListener(this);
    }

    /**
     * Gives the first and last cells a full spacing on their outer side and half spacing
     * elsewhere, so two neighbouring half gaps add up to one full gap. Example with spacing 8:
     * position 0 gets left 8 and right 4, a middle cell gets 4 and 4, and the last cell gets left
     * 4 and right 8. A single-item list gets 8 on both sides.
     */
    private void adjustCellSize(EffectListAdapter adapter) {
        int spacing = this.itemView.getResources().getDimensionPixelSize(R.dimen.effect_item_spacing);
        int left = getAdapterPosition() == 0 ? spacing : spacing / 2;
        int right = getAdapterPosition() == adapter.getItemCount() - 1 ? spacing : spacing / 2;

        // The cast assumes the parent gave the item margin-capable layout params, as
        // RecyclerView.LayoutParams are.
        ViewGroup.MarginLayoutParams lpImage = (ViewGroup.MarginLayoutParams) this.itemView.getLayoutParams();
        lpImage.leftMargin = left;
        lpImage.rightMargin = right;
        lpImage.topMargin = spacing;
        lpImage.bottomMargin = spacing;
    }

    public void fillData(ImageFilterEffect imageFilterEffect, EffectListAdapter adapter) {
        // A null effect leaves the cell showing whatever it was last bound to, and the stored
        // effect and adapter stay unchanged.
        if (imageFilterEffect == null) return;
        adjustCellSize(adapter);
        this.filterEffect = imageFilterEffect;
        this.effectListAdapter = adapter;
        binding.layoutEffectItem.setBackgroundResource(imageFilterEffect.getFilterEffect().getColourId());
        // ResizeOptions of 126 x 126 decodes a downscaled bitmap before the postprocessor runs,
        // which keeps the filter work for each cell small. getType must be a valid index into
        // FilterType.values(), or the array lookup throws.
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(imageFilterEffect.getImageData().getUri())
                .setProgressiveRenderingEnabled(true)
                .setResizeOptions(new ResizeOptions(126, 126))
                .setRequestPriority(Priority.MEDIUM)
                .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                .setPostprocessor(new GPUImageToneCurvePostProcessor(context, imageFilterEffect.getImageData().getPhotoId(), FilterType.values()[imageFilterEffect.getFilterEffect().getType()], false))
                .build();

        // Handing over the old controller lets Fresco reuse it when this holder is recycled.
        DraweeController controller = Fresco
                .newDraweeControllerBuilder()
                .setImageRequest(imageRequest)
                .setOldController(binding.ivThumbnailEffect.getController())
                .build();
        binding.ivThumbnailEffect.setController(controller);
        binding.tvEffectItem.setText(imageFilterEffect.getFilterEffect().getTitle());
        binding.viewCheck.setVisibility(imageFilterEffect.getFilterEffect().isSelected() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (filterEffect == null) {
            return;
        }
        // Tapping an effect that is already selected does nothing, because this handler has no
        // deselect path.
        if (!filterEffect.getFilterEffect().isSelected()) {
            // The adapter is told about the new item before this effect marks itself selected and
            // before the listener hears of it.
            if (effectListAdapter != null)
                effectListAdapter.handlerSelectItem(filterEffect);
            binding.viewCheck.setVisibility(View.VISIBLE);
            filterEffect.getFilterEffect().setSelected(true);
            if (onRecyclerViewItemClick != null)
                onRecyclerViewItemClick.onItemClick(null, filterEffect, getAdapterPosition());
        }

    }

    public void setOnRecyclerViewItemClick(OnRecyclerViewItemClick<ImageFilterEffect> onClick) {
        this.onRecyclerViewItemClick = onClick;
    }
}
