package jp.lanmezo.android.prcm.listener;

import android.widget.AbsListView;

/**
 * ListView または GridView で Scroll 時の処理
 * super の初期化 を忘れないこと
 */
public abstract class LoadMoreListener implements AbsListView.OnScrollListener {
    /**
     * 初期化時の page 指定
     */
    private int currentPage = 0;

    /**
     * 追加読み込みを行う残り個数の閾値
     */
    private int visibleThreshold;

    /**
     * 初期化時の previous Count 指定
     */
    private int previousTotal = 0;

    /**
     * 処理の main スイッチ
     */
    private boolean loading = true;

    /**
     * 閾値に 0 以下が指定された場合の既定値
     */
    private static final int VISIBLE_THRESHOLD = 5;

    /**
     * スクロール時の Action 登録
     *
     * @param visibleThreshold VISIBLE_THRESHOLD を指定する事で追加読み込み
     */
    public LoadMoreListener(int visibleThreshold) {
        // A threshold of zero or less falls back to VISIBLE_THRESHOLD, so the threshold is always
        // at least 1.
        if (visibleThreshold > 0) {
            this.visibleThreshold = visibleThreshold;
        } else {
            this.visibleThreshold = VISIBLE_THRESHOLD;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // If the total item count dropped below the previous one, assume the
        // list was invalidated and reset the state.
        if (totalItemCount < previousTotal) {
            // A shrinking count means the list was replaced: the page and baseline restart from
            // the new count. An empty list also re-enters loading, so the next growth counts as
            // the first page arriving.
            this.currentPage = 0;
            this.previousTotal = totalItemCount;
            if (totalItemCount == 0) {
                this.loading = true;
            }
        }

        // If it’s still loading, we check to see if the dataset count has
        // changed, if so we conclude it has finished loading and update the current page
        // number and total item count.
        if (loading && (totalItemCount > previousTotal)) {
            // Growth while loading means the pending load finished. Since loading starts true, the
            // first fill moves the page from 0 to 1 without calling onLoadMore.
            loading = false;
            previousTotal = totalItemCount;
            currentPage ++;
        }

        // If it isn’t currently loading, we check to see if we have breached
        // the visibleThreshold and need to reload more data.
        // If we do need to reload some more data, we execute onLoadMore to fetch the data.
        if (!loading && (firstVisibleItem + visibleItemCount + visibleThreshold >= totalItemCount)) {
            // With first 10, visible 6, threshold 5 and total 20, 10 + 6 + 5 = 21 >= 20 triggers a
            // load. A false return leaves loading off, so every scroll near the end calls
            // onLoadMore again.
            loading = onLoadMore(currentPage, totalItemCount);
        }
    }

    /**
     * 待機状態のリセットが必要な場合 こちらを呼び出す
     */
    public void resetLoadMore() {
        this.currentPage = 0;
        this.previousTotal = 0;
        // Unlike construction, loading becomes false, so the next scroll near the end calls
        // onLoadMore at once with page 0.
        this.loading = false;
    }

    /**
     * 追加読み込みの処理を開始したい場合には return true、終了したい場合には return false を設定
     *
     * @param page           追加読み込み処理を行う page 番
     * @param totalItemCount 現在のロード済みのアイテム数
     * @return 追加読み込み処理のステータス 追加読み込みを行う場合には true, 行わない場合には false
     */
    public abstract boolean onLoadMore(int page, int totalItemCount);
}
