/*
 * Shows pictures in a three-column RecyclerView grid for subclasses that supply the result type,
 * like place and like-button policy, inserting full-width header, footer and adapter-defined
 * cells. The grid and its layout manager are built in onCreateGridView, and each successful page
 * load checks whether the next page should be fetched early. Like taps flip the heart at once and
 * send the request, and PictureLikeCallback flips it back when the request fails. The fragment
 * registers with EventBus when its view is created and unregisters only in onDestroy. The
 * recommend-user container is built once and cached until reload clears it.
 */
package jp.lanmezo.android.prcm.view.fragment.pics.recycle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityV2;
import jp.lanmezo.android.prcm.activity.basic.PrcmDisplay;
import jp.lanmezo.android.prcm.activity.basic.UserRecommendGridModalActivity;
import jp.lanmezo.android.prcm.api.ApiFieldParameterLimiter;
import jp.lanmezo.android.prcm.api.data.PictureDetailResult;
import jp.lanmezo.android.prcm.api.data.ProfileApiResult;
import jp.lanmezo.android.prcm.api.data.list.PicturesResult;
import jp.lanmezo.android.prcm.api.data.list.base.PicturesListRequestV2;
import jp.lanmezo.android.prcm.api.data.list.base.PicturesListResultV2;
import jp.lanmezo.android.prcm.api.data.list.base.SinceListResultInterface;
import jp.lanmezo.android.prcm.preferences.Preferences;
import jp.lanmezo.android.prcm.util.CrashlyticsUtils;
import jp.lanmezo.android.prcm.util.FirebaseUtils;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.view.fragment.RecommendUserListFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class PicsGridFragment<ResultType extends PicturesListResultV2<? extends PicturesListRequestV2>> extends ListResultGridFragment<jp.lanmezo.android.prcm.api.data.PictureDetailResult, ResultType> implements GridPictureAdapter.Lister, GridRecommendUserViewCreator {

    /**
     * onRequestSuccess loads the next page while fewer than this many items lie past the last
     * visible one: last visible 40 with 180 items gives 190 > 180, so it loads.
     */
    public static final int PRELOAD_OVERHEAD_COUNT = 150; //50行分（1行で3個）

    /**
     * Taken from generateViewId when the class loads, so its value is not fixed in source; compare
     * only against this field.
     */
    public final static int REQUEST_CODE_FLICK = PrcmActivityV2.generateViewId();

    protected static final int ROW = 3;//画像sは行に3枚ずつ

    /**
     * Copied into the adapter only inside onCreateGridView, so it must be set before the grid view
     * is created to take effect.
     */
    public long tappedTime = 0L;

    /**
     * APIリクエスト時に必須のフィールド情報を追加する
     *
     * @param apiFieldParameterLimiter リクエスト時のフィールドパラメーターセット
     */
    public static void addRequiredApiFieldParameters(ApiFieldParameterLimiter apiFieldParameterLimiter) {
        // Adds the base picture fields, then flags, scores and thumbnails under "pictures", then
        // the profile fields nested under "pictures"."profile".
        PicturesResult.addRequiredApiFieldParameters(apiFieldParameterLimiter);

        ApiFieldParameterLimiter picturesLimiter = apiFieldParameterLimiter.get("pictures");
        picturesLimiter.addAll("flags");
        picturesLimiter.addAll("scores");
        picturesLimiter.addAll("thumbnails");

        ProfileApiResult.addRequiredApiFieldParameters(picturesLimiter.get("profile"), true);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_FLICK && resultCode == Activity.RESULT_OK) {
            // If the extra is absent the grid scrolls back to position 0.
            int position = data.getIntExtra("position", 0);
            getGridView().scrollToPosition(position);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setEnableSwipeRefresh(true);
    }

    public void forceChangeLikedFlag() {
        ResultType recyclerViewListResultV2 = getResultList();
        for (int i = 0, size = recyclerViewListResultV2.localSize(); i < size; i++) {
            PictureDetailResult pictureDetailResult = recyclerViewListResultV2.getAt(i);
            if (pictureDetailResult != null) {
                pictureDetailResult.forceChangeLikedFlagWithPlace();
            }
        }
    }

    public ProfileApiResult getMyProfile() {
        return getParcelableArgument("myProfile");
    }

    public GridPictureAdapter getPictureAdapter() {
        return ((GridPictureAdapter) getAdapter());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view can be created several times while the fragment lives, and registering the same
        // subscriber twice makes EventBus throw, so it is checked first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public RecyclerView onCreateGridView(Bundle savedInstanceState) {
        // One density-scaled unit; the grid padding and every item margin are built from it.
        final int padding = (int) (1 * PrcmDisplay.getRelativeDensity(getActivity()));
        RecyclerView recyclerView = new RecyclerView(getContext());
        recyclerView.setId(R.id.pics_grid_fragment_recycler_view);

        // Each item also gets this unit on every side from the decoration below, so outer edges
        // show 3 units and the gap between neighbouring cells is 2.
        recyclerView.setPadding(padding * 2, 0, padding * 2, 0);

        // Pool sizes per view type: 9 image cells (three rows), 2 ads and 1 recommend-user cell.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(GridPictureAdapter.GridType.IMAGE.itemType, 9);
        recyclerView.getRecycledViewPool().setMaxRecycledViews(GridPictureAdapter.GridType.AD.itemType, 2);
        recyclerView.getRecycledViewPool().setMaxRecycledViews(GridPictureAdapter.GridType.RECOMMEND_USER.itemType, 1);

        recyclerView.setItemViewCacheSize(9);
        recyclerView.setHasFixedSize(true);

        final GridLayoutManager layoutManager = new AvoidExceptionGridLayoutManager(getActivity(), ROW);

        // Hands the fragment's tap time to the adapter that already exists at this point.
        getPictureAdapter().tappedTime = tappedTime;
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int position) {
                final int count = getPictureAdapter().getItemCount();
                final int headerCount = headerCount();
                final int footerCount = footerCount();

                // Adapter positions exclude headers, so the header count is subtracted: with one
                // header, position 0 gives -1 and spans the full row, and position 1 asks the
                // adapter for index 0.
                int index = position - headerCount;
                if (index < 0) {//ヘッダーの場合
                    return ROW;
                }
                // Positions at or after the last adapter item are footers only when footers exist;
                // both kinds take all three spans.
                if (footerCount > 0 && headerCount + count <= position) {//フッターの場合
                    return ROW;
                }

                return getPictureAdapter().getSpanSize(index);
            }
        });

        recyclerView.setLayoutManager(layoutManager);

        RecyclerView.ItemDecoration decor = new RecyclerView.ItemDecoration() {

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.right = padding;
                outRect.left = padding;
                outRect.bottom = padding;
                outRect.top = padding;
            }

        };
        recyclerView.addItemDecoration(decor);

        // Stored so onListChanged can read the current child count from it.
        setLayoutManager(layoutManager);

        return recyclerView;
    }

    @Override
    public void onGridScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onGridScrolled(recyclerView, dx, dy);
    }

    @Override
    public void onListChanged() {
        super.onListChanged();
        // Passes only the number of children currently laid out, not the list size.
        getPictureAdapter().notifyItemChange(getLayoutManager().getChildCount());
    }

    @Override
    public void reload() {
        super.reload();
        this.getAdapter().notifyDataSetChanged();
        // Dropping the cached container makes the next getRecommendUserView call build a new one.
        rootLayout = null;
    }

    public void setMyProfile(ProfileApiResult profileApiResult) {
        setParcelableArgument("myProfile", profileApiResult);
    }

    @Override
    public void onRequestSuccess(SinceListResultInterface<?> listResult) {
        super.onRequestSuccess(listResult);
        if (getLastVisiblePosition() + PRELOAD_OVERHEAD_COUNT > getPictureAdapter().getItemCount()) {
            loadNextPage();
        }
    }

    @Override
    public void onLikeButtonClick(GridPictureView gridPictureView, int position) {
        //ログインしていない場合、ログインさせる
        if (!getContext().isLoggedIn()) {
            Intent intent = getActivityLauncher().getTutorialLikeModalActivityIntent(getScreenTypeForLikeTutorialEvent());
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.fadein, R.anim.fixed);
            return;
        }
        // The position is used directly as a result-list index, with no header offset.
        final PictureDetailResult pictureDetailResult = (PictureDetailResult) ((PicturesListResultV2) getResultList()).getAt(position);

        boolean heartStatus = gridPictureView.isHeartOn;
        // The heart flips before the request is sent; on failure PictureLikeCallback sets it back.
        gridPictureView.toggleLikeStatus(!heartStatus);

        //お気に入り操作
        if (pictureDetailResult != null) {
            pictureDetailResult.changeLikedFlagWithPlace(getContext(), getLikePlace(), !heartStatus, new PictureLikeCallback(gridPictureView));

            // Only a new like increments the stored like count and may open the recommend-user
            // modal; an unlike does neither.
            if (!heartStatus) {
                Preferences.incrementLikeCount(getContext());
                UserRecommendGridModalActivity.showIfNeeded(getPrcmContext(), pictureDetailResult);
            }
        }
    }

    /**
     * お気に入りイベントのコール元
     */
    public abstract int getLikePlace();

    /**
     * お気に入り時のチュートリアルに渡す画面種別を返す
     */
    public int getScreenTypeForLikeTutorialEvent() {
        // Default screen type; subclasses override it to report their own screen.
        return 1;
    }

    public abstract boolean setIsNeedShowLikeButton();

    public boolean isNeedShowLikeButton() {
        // The button shows only when the subclass asks for it and the remote-config check also
        // allows it.
        return setIsNeedShowLikeButton() && FirebaseUtils.controlShowGridLikeButtonFromRC();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RecommendUserListCloseIconClickEvent event) {
        setRecommendUserViewHeight(0);
    }

    public static class RecommendUserListCloseIconClickEvent {
    }

    /**
     * The view given by the adapter; stays null until getRecommendUserView first runs, which
     * setRecommendUserViewHeight guards against.
     */
    View recommendUserView;
    RelativeLayout rootLayout;

    @Override
    public View getRecommendUserView(Context context, View view) {
        // Later calls return the same container and ignore the view argument until reload clears
        // the cache.
        if (rootLayout != null) {
            return rootLayout;
        }

        this.recommendUserView = view;
        // Reapplying its own params makes the view request a new layout.
        recommendUserView.setLayoutParams(recommendUserView.getLayoutParams());
        recommendUserView.setVisibility(View.VISIBLE);

        rootLayout = new RelativeLayout(context);
        rootLayout.removeAllViews();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rootLayout.setLayoutParams(layoutParams);
        rootLayout.setId(R.id.recommend_user_layout);
        try {
            // The fragment is added only when the passed view contains a container with this id.
            if (view.findViewById(R.id.recommend_user_layout) != null) {
                RecommendUserListFragment fragment = new RecommendUserListFragment();
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.replace(R.id.recommend_user_layout, fragment, "recommendUserList");
                // Allowing state loss keeps the commit from throwing after the activity has saved
                // its state; other transaction errors are logged below.
                transaction.commitAllowingStateLoss();
            }
        } catch (IllegalStateException | IllegalArgumentException e) {
            Log.printStackTrace(e);
        }
        return rootLayout;
    }

    public void setRecommendUserViewHeight(int height) {
        if (recommendUserView != null) {
            ViewGroup.LayoutParams params = recommendUserView.getLayoutParams();
            params.height = height;
            recommendUserView.setLayoutParams(params);

            if (height == 0) {
                recommendUserView.setVisibility(View.GONE);
            } else {
                recommendUserView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Restores the heart icon when a like or unlike request fails.
     */
    public class PictureLikeCallback implements PictureDetailResult.LikeCallback {

        private GridPictureView pictureView;

        public PictureLikeCallback(GridPictureView gridPictureView) {
            pictureView = gridPictureView;
        }

        @Override
        public void onException(boolean forceLiked, boolean forUnliked, Exception e) {
            // When forceLiked is true the heart is turned off, otherwise it is turned on;
            // forUnliked is not read.
            if (forceLiked) {//操作に失敗したら状態を戻す
                pictureView.toggleLikeStatus(false);
            } else {
                pictureView.toggleLikeStatus(true);
            }
        }
    }

    /**
     * Lays out one extra screen height beyond the visible area and survives index errors during
     * layout.
     */
    public class AvoidExceptionGridLayoutManager extends GridLayoutManager {

        private final int displayHeight;

        public AvoidExceptionGridLayoutManager(Context context, int spanCount) {
            super(context, spanCount);
            displayHeight = context.getResources().getDisplayMetrics().heightPixels;
        }

        @Override
        public int getExtraLayoutSpace(RecyclerView.State state) {
            // Extra pixels laid out beyond the visible area, equal to the full display height.
            return displayHeight;
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                Log.printStackTrace(e);
                CrashlyticsUtils.recordException(e);
            }
        }

    }
}
