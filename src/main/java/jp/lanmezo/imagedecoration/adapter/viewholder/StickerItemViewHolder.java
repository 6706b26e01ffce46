/*
 * Shows one sticker thumbnail and reports taps on it. The constructor sets the cell size once.
 * fillData requests the thumbnail at the smaller of the two cell sides. onClick forwards the last
 * bound item to the listener set through setOnRecyclerViewItemClick.
 */
package jp.lanmezo.imagedecoration.adapter.viewholder;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import jp.lanmezo.imagedecoration.R;
import jp.lanmezo.imagedecoration.databinding.ItemImageDecorationStickerBinding;
import jp.lanmezo.imagedecoration.listener.OnRecyclerViewItemClick;
import jp.lanmezo.imagedecoration.model.sticker.StickerItem;
import jp.lanmezo.imagedecoration.utils.ScreenHelper;

public class StickerItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private ItemImageDecorationStickerBinding binding;
    private OnRecyclerViewItemClick<StickerItem> onRecyclerViewItemClick;
    private StickerItem stickerItem;
    /**
     * Holds the shorter side of the cell in pixels and is set once in the constructor. It is used
     * as the square decode size for every thumbnail this holder loads.
     */
    private int minSize;

    public StickerItemViewHolder(ItemImageDecorationStickerBinding itemBinding) {
        super(itemBinding.getRoot());
        this.binding = itemBinding;
        this.binding.getRoot().setOnClickListener(this);
        // The cell is a sixth of the screen wide and a third of the sticker list height tall.
        // Example: a 1080 px screen and a 300 px dimension give 180 x 100, so minSize is 100 and
        // thumbnails decode at 100 x 100.
        ViewGroup.LayoutParams layoutParams = binding.getRoot().getLayoutParams();
        layoutParams.width = ScreenHelper.getScreenWidthInPx() / 6;
        layoutParams.height = itemView.getResources().getDimensionPixelSize(R.dimen.sticker_recycler_height) / 3;
        minSize = Math.min(layoutParams.width, layoutParams.height);
        binding.getRoot().invalidate();
    }

    public void fillData(StickerItem item) {
        if (item == null) return;
        this.stickerItem = item;
        // The thumbnail string is parsed as a URI and passed to Fresco as is. Decoding at minSize
        // keeps the bitmap no larger than the cell's short side.
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(stickerItem.getThumbnail()))
                .setResizeOptions(new ResizeOptions(minSize, minSize))
                .setProgressiveRenderingEnabled(true)
                .build();

        // Reusing the previous controller avoids building a new one each time a recycled holder is
        // bound again.
        DraweeController controller = Fresco
                .newDraweeControllerBuilder()
                .setImageRequest(imageRequest)
                .setOldController(binding.ivSticker.getController())
                .build();
        binding.ivSticker.setController(controller);
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored until a listener is set and an item is bound.
        if (onRecyclerViewItemClick != null && stickerItem != null) {
            onRecyclerViewItemClick.onItemClick(null, stickerItem, getAdapterPosition());
        }
    }

    public void setOnRecyclerViewItemClick(OnRecyclerViewItemClick<StickerItem> onClick) {
        this.onRecyclerViewItemClick = onClick;
    }
}
