/*
 * Binds a sticker pack entry to a cell: its thumbnail, a download-state indicator and a selected
 * state. Taps are forwarded to a listener. fillData reads all of this from the StickerPack at bind
 * time, so changes to the pack's loading, download or selected flags show only after the cell is
 * bound again.
 */
package jp.lanmezo.imagedecoration.adapter.viewholder;

import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import jp.lanmezo.imagedecoration.databinding.ItemImageDecorationStickerPackBinding;
import jp.lanmezo.imagedecoration.listener.OnRecyclerViewItemClick;
import jp.lanmezo.imagedecoration.model.sticker.StickerPack;

public class StickerPackItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private ItemImageDecorationStickerPackBinding binding;
    private OnRecyclerViewItemClick<StickerPack> onRecyclerViewItemClick;
    private StickerPack stickerPack;

    public StickerPackItemViewHolder(ItemImageDecorationStickerPackBinding itemBinding) {
        super(itemBinding.getRoot());
        this.binding = itemBinding;
        this.binding.getRoot().setOnClickListener(this);
    }

    public void fillData(StickerPack stickerPack) {
        if (stickerPack == null) return;
        this.stickerPack = stickerPack;
        // Pack thumbnails decode at 100 x 100. The old controller is handed back so Fresco can
        // reuse it on recycled cells.
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(stickerPack.getThumbnailUrl()))
                .setResizeOptions(new ResizeOptions(100, 100))
                .setProgressiveRenderingEnabled(true)
                .build();

        DraweeController controller = Fresco
                .newDraweeControllerBuilder()
                .setImageRequest(imageRequest)
                .setOldController(binding.ivPackThumbnail.getController())
                .build();
        binding.ivPackThumbnail.setController(controller);

        // Loading wins over the download flag, so a pack that is both loading and needs a download
        // shows only the progress bar. When neither flag is set, both indicators are hidden.
        if (stickerPack.isLoading()) {
            binding.pbDownload.setVisibility(View.VISIBLE);
            binding.ivDownloaded.setVisibility(View.GONE);
        } else if (stickerPack.isNeedDownload()) {
            binding.ivDownloaded.setVisibility(View.VISIBLE);
            binding.pbDownload.setVisibility(View.GONE);
        } else {
            binding.ivDownloaded.setVisibility(View.GONE);
            binding.pbDownload.setVisibility(View.GONE);
        }
        // Sets the view's selected state, which a state-aware background can reflect.
        binding.layoutItemPack.setSelected(stickerPack.isSelected());
    }

    @Override
    public void onClick(View v) {
        // getAdapterPosition returns -1 (NO_POSITION) while the holder is being removed or its
        // position is pending. Taps in that window are dropped.
        if (onRecyclerViewItemClick != null && stickerPack != null && getAdapterPosition() >= 0) {
            onRecyclerViewItemClick.onItemClick(null, stickerPack, getAdapterPosition());
        }
    }

    public void setOnRecyclerViewItemClick(OnRecyclerViewItemClick<StickerPack> onClick) {
        this.onRecyclerViewItemClick = onClick;
    }
}
