/*
 * Base fragment that nests a RecyclerView in a SwipeRefreshLayout inside a FrameLayout, and feeds
 * it a merged adapter made of a header adapter, the subclass's content adapter and a footer
 * adapter, in that order. onCreate builds the merged adapter, so createAdapter runs before any
 * view exists. onCreateView then asks the subclass for the RecyclerView, attaches the adapter and
 * calls setSubViews last, where headers can be added. The layout manager is not created here:
 * subclasses must supply it through setLayoutManager before the position helpers are used. Headers
 * and footers are cleared when the view is destroyed.
 */
package jp.lanmezo.android.prcm.view.fragment.pics.recycle;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.List;

import jp.lanmezo.android.prcm.activity.basic.PrcmActivityV2;
import jp.lanmezo.android.prcm.view.fragment.basic.FragmentScrollable;
import jp.lanmezo.android.prcm.view.fragment.util.PrcmFragment;

public abstract class GridFragment
        extends PrcmFragment
        implements FragmentScrollable, SwipeRefreshLayout.OnRefreshListener {

    /**
     * One id shared by every instance, generated once when the class loads.
     */
    public static final int ROOT_VIEW_ID = PrcmActivityV2.generateViewId();

    private RecyclerView.Adapter adapter;
    private RecyclerView gridView;
    private SimpleViewAdapter headerAdapter;
    private SimpleViewAdapter footerAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private FrameLayout rootLayout;
    /**
     * Stays null until setLayoutManager is called, and isNextLoadPosition, getVisibleItems and
     * getLastVisiblePosition all depend on it.
     */
    private LinearLayoutManager layoutManager;
    /**
     * A single WRAP_CONTENT instance, handed out by getLayoutParams.
     */
    private LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT);

    private MergeRecyclerAdapter mergeAdapter = null;

    /**
     * Read only in onCreateView, so changing it afterwards does not alter a layout that already
     * exists.
     */
    private boolean enableSwipeRefresh = false;

    private void setUpMergeAdapter() {
        // RecyclerViewのAdapterをマージできるMergeRecyclerAdapter
        mergeAdapter = new MergeRecyclerAdapter();

        // headerViewのAdapter
        headerAdapter = new SimpleViewAdapter(getContext());
        mergeAdapter.addAdapter(headerAdapter);

        // グリッドに表示したい内容のAdapter
        RecyclerView.Adapter adapter = createAdapter();
        // A null content adapter is skipped; header and footer then sit next to each other, and
        // getAdapter() returns null.
        if (adapter != null) {
            this.adapter = adapter;
            mergeAdapter.addAdapter(adapter);
        }

        // footerViewのAdapter
        footerAdapter = new SimpleViewAdapter(getContext());
        mergeAdapter.addAdapter(footerAdapter);
    }

    public RecyclerView.Adapter getAdapter() {
        return adapter;
    }

    public abstract RecyclerView.Adapter createAdapter();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpMergeAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootLayout = new FrameLayout(getContext());
        rootLayout.setId(ROOT_VIEW_ID);

        gridView = onCreateGridView(savedInstanceState);

        gridView.setBackgroundColor(Color.WHITE);

        gridView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                onGridScrolled(recyclerView, dx, dy);
            }
        });

        gridView.setAdapter(mergeAdapter);

        swipeRefreshLayout = new SwipeRefreshLayout(getContext());
        rootLayout.addView(swipeRefreshLayout, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        swipeRefreshLayout.addView(gridView, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        swipeRefreshLayout.setEnabled(enableSwipeRefresh);
        swipeRefreshLayout.setOnRefreshListener(this);

        // Called last, so the grid, the adapters and the root layout all exist when subclasses add
        // headers or footers.
        setSubViews();
        return rootLayout;
    }

    public abstract RecyclerView onCreateGridView(Bundle savedInstanceState);

    @Override
    public abstract void onRefresh();

    @Override
    public void onDestroyView() {
        // Null checks cover the case where onCreate never built the adapters.
        if (headerAdapter != null) {
            headerAdapter.clear();
        }
        if (footerAdapter != null) {
            footerAdapter.clear();
        }
        super.onDestroyView();
    }

    public void setSubViews() {
    }

    public RecyclerView getGridView() {
        return gridView;
    }

    /**
     * 引数で渡したViewのレイアウトパラメータ
     */
    public LayoutParams getLayoutParams() {
        return layoutParams;
    }

    public FrameLayout getRootLayout() {
        return rootLayout;
    }

    public void onGridScrolled(RecyclerView recyclerView, int dx, int dy) {
    }

    @Override
    public void scrollTop() {
        getGridView().scrollToPosition(0);
    }

    public MergeRecyclerAdapter getMergeAdapter() {
        return mergeAdapter;
    }

    public LinearLayoutManager getLayoutManager() {
        return layoutManager;
    }

    public void setLayoutManager(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public void setRefreshing(boolean refreshing) {
        swipeRefreshLayout.setRefreshing(refreshing);
        // Also stores the value as the swipe-enable flag, which takes effect only when the view is
        // next created.
        setEnableSwipeRefresh(refreshing);
    }

    public int headerCount() {
        // The number of header rows that come before the content in merged positions; subclasses
        // subtract it to turn a merged position into a content index.
        return headerAdapter.getItemCount();
    }

    public void addHeader(View header) {
        headerAdapter.add(header);
    }

    public void addFooter(View footer) {
        footerAdapter.add(footer);
    }

    public void removeHeader(View view) {
        headerAdapter.remove(view);
    }

    public int footerCount() {
        return footerAdapter.getItemCount();
    }

    public void removeFooter(View footer) {
        footerAdapter.remove(footer);
    }

    public void reload() {
        // Notifies the merged adapter, so the header, content and footer sections all rebind.
        mergeAdapter.notifyDataSetChanged();
    }

    public List<View> getFooterViews() {
        return footerAdapter.getViews();
    }

    public List<View> getHeaderViews() {
        return headerAdapter.getViews();
    }

    public boolean isEnableSwipeRefresh() {
        return enableSwipeRefresh;
    }

    public void setEnableSwipeRefresh(boolean enableSwipeRefresh) {
        this.enableSwipeRefresh = enableSwipeRefresh;
    }


    /**
     * Worked example: with the first visible item at 10 and 6 children, visibleItems is 16. With
     * 40 items the threshold is 40 - 24 = 16, which gives true; with 41 items it is 17, which
     * gives false.
     */
    public boolean isNextLoadPosition() {
        int visibleItemCount = layoutManager.getChildCount();
        int visibleItems = layoutManager.findFirstVisibleItemPosition() + visibleItemCount;
        int itemCount = layoutManager.getItemCount();
        // 残りが表示数の4倍以下になったら
        return visibleItems >= itemCount - (visibleItemCount * 4);
    }


    /**
     * Returns the position just past the last visible child; for example, a first visible item of
     * 10 plus 6 children gives 16.
     */
    public int getVisibleItems() {
        int childCount = layoutManager.getChildCount();
        int itemCount = layoutManager.findFirstVisibleItemPosition();
        return childCount + itemCount;
    }


    public int getLastVisiblePosition() {
        return layoutManager.findLastVisibleItemPosition();
    }
}
