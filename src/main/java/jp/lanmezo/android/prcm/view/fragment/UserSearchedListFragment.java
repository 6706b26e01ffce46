/*
 * Shows keyword user search results as a one-column list that loads through the inherited
 * list-result machinery. Each request is built from fragment arguments (keyword and the post_on
 * flag) plus a sort index. The first request uses the LATEST ordinal, and later requests use the
 * tapped tab index through updateResultByTabSelected. Scrolling posts show and hide events for the
 * recommended-word bar on the default EventBus. An empty result or a request error swaps in a
 * no-result child fragment, and showIndex chooses which impression event reload sends and is
 * written to saved state.
 */
package jp.lanmezo.android.prcm.view.fragment;

import org.greenrobot.eventbus.EventBus;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import jp.lanmezo.android.prcm.activity.SearchPicsScrollActivity;
import jp.lanmezo.android.prcm.adapter.UserListAdapter;
import jp.lanmezo.android.prcm.api.ApiFieldParameterLimiter;
import jp.lanmezo.android.prcm.api.data.ProfileApiResult;
import jp.lanmezo.android.prcm.api.data.list.UserSearchListRequestV2;
import jp.lanmezo.android.prcm.api.data.list.UserSearchListResultV2;
import jp.lanmezo.android.prcm.api.data.list.base.SinceListResultInterface;
import jp.lanmezo.android.prcm.util.TreasureDataUtils;
import jp.lanmezo.android.prcm.util.UserSearchResultSortType;
import jp.lanmezo.android.prcm.view.RecommendWordHorizontalScrollView;
import jp.lanmezo.android.prcm.view.fragment.pics.recycle.GridFragment;
import jp.lanmezo.android.prcm.view.fragment.pics.recycle.ListResultGridFragment;

public class UserSearchedListFragment
        extends ListResultGridFragment<ProfileApiResult, UserSearchListResultV2> {

    /**
     * Argument key shared by getKeywordArgument and setKeywordArgument; the keyword is read each
     * time a request is built.
     */
    private static final String ARG_KEY_KEYWORD = "keyword";

    /**
     * Bundle key under which onSaveInstanceState stores showIndex.
     */
    public static final String SAVE_KEY_INDEX = "index";

    /**
     * Tab index: 0 makes reload send "view_grid_user_search", and any other value sends the
     * first-post event name.
     */
    public int showIndex = 0;

    /**
     * Assigned only in createAdapter, so it is null until the first result is adapted;
     * hasSomeResults checks for this, while onListChanged and updateResultByTabSelected assume it
     * is already set.
     */
    private UserListAdapter adapter;

    /**
     * The same two event objects are posted on every scroll; true asks for the recommended-word
     * bar to show, false asks for it to hide.
     */
    private final RecommendWordHorizontalScrollView.RecommendWordLayoutEvent showRecommendWordLayoutEvent = new RecommendWordHorizontalScrollView.RecommendWordLayoutEvent(true);
    private final RecommendWordHorizontalScrollView.RecommendWordLayoutEvent hideRecommendWordLayoutEvent = new RecommendWordHorizontalScrollView.RecommendWordLayoutEvent(false);

    /**
     * Builds a request for the given sort index: the limiter (constructed with false) gets the
     * fields UserListAdapter needs, and the keyword and post_on flag are read from the arguments
     * at call time, so the setters must run before the first load.
     */
    private UserSearchListRequestV2 createUserSearchListRequestV2(int _index) {
        ApiFieldParameterLimiter apiFieldParameterLimiter = new ApiFieldParameterLimiter(false);
        UserListAdapter.addRequiredApiFieldParameters(apiFieldParameterLimiter);
        return new UserSearchListRequestV2(getApiAccessKey(), getKeywordArgument(), _index, getPostOn(),
                apiFieldParameterLimiter);
    }

    public String getKeywordArgument() {
        return getStringArgument(ARG_KEY_KEYWORD);
    }

    public boolean getPostOn() {
        return getBooleanArgument("post_on");
    }

    /**
     * Replaces the grid root with a new NoUserSearchResultFragment; commitAllowingStateLoss lets
     * this run from a request callback even after state was saved, without throwing.
     */
    private void showEmptyFramgent() {
        NoUserSearchResultFragment baseEmptyFragment = new NoUserSearchResultFragment();
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(GridFragment.ROOT_VIEW_ID, baseEmptyFragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * False both before createAdapter has run and when the adapter holds zero items.
     */
    public boolean hasSomeResults() {
        return adapter != null && adapter.getItemCount() > 0;
    }

    @Override
    public void onCreate(Bundle _savedInstanceState) {
        super.onCreate(_savedInstanceState);

        //スワイプ更新は有効
        setEnableSwipeRefresh(true);

    }

    @Override
    public RecyclerView onCreateGridView(Bundle _savedInstanceState) {
        // 1列
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 1);
        RecyclerView rv = new RecyclerView(getContext());
        rv.setLayoutManager(gridLayoutManager);
        // The same manager is also handed to the base class, so the base class and the
        // RecyclerView work with one layout manager.
        setLayoutManager(gridLayoutManager);

        return rv;
    }

    public void setKeywordArgument(String _keyword) {
        setStringArgument(ARG_KEY_KEYWORD, _keyword);
    }

    public void setPostOn(boolean post_on) {
        setBooleanArgument("post_on", post_on);
    }

    @Override
    public void onGridScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onGridScrolled(recyclerView, dx, dy);

        // Positive dy (scrolling toward later items) hides the bar, negative dy shows it, and dy
        // == 0 posts nothing.
        if (dy > 0)
            EventBus.getDefault().post(hideRecommendWordLayoutEvent);
        else if (dy < 0)
            EventBus.getDefault().post(showRecommendWordLayoutEvent);
    }

    @Override
    public RecyclerView.Adapter createAdapter(UserSearchListResultV2 _result) {
        // Kept in the field so that sort changes and list-change calls can reach it; the initial
        // LATEST sort matches the index that onCreateListResult requests.
        adapter = new UserListAdapter(getContext(), _result);
        // 第一ソート方法は最新順
        adapter.setSortType(UserSearchResultSortType.LATEST.ordinal());
        return adapter;
    }

    @Override
    public UserSearchListResultV2 onCreateListResult() {
        // The first request passes the LATEST ordinal as its index, the same value createAdapter
        // sets as the sort type.
        return new UserSearchListResultV2(createUserSearchListRequestV2(UserSearchResultSortType.LATEST.ordinal()));
    }

    @Override
    public void reload() {
        super.reload();

        //表示中のタブに応じたIMPイベントを送信
        String event_name = showIndex == 0 ? "view_grid_user_search" : "view_grid_user_search_first_post";
        TreasureDataUtils.getInstance(getContext()).uploadImpEvent(event_name, "", "");
    }

    @Override
    public void onListChanged() {
        super.onListChanged();
        // The base class is notified first, then the user adapter; this needs createAdapter to
        // have run.
        adapter.notifyListChanged();
    }

    @Override
    public void onRequestError(Throwable _error) {
        // Errors that arrive after the fragment is detached are dropped, because
        // getChildFragmentManager needs an attached fragment.
        if (!isAdded())
            return;

        super.onRequestError(_error);
        showEmptyFramgent();
    }

    @Override
    public void onRequestSuccess(SinceListResultInterface<?> slriface) {
        Activity activity = getActivity();
        // The callback can arrive after the host is gone, so the method stops before the base
        // class handles the result.
        if (activity == null || activity.isDestroyed())
            return;

        super.onRequestSuccess(slriface);

        // Any results keep the list. Only a total of zero shows the empty fragment and, inside
        // SearchPicsScrollActivity, hides the sort tabs.
        if (getResultList().getTotalCount() > 0)
            return;

        showEmptyFramgent();
        if (!(activity instanceof SearchPicsScrollActivity))
            return;

        //結果がなければ並べ替えタブを消す
        ((SearchPicsScrollActivity) activity).hideSortRelativeLayoutOfUser();
    }

    public void updateResultByTabSelected(int tapIndex) {
        // Tab switch: sets the adapter sort, empties the list and notifies so that old rows
        // disappear, then starts a fresh load that uses tapIndex as the request index. For
        // example, tab 1 requests index 1.
        adapter.setSortType(tapIndex);
        getResultList().clear();
        getListResultAdapter().notifyListChanged();
        getResultList().initialLoad(createUserSearchListRequestV2(tapIndex));
    }

    @Override
    public void onSaveInstanceState(Bundle _outState) {
        super.onSaveInstanceState(_outState);
        _outState.putInt(SAVE_KEY_INDEX, showIndex);
    }
}
