/*
 * Shows one page of a paged topics list as a row of four picture thumbnails for the topic's tag
 * word, with left and right arrows to the neighbouring pages. init inflates the layout, binds the
 * views and hides all of them. setInfo stores the page, applies the search history's last shown
 * picture id to each thumbnail and queues a SearchTask on the shared Channel. The task searches
 * with the word from getWord; its onFinish fills the thumbnails in order, while its onError hides
 * them and shows a message. Clicking a visible thumbnail opens the topic's grid activity, and
 * arrow clicks move the ViewPager passed to setViewPager.
 */
package jp.lanmezo.android.prcm.hometopics.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.ViewCollections;
import butterknife.BindView;
import butterknife.BindViews;
import butterknife.OnClick;

import java.util.List;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityFrameMainV2;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityLauncher;
import jp.lanmezo.android.prcm.activity.basic.PrcmContextWrapper;
import jp.lanmezo.android.prcm.activity.basic.PrcmDisplay;
import jp.lanmezo.android.prcm.api.ApiFieldParameterLimiter;
import jp.lanmezo.android.prcm.api.ListPicturesApi;
import jp.lanmezo.android.prcm.api.data.PictureDetailResult;
import jp.lanmezo.android.prcm.api.data.SearchPicturesResult;
import jp.lanmezo.android.prcm.exception.PrcmException;
import jp.lanmezo.android.prcm.homerenewal.util.ViewUtil;
import jp.lanmezo.android.prcm.hometopics.bean.PageInfo;
import jp.lanmezo.android.prcm.hometopics.data.AllTopicsResult;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.util.SearchHistoryUtil;
import jp.lanmezo.android.prcm.view.PrcmNewMarkThumbnailView;
import jp.lanmezo.android.prcm.view.PrcmViewUtil;
import jp.lanmezo.android.prcm.worker.Channel;
import jp.lanmezo.android.prcm.worker.ChannelTask;

public class TopicsRowView extends RelativeLayout {

    @BindView(R.id.error_text)
    TextView errorText;
    @BindView(R.id.arrow_left)
    ImageView arrowLeft;
    @BindView(R.id.arrow_right)
    ImageView arrowRight;
    @BindView(R.id.progress_bar)
    ProgressBar progressBar;

    /**
     * Bound in thumbnail1 to thumbnail4 order, and onTaskFinish walks the list in that order, so
     * the first search result goes to thumbnail1.
     */
    @BindViews({R.id.thumbnail1, R.id.thumbnail2, R.id.thumbnail3, R.id.thumbnail4})
    List<PrcmNewMarkThumbnailView> mThumbnails;

    /**
     * Null until setInfo; getWord, both click handlers and SearchTask all read it.
     */
    private PageInfo mPageInfo;
    private PrcmActivityLauncher mPrcmActivityLauncher;
    /**
     * Set only through setViewPager, and the arrow handlers use it without a null check, so it
     * must be set before setInfo makes an arrow visible.
     */
    private ViewPager mViewPager = null;
    private AllTopicsResult mAllTopicsResult;
    /**
     * Created on the constructing thread and used only to post the UI changes that follow a
     * thumbnail click.
     */
    private Handler mHandler;


    protected void init() {
        // In the layout editor nothing is inflated or bound, so every view field stays null there.
        if(isInEditMode()) return;
        LayoutInflater.from(getContext()).inflate(R.layout.view_topics_home_search_row_layout, this);
        ButterKnife.bind(this);
        mPrcmActivityLauncher = new PrcmActivityLauncher(getContext());
        mHandler = new Handler();

        // Thumbnails and arrows start hidden; setInfo and the search result decide what becomes
        // visible.
        ViewCollections.set(mThumbnails, PrcmViewUtil.VISIBILITY, View.INVISIBLE);
        arrowLeft.setVisibility(View.INVISIBLE);
        arrowRight.setVisibility(View.INVISIBLE);

        // One density rate scales both the 71 by 71 thumbnails and the 30 by 75 arrows.
        float rate = PrcmDisplay.getRelativeDensity(getContext());
        for(PrcmNewMarkThumbnailView thumbnail : mThumbnails) {
            ViewUtil.setWH(thumbnail, 71, 71, rate);
        }

        ViewUtil.setWH(arrowLeft, 30, 75, rate);
        ViewUtil.setWH(arrowRight, 30, 75, rate);
    }

    public void setInfo(PageInfo pageInfo, AllTopicsResult allTopicsResult) {
        this.mPageInfo = pageInfo;
        this.mAllTopicsResult = allTopicsResult;

        // The lookup uses the new page's word, so mPageInfo must be assigned first. A null history
        // or a negative stored id leaves each thumbnail's own value unchanged.
        SearchHistoryUtil.History history = SearchHistoryUtil.findHistory(getContext(), getWord());
        //履歴から取得 表示が消されていないかはsearchの部分
        for(PrcmNewMarkThumbnailView v : mThumbnails) {
            // Hidden until onTaskFinish shows the new search results.
            v.setVisibility(View.INVISIBLE);
            if(history != null && history.getMaxShownGazoId() >= 0L) {
                v.setMaxShownGazoId(history.getMaxShownGazoId());
            }
        }

        // Every call queues a new high-priority search; the Handler given to ChannelTask is
        // created on the thread that calls setInfo.
        SearchTask task = new SearchTask(getContext(), new Handler());
        Channel.getInstance().putRequest(task, Channel.Priority.HIGH);

        //別ページへといけるかどうかArrowのvisibilityを設定
        if(!this.mPageInfo.isFirstPage()) arrowLeft.setVisibility(View.VISIBLE);
        if(!this.mPageInfo.isLastPage())arrowRight.setVisibility(View.VISIBLE);
    }

    //ページ遷移に必要
    public void setViewPager(ViewPager viewPager) {
        this.mViewPager = viewPager;
    }

    public String getWord() {
        // Null before setInfo. Otherwise it returns the topic's tag string, which serves as the
        // search word, the task key and the history lookup key.
        return mPageInfo != null ? mPageInfo.getTopics().tag_string : null;
    }

    public TopicsRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TopicsRowView(Context context) {
        super(context);
        init();
    }

    public TopicsRowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @OnClick({R.id.thumbnail1, R.id.thumbnail2, R.id.thumbnail3, R.id.thumbnail4})
    public void onClickThumbnail(View v) {
        // Invisible thumbnails, meaning empty slots or slots hidden on error, ignore clicks;
        // isShown is also false while any ancestor is hidden.
        if (v.isShown() == false)
            return;
        try {
            // An id that is not a plain integer falls through to the catch below, so no activity
            // starts.
            int topicsId = Integer.parseInt(mPageInfo.getTopics().id);
            Intent intent = mPrcmActivityLauncher.showTopicsGridActivityIntent(mAllTopicsResult, topicsId);
            getContext().startActivity(intent);

            // Posted so these changes run after the click callback returns. The cast requires this
            // view's context to be that main activity.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    PrcmActivityFrameMainV2 prcmActivityFrameMainV2 = (PrcmActivityFrameMainV2) getContext();
                    prcmActivityFrameMainV2.showOverlapContentLoadingView();
                    View adFooterView = prcmActivityFrameMainV2.findAdFooterView();
                    if (adFooterView.isShown()) {
                        adFooterView.setVisibility(View.GONE);
                    }
                }
            });



        } catch (NumberFormatException e) {
            Log.printStackTrace(e);
        }

    }


    /**
     * Moves the pager to the position one below this page's number, e.g. from page 3 to item 2, so
     * page numbers must match pager positions; on the first page it does nothing.
     */
    @OnClick(R.id.arrow_left)
    public void onClickArrowLeft(View v) {
        //別ページへの遷移
        if(!mPageInfo.isFirstPage()) mViewPager.setCurrentItem(mPageInfo.getPageNumber()-1);
    }

    /**
     * Moves the pager to the position one above this page's number, e.g. from page 3 to item 4; on
     * the last page it does nothing.
     */
    @OnClick(R.id.arrow_right)
    public void onClickArrowRight(View v) {
        //別ページへの遷移
        if(!mPageInfo.isLastPage()) mViewPager.setCurrentItem(mPageInfo.getPageNumber()+1);
    }


    /**
     * idx advances only after a picture is set, so a null or failing entry hides its slot and
     * every later slot retries the same index. With two results, thumbnails 1 and 2 show pictures
     * and 3 and 4 stay hidden; a null result hides all four.
     */
    private void onTaskFinish(SearchPicturesResult result) {
        progressBar.setVisibility(View.GONE);
        int idx = 0;
        for(PrcmNewMarkThumbnailView v : mThumbnails) {
            v.setVisibility(View.VISIBLE);
            try {
                PictureDetailResult searchPicturesResult = result.getAt(idx);
                if(searchPicturesResult == null) throw new Exception();

                v.setImagePrcmThumbnail(searchPicturesResult, PictureDetailResult.Thumbnails.SIZE.MIDDLE);
                idx++;

            } catch (Exception e) {
                Log.printStackTrace(e);
                v.setVisibility(View.INVISIBLE);
            }
        }
    }


    /**
     * getKey and doTask call getWord when they run, so they use whatever page is set at that
     * moment, not the one set when the task was queued.
     */
    private class SearchTask extends ChannelTask<SearchPicturesResult> {
        private final PrcmContextWrapper contextWrapper;

        public SearchTask(Context context, Handler handler) {
            super(handler);
            contextWrapper = new PrcmContextWrapper(context);
        }

        @Override public String getKey() {
            return getWord();
        }

        @Override public SearchPicturesResult doTask() throws Channel.RetryTaskDelayedSignal, Exception {
            ApiFieldParameterLimiter limiter = new ApiFieldParameterLimiter();
            // The limiter starts empty, adds the fields SearchPicturesResult needs, and then adds
            // only the "m" thumbnail for each picture, which onTaskFinish shows at MIDDLE size.
            limiter.defaultEmpty();

            SearchPicturesResult.addRequiredApiFieldParameters(limiter);
            limiter.get("pictures").get("thumbnails").addAll("m");
            // The 4 here matches the four thumbnail slots that onTaskFinish fills.
            return ListPicturesApi.searchPics(contextWrapper.getApiAccessKey(), getWord(), 1, 4, limiter, false);
        }

        @Override public void onFinish(SearchPicturesResult result) throws Channel.RetryTaskDelayedSignal {
            super.onFinish(result);
            // The base class's onFinish runs before the thumbnails are filled.
            onTaskFinish(result);
        }

        @Override public void onError(Exception e) {
            super.onError(e);

            progressBar.setVisibility(View.GONE);
            // Both the spinner and all thumbnails disappear, which leaves only the error text.
            ViewCollections.set(mThumbnails, PrcmViewUtil.VISIBILITY, View.INVISIBLE); //エラーの場合は非表示に

            String message = getResources().getString(R.string.network_error);
            // A PrcmException shows its own message, and any other error shows the generic network
            // text. A PrcmException with a null message leaves errorText unchanged.
            if (e instanceof PrcmException) {
                message = e.getMessage();
            }

            if (message != null) {
                errorText.setText(message);
            }
        }
    }
}
