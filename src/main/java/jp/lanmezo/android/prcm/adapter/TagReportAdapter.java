/*
 * Shows a checklist of report tags in a RecyclerView, one row per tag item. Each bind fills a
 * holder from its item and hands it the adapter's click listener. Tapping anywhere on a row flips
 * its checkbox, writes the new state into the shared item object and then notifies the listener
 * with that item. Selection therefore lives in the item objects of the list passed to the
 * constructor, and callers can read it back after the user's choices.
 */
package jp.lanmezo.android.prcm.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.listener.OnRecyclerViewItemClick;
import jp.lanmezo.android.prcm.model.TagReportItem;

public class TagReportAdapter extends RecyclerView.Adapter {
    private List<TagReportItem> tags;
    private OnRecyclerViewItemClick<TagReportItem> onRecyclerViewItemClick;


    public TagReportAdapter(List<TagReportItem> tags) {
        this.tags = tags;
    }

    @Override
    public int getItemCount() {
        return tags == null ? 0 : tags.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TagReportItem item = tags.get(position);
        TagReportItemViewHolder itemViewHolder = (TagReportItemViewHolder) holder;
        itemViewHolder.fillData(item);
        // The listener is copied into the holder on every bind, so a listener set after rows are
        // bound reaches them only when they are bound again.
        itemViewHolder.setOnRecyclerViewItemClick(onRecyclerViewItemClick);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dialog_tag_report, parent, false);
        return new TagReportItemViewHolder(inflate);
    }

    public class TagReportItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TagReportItem tagReportItem;

        @BindView(R.id.cb_tag_report)
        CheckBox cbTag;
        @BindView(R.id.layout_tag_item)
        LinearLayout layoutTag;
        @BindView(R.id.tv_tag_name)
        TextView tvTag;

        private OnRecyclerViewItemClick<TagReportItem> onRecyclerViewItemClick;

        public TagReportItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this);
        }

        public void setOnRecyclerViewItemClick(OnRecyclerViewItemClick<TagReportItem> onRecyclerViewItemClick) {
            this.onRecyclerViewItemClick = onRecyclerViewItemClick;
        }

        /**
         * A null item leaves the holder unchanged, including the item it last held.
         */
        public void fillData(TagReportItem item) {
            if (item == null) {
                return;
            }
            this.tagReportItem = item;
            cbTag.setChecked(item.isSelected);
            tvTag.setText(item.tagName);
            layoutTag.setSelected(item.isSelected);
        }

        @Override
        public void onClick(View v) {
            // The click flips the checkbox itself, and the checkbox's new state is the value
            // written back into the item.
            cbTag.setChecked(!cbTag.isChecked());
            tagReportItem.isSelected = cbTag.isChecked();

            if (onRecyclerViewItemClick != null) {
                onRecyclerViewItemClick.onItemClick(v, this.tagReportItem);
            }
        }
    }

    public void setOnRecyclerViewItemClick(OnRecyclerViewItemClick<TagReportItem> onRecyclerViewItemClick) {
        this.onRecyclerViewItemClick = onRecyclerViewItemClick;
    }
}
