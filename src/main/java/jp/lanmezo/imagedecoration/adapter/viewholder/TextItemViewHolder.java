/*
 * Binds a font package entry to a cell and runs a small status machine on taps. fillData shows one
 * of three things: a text preview in the font's own typeface, a bundled resource image, or the
 * package thumbnail. It then sets a status icon and spins it while the package is downloading.
 * onClick moves the stored package to its next status and asks the adapter to rebind this position
 * so fillData redraws the icon. It then tells the listener.
 */
package jp.lanmezo.imagedecoration.adapter.viewholder;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.recyclerview.widget.RecyclerView;

import jp.lanmezo.imagedecoration.R;
import jp.lanmezo.imagedecoration.adapter.TextListAdapter;
import jp.lanmezo.imagedecoration.databinding.ItemImageDecorationTextBinding;
import jp.lanmezo.imagedecoration.listener.OnRecyclerViewItemClick;
import jp.lanmezo.imagedecoration.model.sticker.LocalFontPack;
import jp.lanmezo.imagedecoration.model.sticker.PackStatus;
import jp.lanmezo.imagedecoration.model.sticker.SimplePackage;
import jp.lanmezo.imagedecoration.utils.DecocationUtils;

public class TextItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private SimplePackage fontItem;
    private OnRecyclerViewItemClick<SimplePackage> onRecyclerViewItemClick;
    private ItemImageDecorationTextBinding binding;
    private Context context;
    private TextListAdapter textListAdapter;

    public TextItemViewHolder(ItemImageDecorationTextBinding itemBinding, Context context, TextListAdapter adapter) {
        super(itemBinding.getRoot());
        this.context = context;
        this.textListAdapter = adapter;
        this.binding = itemBinding;
        this.binding.getRoot().setOnClickListener(this);
    }

    /**
     * A LocalFontPack with imageIdResource 0 has no bundled image, so its name is drawn in its own
     * typeface loaded from the assets. If that load gives null, the default typeface stays.
     */
    private void fillFontPreview(LocalFontPack font) {
        if (font.imageIdResource == 0) {
            binding.tvPreview.setVisibility(View.VISIBLE);
            binding.ivFontThumbnail.setVisibility(View.GONE);
            binding.tvPreview.setText(font.fontName);
            Typeface typeface = DecocationUtils.getTypefaceFromFont(context.getAssets(), font.fileName);
            if (typeface != null)
                binding.tvPreview.setTypeface(typeface);
        } else {
            binding.tvPreview.setVisibility(View.GONE);
            binding.ivFontThumbnail.setVisibility(View.VISIBLE);
            // Builds a res-scheme URI whose path is the drawable's resource id, so the thumbnail
            // view loads it by URI like the remote thumbnails.
            Uri uri = new Uri.Builder()
                    .scheme("res")
                    .path(String.valueOf(font.imageIdResource))
                    .build();
            binding.ivFontThumbnail.setImageURI(uri);
        }
    }

    public void fillData(SimplePackage item) {
        this.fontItem = item;
        // A recycled holder may still be spinning from a previously bound downloading item.
        // Clearing the animation first stops it before the new status is applied.
        binding.ivState.clearAnimation();
        if (item instanceof LocalFontPack)
            fillFontPreview((LocalFontPack) item);
        else {
            binding.tvPreview.setVisibility(View.GONE);
            binding.ivFontThumbnail.setVisibility(View.VISIBLE);
            binding.ivFontThumbnail.setImageURI(item.thumbnail);
        }

        // Only DOWNLOADING starts the rotate animation. NONE removes the icon entirely.
        switch (item.status) {
            case DOWNLOADING:
                binding.ivState.setImageResource(R.drawable.ic_loading);
                Animation anim = AnimationUtils.loadAnimation(itemView.getContext(), R.anim.rotate);
                binding.ivState.startAnimation(anim);
                break;
            case NEED_DOWNLOAD:
                binding.ivState.setImageResource(R.drawable.ic_download_font);
                break;
            case NONE:
                binding.ivState.setImageDrawable(null);
                break;
            case CHECKED:
                binding.ivState.setImageResource(R.drawable.ic_select);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // NONE becomes CHECKED after the adapter drops the old selection. NEED_DOWNLOAD becomes
        // DOWNLOADING, and CHECKED goes back to NONE. A tap while DOWNLOADING returns early, so
        // there is no rebind and no listener call.
        switch (fontItem.status) {
            case NONE:
                textListAdapter.removeOldSelect();
                fontItem.status = PackStatus.CHECKED;
                break;
            case NEED_DOWNLOAD:
                fontItem.status = PackStatus.DOWNLOADING;
                break;
            case CHECKED:
                fontItem.status = PackStatus.NONE;
                break;
            case DOWNLOADING:
                return;
        }
        // The rebind goes through fillData, so the new icon and animation appear. The listener
        // then receives the package with its status already updated.
        textListAdapter.notifyItemChanged(getAdapterPosition());
        if (onRecyclerViewItemClick != null) {
            onRecyclerViewItemClick.onItemClick(null, fontItem, getAdapterPosition());
        }
    }

    public void setOnRecyclerViewItemClick(OnRecyclerViewItemClick<SimplePackage> onClick) {
        this.onRecyclerViewItemClick = onClick;
    }
}
