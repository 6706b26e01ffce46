/*
 * Search-result picture grid: it builds a SearchPicsResultV2 request from the keyword, post_on
 * flag and sort kept in the fragment arguments, caches it, and shows it through a
 * SearchGridPictureAdapter. Scrolling down hides the recommend-word row over EventBus and, near
 * the end of the loaded items, queues 45-item pages. requestingPageList keeps one page request
 * running at a time, and onRequestSuccess moves each finished page into requestedPageList before
 * sending for the next queued one. imageRealCount is refreshed in onListChanged and bounds both
 * the paging check and the like-flag sweep done on pause. An error swaps in a no-result child
 * fragment, which removeNoSearchResultFragment takes out again.
 */
package jp.lanmezo.android.prcm.view.fragment.pics.recycle;

import org.greenrobot.eventbus.EventBus;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import jp.lanmezo.android.prcm.activity.SearchPicsFlickActivity;
import jp.lanmezo.android.prcm.activity.SearchPicsScrollActivity;
import jp.lanmezo.android.prcm.api.ApiFieldParameterLimiter;
import jp.lanmezo.android.prcm.api.data.ApiAccessKey;
import jp.lanmezo.android.prcm.api.data.PictureDetailResult;
import jp.lanmezo.android.prcm.api.data.ProfileApiResult;
import jp.lanmezo.android.prcm.api.data.list.PicturesResult;
import jp.lanmezo.android.prcm.api.data.list.SearchPicsResultV2;
import jp.lanmezo.android.prcm.api.data.list.base.ListResultV2;
import jp.lanmezo.android.prcm.api.data.list.base.SinceListResultInterface;
import jp.lanmezo.android.prcm.exception.ApiResultReducedException;
import jp.lanmezo.android.prcm.util.AnalyticsUtils;
import jp.lanmezo.android.prcm.util.FirebaseUtils;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.util.ReviewDialogPrompter;
import jp.lanmezo.android.prcm.util.SearchHistoryUtil;
import jp.lanmezo.android.prcm.util.TreasureDataUtils;
import jp.lanmezo.android.prcm.util.ad.AppLovinMAXAdHolder;
import jp.lanmezo.android.prcm.view.RecommendWordHorizontalScrollView;
import jp.lanmezo.android.prcm.view.fragment.NoImageSearchResultFragment;

public class SearchPicsGridFragment extends PicsADGridFragment<SearchPicsResultV2> {
    /**
     * Set after the first grid-to-flick tap, so "app_grid_to_flick_first" is sent once per
     * fragment instance; reload does not reset it.
     */
    public boolean sendedTdEventForTransitionToFlick = false;
    /**
     * Reset to false on every reload; this class never reads it.
     */
    public boolean sendedTdEventForGridSv = false;
    /**
     * Becomes true in removeNoSearchResultFragment and false whenever showErrorMessageOnView runs.
     */
    public boolean hasSomeResults = false;
    private NoImageSearchResultFragment noImageSearchResultFragment;
    /**
     * Copied from localSize() in onListChanged; until the first list change it is 0, so
     * forceChangeLikedFlag does nothing and isNextLoadPosition compares against 0.
     */
    private int imageRealCount = 0;
    /**
     * Pages whose request has completed; only reload clears it, so a page is fetched once per
     * search.
     */
    private List<Integer> requestedPageList = new ArrayList<>();
    /**
     * Queue of page numbers waiting to load; the head is the page whose request is running, and
     * onRequestError empties it.
     */
    private List<Integer> requestingPageList = new ArrayList<>();

    /**
     * Adds the base picture fields, then flags, scores, tags and thumbnails under "pictures", and
     * profile fields under "pictures"/"profile". onCreateListResult calls it on a limiter set to
     * defaultEmpty, so these are the fields the search asks for.
     */
    public static void addRequiredApiFieldParameters(ApiFieldParameterLimiter limiter) {
        PicturesResult.addRequiredApiFieldParameters(limiter);

        ApiFieldParameterLimiter limiterOfPictures = limiter.get("pictures");

        limiterOfPictures.addAll("flags");
        limiterOfPictures.addAll("scores");
        limiterOfPictures.addAll("tags");
        limiterOfPictures.addAll("thumbnails");

        ApiFieldParameterLimiter limiterOfUsers = limiterOfPictures.get("profile");

        ProfileApiResult.addRequiredApiFieldParameters(limiterOfUsers, true);
    }

    /**
     * Shared event objects posted on every scroll step: the true one shows the recommend-word row,
     * the false one hides it.
     */
    private final RecommendWordHorizontalScrollView.RecommendWordLayoutEvent showRecommendWordLayoutEvent = new RecommendWordHorizontalScrollView.RecommendWordLayoutEvent(true);
    private final RecommendWordHorizontalScrollView.RecommendWordLayoutEvent hideRecommendWordLayoutEvent = new RecommendWordHorizontalScrollView.RecommendWordLayoutEvent(false);

    @Override
    public boolean setIsNeedShowLikeButton() {
        return true;
    }

    private SearchGridPictureAdapter getSearchPictureAdapter() {
        return (SearchGridPictureAdapter) getAdapter();
    }

    @Override
    public void forceChangeLikedFlag() {
        ListResultV2 result = getResultList();
        // Only the first imageRealCount entries are visited, and null entries are skipped.
        for (int i = 0; i < imageRealCount; i++) {
            PictureDetailResult pictureDetailResult = (PictureDetailResult) result.getAt(i);
            if (pictureDetailResult != null) {
                pictureDetailResult.forceChangeLikedFlagWithPlace();
            }
        }
    }

    public String getKeyword() {
        return getStringArgument("keyword");
    }

    /**
     * @return 該当のFragmentのLikeボタンのタップログに対して何処からタップされた何のメッセージを返す.
     * 各Fragment毎に拡張する.
     */
    @Override
    public int getLikePlace() {
        return PictureDetailResult.LikePlaceImageGrid;
    }

    public boolean getPostOn() {
        return getBooleanArgument("post_on");
    }

    public int getSort() {
        return getIntArgument("sort");
    }

    @Override
    public boolean isNextLoadPosition() {
        int childCount = getLayoutManager().getChildCount();
        int firstVisibleItemPosition = getLayoutManager().findFirstVisibleItemPosition();
        // Loads when fewer than four screens of items remain past the visible ones. Example: 10
        // children, first visible 100, 150 items gives 110 >= 150 - 40, so it returns true; at
        // first visible 99 it returns false.
        return (firstVisibleItemPosition + childCount >= imageRealCount - (childCount * 4));
    }

    /**
     * Works out which 45-item page the first visible position falls in and queues it. Example:
     * position 0 gives page 1, positions 1 to 45 give page 2, and 46 gives page 3. The float keeps
     * the division from truncating. A page already loaded or queued is not requested again.
     */
    public final void loadNextPageForPicture() {
        float firstCompletelyVisibleIndex = getLayoutManager().findFirstVisibleItemPosition();

        // 1ページあたり45件
        int currentPagePosition = (int) Math.ceil(firstCompletelyVisibleIndex / 45.0) + 1;

        if (requestedPageList.contains(currentPagePosition)) {
            return;
        }

        if (requestingPageList.contains(currentPagePosition)) {
            return;
        }

        // The page joins the queue even while another page is loading; it is sent later from
        // onRequestSuccess.
        requestingPageList.add(currentPagePosition);

        //重複リクエストはしない
        if (requestingPageList.size() > 1) {
            return;
        }

        getResultList().loadNextbySinceIdNext(currentPagePosition);
    }

    @Override
    public RecyclerView onCreateGridView(Bundle savedInstanceState) {
        ReviewDialogPrompter.countUp(getActivity(), ReviewDialogPrompter.PresentType.SEARCH_IMAGE_LAUNCH_APP);
        return super.onCreateGridView(savedInstanceState);
    }

    @Override
    public SearchPicsResultV2 onCreateListResult(Bundle savedInstanceState) {
        SearchPicsResultV2 result = super.onCreateListResult(savedInstanceState);
        if (savedInstanceState != null) {
            // On restore, the result built by the parent is replaced by what the shared cache
            // returns for it; the cache is filled in onCreateListResult().
            result = SearchPicsResultV2.cache.getNewerNoCheck(result);
        }
        return result;
    }

    @Override
    public SearchPicsResultV2 onCreateListResult() {
        ApiAccessKey key = getApiAccessKey();
        // An access key must be set before the list is created.
        if (key == null) {
            throw new IllegalStateException("Must set api access key.");
        }

        ApiFieldParameterLimiter limiter = new ApiFieldParameterLimiter();
        limiter.defaultEmpty();
        addRequiredApiFieldParameters(limiter);

        SearchPicsResultV2 searchPicsListResult = new SearchPicsResultV2(key, limiter, getKeyword(), getPostOn(), getSort());
        // Kept in the shared cache so that a restored fragment can pick it up through the Bundle
        // overload.
        SearchPicsResultV2.cache.set(searchPicsListResult);
        return searchPicsListResult;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Once the grid is gone, an ad is preloaded.
        AppLovinMAXAdHolder.shared.preLoad();
    }

    @Override
    public void onGridImageClick(View v, int position) {
        PictureDetailResult result = getResultList().getAt(position);
        if (result == null) {
            return;
        }

        // A temporary picture does not open; if the flags were left out of the response, the
        // exception is only logged and the tap goes on.
        try {
            if (result.getFlags().isTemporary) {
                return;
            }
        } catch (ApiResultReducedException e) {
            Log.printStackTrace(e);
        }

        SearchPicsFlickActivity.FromType fromType;
        // Sort 0 counts as new and any other value as popular; reload uses the same split for its
        // page-view name.
        if (getSort() == 0) {
            fromType = SearchPicsFlickActivity.FromType.PICS_NEW;
        } else {
            fromType = SearchPicsFlickActivity.FromType.PICS_POPULAR;
        }

        TreasureDataUtils.getInstance(getContext()).uploadEventsToActivity("app_grid_to_flick");
        if (!sendedTdEventForTransitionToFlick) {
            TreasureDataUtils.getInstance(getContext()).uploadEventsToActivity("app_grid_to_flick_first");
            sendedTdEventForTransitionToFlick = true;
        }

        // The flick screen gets the whole result list and the tapped position; the activity is
        // then marked as having started it.
        Intent intent = getActivityLauncher().showSearchFlickActivityIntent(getResultList(), position, fromType, getKeyword());
        startActivity(intent);
        FragmentActivity activity = getActivity();
        if (activity instanceof SearchPicsScrollActivity) {
            SearchPicsScrollActivity searchPicsScrollActivity = (SearchPicsScrollActivity) activity;
            searchPicsScrollActivity.setStartSearchFlickActivity(true);
        }
    }

    @Override
    public void onGridScrolled(RecyclerView recyclerView, int dx, int dy) {
        // A positive dy (moving toward the end) hides the row and may queue a page, a negative dy
        // shows it, and zero does nothing.
        if (dy > 0) {
            EventBus.getDefault().post(hideRecommendWordLayoutEvent);
            if (isNextLoadPosition()) {
                loadNextPageForPicture();
            }
        } else if (dy < 0) {
            EventBus.getDefault().post(showRecommendWordLayoutEvent);
        }
    }

    @Override
    public void onListChanged() {
        super.onListChanged();

        imageRealCount = getResultList().localSize();
        int firstVisibleItemPosition = getLayoutManager().findFirstVisibleItemPosition();
        // Only after imageRealCount is updated is the adapter told about the change from the first
        // visible item through the new count.
        getSearchPictureAdapter().notifyItemChange(firstVisibleItemPosition, imageRealCount);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Like flags are pushed into each loaded picture when the screen leaves.
        forceChangeLikedFlag();
    }

    @Override
    public void onRequestError(Throwable th) {
        super.onRequestError(th);
        // The failed page leaves the queue with any page waiting behind it, and nothing is sent
        // again here: like the list itself after an error, paging waits for the next scroll.
        requestingPageList.clear();
    }

    @Override
    public void onRequestSuccess(SinceListResultInterface<?> result) {
        super.onRequestSuccess(result);
        // With no page queued, the parent's loadNextPage is used when fewer than 150 items lie
        // past the last visible one. Example: last visible 200 and 300 items gives 350 > 300, so
        // it loads.
        if (requestingPageList.size() == 0) {
            if (getLastVisiblePosition() + 150 > getPictureAdapter().getItemCount()) {
                loadNextPage();
            }
            return;
        }

        // The head of the queue is the page that just finished; moving it to requestedPageList
        // stops it from being asked for again.
        int requestedPageIndex = requestingPageList.get(0);
        requestingPageList.remove(0);
        requestedPageList.add(requestedPageIndex);


        // When more pages are waiting, the next load goes through loadNextBySinceId.
        if (requestingPageList.size() > 0) {
            getResultList().loadNextBySinceId();
        }
    }

    @Override
    public void reload() {
        // Done pages are forgotten before the reload, so the new search fetches them again; the
        // pending queue is left as it is.
        requestedPageList.clear();
        super.reload();

        if (getSort() == 0) {
            AnalyticsUtils.getInstance().trackPageView(getContext(), "Image Search Result Grid");
        } else {
            AnalyticsUtils.getInstance().trackPageView(getContext(), "Image Search Result Grid Popular");
        }

        sendedTdEventForGridSv = false;

        // Only when hosted by SearchPicsScrollActivity is the banner impression event sent.
        if (getActivity() instanceof SearchPicsScrollActivity) {
            ((SearchPicsScrollActivity) getActivity()).sendNovelBannerImpEventIfNeeded();
        }
    }

    public void removeNoSearchResultFragment() {
        if (noImageSearchResultFragment != null) {
            // commitAllowingStateLoss lets the removal go through even after the state has been
            // saved.
            getChildFragmentManager().beginTransaction().remove(noImageSearchResultFragment).commitAllowingStateLoss();
            noImageSearchResultFragment = null;
        }
        hasSomeResults = true;
    }

    public void setKeyword(String keyword) {
        setStringArgument("keyword", keyword);
    }

    public void setPostOn(boolean postOn) {
        setBooleanArgument("post_on", postOn);
    }

    public void setSort(int sort) {
        setIntArgument("sort", sort);
    }

    @Override
    public void showErrorMessageOnView(String errorMessage) {
        // One fragment instance is reused across errors; hasSomeResults turns false even when the
        // host is not a SearchPicsScrollActivity, in which case nothing is shown.
        if (noImageSearchResultFragment == null) {
            noImageSearchResultFragment = new NoImageSearchResultFragment();
        }
        hasSomeResults = false;

        FragmentActivity activity = getActivity();
        if (!(activity instanceof SearchPicsScrollActivity)) {
            return;
        }

        SearchPicsScrollActivity searchPicsScrollActivity = (SearchPicsScrollActivity) activity;
        FragmentManager childFragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = childFragmentManager.beginTransaction();
        // The grid's root container is replaced in the child manager, then the activity hides its
        // search items and the refresh spinner stops.
        fragmentTransaction.replace(ROOT_VIEW_ID, noImageSearchResultFragment);
        fragmentTransaction.commitAllowingStateLoss();

        searchPicsScrollActivity.hideItemsForNoImageSearchResult();

        setRefreshing(false);
    }

    @Override
    public RecyclerView.Adapter createAdapter(SearchPicsResultV2 result) {
        ProfileApiResult myProfile = getMyProfile();
        SearchPicsGridFragment recommendUserFragment = null;

        // This fragment is passed as the recommend-user host only when the user's follow count is
        // at or below the remote-config threshold; otherwise, with no profile, or when scores are
        // missing, it stays null.
        if (myProfile != null) {
            try {
                //フォロー数が閾値以下の場合のみrecommendUserを表示する
                if (getMyProfile().getScores().getFollow() <= FirebaseUtils.getRemoteConfigShowSearchGridRecommendUserFollowCount()) {
                    recommendUserFragment = this;
                }
            } catch (ApiResultReducedException e) {
                Log.printStackTrace(e);
            }
        }

        SearchGridPictureAdapter searchGridPictureAdapter = new SearchGridPictureAdapter(
                getContext(), getResultList(), isNeedShowLikeButton(),
                true, this, this, recommendUserFragment);

        // Search history is looked up by the request's keyword, and a stored max shown id above 0
        // is handed to the adapter.
        SearchHistoryUtil.History history = SearchHistoryUtil.findHistory(getContext(), result.getRequest().getKeyword());

        if (history != null && history.getMaxShownGazoId() > 0) {
            searchGridPictureAdapter.setMaxShownGazoId(history.getMaxShownGazoId());
        }

        return searchGridPictureAdapter;
    }

}
