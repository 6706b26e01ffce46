/*
 * Shows pictures in a three-column grid with swipe refresh and like buttons. Each time the grid
 * scrolls or a page arrives, another page is requested if fewer than 150 items are loaded past the
 * last visible position. Each successful page also requests caching of its middle thumbnails. A
 * like is shown at once, sent by a queued channel task, and reverted on failure. A result coming
 * back with REQUEST_CODE_FLICK scrolls the grid to the returned position.
 */
package jp.lanmezo.android.prcm.view.fragment.pics;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import jp.lanmezo.android.prcm.PrcmApplication;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityV2;
import jp.lanmezo.android.prcm.activity.basic.PrcmDisplay;
import jp.lanmezo.android.prcm.adapter.ListResultFixedRectangleGridAdapterV2;
import jp.lanmezo.android.prcm.adapter.PicturesListResultAdapterV2;
import jp.lanmezo.android.prcm.api.ApiFieldParameterLimiter;
import jp.lanmezo.android.prcm.api.PictureApi;
import jp.lanmezo.android.prcm.api.data.PictureDetailResult;
import jp.lanmezo.android.prcm.api.data.ProfileApiResult;
import jp.lanmezo.android.prcm.api.data.list.PicturesResult;
import jp.lanmezo.android.prcm.api.data.list.base.PicturesListRequestV2;
import jp.lanmezo.android.prcm.api.data.list.base.PicturesListResultV2;
import jp.lanmezo.android.prcm.api.data.list.base.SinceListResultInterface;
import jp.lanmezo.android.prcm.exception.ApiResultReducedException;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.util.FirebaseUtils;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.util.TreasureDataUtils;
import jp.lanmezo.android.prcm.view.PrcmImageView;
import jp.lanmezo.android.prcm.view.fragment.ListResultGridFragment;
import jp.lanmezo.android.prcm.worker.ApiChannelTask;
import jp.lanmezo.android.prcm.worker.Channel;

public abstract class PicsGridFragment<ResultType extends PicturesListResultV2<? extends PicturesListRequestV2>> extends ListResultGridFragment<PictureDetailResult, ResultType> {

    /**
     * How far loading runs ahead of the view: a page is requested while the last visible position
     * plus 150 exceeds the loaded count.
     */
    public static final int PRELOAD_OVERHEAD_COUNT = 150;

    /**
     * Generated id used as a request code; onActivityResult only handles results that carry it.
     */
    public static final int REQUEST_CODE_FLICK = PrcmActivityV2.generateViewId();

    /**
     * Registers the response fields the grid needs: those of PicturesResult, flags, scores and
     * thumbnails under pictures, and the fields of each picture's profile.
     */
    public static void addRequiredApiFieldParameters(ApiFieldParameterLimiter apiFieldParameterLimiter) {
        PicturesResult.addRequiredApiFieldParameters(apiFieldParameterLimiter);

        ApiFieldParameterLimiter childLimiter = apiFieldParameterLimiter.get("pictures");
        childLimiter.addAll("flags");
        childLimiter.addAll("scores");
        childLimiter.addAll("thumbnails");

        ProfileApiResult.addRequiredApiFieldParameters(childLimiter.get("profile"), false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setEnableSwipeRefresh(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        final float dip = PrcmDisplay.getRelativeDensity(getActivity());

        getGridView().setColumnCount(3);
        getGridView().setItemMargin((int) (2 * dip));

        // LOW performance mode sets the fill-down over count to 0 instead of 1.5.
        if (PrcmApplication.PERFORMANCE_MODE == PrcmApplication.PerformanceModeTypes.LOW) {
            getGridView().setFillDownOverCount(0);
        } else {
            getGridView().setFillDownOverCount(1.5F);
        }

        return v;
    }

    @Override
    protected BaseAdapter onCreateAdapter(ResultType list) {
        ListResultFixedRectangleGridAdapterV2 adapter = new ListResultFixedRectangleGridAdapterV2(getActivity(), list);

        boolean isShowLikeButton;
        // The like button appears only if the subclass allows it, the user is logged in and
        // FirebaseUtils.controlShowGridLikeButtonFromRC also returns true.
        if (setIsNeedShowLikeButton() && getContext().isLoggedIn()
                && FirebaseUtils.controlShowGridLikeButtonFromRC()) {
            isShowLikeButton = true;
        } else {
            isShowLikeButton = false;
        }
        adapter.setNeedShowLikeButton(isShowLikeButton);

        adapter.setOnClickLikeButtonListener(new PicturesListResultAdapterV2.OnClickLikeButtonListener() {
            @Override
            public void onClickLikeButton(PrcmImageView prcmImageView, PictureDetailResult pictureDetailResult) {
                // A tap on an image that is already liked does nothing; otherwise an event is
                // logged and the like task is queued at high priority.
                if (prcmImageView.isLiked()) {

                } else {
                    TreasureDataUtils.getInstance().uploadEventsToActivity("app_grid_like");
                    // The Handler is created on the thread running this listener and is given to
                    // the task as its callback handler.
                    ApiChannelTask<Void> likePictureApiChannelTask = new LikePictureApiChannelTask(new Handler(), pictureDetailResult, prcmImageView);
                    Channel.getApiRequestChannel().putRequest(likePictureApiChannelTask, Channel.Priority.HIGH);

                }
            }
        });

        return adapter;
    }

    public class LikePictureApiChannelTask extends ApiChannelTask<Void> {
        /**
         * The tapped view is kept so every callback can update its like state.
         */
        private final PictureDetailResult pic;
        private PrcmImageView prcmImageView;

        public LikePictureApiChannelTask(Handler callbackHandler, PictureDetailResult pic, PrcmImageView prcmImageView) {
            super(callbackHandler);
            this.pic = pic;
            this.prcmImageView = prcmImageView;
        }

        @Override
        public String getKey() {
            return "LikeStateImageButton.performClick";
        }

        @Override
        public void onQueued() {
            Log.e("onQueued");
            // The liked state is shown as soon as the task is queued. onException and
            // onAuthorizationRequired revert it.
            prcmImageView.setUpLikeStatus(true);
            super.onQueued();
        }

        @Override
        public Void doTask() throws Channel.RetryTaskDelayedSignal, Exception {
            Log.e("doTask");
            TreasureDataUtils.getInstance(getContext()).uploadEventsToActivity("app_like");
            // Sends the like, then requests the same picture again by its gazo id, both with the
            // context's access key.
            PictureApi.like(getContext().getApiAccessKey(), pic.getGazoId());
            PictureApi.get(getContext().getApiAccessKey(), pic.getGazoId());
            return null;
        }

        @Override
        public void onFinish(Void aVoid) throws Channel.RetryTaskDelayedSignal {
            Log.e("onFinish");
            // Sets the liked flag once the requests succeed; the displayed status was already set
            // in onQueued.
            prcmImageView.setLiked(true);
        }

        @Override
        public void onException(Exception e) {
            Log.printStackTrace(e);
            // Both the displayed status and the liked flag go back to false, as before the tap.
            prcmImageView.setUpLikeStatus(false);
            prcmImageView.setLiked(false);
        }

        @Override
        public void onAuthorizationRequired(AuthorizationRequiredException e) {
            prcmImageView.setUpLikeStatus(false);
            prcmImageView.setLiked(false);
        }
    }

    /**
     * Returns whether this grid may show like buttons; onCreateAdapter reads it each time it
     * builds an adapter.
     */
    protected abstract boolean setIsNeedShowLikeButton();

    @Override
    protected void onGridScrolled(long currentX, long maxX, long currentY, long maxY) {
        // Preloads ahead of the view. With the last visible position at 20 and 100 pictures
        // loaded, 20 + 150 = 170 > 100, so the next page is requested.
        if (getLastVisiblePosition() + PRELOAD_OVERHEAD_COUNT > getResultList().localSize()) {
            getResultList().loadNextBySinceId();
        }
        super.onGridScrolled(currentX, maxX, currentY, maxY);
    }

    @Override
    public void onRequestSuccess(SinceListResultInterface<?> result) {
        super.onRequestSuccess(result);
        // Requests caching of each new picture's middle thumbnail; an ApiResultReducedException
        // for one picture is logged, and the loop moves on.
        for (Object pic : result.getObjects()) {
            try {
                ((PictureDetailResult)pic).getThumbnails().middle.cacheRequest();
            } catch (ApiResultReducedException e) {
                Log.printStackTrace(e);
            }
        }

        // Checking again after each page keeps loading until 150 items past the last visible one
        // exist, even without more scrolling.
        if (getLastVisiblePosition() + PRELOAD_OVERHEAD_COUNT > getResultList().localSize()) {
            getResultList().loadNextBySinceId();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_FLICK && resultCode == Activity.RESULT_OK) {
            // Scrolls to the position the launched activity reported, or to 0 if the extra is
            // missing.
            final int position = data.getIntExtra("position", 0);
            getGridView().scrollToPosition(position);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
}
