/*
 * Shows an album owned by someone else: a header with the owner's avatar and nickname, a follow
 * button, and a grid fragment of the album's pictures, with the picture count in the title. The
 * album arrives either as a parcelled detail, which is first run through the shared detail cache,
 * or as a sys id that a low-priority API channel task fetches. Both paths end in setUpView and
 * then an album info update. The activity also listens to the detail cache to re-render when a
 * newer result appears. The grid can only be built once the header has a measured height, so the
 * custom header layout re-runs the update whenever its height changes.
 */
package jp.lanmezo.android.prcm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentTransaction;

import java.security.InvalidParameterException;
import java.text.NumberFormat;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityMainV2;
import jp.lanmezo.android.prcm.activity.basic.PrcmToast;
import jp.lanmezo.android.prcm.api.AlbumApi;
import jp.lanmezo.android.prcm.api.data.AlbumDetailResult;
import jp.lanmezo.android.prcm.cache.ApiResultCache;
import jp.lanmezo.android.prcm.exception.AnonymousDataException;
import jp.lanmezo.android.prcm.exception.ApiResultReducedException;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.preferences.Preferences;
import jp.lanmezo.android.prcm.util.CrashlyticsUtils;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.util.TreasureDataUtils;
import jp.lanmezo.android.prcm.view.PrcmViewUtil;
import jp.lanmezo.android.prcm.view.buttons.AlbumFollowStateImageButton;
import jp.lanmezo.android.prcm.view.fragment.pics.AlbumPicsGridFragment;
import jp.lanmezo.android.prcm.worker.ApiChannelTask;
import jp.lanmezo.android.prcm.worker.Channel;

/**
 * The activity is registered as a cache listener for the current detail only; every time detail is
 * replaced, the listener is removed first and then added again for the new detail.
 */
public class AlbumDetailActivity extends PrcmActivityMainV2 implements ApiResultCache.ApiResultCacheListener<AlbumDetailResult> {

    public static final String INTENT_EXTRA_ALBUM_DETAIL = "album_detail";
    public static final String INTENT_EXTRA_SYS_ID = "sys_id";
    public static final String INTENT_EXTRA_FROM_SCREEN = "from_screen";
    private static final String FRAGMENT_TAG = "GridFragment";
    /**
     * Result code handed back to the launching activity after the follow button is clicked.
     */
    public static final int RESULT_RELOAD = 1;

    /**
     * Created in onCreate, so it runs posted work on the thread that created the activity; cache
     * updates use it to run the view refresh there.
     */
    private Handler handler;

    /**
     * Null while a sys-id launch waits for its API result. It is saved into the instance state,
     * and a restored null makes updateAlbumInfo fall back to reloadAlbumInfo.
     */
    private AlbumDetailResult detail = null;

    /**
     * Album id from a sys-id launch, or -1 when none was given; the fetch uses it only while
     * detail is null.
     */
    private int sysId = -1;
    /**
     * Container view id that initGridFragment places the grid fragment into.
     */
    private int gridLayoutId = R.id.grid_layout;

    /**
     * Stays UNKNWON unless the intent carries a non-null value, and is not saved across
     * recreation.
     */
    private FromScreen fromScreen = FromScreen.UNKNWON;


    /**
     * Maps the launching screen to analytics event names; UNKNWON, and any other value through the
     * default case, gives an empty string.
     */
    public enum FromScreen {
        TIMELINE, UNKNWON;

        public String getAlbumDetailTdAppImpressions() {
            switch (this) {
                default:
                case UNKNWON:
                    return "";

                case TIMELINE:
                    return "timeline_album_detail";
            }
        }

        public String getGridImageClickTdAppImpressions() {
            switch (this) {
                default:
                case UNKNWON:
                    return "";

                case TIMELINE:
                    return "timeline_album_flick";
            }
        }
    }

    /**
     * The real layout is inflated only when a detail exists and the header is not already present.
     * Repeat calls therefore keep the existing views and their click listeners.
     */
    private void setUpView() {
        if (detail == null) {
            // DetailオブジェクトがnullでAlbumIdのみ設定されている場合のViewは必要ない
            setContentView(new View(getContext()));
        } else if (findViewById(R.id.album_info_layout) == null) {

            setContentView(R.layout.v2_album_detail);

            findViewById(R.id.album_info_layout).setOnClickListener(new AlbumInfoLayoutOnClickListener());
            AlbumFollowStateImageButton button = (AlbumFollowStateImageButton) _findViewById(R.id.imageViewFollowAlbum);
            button.setOnPostExecuteClickListener(new AlbumFollowStateImageButtonOnClickListener());
        }
    }

    /**
     * Returns early on a destroyed activity, because this also runs from a posted runnable and
     * from layout passes. Missing or reduced detail data leads to a fresh API fetch instead of an
     * error.
     */
    private void updateAlbumInfo() {
        if (getActivity() == null || getActivity().isDestroyed()) return;

        try {
            updateAlbumInfoInner();
        } catch (ApiResultReducedException e) {
            Log.printStackTrace(e);
            // Reload
            reloadAlbumInfo();
        }
    }

    /**
     * Throws when detail is null so each caller picks its own recovery: updateAlbumInfo reloads,
     * while the API task's onFinish shows an error and finishes.
     */
    private void updateAlbumInfoInner() throws ApiResultReducedException {

        if (detail == null) {
            throw new ApiResultReducedException("AlbumDetailResult is Null.");
        }
        // An album the viewer owns is handed to the my-album screen and this activity closes; the
        // isFinishing check prevents a second launch once finish has been called.
        if (detail.getFlags().isOwner() && !isFinishing()) {
            // My Album
            startActivity(getActivityLauncher().showMyAlbumDetailActivityIntent(detail));
            finish();
            return;
        }

        final AlbumPicsGridFragment gridFragment = findGridFragment();
        // The count check also rebuilds the grid when a cache update changes the picture count.
        // initGridFragment may still do nothing if the header has no height yet.
        if (gridFragment == null || gridFragment.isDetached() || !gridFragment.getAlbumUid().equals(detail.getAlbumId()) || gridFragment.getResultList().getTotalCount() != detail.getPictureCount()) {
            // グリッドが無いか別アルバム・枚数違いなら作り直す
            initGridFragment();
        }

        // The count uses the default locale's number format, so in an English locale a title
        // "Trip" with 1234 pictures shows as "Trip(1,234)".
        setTitle(String.format("%s(%s)", detail.getTitle(), NumberFormat.getInstance().format(detail.getPictureCount())));

        ImageView profileImageView = (ImageView) _findViewById(R.id.profile_image);

        String thumnailUrl = detail.getOwner().getThumbnail(getContext()).getUrl();
        PrcmViewUtil.setProfileImage(getContext(), profileImageView, thumnailUrl);

        ((TextView) _findViewById(R.id.nickname)).setText(detail.getOwner().getNickName());

        ((AlbumFollowStateImageButton) _findViewById(R.id.imageViewFollowAlbum)).setAlbum(detail);
    }

    /**
     * Returns null, which leaves the grid untouched, in three cases: the header was not built by
     * onCreateView as an AlbumInfoLayout, there is no detail, or the header has not been measured
     * yet. A new fragment receives the album id and the launching screen's analytics event names.
     */
    public AlbumPicsGridFragment createGridFragment() {
        final AlbumInfoLayout view;
        try {
            view = (AlbumInfoLayout) _findViewById(R.id.album_info_layout);
        } catch (ClassCastException e) {
            Log.printStackTrace(e);
            CrashlyticsUtils.recordException(e);
            return null;
        }
        if (detail == null || view.getMeasuredHeight() == 0) {
            // Albumの大枠のレイアウトが決定しないと画像グリッドは置き換えられない。
            return null;
        }
        final AlbumPicsGridFragment gridFragment = new AlbumPicsGridFragment();
        gridFragment.setAlbumUid(detail.getAlbumId());
        gridFragment.setTdEventNameAlbumDetailAppImpressions(fromScreen.getAlbumDetailTdAppImpressions());
        gridFragment.setTdEventNameGridImageClickAppImpressions(fromScreen.getGridImageClickTdAppImpressions());
        return gridFragment;
    }

    public final AlbumPicsGridFragment findGridFragment() {
        return (AlbumPicsGridFragment) findFragmentByTag(FRAGMENT_TAG);
    }

    public int getGridLayoutId() {
        return gridLayoutId;
    }

    /**
     * Replaces whatever fragment is in the grid container under the shared tag, so
     * findGridFragment finds the new one. commitAllowingStateLoss lets the commit happen even
     * after state has been saved; an IllegalStateException is only logged.
     */
    public void initGridFragment() {
        final FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        final AlbumPicsGridFragment gridFragment = createGridFragment();
        if (gridFragment == null) return;
        try {
            trans.replace(getGridLayoutId(), gridFragment, FRAGMENT_TAG);
            trans.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            Log.printStackTrace(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handler = new Handler();

        // A fresh launch reads the intent. A recreation restores the saved detail, which may
        // be null, and the saved sys id.
        if (savedInstanceState == null) {
            onNewIntent(getIntent());
        } else {
            detail = savedInstanceState.getParcelable(INTENT_EXTRA_ALBUM_DETAIL);
            sysId = savedInstanceState.getInt(INTENT_EXTRA_SYS_ID, -1);
            setUpView();
            updateAlbumInfo();
        }


        // This runs on recreation as well as on a fresh launch, until the preference reports that
        // the tutorial was shown.
        if (!getContext().isLoggedIn() && !Preferences.isTutorialAlbumFollowModalShown(getContext())) {
            startActivity(getActivityLauncher().getTutorialAlbumFollowModalActivity());
            overridePendingTransition(R.anim.fadein, R.anim.fixed);
        }
    }

    @Override
    public View onCreateView(String name, @NonNull Context context, @NonNull AttributeSet attrs) {
        // Swaps the header element, matched by its android:id, for AlbumInfoLayout, whose layout
        // callback drives grid creation; every other element inflates normally.
        if (attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "id", -1) == R.id.album_info_layout) {
            return new AlbumInfoLayout(context, attrs);
        }
        return super.onCreateView(name, context, attrs);
    }

    /**
     * Handles the first launch, called from onCreate, and any later intent. The intent must carry
     * a detail or a sys id, otherwise InvalidParameterException is thrown; a detail wins when both
     * are present.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent.hasExtra(INTENT_EXTRA_FROM_SCREEN) && intent.getSerializableExtra(INTENT_EXTRA_FROM_SCREEN) != null){
            fromScreen = (FromScreen)intent.getSerializableExtra(INTENT_EXTRA_FROM_SCREEN);
        }

        // Uploaded on every intent, with an empty event name when the source is UNKNWON.
        TreasureDataUtils.getInstance(getContext()).uploadImpEvent(fromScreen.getAlbumDetailTdAppImpressions());

        if (intent.hasExtra(INTENT_EXTRA_ALBUM_DETAIL)) {
            AlbumDetailResult.cache.removeListener(this);

            detail = AlbumDetailResult.cache.getNewerNoCheck((AlbumDetailResult) intent.getParcelableExtra(INTENT_EXTRA_ALBUM_DETAIL));

            try {
                if (detail.getFlags().isDeleted()) {
                    finish();
                }
            } catch (ApiResultReducedException e) {
                Log.printStackTrace(e);
            }

            AlbumDetailResult.cache.addListener(detail, this);

            setUpView();
            updateAlbumInfo();
        } else if (intent.hasExtra(INTENT_EXTRA_SYS_ID)) {
            AlbumDetailResult.cache.removeListener(this);
            detail = null;

            // An id of 0 or below shows a toast and closes. Otherwise the layout is built later,
            // in the fetch task's onFinish.
            sysId = intent.getIntExtra(INTENT_EXTRA_SYS_ID, 0);
            if (sysId <= 0) {
                PrcmToast.showLong(getContext(), "このアルバムは表示できません。");
                finish();
                return;
            }
            reloadAlbumInfo();
        } else {
            throw new InvalidParameterException();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Both values are saved so that onCreate can rebuild the screen on recreation without
        // reading the intent.
        outState.putParcelable(INTENT_EXTRA_ALBUM_DETAIL, detail);
        outState.putInt(INTENT_EXTRA_SYS_ID, sysId);
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must be called from a thread
     * that has one.
     */
    public void reloadAlbumInfo() {
        final ApiChannelTask<AlbumDetailResult> task = new AlbumGetApiChannelTask(new Handler());
        Channel.getApiRequestChannel().putRequest(task, Channel.Priority.LOW);
    }

    /**
     * Fetches one album by sys id. Its callbacks read and write the activity's detail field
     * directly.
     */
    public class AlbumGetApiChannelTask extends ApiChannelTask<AlbumDetailResult> {

        public AlbumGetApiChannelTask(Handler h) {
            super(h);
        }

        @Override
        public AlbumDetailResult doTask() throws Channel.RetryTaskDelayedSignal, Exception {
            // An existing detail's sys id takes precedence over the sysId field, so a reload
            // refreshes the album already on screen.
            if (detail != null) {
                return AlbumApi.get(getApiAccessKey(), detail.getSysId());
            } else {
                return AlbumApi.get(getApiAccessKey(), sysId);
            }
        }

        @Override
        public void onFinish(AlbumDetailResult apiResultObject) throws Channel.RetryTaskDelayedSignal {
            super.onFinish(apiResultObject);

            hideOverlappedContentLoadingView();

            // On the first result of a sys-id launch, the result becomes detail and gets the
            // listener and the real layout. When detail was already set, it is kept and only
            // re-rendered below.
            if (detail == null) {
                AlbumDetailResult.cache.removeListener(AlbumDetailActivity.this);

                detail = apiResultObject;
                try {
                    if (detail.getFlags().isDeleted()) {
                        PrcmToast.showLong(getContext(), "このアルバムは表示できません。");
                        finish();
                    }
                } catch (ApiResultReducedException e) {
                    Log.printStackTrace(e);
                }

                AlbumDetailResult.cache.addListener(detail, AlbumDetailActivity.this);

                setUpView();
            }
            try {
                updateAlbumInfoInner();
            } catch (ApiResultReducedException e) {
                Log.printStackTrace(e);
                // A reduced result here is not retried; the screen ends through an error dialog,
                // so a failed fetch cannot loop back into another reload.
                showErrorAlertDialogAndFinish(e);
            }
        }

        @Override
        public void onAuthorizationRequired(AuthorizationRequiredException e) {
            // Passes this activity's own launch intent to the login check screen.
            startActivity(getActivityLauncher().showLoginCheckActivityIntent(AlbumDetailActivity.this.getIntent()));
            finish();
        }

        @Override
        public void onQueued() {
            super.onQueued();

            // The loading overlay is shown only when the root layout is the grid container.
            if (getRootLayout() != null && getRootLayout().getId() == R.id.grid_layout) {
                showOverlapContentLoadingView(R.id.grid_layout);
            }
        }

        @Override
        public void onException(Exception e) {
            // With no detail there is nothing to show, so the activity closes. With a detail it
            // stays open and only the toast appears.
            if (detail == null) {
                finish();
            }
            PrcmToast.showLong(AlbumDetailActivity.this.getContext(), e.getMessage());
        }

        @Override
        public String getKey() {
            return "PicDetailActivity.onNewIntent.gazo_id";
        }
    }

    @Override
    public void onUpdateApiResultCache(AlbumDetailResult apiResultObject) {
        // Only an outdated current detail is replaced. The refresh is posted to the handler from
        // onCreate, so it runs on that thread after this callback returns.
        if(AlbumDetailResult.cache.isOutDated(detail)) {
            detail = apiResultObject;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    updateAlbumInfo();
                }
            });
        }
    }

    /**
     * Opens the album owner's profile; an AnonymousDataException is only logged, while reduced
     * data triggers a reload.
     */
    public class AlbumInfoLayoutOnClickListener implements View.OnClickListener {

        private AlbumInfoLayoutOnClickListener() {
        }

        @Override
        public void onClick(View view) {
            try {
                startActivity(getActivityLauncher().showProfileActivityIntent(detail.getOwner().getViewUserId()));
            } catch (AnonymousDataException e) {
                Log.printStackTrace(e);
            } catch (ApiResultReducedException e) {
                Log.printStackTrace(e);
                reloadAlbumInfo();
            }

        }
    }

    public class AlbumFollowStateImageButtonOnClickListener implements View.OnClickListener {

        private AlbumFollowStateImageButtonOnClickListener() {
        }

        @Override
        public void onClick(View view) {
            setResult(RESULT_RELOAD);
        }
    }

    /**
     * The grid can only be created once this view has a non-zero measured height, so each height
     * change re-runs the album info update.
     */
    public class AlbumInfoLayout extends RelativeLayout {

        private int lastMeasuredHeight = 0;

        public AlbumInfoLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
        }


        @Override
        public void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);

            // The field starts at 0, so layouts with heights 0, 180, 180, 240 call updateAlbumInfo
            // on the 180 pass and the 240 pass only.
            if (lastMeasuredHeight != getMeasuredHeight()) {
                lastMeasuredHeight = getMeasuredHeight();
                updateAlbumInfo();
            }
        }
    }

    @Override
    public String getAnalyticsScreenName() {
        return "Album Image Grid";
    }
}
