/*
 * Lists related keywords under a fixed header in a RecyclerView. Position 0 is the header layout,
 * and each later position n shows keyword n - 1 in a row view; all rows share one search-results
 * data source. Keywords are appended through addSearches and removed, together with the data
 * source's cache, through clear.
 */
package jp.lanmezo.android.prcm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.util.SearchPicturesResultDataSource;
import jp.lanmezo.android.prcm.util.StringUtils;
import jp.lanmezo.android.prcm.view.NoSearchResultListRowView;

public class RelatedWordListAdapter extends RecyclerView.Adapter<RelatedWordListViewHolder> {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_CONTENTS = 1;

    private List<String> keywordList = new ArrayList<String>();

    private Context context;
    private SearchPicturesResultDataSource dataSource;

    public RelatedWordListAdapter(Context context) {
        this.context = context;
        dataSource = new SearchPicturesResultDataSource(context);
    }

    /**
     * Locks on the caller's collection while iterating. Keywords that are empty after trimming are
     * skipped, but kept ones are stored untrimmed. Unlike clear(), this does not call
     * notifyDataSetChanged.
     */
    public void addSearches(Collection<String> keywords) {
        synchronized (keywords) {
            for (String keyword : keywords) {
                if(StringUtils.isNotEmpty(keyword.trim())) {
                    keywordList.add(keyword);
                }
            }
        }
    }

    public void clear() {
        this.keywordList.clear();
        dataSource.clearCache();
        this.notifyDataSetChanged();
    }

    @Override
    public RelatedWordListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType only yields these two types, so it never leads to the null fallback
        // below.
        switch (viewType) {
            case TYPE_HEADER:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.no_image_search_result_header, parent, false);
                return new RelatedWordListViewHolder(view);
            case TYPE_CONTENTS:
                NoSearchResultListRowView rowView = new NoSearchResultListRowView(context, dataSource);
                return new RelatedWordListViewHolder(rowView);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RelatedWordListViewHolder holder, int position) {

        switch (getItemViewType(position)) {
            case TYPE_CONTENTS:
                String keyword = keywordList.get(position - 1);
                ((NoSearchResultListRowView)holder.itemView).updateText(keyword);
        }
    }

    @Override
    public int getItemCount() {
        // Always one more than the keyword count, so the header shows even with no keywords; 2
        // keywords give 3 items.
        return keywordList.size() + 1;
    }


    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER;
        } else {
            return TYPE_CONTENTS;
        }
    }
}
