/*
 * Shows a list of albums as checkable rows followed by one extra row for adding a new album.
 * Positions 0 to size-1 map to albums and the last position maps to the add row, and the view type
 * chosen for a position decides both the layout inflated and the holder cast in onBindViewHolder.
 * Tapping an album row flips its checkbox, writes the new state into the album object and then
 * reports the album to the click listener. Tapping the add row calls the add callback. Both
 * callbacks are set on the adapter and handed to each holder at bind time.
 */
package jp.lanmezo.android.prcm.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.ImageUploadAlbumSelectActivity;
import jp.lanmezo.android.prcm.api.data.AlbumDetailResult;
import jp.lanmezo.android.prcm.listener.OnRecyclerViewItemClick;

public class AlbumSelectorAdapter extends RecyclerView.Adapter {

    private static final int TYPE_NORMAL = 0;
    private static final int TYPE_ADD = 1;

    private List<AlbumDetailResult> albumList;
    private ImageUploadAlbumSelectActivity.OnAddNewAlbum onAddNewAlbum;
    private OnRecyclerViewItemClick<AlbumDetailResult> onRecyclerViewItemClick;

    public AlbumSelectorAdapter(List<AlbumDetailResult> albumList) {
        this.albumList = albumList;
    }

    @Override
    public int getItemCount() {
        // Adds one row for the add row, so 3 albums give 4 rows; with a null list only the add row
        // is shown.
        return albumList != null ? albumList.size() + 1 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The position equal to the list size is the add row, so with 3 albums positions 0 to 2
        // are TYPE_NORMAL and 3 is TYPE_ADD; a null list makes every position TYPE_ADD.
        return (albumList == null || position == albumList.size()) ? TYPE_ADD : TYPE_NORMAL;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == TYPE_NORMAL) {
            AlbumDetailResult albumDetailResult = albumList.get(position);
            AlbumItemViewHolder albumItemViewHolder = (AlbumItemViewHolder) holder;
            albumItemViewHolder.fillData(albumDetailResult);
            // Listeners are passed on every bind, so a listener set on the adapter after a holder
            // was created reaches that holder once it is rebound.
            albumItemViewHolder.setOnRecyclerViewItemClick(onRecyclerViewItemClick);
        } else {
            AddAlbumItemViewHolder addAlbumItemViewHolder = (AddAlbumItemViewHolder) holder;
            addAlbumItemViewHolder.setOnAddNewAlbum(onAddNewAlbum);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_NORMAL) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album_selector, parent, false);
            return new AlbumItemViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album_add_new, parent, false);
            return new AddAlbumItemViewHolder(view);
        }
    }

    public void setOnAddNewAlbum(ImageUploadAlbumSelectActivity.OnAddNewAlbum onAddNewAlbum) {
        this.onAddNewAlbum = onAddNewAlbum;
    }

    public void setOnRecyclerViewItemClick(OnRecyclerViewItemClick<AlbumDetailResult> onRecyclerViewItemClick) {
        this.onRecyclerViewItemClick = onRecyclerViewItemClick;
    }

    public class AddAlbumItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageUploadAlbumSelectActivity.OnAddNewAlbum onAddNewAlbum;

        public AddAlbumItemViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (onAddNewAlbum != null) {
                onAddNewAlbum.onAddNewAlbum();
            }
        }

        public void setOnAddNewAlbum(ImageUploadAlbumSelectActivity.OnAddNewAlbum onAddNewAlbum) {
            this.onAddNewAlbum = onAddNewAlbum;
        }
    }

    public class AlbumItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private AlbumDetailResult albumDetailResult;

        @BindView(R.id.cb_album_select)
        CheckBox cbAlbum;

        @BindView(R.id.tv_album)
        TextView tvAlbum;

        private OnRecyclerViewItemClick<AlbumDetailResult> onRecyclerViewItemClick;

        public AlbumItemViewHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);

            itemView.setOnClickListener(this);
        }

        public void fillData(AlbumDetailResult albumDetailResult) {
            if (albumDetailResult == null) {
                return;
            }

            this.albumDetailResult = albumDetailResult;

            // The checkbox takes the selection stored in the album object, so a recycled row does
            // not keep the previous album's state.
            cbAlbum.setChecked(albumDetailResult.getSelected());
            tvAlbum.setText(albumDetailResult.getTitle());
        }

        @Override
        public void onClick(View v) {
            // The toggled state is copied back into the album so it survives rebinding; fillData
            // must have set albumDetailResult before a click arrives.
            cbAlbum.setChecked(!cbAlbum.isChecked());
            albumDetailResult.setSelected(cbAlbum.isChecked());

            if (onRecyclerViewItemClick != null) {
                onRecyclerViewItemClick.onItemClick(v, albumDetailResult);
            }
        }

        public void setOnRecyclerViewItemClick(OnRecyclerViewItemClick<AlbumDetailResult> onRecyclerViewItemClick) {
            this.onRecyclerViewItemClick = onRecyclerViewItemClick;
        }
    }

}
