/*
 * Shows picture search results for one keyword in a staggered grid, with ads blended in by the
 * parent class. The keyword and post_on flag live in the fragment arguments, and
 * onCreateListResult builds the search request from them, so they must be set before the list is
 * created. Each new result is placed in a static cache so that a restored fragment can take up the
 * cached list in place of a fresh one. When the keyword has a search history entry, a grid adapter
 * with a like button is used. Otherwise the parent adapter is used, and scrolling sends EventBus
 * events that show or hide the recommended-word layout.
 */
package jp.lanmezo.android.prcm.view.fragment.pics;

import android.os.Bundle;
import android.os.Handler;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.BaseAdapter;

import org.greenrobot.eventbus.EventBus;

import jp.lanmezo.android.prcm.activity.SearchPicsScrollActivity;
import jp.lanmezo.android.prcm.activity.basic.PrcmDisplay;
import jp.lanmezo.android.prcm.adapter.PicturesListResultAdapterV2;
import jp.lanmezo.android.prcm.adapter.SearchPicsGridAdapter;
import jp.lanmezo.android.prcm.api.ApiFieldParameterLimiter;
import jp.lanmezo.android.prcm.api.data.ApiAccessKey;
import jp.lanmezo.android.prcm.api.data.PictureDetailResult;
import jp.lanmezo.android.prcm.api.data.list.SearchPicsResultV2;
import jp.lanmezo.android.prcm.exception.ApiResultReducedException;
import jp.lanmezo.android.prcm.util.FirebaseUtils;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.util.ReviewDialogPrompter;
import jp.lanmezo.android.prcm.util.SearchHistoryUtil;
import jp.lanmezo.android.prcm.util.TreasureDataUtils;
import jp.lanmezo.android.prcm.view.PrcmImageView;
import jp.lanmezo.android.prcm.view.StaggeredGridView;
import jp.lanmezo.android.prcm.worker.ApiChannelTask;
import jp.lanmezo.android.prcm.worker.Channel;

public class SearchPicsGridFragment extends AdBlendPicsGridFragment<SearchPicsResultV2> {

    /**
     * Assigned only on the search-history path of onCreateBaseAdapter; on the other path it stays
     * null.
     */
    SearchPicsGridAdapter adapter;

    /**
     * Keeps the bundle passed to onCreate, which is null on a first launch and non-null after
     * recreation.
     */
    public Bundle savedInstanceState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.savedInstanceState = savedInstanceState;
    }

    @Override
    protected boolean setIsNeedShowLikeButton() {
        return true;
    }

    @Override
    protected void onGridImageItemClick(View view, int position, long id) {
        // Cells with an id of 0 or below do nothing when clicked.
        if (id > 0) {
            PictureDetailResult pic = getResultList().getAt(position);
            // If the flags cannot be read, the exception is only logged and the click goes on to
            // open the flick screen.
            try {
                if (pic.getFlags().isTemporary) {
                    return;
                }
            } catch (ApiResultReducedException e) {
                Log.printStackTrace(e);
            }

            // The whole result list and the position are passed, so the flick screen opens on the
            // tapped picture and can page through the others.
            startActivity(getActivityLauncher().showSearchFlickActivityIntent(getResultList(), position));
        }
    }

    public String getKeyword() {
        return getStringArgument("keyword");
    }

    public void setKeyword(String keyword) {
        this.setStringArgument("keyword", keyword);
    }

    public boolean getPostOn() {
        return getBooleanArgument("post_on");
    }

    public void setPostOn(boolean postOn) {
        this.setBooleanArgument("post_on", postOn);
    }

    @Override
    public String getFiveAdSlotId() {
        return getContext().getString(jp.lanmezo.android.prcm.R.string.five_ad_slot_id);
    }

    @Override
    public String getAdGenerationLocationId() {
        return "22112";
    }

    @Override
    protected StaggeredGridView onCreateGridView(Bundle savedInstanceState) {
        // Every grid creation counts one search launch toward the review prompt.
        ReviewDialogPrompter.countUp(getActivity(), ReviewDialogPrompter.PresentType.SEARCH_IMAGE_LAUNCH_APP);
        final StaggeredGridView gridView = super.onCreateGridView(savedInstanceState);

        gridView.setOnScrollListener(mScrollListener);
        float relativeDensity = PrcmDisplay.getRelativeDensity(getContext());
        // The horizontal padding is 8 scaled by the relative density, so a density of 2.0 gives 16
        // px on each side and no vertical padding.
        gridView.setPadding((int)(8 * relativeDensity), 0, (int)(8 * relativeDensity), 0);
        return gridView;
    }

    /**
     * Upward scrolling (dy < 0) posts false and downward scrolling (dy > 0) posts true; a dy of 0
     * posts nothing.
     */
    private RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {

        // 基本的にリサイクラービューのスクロールイベントを受け取るにはこのメソッドをオーバーライドする
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView,dx,dy);

            // dyはスクロールした量でdxは横方向にスクロールした量
            if(dy<0) {
                // 上にスクロールした
                EventBus.getDefault().post(new SearchPicsScrollActivity.RecommendWordLayoutEvent(false));

            }
            else if (dy>0) {
                // 下にスクロールした
                EventBus.getDefault().post(new SearchPicsScrollActivity.RecommendWordLayoutEvent(true));
            }

        }
    };

    @Override
    public SearchPicsResultV2 onCreateListResult() {
        ApiAccessKey apiAccessKey = getApiAccessKey();
        if(apiAccessKey==null){
            throw new IllegalStateException("Must set api access key.");
        }
        ApiFieldParameterLimiter limiter = new ApiFieldParameterLimiter();
        // The limiter starts with no fields, so the request asks only for the fields that the
        // parent class adds as required.
        limiter.defaultEmpty();
        addRequiredApiFieldParameters(limiter);
        SearchPicsResultV2 result = new SearchPicsResultV2(apiAccessKey, limiter, getKeyword(), getPostOn());
        // The cache is read back in onCreateListResult(Bundle) when the fragment is restored.
        SearchPicsResultV2.cache.set(result);
        return result;
    }

    @Override
    protected SearchPicsResultV2 onCreateListResult(Bundle savedInstanceState) {
        SearchPicsResultV2 resultList = super.onCreateListResult(savedInstanceState);
        if(savedInstanceState != null){
            // Only on restore, getNewerNoCheck on the cache picks the list to use in place of the
            // one just built.
            resultList = SearchPicsResultV2.cache.getNewerNoCheck(resultList);
        }
        return resultList;
    }

    @Override
    protected BaseAdapter onCreateBaseAdapter(SearchPicsResultV2 result) {
        SearchHistoryUtil.History searchHistory = SearchHistoryUtil.findHistory(getContext(), result.getRequest().getKeyword());
        // The custom adapter needs a history entry with a max shown id of 0 or more; a missing
        // entry or a negative id falls back to the parent adapter.
        if (searchHistory != null && searchHistory.getMaxShownGazoId() >= 0) {
            adapter = new SearchPicsGridAdapter(getContext(), result);
            adapter.setMaxShownGazoId(searchHistory.getMaxShownGazoId());
            // The like button appears only when this fragment asks for it, the user is logged in
            // and remote config allows it.
            adapter.setNeedShowLikeButton(setIsNeedShowLikeButton()
                    && getContext().isLoggedIn() && FirebaseUtils.controlShowGridLikeButtonFromRC());

            adapter.setOnClickLikeButtonListener(new PicturesListResultAdapterV2.OnClickLikeButtonListener() {
                @Override
                public void onClickLikeButton(PrcmImageView view, PictureDetailResult detailResult) {
                    // A picture that is already liked sends neither the tracking event nor a
                    // request.
                    if (view.isLiked()) {
                        return;
                    }

                    TreasureDataUtils.getInstance().uploadEventsToActivity("app_grid_like");

                    // The Handler is bound to the looper of the thread handling the click and is
                    // passed to the task together with the picture and the view.
                    Handler handler = new Handler();
                    ApiChannelTask<Void> task = new LikePictureApiChannelTask(handler, detailResult, view);
                    // The like request is queued on the shared API channel at high priority.
                    Channel.getApiRequestChannel().putRequest(task, Channel.Priority.HIGH);
                }
            });
            return adapter;
        } else {
            return super.onCreateBaseAdapter(result);
        }
    }
}
