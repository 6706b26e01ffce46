/*
 * Shows a subclass's items in a StaggeredGridView placed inside a SwipeRefreshLayout inside a
 * FrameLayout. The subclass's body adapter is wrapped in a GridHeaderAdapter, which puts
 * registered header and footer views before and after the body items. onCreate builds both
 * adapters once. Each onCreateView rebuilds the view tree and empties the header list, so headers
 * must be registered again before onCreateGridView hands the adapter to the grid. Grid scroll,
 * fling and click events go to the host activity when it implements the matching interface.
 * Positions passed outward are shifted by the header count so they index body items.
 */
package jp.lanmezo.android.prcm.view.fragment;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import java.util.ArrayList;

import jp.lanmezo.android.prcm.activity.basic.PrcmActivityV2;
import jp.lanmezo.android.prcm.adapter.HeaderInsertAdapter;
import jp.lanmezo.android.prcm.view.StaggeredGridView;
import jp.lanmezo.android.prcm.view.StaggeredGridViewImpl;
import jp.lanmezo.android.prcm.view.fragment.basic.FragmentScrollable;
import jp.lanmezo.android.prcm.view.fragment.util.PrcmFragment;

/**
 * グリッド表示に対応した Fragment を実装します。
 * 基本的に、BaseAdapter で表示しますが、入れ替え可能にするため、最終的には
 * 内部的に HeaderInsertAdapter に置き換えて利用します。
 */
public abstract class GridFragment extends PrcmFragment implements FragmentScrollable, SwipeRefreshLayout.OnRefreshListener {
    /** ルートの FrameLayout */
    private FrameLayout rootLayout;
    /** GridView */
    private StaggeredGridView gridView;
    /** SwipeRefreshLayout */
    private SwipeRefreshLayout swipeRefreshLayout;
    /** 表示するビューのレイアウト設定 */
    private ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    /** GridView の ID */
    private static final int GRID_VIEW_ID = PrcmActivityV2.generateViewId();
    /** 復元に表示位置を保持するキー */
	private static final String SAVE_KEY_POSITION = "position";
    /** アダプタ */
    private HeaderInsertAdapter adapter = null;
    /** Grid に表示するアダプタ */
    private BaseAdapter bodyAdapter = null;

    public FrameLayout getRootLayout() {
        return rootLayout;
    }

    public StaggeredGridView getGridView() {
        return gridView;
    }

    /**
     * Returns the same WRAP_CONTENT instance that onCreateGridView applies to the grid. addView in
     * onCreateView then replaces it on the grid with MATCH_PARENT params.
     */
    public ViewGroup.LayoutParams getLayoutParams() {
        return layoutParams;
    }

    public HeaderInsertAdapter getAdapter() {
        return adapter;
    }

    private void setAdapter(HeaderInsertAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * body 部分のアダプタを取得します。
     * @return body 部分のアダプタ
     */
    public BaseAdapter getBodyAdapter() {
        return bodyAdapter;
    }

    /**
     * Defaults to false. It is read when the view is built and again on every scroll, so a change
     * after onCreateView takes effect only at the next scroll event or the next view creation.
     */
    private boolean enableSwipeRefresh;

    public boolean isEnableSwipeRefresh() {
        return enableSwipeRefresh;
    }

    public void setEnableSwipeRefresh(boolean enableSwipeRefresh) {
        this.enableSwipeRefresh = enableSwipeRefresh;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The body adapter is set first. On the first creation the wrapper does not exist yet, so
        // setBodyAdapter only stores the field, and onCreateHeaderAdapter then wraps that body
        // adapter.
        super.onCreate(savedInstanceState);
        // 保持用のアダプタを作成
        setBodyAdapter(onCreateAdapter(savedInstanceState));
        // 描画用のアダプタ
        setAdapter(onCreateHeaderAdapter(this.bodyAdapter));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fresh tree is built for each view creation. Resetting gridView to null lets addHeader
        // and addFooter pass their check until onCreateGridView assigns the adapter. The header
        // list is cleared next, but the footer list is left as it is.
        this.rootLayout = new FrameLayout(this.getContext());
        this.gridView = null;

        // 登録済みのヘッダビューをクリア
        ((GridHeaderAdapter)this.adapter).headerViews.clear();
        this.swipeRefreshLayout = new SwipeRefreshLayout(this.getContext());
        this.rootLayout.addView(this.swipeRefreshLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // onCreateGridView runs here. Passing MATCH_PARENT params to addView replaces the
        // WRAP_CONTENT params the grid was given, so the grid fills the refresh layout.
        this.swipeRefreshLayout.addView(onCreateGridView(savedInstanceState), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // This is only the starting state. Once the user scrolls, onScrollChanged also requires
        // the grid to be at the top.
        this.swipeRefreshLayout.setEnabled(this.enableSwipeRefresh);
        this.swipeRefreshLayout.setOnRefreshListener(this);
        return this.rootLayout;
    }

    /**
     * Needs onCreateView to have run first, because swipeRefreshLayout is null before that.
     */
    public void setRefreshing(boolean isRefreshing) {
        this.swipeRefreshLayout.setRefreshing(isRefreshing);
    }

    /**
     * 表示するグリッドビューを作成します。
     * @param savedInstanceState 復元状態の Bundle インスタンス
     * @return グリッドビュー
     */
    protected StaggeredGridView onCreateGridView(Bundle savedInstanceState) {
        // This anonymous subclass sends each scroll hook through the fragment. The intercept
        // methods decide whether the grid's own handling runs at all.
        this.gridView = new StaggeredGridView(getActivity()) {
            @Override
            protected void onScrollChanged(long l, long t, long oldl, long oldt) {
                super.onScrollChanged(l, t, oldl, oldt);
                // For example, t = 0 with the flag on enables pull-to-refresh, while t = 40
                // disables it so a downward drag scrolls the grid instead.
                GridFragment.this.onGridScrolled(l, t, oldl, oldt);
                // 先頭までスクロールされているときだけスワイプ更新を有効にする
                GridFragment.this.swipeRefreshLayout.setEnabled(GridFragment.this.enableSwipeRefresh && t == 0);
            }

            @Override
            protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
                // When the interceptor returns false, both the grid's own over-scroll handling and
                // the onGridOverScrolled report are skipped.
                if (GridFragment.this.onInterceptGridOverScroll(scrollX, scrollY, clampedX, clampedY)) {
                    super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
                    GridFragment.this.onGridOverScrolled(scrollX, scrollY, clampedX, clampedY);
                }
            }

            @Override
            public void fling(int velocity) {
                // A false result drops the fling, so the grid does not move.
                if (GridFragment.this.onInterceptGridFling(velocity))
                    super.fling(velocity);
            }

            @Override
            public void overFling(int velocity) {
                // A false result drops the over-fling entirely.
                if (GridFragment.this.onInterceptGridOverFling(velocity))
                    super.overFling(velocity);
            }

            @Override
            public void scrollTo(long x, long y) {
                // A false result leaves the scroll position unchanged. scrollTo(int, int) on this
                // fragment also goes through this check.
                if (GridFragment.this.onInterceptGridScroll(x, y))
                    super.scrollTo(x, y);
            }
        };
        this.gridView.setOnItemClickListener(new GridViewOnItemClickListener());
        this.gridView.setLayoutParams(this.layoutParams);
        this.gridView.setSelector(null);
        this.gridView.setId(GRID_VIEW_ID);
        // From this point on, addHeader and addFooter throw, because the grid now has an adapter.
        this.gridView.setAdapter(this.adapter);
        // 保存されている表示位置を復元
        if (savedInstanceState != null)
            this.gridView.scrollToPosition(savedInstanceState.getInt(SAVE_KEY_POSITION, 0));
        // The restored position is a raw grid position that counts headers, matching what
        // onSaveInstanceState stores.
        return this.gridView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the raw first visible position, headers included, or 0 when no grid has been
        // built yet.
        outState.putInt(SAVE_KEY_POSITION, (this.gridView != null) ? this.gridView.getFirstVisiblePosition() : 0);
    }

    /**
     * アダプタを作成します。
     * @param savedInstanceState 復元状態の Bundle インスタンス
     * @return 作成したアダプタ
     */
    protected abstract BaseAdapter onCreateAdapter(Bundle savedInstanceState);

    /**
     * Grid に表示する body 部分のアダプタを設定します。
     * @param adapter 描画部分のアダプタ
     */
    protected void setBodyAdapter(BaseAdapter adapter) {
        // Before onCreate has made the wrapper, only the field is set. Afterwards the wrapper's
        // inner adapter is swapped as well, which lets a subclass replace its data source.
        this.bodyAdapter = adapter;
        if (this.adapter != null)
            this.adapter.setInnerAdapter(this.bodyAdapter);
    }

    /**
     * Adapter にヘッダフッタを追加してリストアイテムをグルーピングするための
     * HeaderInsertAdapter を生成します。
     * @param adapter 元となる adapter
     * @return HeaderInsertAdapter による拡張されたアダプタ
     */
    protected HeaderInsertAdapter onCreateHeaderAdapter(BaseAdapter adapter) {
        // An override must still return a GridHeaderAdapter: onCreateView casts to it, and
        // addHeader and addFooter throw otherwise.
        return new GridHeaderAdapter(adapter);
    }

    /**
     * GridView のヘッダに指定したビューを追加します。
     * @param header 追加するヘッダビュー
     */
    protected void addHeader(View header) {
        // Wraps the view in a listener that returns that same view for every position and does
        // nothing on notify.
        addHeader(new HeaderGridHeaderAdapterListener(header));
    }

    /**
     * GridView のフッタに指定したビューを追加します。
     * @param footer 追加するフッタビュー
     */
    protected void addFooter(View footer) {
        // Wraps the view the same way as addHeader does, but for the footer list.
        addFooter(new FooterGridHeaderAdapterListener(footer));
    }

    /**
     * GridView のヘッダに指定したビューを追加します。
     * @param header 追加するヘッダビュー
     */
    protected void addHeader(GridHeaderAdapterListener header) {
        // Rejects a wrapper that is not a GridHeaderAdapter, since only that class holds the
        // header lists.
        if (!(this.adapter instanceof GridHeaderAdapter)) throw new IllegalStateException();
        // Allowed only while no grid adapter is set. Headers added before onCreateView are cleared
        // there, so registration belongs between the start of onCreateView and the point where
        // onCreateGridView sets the adapter.
        if (this.gridView != null && this.gridView.getAdapter() != null) throw new IllegalStateException("Call addHeader method must before create grid view.");
        ((GridHeaderAdapter)this.adapter).headerViews.add(header);
        // The new listener is notified right away, and again on each later notifyDataSetChanged of
        // the wrapper.
        header.notifyDataSetChanged((GridHeaderAdapter) this.adapter);
    }

    /**
     * GridView のフッタに指定したビューを追加します。
     * @param footer 追加するフッタビュー
     */
    protected void addFooter(GridHeaderAdapterListener footer) {
        // Has the same preconditions as addHeader. Footers are not cleared by onCreateView, so
        // adding them on every view creation makes the list grow.
        if (!(this.adapter instanceof GridHeaderAdapter)) throw new IllegalStateException();
        if (this.gridView != null && this.gridView.getAdapter() != null) throw new IllegalStateException("Call addHeader method must before create grid view.");
        ((GridHeaderAdapter)this.adapter).footerViews.add(footer);
        footer.notifyDataSetChanged((GridHeaderAdapter) this.adapter);
    }

    /**
     * Grid がスクロールされたときに呼び出されます。
     * @param l 現在の x スクロールバーの位置
     * @param t 現在の y スクロールバーの位置
     * @param oldl 直前の x スクロールバーの位置
     * @param oldt 直前の y スクロールバーの位置
     */
    protected void onGridScrolled(long l, long t, long oldl, long oldt) {
        // Does nothing when the activity does not implement GridScrollListener, or when the
        // fragment is detached and getActivity is null.
        if (this.getActivity() instanceof GridScrollListener) {
            GridScrollListener listener = (GridScrollListener)this.getActivity();
            listener.onGridScrolled(this, this.gridView, l, t, oldl, oldt);
        }
    }

    /**
     * Grid がオーバースクロールされたときに呼び出されます。
     * @param scrollX x スクロール位置
     * @param scrollY y スクロール位置
     * @param clampedX x 方向がクランプされた時に true
     * @param clampedY y 方向がクランプされた時に true
     */
    protected void onGridOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        if (this.getActivity() instanceof GridScrollListener) {
            GridScrollListener listener = (GridScrollListener)this.getActivity();
            listener.onGridOverScrolled(this, this.gridView, scrollX, scrollY, clampedX, clampedY);
        }
    }

    /**
     * Grid が fling イベントを受信したときに呼び出されます。
     * @param velocity 毎秒現在の縦速度
     * @return true を返すとスクロールを処理します
     */
    protected boolean onInterceptGridFling(int velocity) {
        // Returns true when no interceptor activity is present, so the grid flings normally. The
        // same default applies to the three methods below.
        if (this.getActivity() instanceof GridScrollInterceptor) {
            GridScrollInterceptor listener = (GridScrollInterceptor)this.getActivity();
            return listener.onInterceptGridFling(this, this.gridView, velocity);
        }
        return true;
    }

    /**
     * Gridが overFling イベントを受信したときに呼び出されます。
     * @param velocity 毎秒現在の縦速度
     * @return true を返すとスクロールを処理します
     */
    protected boolean onInterceptGridOverFling(int velocity) {
        if (this.getActivity() instanceof GridScrollInterceptor) {
            GridScrollInterceptor listener = (GridScrollInterceptor)this.getActivity();
            return listener.onInterceptGridOverFling(this, this.gridView, velocity);
        }
        return true;
    }

    /**
     * Grid が scroll の scrollTo イベントを受信したときに呼び出されます。
     * @param l 現在の x スクロールバーの位置
     * @param t 現在の y スクロールバーの位置
     * @return true を返すとスクロールを処理します
     */
    protected boolean onInterceptGridScroll(long l, long t) {
        if (this.getActivity() instanceof GridScrollInterceptor) {
            GridScrollInterceptor listener = (GridScrollInterceptor)this.getActivity();
            return listener.onInterceptGridScroll(this, this.gridView, l, t);
        }
        return true;
    }

    /**
     * Grid が overScroll イベントを受信したときに呼び出されます。
     * @param scrollX x スクロール位置
     * @param scrollY y スクロール位置
     * @param clampedX x 方向がクランプされた時に true
     * @param clampedY y 方向がクランプされた時に true
     * @return true を返すとスクロールを処理します
     */
    protected boolean onInterceptGridOverScroll(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        if (this.getActivity() instanceof GridScrollInterceptor) {
            GridScrollInterceptor listener = (GridScrollInterceptor)this.getActivity();
            return listener.onInterceptGridOverScroll(this, this.gridView, scrollX, scrollY, clampedX, clampedY);
        }
        return true;
    }

    /**
     * Grid がクリックされたときに呼び出されます。
     * @param view このアイテム を保有するビュー
     * @param position アイテムの位置
     * @param id クリックされた行のID
     */
    protected void onGridItemClick(View view, int position, long id) {
        // The position received here already has headers subtracted. The listener's boolean result
        // is not used.
        if (this.getActivity() instanceof GridItemClickListener) {
            GridItemClickListener listener = (GridItemClickListener)this.getActivity();
            listener.onGridItemClick(this, this.gridView, position, id);
        }
    }

    public int getFirstVisibleItem() {
        // For example, raw position 5 with 2 headers gives item 3. The result is negative while a
        // header is the first visible row.
        return this.gridView.getFirstVisiblePosition() - this.adapter.getHeadersCount();
    }

    public int getLastVisiblePosition() {
        return this.gridView.getLastVisiblePosition() - this.adapter.getHeadersCount();
    }

    @Override
    public void scrollTop() {
        // Raw position 0 is the first header when any headers exist, not the first body item.
        getGridView().scrollToPosition(0);
    }

    public void scrollTo(int x, int y) {
        getGridView().scrollTo(x, y);
    }

    public boolean isContentFits() {
        return getGridView().isContentFits();
    }

    public void scrollToItem(int position) {
        // The inverse of getFirstVisibleItem: with 2 headers, item 0 scrolls to raw position 2.
        this.gridView.scrollToPosition(this.adapter.getHeadersCount() + position);
    }

    /**
     * SwipeRefreshLayout calls this when the user pulls down. Its spinner keeps showing until
     * setRefreshing(false) is called.
     */
    @Override
    public void onRefresh() {
    }

    /**
     * Grid のアイテムのクリックイベントのリスナ
     */
    private class GridViewOnItemClickListener implements StaggeredGridViewImpl.OnItemClickListener {
        @Override
        public void onItemClick(StaggeredGridView parent, View view, int position, long id) {
            // Ignores clicks coming from any grid other than this fragment's current one.
            if (parent == GridFragment.this.gridView) {
                // With 2 headers, a click on the first header (raw 0) arrives as position -2, and
                // a click on the first body item (raw 2) arrives as position 0.
                GridFragment.this.onGridItemClick(view, position - GridFragment.this.adapter.getHeadersCount(), id);
            }
        }
    }

    /** フッタビュー用のリスナ */
    private static class FooterGridHeaderAdapterListener implements GridHeaderAdapterListener {
        private final View view;

        public FooterGridHeaderAdapterListener(View headerView) {
            this.view = headerView;
        }

        /**
         * convertView is ignored and the same view instance is returned for every position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return view;
        }

        @Override
        public void notifyDataSetChanged(GridHeaderAdapter adapter) {
        }
    }

    /** ヘッダビュー用のリスナ */
    private static class HeaderGridHeaderAdapterListener implements GridHeaderAdapterListener {
        private final View view;

        public HeaderGridHeaderAdapterListener(View view) {
            this.view = view;
        }

        /**
         * Behaves the same as the footer listener: a fixed view, with nothing done on data
         * changes.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return view;
        }

        @Override
        public void notifyDataSetChanged(GridHeaderAdapter adapter) {
        }
    }

    /** GridView のアダプタ */
    public static class GridHeaderAdapter extends HeaderInsertAdapter {
        /**
         * The list order is the display order, and the list index is the header position passed to
         * getHeaderView.
         */
        private ArrayList<GridHeaderAdapterListener> headerViews = new ArrayList<GridHeaderAdapterListener>();
        private ArrayList<GridHeaderAdapterListener> footerViews = new ArrayList<GridHeaderAdapterListener>();

        GridHeaderAdapter(BaseAdapter adapter) {
            super(adapter);
        }

        @Override
        public int getHeadersCount() {
            return this.headerViews.size();
        }

        @Override
        public int getFootersCount() {
            return this.footerViews.size();
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            // position indexes the list directly, so it must be below getHeadersCount().
            return this.headerViews.get(position).getView(position, convertView, parent);
        }

        @Override
        public View getFooterView(int position, View convertView, ViewGroup parent) {
            return this.footerViews.get(position).getView(position, convertView, parent);
        }

        @Override
        public void notifyDataSetChanged() {
            // After the grid is told to refresh, every header and then every footer listener
            // receives this adapter.
            super.notifyDataSetChanged();
            for (GridHeaderAdapterListener v : this.headerViews) v.notifyDataSetChanged(this);
            for (GridHeaderAdapterListener v : this.footerViews) v.notifyDataSetChanged(this);
        }
    }

    /** Grid のアイテムクリックを受け取るリスナ */
    public interface GridItemClickListener {
        boolean onGridItemClick(Fragment fragment, StaggeredGridView gridView, int position, long id);
    }

    /** GridView のヘッダを実装するアダプタの実装のリスナ */
    public interface GridHeaderAdapterListener {
        View getView(int position, View convertView, ViewGroup parent);
        void notifyDataSetChanged(GridHeaderAdapter adapter);
    }

    /** StaggeredGridView のスクロールを横取りするインターフェース */
    public interface GridScrollInterceptor {
        boolean onInterceptGridFling(Fragment fragment, StaggeredGridView gridView, int velocityY);
        boolean onInterceptGridOverFling(Fragment fragment, StaggeredGridView gridView, int velocityY);
        boolean onInterceptGridScroll(Fragment fragment, StaggeredGridView gridView, long l, long t);
        boolean onInterceptGridOverScroll(GridFragment gridFragment, StaggeredGridView grid, int scrollX, int scrollY, boolean clampedX, boolean clampedY);
    }

    /** StaggeredGridView のスクロールイベントを受け取るリスナ */
    public interface GridScrollListener {
        void onGridScrolled(Fragment fragment, StaggeredGridView gridView, long l, long t, long oldl, long oldt);
        void onGridOverScrolled(Fragment fragment, StaggeredGridView gridView, int scrollX, int scrollY, boolean clampedX, boolean clampedY);
    }
}
