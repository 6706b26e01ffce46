package jp.lanmezo.android.prcm.activity.basic;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Endless-scroll listener for a list laid out in reverse (newest at the bottom, older items at
 * higher positions, further up the screen): when the user scrolls up to within VISIBLE_THRESHOLD
 * items of the oldest loaded one, onLoadMore asks for the next (older) page. It is not asked
 * again until that page has grown the list.
 */
public abstract class ReverseRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    private static final int VISIBLE_THRESHOLD = 5;

    private final LinearLayoutManager layoutManager;
    private int previousTotal = 0;
    private boolean loading = true;
    private int currentPage = 1;

    public ReverseRecyclerOnScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // In a reversed layout scrolling up (toward older items) gives dy < 0.
        if (dy > 0) {
            return;
        }
        final int totalItemCount = layoutManager.getItemCount();
        final int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

        if (loading && totalItemCount > previousTotal) {
            loading = false;
            previousTotal = totalItemCount;
        }
        if (!loading && lastVisibleItem + VISIBLE_THRESHOLD >= totalItemCount - 1) {
            currentPage++;
            onLoadMore(currentPage);
            loading = true;
        }
    }

    public abstract void onLoadMore(int currentPage);
}
