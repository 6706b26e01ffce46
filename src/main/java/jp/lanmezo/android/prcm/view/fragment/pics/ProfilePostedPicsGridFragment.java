/*
 * Shows one user's posted pictures as a grid, topped by a header that displays the total post
 * count and broadcasts an event when its album button is tapped. The list result is built for the
 * user id stored in the fragment arguments, and after each successful request the header count is
 * refreshed. Adapter positions include the header rows, so the click handlers subtract
 * headerCount() before indexing the result list. When the adapter reports a temporary picture, a
 * re-fetch is scheduled five seconds later, at most once per picture id, and pending fetches are
 * cancelled when the view is destroyed.
 */
package jp.lanmezo.android.prcm.view.fragment.pics;

import org.greenrobot.eventbus.EventBus;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import androidx.collection.LongSparseArray;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.OnClick;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.api.ApiFieldParameterLimiter;
import jp.lanmezo.android.prcm.api.data.PictureDetailResult;
import jp.lanmezo.android.prcm.api.data.list.UserPostedPicsResultV2;
import jp.lanmezo.android.prcm.api.data.list.base.SinceListResultInterface;
import jp.lanmezo.android.prcm.api.ok.ApiWorker;
import jp.lanmezo.android.prcm.api.ok.PictureApi;
import jp.lanmezo.android.prcm.exception.ApiResultReducedException;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.util.CrashlyticsUtils;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.view.ListHeaderWithTypeSwitchAndCountView;
import jp.lanmezo.android.prcm.view.fragment.pics.recycle.GridPictureAdapter;
import jp.lanmezo.android.prcm.view.fragment.pics.recycle.GridPictureView;
import jp.lanmezo.android.prcm.view.fragment.pics.recycle.PicsGridFragment;

/**
 * プロフィール画面で表示される投稿した画像の一覧グリッドの Fragment
 */
public class ProfilePostedPicsGridFragment
        extends PicsGridFragment<UserPostedPicsResultV2> {

    /**
     * Assigned in setSubViews, which GridFragment calls from onCreateView; onRequestSuccess
     * dereferences it, so it relies on the view having been created.
     */
    private HeaderView headerView;

    /**
     * Created on the thread that constructs the fragment, and used only to delay the re-fetch
     * runnables.
     */
    private Handler handler = new Handler();
    /**
     * Scheduled re-fetches keyed by picture id; a present key means that picture was already
     * scheduled. Entries stay after they run, so each picture is re-fetched at most once until
     * cancel() clears the map.
     */
    private LongSparseArray<Runnable> runnables = new LongSparseArray<Runnable>();

    private static final String PARAM_KEY_VIEW_USER_ID = "view_user_id";

    @Override
    public int getLikePlace() {
        return PictureDetailResult.LikePlaceGridProf;
    }

    public int getViewUserIdArgument() {
        return getIntArgument(PARAM_KEY_VIEW_USER_ID);
    }

    public void setViewUserIdArgument(int userId) {
        setIntArgument(PARAM_KEY_VIEW_USER_ID, userId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // GridFragment reads this flag in onCreateView to enable or disable its
        // SwipeRefreshLayout, so it must be set before the view is created.
        setEnableSwipeRefresh(false);
    }

    @Override
    public boolean setIsNeedShowLikeButton() {
        return true;
    }

    @Override
    public void setSubViews() {
        HeaderView headerView = new HeaderView(getContext());
        this.headerView = headerView;
        // The header goes into the header adapter and raises headerCount() by one, shifting every
        // picture's adapter position by one.
        addHeader(headerView);
    }

    @Override
    public RecyclerView.Adapter createAdapter(UserPostedPicsResultV2 results) {
        GridPictureAdapter adapter = new GridPictureAdapter(getContext(),
                getResultList(), isNeedShowLikeButton(), false, this);
        // Routes the adapter's reports of temporary pictures into checkTemporaryStatus, which
        // schedules the delayed re-fetch.
        adapter.setCheckTemporaryCallback(new GridPictureAdapter.CheckTemporaryCallback() {
            @Override
            public void onCheckTemporary(int position, PictureDetailResult result) {
                checkTemporaryStatus(position, result);
            }
        });
        return adapter;
    }

    @Override
    public void onDestroyView() {
        // Pending re-fetches are removed before the view goes away, so none of them runs against a
        // destroyed view.
        cancel();
        super.onDestroyView();
    }

    @Override
    public void onGridImageClick(View view, int position) {
        // With one header, tapping adapter position 3 opens result index 2; a tap on the header
        // itself gives -1 and is ignored.
        position -= headerCount();
        if (position < 0) {
            return;
        }
        PictureDetailResult result = getResultList().getAt(position);
        // If the flags cannot be read, the exception is only logged or recorded, and the click
        // still opens the flick screen.
        try {
            if (result.getFlags().isTemporary) {
                // 一時非表示絵の場合は詳細画面へ遷移させない
                return;
            }
        } catch (ApiResultReducedException e) {
            Log.printStackTrace(e);
        } catch (Exception e) {
            CrashlyticsUtils.recordException(e);
        }

        // The flick screen receives the whole result list plus the header-adjusted index, so it
        // can start at the tapped picture.
        Intent intent = getActivityLauncher()
                .showUserPostedPicsFlickActivityIntent(getResultList(), position);
        startActivity(intent);
    }

    @Override
    public void onLikeButtonClick(GridPictureView view, int position) {
        // The parent expects an index into the result list, so the header rows are subtracted here
        // as well.
        super.onLikeButtonClick(view, position - headerCount());
    }

    @Override
    public void onRequestSuccess(SinceListResultInterface<?> result) {
        super.onRequestSuccess(result);
        // The label shows the list's total count from the result, not the number of items loaded
        // so far.
        headerView.setCountText(getResultList().getTotalCount());
    }

    @Override
    public void onPause() {
        super.onPause();
        forceChangeLikedFlag();
    }

    /**
     * サムネイルが仮絵(isTemporary = true)だった時に再度取得するようにします。
     */
    private void checkTemporaryStatus(final int position, final PictureDetailResult result) {
        // すでにチェックしていたらやらない
        Runnable runnable = runnables.get(result.getGazoId());
        // A runnable already in the map means this picture was scheduled before, so no second
        // fetch is queued.
        if (runnable != null) {
            return;
        }

        runnable = new Runnable() {
            @Override
            public void run() {
                // On success, the fresh detail overwrites the adapter entry at the position
                // captured when the fetch was scheduled. The exception and authorization callbacks
                // do nothing, so a failed fetch leaves the temporary picture in place.
                PictureApi.get(
                        "ProfilePostedPicsGridFragment",
                        result.getGazoId(),
                        new ApiWorker.Callback<PictureDetailResult>() {
                            @Override
                            public void onFinish(PictureDetailResult result) {
                                getPictureAdapter().overwritePictureDetail(position, result);
                            }

                            @Override
                            public void onException(Exception e) {

                            }

                            @Override
                            public void onAuthorizationRequired(AuthorizationRequiredException e) {

                            }

                            @Override
                            public void onQueued() {
                            }
                        });
            }
        };

        // Registered before posting, so another report for the same picture during the five-second
        // wait is skipped.
        runnables.put(result.getGazoId(), runnable);
        handler.postDelayed(runnable, 5000);
    }

    private void cancel() {
        // 実行されていないrunnableはキャンセルする
        Runnable runnable;
        // Removes every stored runnable from the handler; removing one that has already run has no
        // effect.
        for (int index = 0; index < runnables.size(); index++) {
            runnable = runnables.valueAt(index);
            handler.removeCallbacks(runnable);
        }
        // Clearing the map lets the same pictures be checked again after the view is recreated.
        runnables.clear();
    }

    @Override
    public int getScreenTypeForLikeTutorialEvent() {
        return 5;
    }

    @Override
    public UserPostedPicsResultV2 onCreateListResult(Bundle savedInstanceState) {
        // Without saved state the parent's result is used as is; otherwise the restored result is
        // passed through UserPostedPicsResultV2.cache.getNewerNoCheck, and its return value is
        // used instead.
        if (savedInstanceState == null) {
            return super.onCreateListResult(null);
        }
        UserPostedPicsResultV2 result = super.onCreateListResult(savedInstanceState);
        return UserPostedPicsResultV2.cache.getNewerNoCheck(result);
    }

    @Override
    public UserPostedPicsResultV2 onCreateListResult() {
        // The field limiter starts from defaultEmpty, and the fields this grid requires are then
        // added before the result is bound to the access key and the viewed user id.
        ApiFieldParameterLimiter limiter = new ApiFieldParameterLimiter();
        limiter.defaultEmpty();
        addRequiredApiFieldParameters(limiter);
        return new UserPostedPicsResultV2(this.getApiAccessKey(), limiter, getViewUserIdArgument());
    }

    /**
     * ListHeaderWithTypeSwitchAndCountView
     * のボタンをカスタムしたもの
     */
    public static class HeaderView extends ListHeaderWithTypeSwitchAndCountView {

        public HeaderView(Context context) {
            super(context);
        }

        @Override
        public void inflate(Context context) {
            super.inflate(context);

            // The header takes only the size of its content rather than filling the row.
            setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            getCountLabel().setText("投稿数");
            getTypeButton1().setText("投稿画像");
            getTypeButton2().setText("アルバム");
        }

        /**
         * Wired by the generated binding through a debounced listener; it posts the clicked view
         * on the default EventBus for subscribers to act on.
         */
        @OnClick(R.id.list_type_button_2)
        @SuppressWarnings("unused")
        public void onButton2Click(View view) {
            EventBus.getDefault().post(new ProfilePostListAlbumsTypeButtonClickedEvent(view));
        }

        /**
         * Event carrying the tapped button view, posted by onButton2Click.
         */
        public static class ProfilePostListAlbumsTypeButtonClickedEvent {

            private final View view;

            public ProfilePostListAlbumsTypeButtonClickedEvent(View view) {
                this.view = view;
            }

            public View getView() {
                return view;
            }
        }
    }
}
