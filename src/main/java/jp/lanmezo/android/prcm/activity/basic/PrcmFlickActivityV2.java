/*
 * Shows a horizontally flickable, full-screen run of pictures from a paged list result, with ad
 * pages mixed in, under a header and footer that show the current picture's title, counts, poster,
 * like, collection and follow controls. onCreate or onNewIntent builds the list from an intent
 * extra, saved state or the subclass's onCreateListResult, registers RequestEventListener on it
 * and hands an ImageFlickAdapter to the flick view. Page changes, list changes, cache updates and
 * the profile load all end in updatePicInfo, which reads the shown picture through getCurrentPic.
 * A background task fetches the ad status and ad list, then keeps a second footer ad off-screen
 * that adSwitchRunnable swaps in, either on a timer or after a set number of flicks. A vertical
 * drag moves the whole root layout, and past a threshold slides it away and finishes, returning
 * the list and image position to the caller.
 */
package jp.lanmezo.android.prcm.activity.basic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.ObservableEmitter;
import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.functions.Consumer;

import io.reactivex.observers.DisposableObserver;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.interfaces.PrcmPicActivityInterface;
import jp.lanmezo.android.prcm.api.AdApi;
import jp.lanmezo.android.prcm.api.data.ApiAccessKey;
import jp.lanmezo.android.prcm.api.data.PictureDetailResult;
import jp.lanmezo.android.prcm.api.data.ProfileApiResult;
import jp.lanmezo.android.prcm.api.data.list.base.ListResultV2;
import jp.lanmezo.android.prcm.api.data.list.base.PicturesListResultV2;
import jp.lanmezo.android.prcm.api.data.list.base.SinceListResultInterface;
import jp.lanmezo.android.prcm.api.ok.ApiWorker;
import jp.lanmezo.android.prcm.api.ok.PictureApi;
import jp.lanmezo.android.prcm.api.ok.ProfileApi;
import jp.lanmezo.android.prcm.cache.ApiResultCache;
import jp.lanmezo.android.prcm.dialog.PrcmDialogFragment;
import jp.lanmezo.android.prcm.dialog.PrcmOkCancelDialog;
import jp.lanmezo.android.prcm.dialog.TagReportDialog;
import jp.lanmezo.android.prcm.exception.AnonymousDataException;
import jp.lanmezo.android.prcm.exception.ApiResultReducedException;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.http.PrcmApi;
import jp.lanmezo.android.prcm.json.PrcmAdsList;
import jp.lanmezo.android.prcm.preferences.Preferences;
import jp.lanmezo.android.prcm.util.AnalyticsUtils;
import jp.lanmezo.android.prcm.util.CrashlyticsUtils;
import jp.lanmezo.android.prcm.util.FollowButtonPlace;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.util.SearchHistoryUtil;
import jp.lanmezo.android.prcm.util.StringUtils;
import jp.lanmezo.android.prcm.util.TreasureDataUtils;
import jp.lanmezo.android.prcm.view.AdViewLayout;
import jp.lanmezo.android.prcm.view.HSView;
import jp.lanmezo.android.prcm.view.PrcmImageAdBlendFlickViewV2;
import jp.lanmezo.android.prcm.view.PrcmViewUtil;
import jp.lanmezo.android.prcm.view.buttons.DownloadImageButton;
import jp.lanmezo.android.prcm.view.buttons.FlickLikeButtonView;
import jp.lanmezo.android.prcm.view.buttons.LikeButtonView;
import jp.lanmezo.android.prcm.view.buttons.ShareButton;
import jp.lanmezo.android.prcm.view.buttons.UserFollowStateImageButton;
import jp.lanmezo.android.prcm.view.fragment.MyCollectionInfoDialogFragment;
import jp.lanmezo.android.prcm.view.fragment.pics.recycle.FlickPictureView;
import jp.lanmezo.android.prcm.worker.ApiChannelTask;
import jp.lanmezo.android.prcm.worker.Channel;
import jp.lanmezo.android.prcm.worker.ChannelTask;
import jp.lanmezo.android.prcm.worker.IncreaseImageViewCountTask;
import jp.lanmezo.imagedecoration.utils.EventBusHelper;

import com.facebook.drawee.controller.BaseControllerListener;

import com.facebook.imagepipeline.image.ImageInfo;

import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.backends.pipeline.Fresco;

import io.reactivex.schedulers.Schedulers;

import com.bumptech.glide.request.RequestOptions;

/**
 * Subclasses supply the analytics screen name and a default list; ResultType is the concrete list
 * result, which travels as a Parcelable in intents, in saved state and in the result of finish.
 */
public abstract class PrcmFlickActivityV2<ResultType extends PicturesListResultV2<?>>
        extends PrcmActivityMainV2
        implements PrcmPicActivityInterface, ApiResultCache.ApiResultCacheListener<PictureDetailResult> {

    /**
     * Key for the Parcelable list result: onNewIntent reads it and finish writes it back, so the
     * caller receives the list including any pages loaded on this screen.
     */
    public static final String INTENT_EXTRA_RESULT_LIST = "result_list";
    /**
     * Key for an image index with ad pages excluded: onNewIntent passes it to scrollToImage and
     * finish returns getImagePageNo under the same key.
     */
    public static final String INTENT_EXTRA_POSITION = "position";
    public static final String INTENT_EXTRA_SEARCH_WORD = "search_word";
    /**
     * The saved-state keys live in a Bundle separate from the intent extras, so reusing "position"
     * does not collide with the extra key.
     */
    private static final String SAVE_KEY_POSITION = "position";
    private static final String SAVE_KEY_LIST = "list";
    private static final String SAVE_KEY_PROFILE = "profile";
    /**
     * The request and dialog codes come from PrcmActivityV2.generateViewId when the class loads,
     * not from literals; onActivityResult and onOk compare against these fields.
     */
    private static final int REQUEST_CODE_LOGIN_CHECK = PrcmActivityV2.generateViewId();
    private static final int REQUEST_CODE_MY_COLLE_ADD = PrcmActivityV2.generateViewId();
    private static final int DIALOG_ID_PICTURE_WARN = PrcmActivityV2.generateViewId();

    /**
     * onRequestPermissionsResult matches this code and, once permission is granted, clicks the
     * download button again.
     */
    public static final int WRITE_PERMISSION_REQUEST_CODE = 1;

    /**
     * Stays null until GetPrcmAdsApiChannelTask.onFinish sets it, with a fallback constant when
     * the fetch failed; adSwitchRunnable initializes each new flip view with it.
     */
    PrcmApi.AdStatusV1 adStatus = null;
    /**
     * Stays null until the ad task finishes, and also when that fetch failed. Its type and count
     * choose how the footer ad switches: type "f" switches every count page changes in the
     * page-change runnable, any other type uses a timer whose period is count milliseconds.
     */
    PrcmAdsList adsList = null;
    /**
     * Replaced by onNewIntent or restored in onCreate; while it is null, getCurrentPic throws
     * instead of returning a picture.
     */
    private ResultType resultList;
    /**
     * Glide options for the poster icon, built in onCreate: a loading image while fetching and a
     * default user image on error.
     */
    private RequestOptions requestOptions;

    /**
     * Bound by ButterKnife in onCreate; it is given this activity for its dialog and is clicked
     * again after the write permission is granted.
     */
    @BindView(R.id.download_btn)
    DownloadImageButton downloadImageButton;
    /**
     * Its on and off images are set in onNewIntent, and its two profiles are set in updatePicInfo
     * for followable posters.
     */
    @BindView(R.id.flick_follow_btn)
    UserFollowStateImageButton flickFollowBtn;

    /**
     * Pager that mixes picture pages with ad pages; the code checks ads with getBlendedPageNo and
     * indexes resultList with getImagePageNo.
     */
    protected PrcmImageAdBlendFlickViewV2 flickView;
    /**
     * The header and footer are slid in and out by toggleNavigation and hidden by the animation
     * listeners.
     */
    private View header;
    private View footer;
    /**
     * Visible footer ad from the layout, set up in initializeAdFooter; onPause and onRestart act
     * on it.
     */
    private AdViewLayout adView;
    /**
     * The next footer ad, built and loaded ahead of time but parked outside the screen until
     * adSwitchRunnable moves it into the visible slot.
     */
    private AdViewLayout adViewFlip;
    /**
     * Created in onCreate on the main thread; main-thread work such as ad switching and cache
     * updates is posted through it.
     */
    private Handler handler;

    /**
     * Holds the latest "other" menu popup so that the report click handlers can dismiss it.
     */
    private PopupWindow popupWindow;
    /**
     * Counts page changes since creation. With type "f" and a count of 5, the footer ad switches
     * on the 5th, 10th, 15th change and so on.
     */
    private long flickCount = 0;

    /**
     * Starts true because the header and footer are shown at launch; toggleNavigation returns
     * early when asked for the state already recorded here.
     */
    private boolean isNavigationVisible = true;
    private static final String API_TAG = "PrcmFlickActivityV2.onEventMainThread";
    /**
     * Daemon timer created in the ad task's onFinish and cancelled in onDestroy, so no switch is
     * posted after the activity is gone.
     */
    Timer adSwitchTimer;
    /**
     * Runs on the main thread because it is always posted through a Handler. It removes the
     * current footer_ad view, promotes the preloaded flip view into that slot, then builds and
     * parks a fresh flip view so the next switch has one ready.
     */
    private Runnable adSwitchRunnable = new Runnable() {
        @Override
        public void run() {
            // The container already holds the flip view, added by the ad task's onFinish or by an
            // earlier run, so only its id and layout need to change here.
            FrameLayout container = (FrameLayout) _findViewById(R.id.footer_ad_layout);
            container.removeView(findViewById(R.id.footer_ad));
            // Moving the footer_ad id onto this view lets the next run and initializeAdByApi find
            // it as the current footer ad.
            adViewFlip.setId(R.id.footer_ad);
            // Full-width params without the large left margin bring the view from its parking
            // place into the visible footer slot.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            adViewFlip.setLayoutParams(params);
            adViewFlip = null;
            // The replacement is built with the stored adStatus, so it loads the same kind of ad
            // as the one just shown.
            adViewFlip = new AdViewLayout(PrcmFlickActivityV2.this);
            adViewFlip.initialize(PrcmApi.AdType.SLIDE, adStatus);
            adViewFlip.setId(R.id.footer_ad_flip);
            FrameLayout.LayoutParams paramsForFlip = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            // A left margin of twice the display width keeps the preloading view off-screen; a
            // 1080 px wide display gives a 2160 px margin.
            paramsForFlip.leftMargin = 2 * PrcmDisplay.getWidth(context);
            container.addView(adViewFlip, paramsForFlip);
        }
    };
    /**
     * Added to every list built in onCreate or onNewIntent, so list events reach the adapter and
     * the info views.
     */
    protected PrcmFlickActivityV2<ResultType>.RequestEventListener requestEventListener = new RequestEventListener();
    /**
     * Empty unless the intent carries the search-word extra, which onNewIntent copies here.
     */
    private String searchWord = "";
    private long flickCountForRelatedWord = 0;

    @Override
    public abstract String getAnalyticsScreenName();

    /**
     * Both the restore path and onNewIntent call this, so a subclass can override it to supply
     * another adapter over the same list.
     */
    public BaseAdapter createAdapter(ResultType resultList) {
        return new ImageFlickAdapter(this, resultList);
    }

    /**
     * Queues at most one view-count increment per page visit: the flag is set here and cleared by
     * the page-change runnable. Nothing is queued on ad pages or when the current picture cannot
     * be read.
     */
    public void execIncreaseImageViewCountTask() {
        final boolean adPage = flickView.isAdPage(flickView.getBlendedPageNo());
        PictureDetailResult pic = null;
        try {
            pic = getCurrentPic();
        } catch (ApiResultReducedException reducedException) {
            Log.printStackTrace(reducedException);
        }

        // A failed getCurrentPic leaves pic null, which skips the increment without setting the
        // flag, so a later call on the same page can still send it.
        if (!adPage && pic != null && !mIncreaseViewCountFlag) {
            mIncreaseViewCountFlag = true;
            Channel.getInstance().putRequest(
                    new IncreaseImageViewCountTask(getApiAccessKey(), pic.getGazoId()),
                    Channel.Priority.LOW);
        }
    }

    /**
     * True once a view-count increment has been queued for the current page; the page-change
     * runnable resets it to false.
     */
    protected boolean mIncreaseViewCountFlag = false;// PV加算用

    /**
     * Returns the list and the current image index to the caller as the result. flickView is still
     * null when onCreate finishes early after a ButterKnife failure, so the position is then left
     * out.
     */
    @Override
    public void finish() {
        Intent data = new Intent();
        data.putExtra(INTENT_EXTRA_RESULT_LIST, getResultList());
        if (flickView != null) {
            data.putExtra(INTENT_EXTRA_POSITION, flickView.getImagePageNo());
        }
        setResult(Activity.RESULT_OK, data);
        super.finish();
    }

    /**
     * Throws ApiResultReducedException rather than returning null when there is no list or no
     * picture at the current image index, such as a page not loaded yet; every caller in this
     * class catches it.
     */
    @Override
    public PictureDetailResult getCurrentPic() throws ApiResultReducedException {
        ResultType list = resultList;
        if (list == null) throw new ApiResultReducedException("ResultList is Null.");
        PictureDetailResult pic = list.getAt(flickView.getImagePageNo());
        if (pic == null) throw new ApiResultReducedException("PictureDetailResult is Null.");
        return pic;
    }

    public PrcmImageAdBlendFlickViewV2 getFlickView() {
        return flickView;
    }

    ProfileApiResult profile = null;
    /**
     * The signed-in user's profile, loaded by getMyProfile or restored from saved state;
     * updatePicInfo hands it to the follow button as the following side. It stays null for
     * signed-out users.
     */
    public ProfileApiResult getProfile() {
        return profile;
    }

    public ResultType getResultList() {
        return resultList;
    }

    /**
     * Returns the first child of the content frame, which is the root of the v2_flick layout; the
     * vertical drag code moves and animates this view.
     */
    @Override
    public RelativeLayout getRootLayout() {
        return (RelativeLayout) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Re-initializes the current footer ad with the default status, then queues the ad fetch at
     * low priority on the API channel; GetPrcmAdsApiChannelTask.onFinish does the rest.
     */
    public void initializeAdByApi() {
        AdViewLayout footerAd = (AdViewLayout) _findViewById(R.id.footer_ad);
        if (footerAd != null) {
            footerAd.initialize(PrcmApi.AdType.SLIDE);
        }

        GetPrcmAdsApiChannelTask task = new GetPrcmAdsApiChannelTask();
        Channel.getApiRequestChannel().putRequest(task, Channel.Priority.LOW);
    }
    /**
     * Called from onCreate before any ad data arrives, so the footer starts with a fixed status
     * constant; bringToFront draws it above its siblings in the container.
     */
    public void initializeAdFooter() {
        adView = (AdViewLayout) _findViewById(R.id.footer_ad);
        adView.setVisibility(View.VISIBLE);
        adView.initialize(PrcmApi.AdType.SLIDE, PrcmApi.AdStatusV1.APPLOVIN);
        adView.bringToFront();
    }

    /**
     * Fetches the ad status and the ad list together in one task, then sets up the off-screen flip
     * ad and, for non-"f" types, the switch timer.
     */
    public class GetPrcmAdsApiChannelTask extends ApiChannelTask<Pair<PrcmApi.AdStatusV1, PrcmAdsList>> {

        public GetPrcmAdsApiChannelTask() {
            // new Handler() binds to the looper of the thread that builds the task, which is the
            // main thread when it is built from the activity.
            super(new Handler());
        }

        /**
         * Authorization errors are ignored here because the ads load without user action.
         */
        @Override
        public void onAuthorizationRequired(AuthorizationRequiredException e) {
        }

        @Override
        public void onException(Exception e) {
            Log.printStackTrace(e);
        }

        @Override
        public Pair<PrcmApi.AdStatusV1, PrcmAdsList> doTask() throws Channel.RetryTaskDelayedSignal, Exception {
            PrcmApi.AdStatusV1 status = null;
            PrcmAdsList list = null;
            try {
                status = AdApi.adStatus(getApiAccessKey(), PrcmApi.AdType.SLIDE);
            } catch (Exception e) {
                Log.printStackTrace(e);
            }

            try {
                list = AdApi.getPrcmAds(getApiAccessKey(), PrcmApi.AdType.SLIDE.viewUrl);
            } catch (Exception e) {
                Log.printStackTrace(e);
            }

            return new Pair<>(status, list);
        }

        /**
         * Every instance returns the same fixed key.
         */
        @Override
        public String getKey() {
            return "PrcmFlickActivityV2.initializeAdFooter";
        }

        /**
         * A null status falls back to a default constant, while a null ad list only disables the
         * timer. The new flip view is added to the footer container at the parking margin, ready
         * for adSwitchRunnable.
         */
        @Override
        public void onFinish(Pair<PrcmApi.AdStatusV1, PrcmAdsList> data) throws Channel.RetryTaskDelayedSignal {
            super.onFinish(data);
            adStatus = data.first != null ? data.first : PrcmApi.AdStatusV1.ADSTIR;
            adsList = data.second;
            adViewFlip = new AdViewLayout(PrcmFlickActivityV2.this);
            adViewFlip.initialize(PrcmApi.AdType.SLIDE, adStatus);
            adViewFlip.setId(R.id.footer_ad_flip);
            FrameLayout.LayoutParams paramsForFlip = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            paramsForFlip.leftMargin = 2 * PrcmDisplay.getWidth(PrcmFlickActivityV2.this.getContext());
            ((FrameLayout) _findViewById(R.id.footer_ad_layout)).addView(adViewFlip, paramsForFlip);

            // Type "f" is handled by the flick counter in the page-change runnable, so only other
            // types get a timer here.
            if (adsList != null && !adsList.getType().equals("f")) {
                // Timer.schedule throws IllegalArgumentException when the period, here the count,
                // is zero or less; the catch logs it and leaves no repeating switch.
                try {
                    // The timer fires on its own thread, so UI work is posted back through a
                    // Handler made on this thread.
                    final Handler handler = new Handler();
                    adSwitchTimer = new Timer(true);
                    adSwitchTimer.schedule(
                            new TimerTask() {
                                @Override
                                public void run() {
                                    handler.post(adSwitchRunnable);
                                }
                            },
                            Math.max(0,
                                    adsList.getCount() - (System.currentTimeMillis() - getActivityResumeTimeMillis())),
                            adsList.getCount());
                } catch (Exception e) {
                    Log.printStackTrace(e);
                }
            }
        }
    }

    /**
     * After the login check, RESULT_OK closes the screen; any other result that carries data
     * installs the returned API key on the list's request and refreshes the info. After a
     * collection add, the button switches to its "on" image and the info dialog opens unless the
     * preference flag is set.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_LOGIN_CHECK) {
            if (resultCode == Activity.RESULT_OK) {
                finish();
            } else if (data != null) {
                ApiAccessKey apiKey = data.getParcelableExtra("apiKey");
                getResultList().getRequest().setApiKey(apiKey);
                updateListInfo();
            }
        } else if (requestCode == REQUEST_CODE_MY_COLLE_ADD) {
            if (resultCode == Activity.RESULT_OK) {
                ((ImageButton) findViewById(R.id.mycolle_btn)).setImageResource(R.drawable.ic_mycl_on);
                if (!Preferences.getBool(getContext(), "show_my_collection_info_dialog")) {
                    MyCollectionInfoDialogFragment.show(this);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Opens the detail screen for the picture at the current image index. Temporary pictures do
     * not open it, and when the flags cannot be read the detail opens anyway.
     */
    public void onClickDescription(View v) {
    TreasureDataUtils.getInstance(getContext()).uploadEventsToActivity("img_flick_detail_button");
        PictureDetailResult pic = resultList.getAt(flickView.getImagePageNo());
        if (pic == null) return;
        try {
            if (pic.getFlags().isTemporary) return;
        } catch (ApiResultReducedException e) {
            Log.printStackTrace(e);
        }

        startActivity(getActivityLauncher().showPicDetailActivityIntent(pic));
    }

    /**
     * Opens the collection menu for the current picture and waits for its result under
     * REQUEST_CODE_MY_COLLE_ADD; a picture that cannot be read shows an error dialog.
     */
    public void onClickMyColleBtn(View v) {
        try {TreasureDataUtils.getInstance(getContext()).uploadEventsToActivity("img_flick_mycolle");
            long currentPic = getCurrentPic().getGazoId();
            Intent i = getActivityLauncher().showMyColleMenuActivityIntent(currentPic);
            startActivityForResult(i, REQUEST_CODE_MY_COLLE_ADD);
            overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
        } catch (ApiResultReducedException e) {
            showErrorAlertDialog(e);
        }

    }

    /**
     * Builds a new popup menu on each tap. Its width and offsets are dp values scaled by the
     * relative density: at density 2 it is 272 px wide and drawn 176 px left and 160 px up from
     * the anchor's drop-down position.
     */
    public void onClickOther(View v) {
        TreasureDataUtils.getInstance(getContext()).uploadEventsToActivity("img_flick_other_button");
        Context context = getContext();

        float density = PrcmDisplay.getRelativeDensity(context);

        popupWindow = new PopupWindow(getActivity());

        popupWindow.setWidth((int) (density * 136));
        // -2 is the value of ViewGroup.LayoutParams.WRAP_CONTENT, so the height follows the
        // inflated menu.
        popupWindow.setHeight(-2);
        popupWindow.setOutsideTouchable(true);

        RelativeLayout popUpView = (RelativeLayout) (getActivity()).getLayoutInflater()
                .inflate(R.layout.flick_other_popup_window, getRootLayout(), false);

        popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.talk_category_list_popup_window_background));
        popupWindow.setContentView(popUpView);

        View anchor = findViewById(R.id.description_layout_touch_area);
        int xOff = -(int) (88 * density);
        int yOff = -(int) (80 * density);
        popupWindow.showAsDropDown(anchor, xOff, yOff);

        ShareButton shareBtn = (ShareButton) popUpView.findViewById(R.id.share_button);
        shareBtn.setPlace(ShareButton.Place.FLICK);
        TextView imgReportView = (TextView) popUpView.findViewById(R.id.img_report);
        TextView tagReportView = (TextView) popUpView.findViewById(R.id.tag_report);
        int touchedColor = ContextCompat.getColor(getContext(), R.color.other_menu_touched_color);
        PrcmViewUtil.setTouchSteteBackgroundColor(shareBtn, touchedColor);
        PrcmViewUtil.setTouchSteteBackgroundColor(imgReportView, touchedColor);
        PrcmViewUtil.setTouchSteteBackgroundColor(tagReportView, touchedColor);
        // Each report entry runs its action and then dismisses the popup; the subscriptions stay
        // on the main thread.
        RxView.clicks(imgReportView).doOnNext(new Consumer<Object>() {
            @Override
            public void accept(Object obj) throws Exception {
                confirmImageReport();
                popupWindow.dismiss();
            }
        }).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).subscribe();
        RxView.clicks(tagReportView).doOnNext(new Consumer<Object>() {
            @Override
            public void accept(Object obj) throws Exception {
                showTagReportDialog();
                popupWindow.dismiss();
            }
        }).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).subscribe();
    }

    public void onClickTitlebarBack(View v) {
        onBackPressed();
    }

    /**
     * Opens the poster's profile only when the picture has a profile; an anonymous poster raises
     * AnonymousDataException, which is logged and opens nothing.
     */
    public void onClickUserProfileLayout(View v) {
    TreasureDataUtils.getInstance(getContext()).uploadEventsToActivity("img_flick_post_user");
        try {
            if (getCurrentPic().getProfile() != null) {
                try {
                    startActivity(getActivityLauncher().showProfileActivityIntent(getCurrentPic().getProfile().getViewUserId()));
                } catch (AnonymousDataException e1) {
                    Log.printStackTrace(e1);
                }
            }
        } catch (ApiResultReducedException e) {
            Log.printStackTrace(e);
        }
    }

    /**
     * The order matters here: the layout must be set before ButterKnife binds, the handler exists
     * before anything posts to it, and header, footer and flickView must be looked up before
     * onNewIntent or the restore path uses them. A failed bind finishes the screen at once.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_flick);
        handler = new Handler();

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        try {
            ButterKnife.bind(this);
        } catch (IllegalStateException e) {
            Log.printStackTrace(e);
            finish();
            return;
        }

        requestOptions = new RequestOptions()
                .placeholder(R.drawable.mypage_user_loading)
                .error(R.drawable.ic_user_default);

        downloadImageButton.initializeDialog(this);

        // The same highlight colour literal is reused in updatePicInfo for the profile area and
        // the other button.
        int touchedColor = 872415231;
        PrcmViewUtil.setTouchSteteBackgroundColor(findViewById(R.id.titlebar_back_btn), touchedColor);
        PrcmViewUtil.setTouchSteteBackgroundColor(findViewById(R.id.download_btn), touchedColor);
        PrcmViewUtil.setTouchSteteBackgroundColor(findViewById(R.id.description_layout_touch_area), touchedColor);

        header = findViewById(R.id.frame_main_header);
        footer = findViewById(R.id.flick_footer_layout);
        initializeAdFooter();
        flickView = (PrcmImageAdBlendFlickViewV2) _findViewById(R.id.image);
        flickView.enableBlendAds();
        flickView.setTouchEventListener(new FlickViewTouchEventListener());
        // On each page change it bumps the flick counter, shows the navigation, allows a new
        // view-count increment and refreshes the info. It also switches the footer ad under the
        // flick-count rule and points the like button at the new picture's id, or at null when
        // that picture cannot be read.
        flickView.setPageChangeRunnable(
                new Runnable() {
                    @Override
                    public void run() {
                        flickCount++;
                        toggleNavigation(true);
                        mIncreaseViewCountFlag = false;

                        updatePicInfo();

                        if (adsList != null && adsList.getType().equals("f") && flickCount % adsList.getCount() == 0) {
                            handler.post(adSwitchRunnable);
                        }

                        String picId = null;
                        try {
                            picId = getCurrentPic().getPictureId();
                        } catch (ApiResultReducedException e) {
                            Log.printStackTrace(e);
                        }
                        ((FlickLikeButtonView) findViewById(R.id.like_btn)).setCurrentPictureID(picId);
                    }
                }
        );

        // Registers with the static picture cache so that onUpdateApiResultCache runs when cached
        // picture data changes.
        PictureDetailResult.cache.addGlobalListener(this);


        // A fresh start goes through onNewIntent, so the first launch and later intents share one
        // path. A restore instead rebuilds from the saved list without calling initialLoad and
        // scrolls to the saved blended page number.
        if (savedInstanceState == null) {
            onNewIntent(getIntent());
        } else {
            resultList = onCreateListResult(savedInstanceState);
            resultList.setAutoLoadMode(true);
            resultList.addRequestListener(requestEventListener);
            flickView.setAdapter(createAdapter(resultList));
            flickView.scrollToPage(savedInstanceState.getInt(SAVE_KEY_POSITION));
            profile = savedInstanceState.getParcelable(SAVE_KEY_PROFILE);
            updatePicInfo();
        }

        EventBusHelper.register(this);

        // The tutorial opens on top of this screen each time until the preference records it as
        // shown.
        if (!Preferences.isTutorialFlickShown(getContext())) {
            startActivity(activityLauncher.getTutorialFlickActivityIntent());
        }
    }

    /**
     * Supplies the default list when the intent carries no list extra; returning null makes
     * onNewIntent finish the screen.
     */
    public abstract ResultType onCreateListResult();

    public ResultType onCreateListResult(Bundle savedInstanceState) {
        return savedInstanceState.getParcelable(SAVE_KEY_LIST);
    }

    public ResultType onCreateListResult(Intent intent) {
        return intent.getParcelableExtra(INTENT_EXTRA_RESULT_LIST);
    }

    /**
     * Cancelling the timer stops further posts of adSwitchRunnable once the activity is torn down.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adSwitchTimer != null) {
            adSwitchTimer.cancel();
            adSwitchTimer = null;
        }
        EventBusHelper.unregister(this);
        flickView.destroyAdViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Replaces the list with the intent's list, or with the default one, and finishes when both
     * are null. The position extra is an image index, so it goes to scrollToImage. Signed-in users
     * fetch their profile, whose onFinish refreshes the info; signed-out users refresh at once.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.hasExtra(INTENT_EXTRA_RESULT_LIST)) {
            resultList = onCreateListResult(intent);
        } else {
            resultList = onCreateListResult();
        }

        if (resultList == null) {
            finish();
            return;
        }

        resultList.setAutoLoadMode(true);
        resultList.addRequestListener(requestEventListener);
        flickView.setAdapter(createAdapter(resultList));
        // initialLoad runs after the listener and adapter are attached, so the first results reach
        // both.
        resultList.initialLoad();

        if (intent.hasExtra(INTENT_EXTRA_POSITION)) {
            int position = intent.getIntExtra(INTENT_EXTRA_POSITION, 0);
            flickView.scrollToImage(position);
            if (getContext().isLoggedIn()) {
                getMyProfile();
            } else {
                updatePicInfo();
            }
        }

        if (intent.hasExtra(INTENT_EXTRA_SEARCH_WORD)) {
            searchWord = intent.getStringExtra(INTENT_EXTRA_SEARCH_WORD);
        }
        // The follow button's images are set on every intent, whether or not a position was given.
        flickFollowBtn.setNotDoneImageResourceId(R.drawable.btn_flick_follow_off);
        flickFollowBtn.setDoneImageResourceId(R.drawable.btn_flick_follow_on);
    }

    /**
     * Only the picture-report dialog is handled. The report targets the picture shown when OK is
     * pressed; the loading overlay appears when the request is queued and is hidden on success or
     * on error.
     */
    @Override
    public void onOk(int dialogId, PrcmDialogFragment dialog) {
        if (dialogId == DIALOG_ID_PICTURE_WARN) {
            try {
                PictureApi.report("PrcmFlickActivityV2", getCurrentPic().getGazoId(), new ApiWorker.Callback() {
                    @Override
                    public void onAuthorizationRequired(AuthorizationRequiredException e) {
                        onException(e);
                    }

                    @Override
                    public void onException(Exception e) {
                        hideOverlappedContentLoadingView();
                        showErrorAlertDialog(e);
                    }

                    @Override
                    public void onFinish(Object data) {
                        hideOverlappedContentLoadingView();
                        showOkDialog("通報しました");
                    }

                    @Override
                    public void onQueued() {
                        showOverlapContentLoadingView();
                    }
                });
            } catch (ApiResultReducedException e) {
                showErrorAlertDialog(e);
            }
        }
    }

    /**
     * Removes the footer ad's reload handler while the screen is paused; onRestart then asks the
     * ad to refresh.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (adView != null) {
            adView.removeReloadFiveAdHandler();
        }
    }

    /**
     * Called on every left or right flick; it records a page view named after the subclass's
     * screen name plus ":image_flick".
     */
    public void onPostFlickedAnalytics() {
        AnalyticsUtils.getInstance(getContext())
                .trackPageView(getContext(), getAnalyticsScreenName() + ":image_flick");
    }

    /**
     * Only the write-permission request is handled, and only the first grant result is checked; a
     * grant repeats the download tap.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != WRITE_PERMISSION_REQUEST_CODE) {
            return;
        }
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            downloadImageButton.performClick();
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        if (adView != null) {
            adView.refreshAd();
        }
    }

    /**
     * Refreshes the info on every resume, so counts and flags changed on other screens show up
     * here.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateListInfo();
    }

    /**
     * Saves the blended page number from getPageNo, which onCreate restores with scrollToPage; the
     * intent extra holds an image index instead.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(SAVE_KEY_LIST, resultList);
        outState.putInt(SAVE_KEY_POSITION, flickView.getPageNo());
        outState.putParcelable(SAVE_KEY_PROFILE, profile);
    }

    /**
     * Skips empty words, ad pages and image indexes with no loaded picture. Otherwise it queues,
     * at high priority, a task that stores the current picture id as the last shown id for that
     * word.
     */
    public void saveSearchHistoryOnFling(String word) {
        if (!StringUtils.isNotEmpty(word) || flickView.isAdPage(flickView.getBlendedPageNo())) return;
        PictureDetailResult pic = getResultList().getAt(flickView.getImagePageNo());
        if (pic == null) return;
        SaveSearchHistoryTask task = new SaveSearchHistoryTask(this, word, pic.getGazoId());
        Channel.getSearchHistorySaveChannel().putRequest(task, Channel.Priority.HIGH);
    }

    public void toggleNavigation() {
        toggleNavigation(!isNavigationVisible);
    }

    public void updateListInfo() {
        updatePicInfo();
    }

    /**
     * On ad pages it hides every picture control along with the footer ad layout, then returns.
     * Otherwise it fills the title, counts, like and collection state, the poster's name and icon,
     * and the follow button. It quietly stops when the current picture cannot be read.
     */
    public void updatePicInfo() {
        final boolean adPage = flickView.isAdPage(flickView.getBlendedPageNo());
        findViewById(R.id.user_icon).setVisibility(adPage ? View.GONE : View.VISIBLE);
        findViewById(R.id.nickname).setVisibility(adPage ? View.GONE : View.VISIBLE);
        findViewById(R.id.title_bar_text).setVisibility(adPage ? View.GONE : View.VISIBLE);
        findViewById(R.id.footer_other_btn).setVisibility(adPage ? View.GONE : View.VISIBLE);
        findViewById(R.id.like_btn).setVisibility(adPage ? View.GONE : View.VISIBLE);
        findViewById(R.id.mycolle_btn).setVisibility(adPage ? View.GONE : View.VISIBLE);
        findViewById(R.id.description_layout).setVisibility(adPage ? View.GONE : View.VISIBLE);
        findViewById(R.id.action_count_layout).setVisibility(adPage ? View.GONE : View.VISIBLE);
        findViewById(R.id.footer_ad_layout).setVisibility(adPage ? View.GONE : View.VISIBLE);
        findViewById(R.id.flick_follow_btn).setVisibility(adPage ? View.GONE : View.VISIBLE);

        if (adPage) return;

        PictureDetailResult pic = null;
        try {
            pic = getCurrentPic();
        } catch (ApiResultReducedException e) {
            Log.printStackTrace(e);
            return;
        }

        ((TextView) findViewById(R.id.title_bar_text)).setText(pic.getTitle());
        try {
            ((TextView) findViewById(R.id.detail_like_count)).setText(Integer.toString(pic.getScores().likes));
            ((TextView) findViewById(R.id.detail_comments_count)).setText(Integer.toString(pic.getScores().comments));
            ((TextView) findViewById(R.id.detail_view_count)).setText(Integer.toString(pic.getScores().views));
        } catch (ApiResultReducedException e) {
            Log.printStackTrace(e);
            ((TextView) findViewById(R.id.detail_like_count)).setText("0");
            ((TextView) findViewById(R.id.detail_comments_count)).setText("0");
            ((TextView) findViewById(R.id.detail_view_count)).setText("0");
        }

        PictureDetailResult.Flags flags = null;
        try {
            flags = pic.getFlags();
        } catch (ApiResultReducedException e) {
            Log.printStackTrace(e);
        }
        // Unreadable flags leave flags null, which shows the like button as not liked and the
        // collection button as off.
        if (flags != null && flags.isLiked) {
            ((FlickLikeButtonView) findViewById(R.id.like_btn)).setUpView(LikeButtonView.ButtonState.Liked);
        } else {
            ((FlickLikeButtonView) findViewById(R.id.like_btn)).setUpView(LikeButtonView.ButtonState.None);
        }
        if (flags != null && flags.isCollected) {
            ((ImageButton) findViewById(R.id.mycolle_btn)).setImageResource(R.drawable.ic_mycl_on);
        } else {
            ((ImageButton) findViewById(R.id.mycolle_btn)).setImageResource(R.drawable.ic_mycl);
        }
        try {
            ((TextView) findViewById(R.id.nickname)).setText(pic.getProfile().getNickName());
            // Only non-anonymous posters get the touch highlight, the icon load and the follow
            // button setup; anonymous ones get a cleared background.
            if (!pic.getProfile().getFlags().isAnonymous()) {
                PrcmViewUtil.setTouchSteteBackgroundColor(findViewById(R.id.user_profile_layout), 872415231);
                try {
                    final ImageView userIconView = ((ImageView) findViewById(R.id.user_icon));
                    // Loads the poster icon as a Bitmap and rounds it before display; when loading
                    // fails, the error image from requestOptions is shown as is.
                    Glide.with(getContext())
                            .asBitmap()
                            .load(pic.getProfile().getThumbnail(getContext()).getUrl())
                            .apply(requestOptions)
                            .into(new ImageViewTarget<Bitmap>(userIconView) {
                                @Override
                                protected void setResource(Bitmap resource) {
                                    userIconView.setImageDrawable(PrcmViewUtil.roundedBitmap(getContext(), resource));
                                }

                                @Override
                                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                    super.onLoadFailed(errorDrawable);
                                    userIconView.setImageDrawable(errorDrawable);
                                }
                            });
                    // The follow button is shown only for followable posters and is given both the
                    // viewer's profile, possibly null, and the poster's profile.
                    if (pic.getProfile().isUserFollowable(getContext())) {
                        flickFollowBtn.setMyProfile(profile);
                        flickFollowBtn.setTargetProfile(pic.getProfile());
                        flickFollowBtn.setVisibility(View.VISIBLE);
                        flickFollowBtn.setFollowButtonPlace(FollowButtonPlace.FLICK);
                    } else {
                        flickFollowBtn.setVisibility(View.GONE);
                    }
                } catch (ApiResultReducedException | IllegalArgumentException e) {
                    Log.printStackTrace(e);
                }
            } else {
                findViewById(R.id.user_profile_layout).setBackgroundColor(0);
            }
            PrcmViewUtil.setTouchSteteBackgroundColor(findViewById(R.id.footer_other_btn), 872415231);
        } catch (NullPointerException e) {
            Log.printStackTrace(e);
            ((TextView) findViewById(R.id.nickname)).setText("不明なユーザー");
            findViewById(R.id.user_profile_layout).setBackgroundColor(0);
        }
    }

    /**
     * Posts to the main thread and refreshes only when the updated picture is the one on screen. A
     * null update gives the id "", and an unreadable current picture also gives "", so two such
     * values match and trigger a refresh that updatePicInfo ends early.
     */
    @Override
    public void onUpdateApiResultCache(final PictureDetailResult newData) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                String cachedId = newData != null ? newData.getPictureId() : "";
                String showedId = "";
                try {
                    showedId = getCurrentPic().getPictureId();
                } catch (ApiResultReducedException e) {
                    Log.printStackTrace(e);
                }

                Log.e(cachedId + " | " + showedId);
                if (cachedId.equals(showedId)) {
                    updatePicInfo();
                }
            }
        });
    }

    /**
     * Signed-in users get an OK/cancel dialog under DIALOG_ID_PICTURE_WARN, whose OK leads to onOk
     * sending the report; signed-out users are sent to a registration guide with a fade
     * transition.
     */
    private void confirmImageReport() {
    if(getContext().isLoggedIn()) {
            TreasureDataUtils.getInstance(getContext()).uploadEventsToActivity("img_flick_gazo_report");
            PrcmOkCancelDialog dialog = new PrcmOkCancelDialog();
            dialog.setMessage("この画像を通報します。\n通報は、誰が見ても不快な画像や、卑猥な画像、個人情報を掲載している画像に対して行ってください。\nまた、必ずの対応をお約束するものではありません。\n通報された画像につきましては運営事務局で適切に判断し、対処いたします。\n\nこの画像を通報しますか？");
            showDialog(dialog, DIALOG_ID_PICTURE_WARN, "picture_warn_dialog");
        } else {
            startActivity(getActivityLauncher()
                    .showTutorialRegisterGuidanceActivityIntent("通報するにはログインが必要です！", "チュートリアル - 通報", "report"));
            overridePendingTransition(R.anim.fadein, R.anim.fixed);
        }
    }

    /**
     * Sends one report per selected tag, one after another on an io thread. Tags whose call
     * returns false are skipped and emit nothing; an exception stops the loop and goes to onError.
     * The completion dialog is shown even when some tags returned false.
     */
    private void executeTagReportApi(final List<String> selectedTag) {
        final PictureDetailResult pic;
        try {
            pic = getCurrentPic();
        } catch (ApiResultReducedException e) {
            showErrorAlertDialog(e);
            return;
        }
        showOverlapContentLoadingView();

        Observable<String> observable = Observable.create(new ObservableOnSubscribe<String>() {

            @Override
            public void subscribe(@NonNull ObservableEmitter<String> emitter) throws Exception {
                for (String tag : selectedTag) {
                    // The picture is read once on the main thread before the tags are sent.
                    if (PictureApi.tagReport("PicDetailActivity", pic.getGazoId(), tag)) {
                        emitter.onNext(tag);
                    }
                }
                emitter.onComplete();
            }
        });

        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<String>() {
                    @Override
                    public void onError(@NonNull Throwable e) {
                        // Skips UI work when the activity is gone or destroyed by the time the
                        // background result arrives.
                        if (getActivity() == null || getActivity().isDestroyed())
                            return;
                        hideOverlappedContentLoadingView();
                        showErrorAlertDialog(e);
                    }

                    @Override
                    public void onNext(@NonNull String value) {
                        Log.d(" Observable = " + value);
                    }

                    @Override
                    public void onComplete() {
                        Log.d(" Observable = onComplete");
                        if (getActivity() == null || getActivity().isDestroyed())
                            return;
                        hideOverlappedContentLoadingView();
                        showOkDialog("通報完了しました", "通報内容は運営事務局で確認いたします。");
                    }
                });

    }

    /**
     * Fetches the profile only when none is held, so a profile restored from saved state or loaded
     * earlier is reused; a failure is only logged and leaves profile null.
     */
    private void getMyProfile() {
        if (profile == null) {
            ProfileApi.get(Preferences.getAccountId(PrcmFlickActivityV2.this), new ApiWorker.Callback<ProfileApiResult>() {
                @Override
                public void onAuthorizationRequired(AuthorizationRequiredException e) {
                    onException(e);
                }

                @Override
                public void onException(Exception e) {
                    Log.printStackTrace(e);
                }

                @Override
                public void onFinish(ProfileApiResult data) {
                    profile = data;
                    updatePicInfo();
                }

                @Override
                public void onQueued() {
                }
            });
        }
    }

    /**
     * Uses a 200 ms slide by default.
     */
    public void toggleNavigation(boolean visible) {
        toggleNavigation(visible, 200/*ms*/);
    }

    /**
     * Returns early if the state would not change. The header slides by its bottom edge and the
     * footer by its height; with a header bottom of 168 px, hiding animates its y offset from 0 to
     * -168. fillAfter holds the end position until the listener clears it.
     */
    public void toggleNavigation(boolean visible, int durationMillis) {
        if (visible == isNavigationVisible) return;
        this.isNavigationVisible = visible;

        header.clearAnimation();
        footer.clearAnimation();

        Animation headerTranslateAnim;
        if (visible) {
            header.setVisibility(View.VISIBLE);
            headerTranslateAnim = new TranslateAnimation(0, 0, 0 - header.getBottom(), 0);
            headerTranslateAnim.setInterpolator(new DecelerateInterpolator());
        } else {
            headerTranslateAnim = new TranslateAnimation(0, 0, 0, 0 - header.getBottom());
            headerTranslateAnim.setInterpolator(new AccelerateInterpolator());
        }
        headerTranslateAnim.setDuration(durationMillis);
        headerTranslateAnim.setFillAfter(true);
        headerTranslateAnim.setAnimationListener(new HeaderAnimationListener(visible));
        header.startAnimation(headerTranslateAnim);

        Animation footerTranslateAnim;
        if (visible) {
            footer.setVisibility(View.VISIBLE);
            footerTranslateAnim = new TranslateAnimation(0, 0, footer.getHeight(), 0);
            footerTranslateAnim.setInterpolator(new DecelerateInterpolator());
        } else {
            footerTranslateAnim = new TranslateAnimation(0, 0, 0, footer.getHeight());
            footerTranslateAnim.setInterpolator(new AccelerateInterpolator());
        }
        footerTranslateAnim.setDuration(durationMillis);
        footerTranslateAnim.setFillAfter(true);
        footerTranslateAnim.setAnimationListener(new FooterAnimationListener(visible));
        footer.startAnimation(footerTranslateAnim);
    }

    /**
     * Opens the tag report dialog for the current picture's tags; the listener set after show
     * passes the chosen tags to executeTagReportApi.
     */
    private void showTagReportDialog() {
    TreasureDataUtils.getInstance(getContext()).uploadEventsToActivity("img_flick_gazo_tag_report");
        FragmentManager fragmentManager = getSupportFragmentManager();
        try {
            TagReportDialog tagReportDialog = TagReportDialog.newInstance(
                    getCurrentPic().getGazoId(),
                    getCurrentPic().getTags());
            tagReportDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.dialogStyle);
            tagReportDialog.show(fragmentManager, "TagReportDialog");
            tagReportDialog.setListener(new TagReportDialog.Listener() {
                @Override
                public void onReportExecute(List<String> tags) {
                    executeTagReportApi(tags);
                }
            });
        } catch (ApiResultReducedException e) {
            Log.printStackTrace(e);
        }
    }

    /**
     * Bridges list events to the screen: changes refresh the adapter and the info, an
     * authorization error opens the login check, and a request error is shown only while no items
     * are held locally, so a failed later page stays silent.
     */
    public class RequestEventListener implements ListResultV2.Listener {
        @Override
        public void onListChanged() {
            flickView.getAdapter().notifyDataSetChanged();
            updateListInfo();
        }

        @Override
        public void onRequestAuthorizationRequiredError(AuthorizationRequiredException e) {
            startActivityForResult(getActivityLauncher().showLoginCheckActivityIntent(), REQUEST_CODE_LOGIN_CHECK);
        }

        @Override
        public void onRequestError(Throwable e) {
            if (resultList.localSize() == 0) {
                showErrorAlertDialog(e);
            }
        }

        @Override
        public void onRequestFinish() {
        }

        @Override
        public void onRequestStart() {
        }

        @Override
        public void onRequestSuccess(SinceListResultInterface<?> result) {
        }
    }

    /**
     * Moves the root layout with vertical drags. Once a move-out or snap-back animation starts,
     * the animated flag makes the move handlers ignore input until the snap-back ends; after a
     * move-out it stays set until finish.
     */
    public class FlickViewTouchEventListener implements HSView.TouchEventListener {

        private static final int MOVING_OUT_DURATION = 300;
        /**
         * Threshold in pixels for the root's offset from where it was touched: a drag to +650
         * slides the screen down and out, -700 slides it up, and +300 only moves it.
         */
        private static final float Y_THREADHOLD_MOVING_OUT = 600;

        private boolean animated = false;
        private float _yDelta;
        private float currentY;

        private FlickViewTouchEventListener() {
        }

        public void onTouch(HSView v) {
            toggleNavigation();
        }

        public void onMoveLeft(HSView v) {
            onPostFlickedAnalytics();
        }

        public void onMoveRight(HSView v) {
            onPostFlickedAnalytics();
        }

        @Override
        public void onMoveScreen(float y) {
            if (animated) return;

            // _yDelta, set on touch down, keeps the finger's offset inside the layout, so the
            // layout follows the finger without jumping.
            currentY = y - _yDelta;
            if (currentY > Y_THREADHOLD_MOVING_OUT || -Y_THREADHOLD_MOVING_OUT > currentY) {
                moveOutWithAnimation();
            } else {
                // A duration of zero makes the root track the finger at once.
                getRootLayout().animate().y(currentY).setDuration(0).start();
            }
        }

        /**
         * currentY keeps its last value from onMoveScreen; if no move has happened it is still 0,
         * so the move-out takes the upward branch.
         */
        public void onMoveVertically(HSView v) {
            if (animated) return;
            moveOutWithAnimation();
        }

        @Override
        public void onTouchDown(float y) {
            _yDelta = y - getRootLayout().getY();
        }

        /**
         * Animates the root back to zero translation over 300 ms and only then accepts drag input
         * again.
         */
        public void onCancelMoving() {
            if (animated) return;

            animated = true;
            getRootLayout().animate()
                    .translationY(0)
                    .setDuration(MOVING_OUT_DURATION)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            animated = false;
                        }
                    })
                    .start();
        }

        /**
         * The sign of the last offset picks the direction. The root slides a full height
         * off-screen, after the matching analytics events, and the screen then finishes; animated
         * stays true so no further drag input is handled.
         */
        private void moveOutWithAnimation() {
            animated = true;

            float translationY;
            if (currentY > 0) {
                TreasureDataUtils.getInstance(getContext()).uploadEventsToActivity("app_view_flick_down ");
                AnalyticsUtils.getInstance(getContext()).trackEvent(getActivity(), "flick", "slide", "app_view_flick_down", null);
                translationY = getRootLayout().getHeight();
            } else {
                TreasureDataUtils.getInstance(getContext()).uploadEventsToActivity("app_view_flick_up");
                AnalyticsUtils.getInstance(getContext()).trackEvent(getActivity(), "flick", "slide", "app_view_flick_up", null);
                translationY = -getRootLayout().getHeight();
            }

            getRootLayout().animate()
                    .translationY(translationY)
                    .setDuration(MOVING_OUT_DURATION)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    })
                    .start();
        }
    }

    /**
     * Adapts the list to pages, holding the application context rather than the activity. getItem
     * returns the position itself and hasStableIds is true, with picture ids as item ids and 0 for
     * positions with no picture.
     */
    public static class ImageFlickAdapter extends BaseAdapter {

        private final PicturesListResultV2<?> mList;
        private final Context mContext;

        public ImageFlickAdapter(Context context, PicturesListResultV2<?> list) {
            mContext = context.getApplicationContext();
            mList = list;
        }

        @Override
        public int getCount() {
            // Adds one page past the loaded items while more data exists: 20 loaded with more
            // remaining gives 21, 20 loaded with everything fetched gives 20.
            return mList.localSize() + (mList.isHasAllData() ? 0 : 1);
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            if (mList.getAt(position) == null) return 0;

            return mList.getAt(position).getGazoId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (mList == null) {
                CrashlyticsUtils.recordException(new NullPointerException("ImageFlickAdapter getView() return null"));
                return null;
            }

            PictureDetailResult pic = mList.getAt(position);

            // A recycled FlickPictureView is reused; any other view is replaced with a new one.
            final FlickPictureView v = convertView instanceof FlickPictureView ?
                    (FlickPictureView) convertView : new FlickPictureView(mContext);

            try {
                // Missing and temporary pictures get no new image controller, so only loaded,
                // final pictures start a large-thumbnail load.
                if (pic != null && !pic.getFlags().isTemporary) {
                    final String url = pic.getThumbnails().large.getUrl();
                    // The listener shows the view's progress bar when the request is submitted,
                    // switches the view to its error state on failure, and hides the bar once the
                    // final image is set.
                    BaseControllerListener<ImageInfo> mFieldControllerListener = new BaseControllerListener<ImageInfo>() {
                        @Override
                        public void onSubmit(String id, Object callerContext) {
                            super.onSubmit(id, callerContext);
                            v.showProgressBar();
                        }
                        @Override
                        public void onFailure(String id, Throwable throwable) {
                            super.onFailure(id, throwable);
                            v.error();
                        }
                        @Override
                        public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable anim) {
                            v.hideProgressBar();
                        }
                    };
                    // Passing the old controller lets Fresco reuse it for the recycled view, and
                    // animated images start playing on their own.
                    final DraweeController draweeController = Fresco.newDraweeControllerBuilder()
                            .setUri(url)
                            .setAutoPlayAnimations(true)
                            .setOldController(v.getImageView().getController())
                            .setControllerListener(mFieldControllerListener)
                            .build();

                    v.getImageView().setController(draweeController);
                }
            } catch (ApiResultReducedException e) {
                Log.printStackTrace(e);
            }
            return v;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }
    }

    /**
     * When the slide ends it clears the animation so the held transform is dropped, and it sets
     * the header to GONE only if the slide was hiding it.
     */
    public class HeaderAnimationListener implements Animation.AnimationListener {

        private final boolean show;

        public HeaderAnimationListener(boolean show) {
            this.show = show;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            header.clearAnimation();
            if (!show) header.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    }

    /**
     * Does the same as the header listener for the footer: clears the held transform at the end
     * and hides the footer only after a hiding slide.
     */
    public class FooterAnimationListener implements Animation.AnimationListener {

        private final boolean show;

        public FooterAnimationListener(boolean show) {
            this.show = show;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            footer.clearAnimation();
            if (!show) footer.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    }

    /**
     * Queued by saveSearchHistoryOnFling on the search-history channel; it stores the given
     * picture id as the last shown id for the word.
     */
    public static class SaveSearchHistoryTask extends ChannelTask<Void> {
        private Context context;
        private String word;
        private long maxShownGazoId;

        public SaveSearchHistoryTask(Context context, String word, long maxShownGazoId) {
            this.context = context;
            this.word = word;
            this.maxShownGazoId = maxShownGazoId;
        }

        /**
         * The search word serves as the task key, so tasks for the same word share one key.
         */
        @Override
        public String getKey() {
            return word;
        }

        @Override
        public Void doTask() throws Channel.RetryTaskDelayedSignal, Exception {
            SearchHistoryUtil.saveMaxShownGazoId(context, word, maxShownGazoId);
            return null;
        }
    }
}
