/*
 * Shows the detail screen for one picture and keeps it in step with the server and the login
 * state. onNewIntent takes the picture from a parcelled PictureDetailResult, or fetches it by
 * gazo_id or picture_id through ApiChannelTask subclasses queued on the API request channel. Every
 * load path ends in updatePicInfo/updatePicInfoInner, which inflate the content once and then bind
 * the picture, poster, tags, links, like icons and comment list from the shared detail and
 * myProfile fields. The activity also registers with PictureDetailResult.cache, so
 * onUpdateApiResultCache can rebind when the cache announces a newer result. LoginWatcher records
 * the login state in onPause and compares it in onResume, rebuilding the comment area when it
 * changed.
 */
package jp.lanmezo.android.prcm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AndroidRuntimeException;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.functions.Consumer;

import io.reactivex.observers.DisposableObserver;

import java.security.InvalidParameterException;
import java.text.NumberFormat;
import java.util.List;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityMainV2;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityV2;
import jp.lanmezo.android.prcm.activity.basic.PrcmContextWrapper;
import jp.lanmezo.android.prcm.activity.basic.PrcmDisplay;
import jp.lanmezo.android.prcm.activity.basic.PrcmToast;
import jp.lanmezo.android.prcm.activity.interfaces.PrcmPicActivityInterface;
import jp.lanmezo.android.prcm.api.PictureCommentApi;
import jp.lanmezo.android.prcm.api.data.CommentPostParams;
import jp.lanmezo.android.prcm.api.data.PictureDetailResult;
import jp.lanmezo.android.prcm.api.data.ProfileApiResult;
import jp.lanmezo.android.prcm.api.data.list.CommentListResultV2;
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
import jp.lanmezo.android.prcm.preferences.Preferences;
import jp.lanmezo.android.prcm.util.AnalyticsUtils;
import jp.lanmezo.android.prcm.util.CrashlyticsUtils;
import jp.lanmezo.android.prcm.util.FirebaseUtils;
import jp.lanmezo.android.prcm.util.FollowButtonPlace;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.util.TreasureDataUtils;
import jp.lanmezo.android.prcm.view.DetailLinksLayout;
import jp.lanmezo.android.prcm.view.DetailTagsLayout;
import jp.lanmezo.android.prcm.view.PictureView;
import jp.lanmezo.android.prcm.view.PrcmSpannableStringBuilder;
import jp.lanmezo.android.prcm.view.PrcmViewUtil;
import jp.lanmezo.android.prcm.view.buttons.LikeStateImageButton;
import jp.lanmezo.android.prcm.view.buttons.ReportButtonTitlebarIconView;
import jp.lanmezo.android.prcm.view.buttons.SettingsTitlebarIconView;
import jp.lanmezo.android.prcm.view.buttons.UserFollowStateImageButton;
import jp.lanmezo.android.prcm.view.fragment.CommentListFragment;
import jp.lanmezo.android.prcm.view.fragment.LikeListIconsFragment;
import jp.lanmezo.android.prcm.view.fragment.MyCollectionInfoDialogFragment;
import jp.lanmezo.android.prcm.worker.ApiChannelTask;
import jp.lanmezo.android.prcm.worker.Channel;
import jp.lanmezo.android.prcm.worker.IncreaseImageViewCountTask;

import io.reactivex.schedulers.Schedulers;

/**
 * The implemented interfaces connect the activity to four sources of events: the cache that
 * announces newer picture data, the pull-to-refresh gesture (onRefresh reloads the picture), and
 * app bar offsets (onOffsetChanged gates that gesture). PrcmPicActivityInterface is served through
 * getCurrentPic.
 */
public class PicDetailActivity extends PrcmActivityMainV2 implements PrcmPicActivityInterface
        , ApiResultCache.ApiResultCacheListener<PictureDetailResult>
        , SwipeRefreshLayout.OnRefreshListener
        , AppBarLayout.OnOffsetChangedListener {

    /**
     * Bundle key under which onSaveInstanceState stores myProfile, so onCreate can restore it
     * instead of fetching the profile again after recreation.
     */
    private static final String SAVE_KEY_PROFILE = "myProfile";
    private static final String SAVE_KEY_COMMENT_POST_TEXT_EDITABLE = "comment_post_text_editable";
    /**
     * Read as an intent extra by onNewIntent and isNewsDetail, and reused as the Bundle key for
     * detail in onSaveInstanceState and onCreate. onNewIntent checks this extra before
     * INTENT_EXTRA_GAZO_ID and INTENT_EXTRA_PICTURE_ID, so it wins when several are present.
     */
    public static final String INTENT_EXTRA_PICTURE_DETAIL = "picture_detail";
    public static final String INTENT_EXTRA_GAZO_ID = "gazo_id";
    public static final String INTENT_EXTRA_PICTURE_ID = "picture_id";
    /**
     * Passed on to a newly created CommentListFragment, but only when the intent is not a news
     * detail.
     */
    public static final String INTENT_EXTRA_KEYWORD = "INTENT_EXTRA_KEYWORD";

    /**
     * Tags are used to find the existing fragments again on each rebind and reuse them while they
     * still belong to the same gazo id.
     */
    private static final String FRAGMENT_TAG_COMMENT_LIST = "commentList";
    private static final String FRAGMENT_TAG_LIKE_LIST_ICONS = "likeListIcons";

    /**
     * Each request or dialog id is taken from PrcmActivityV2.generateViewId when the class loads;
     * onActivityResult and onOk compare incoming codes against these fields.
     */
    public static final int REQUEST_CODE_LIKED_TUTORIAL_COMMENT = PrcmActivityV2.generateViewId();
    private static final int REQUEST_CODE_PIC_INFO_EDIT = PrcmActivityV2.generateViewId();
    private static final int REQUEST_CODE_LOGIN_CHECK = PrcmActivityV2.generateViewId();
    private static final int REQUEST_CODE_MY_COLLE_ADD = PrcmActivityV2.generateViewId();
    private static final int DIALOG_ID_PICTURE_WARN = PrcmActivityV2.generateViewId();
    /**
     * Assigned only by setContentView(), so it stays null until the picture content is inflated;
     * onPause and onResume check for null before touching it.
     */
    private AppBarLayout appBarLayout;
    /**
     * Replaced by a new PopupWindow on every click of the report icon.
     */
    private PopupWindow popupWindow;
    /**
     * Both title bar icons are created in setContentView(); updatePicInfoInner adds the settings
     * icon for the viewer's own post and the report icon otherwise.
     */
    private ReportButtonTitlebarIconView reportIconView;
    private SettingsTitlebarIconView settingIconView;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Current picture shared by all binding code and tasks; null until the first load, and
     * updatePicInfoInner throws ApiResultReducedException while it is null.
     */
    private PictureDetailResult detail = null;
    /**
     * Set when the like tutorial returns RESULT_OK; the comment post task reads it to log an extra
     * event after posting.
     */
    private boolean flagLikedTutorialAfter = false;
    private LoginWatcher mLoginWatcher = null;
    /**
     * Container into which setContentView() inflates img_detail_content; captured in onCreate
     * right after the base layout is set.
     */
    private FrameLayout imgDetailContent = null;
    private ProfileApiResult myProfile = null;//自分自身のプロフィール
    /**
     * Created with the activity on the main thread; onUpdateApiResultCache posts its rebind
     * through it so views are touched on that thread.
     */
    private Handler handler  = new Handler();

    /**
     * Builds the tappable banner shown under the comments to logged-out users; the label ends up
     * in the analytics event names sent by BannerImageOnClickListener.
     */
    public static ImageView createBannerImage(final PicDetailActivity activity, final String label, int resId) {
        final View.OnClickListener listener = new BannerImageOnClickListener(activity, label);
        ImageView image = new ImageView(activity);
        image.setOnClickListener(listener);
        image.setScaleType(ScaleType.FIT_CENTER);
        image.setImageResource(resId);
        return image;
    }

    private void confirmImageReport() {
        // Logged-in users get an OK/Cancel dialog tagged DIALOG_ID_PICTURE_WARN; the report itself
        // is only queued later in onOk. Logged-out users are sent to the registration guidance
        // screen instead.
        if (getContext().isLoggedIn()) {
            TreasureDataUtils.getInstance(getContext())
                    .uploadEventsToActivity("image_detail_click_reporting");

            PrcmDialogFragment dialog = new PrcmOkCancelDialog();
            dialog.setMessage("この画像を通報します。\n"
                    + "通報は、誰が見ても不快な画像や、卑猥な画像、個人情報を掲載している画像に対して行ってください。\n"
                    + "また、必ずの対応をお約束するものではありません。\n"
                    + "通報された画像につきましては運営事務局で適切に判断し、対処いたします。\n\n"
                    + "この画像を通報しますか？");

            showDialog(dialog, DIALOG_ID_PICTURE_WARN, "picture_warn_dialog");

        } else {
            // Fade-in over a fixed current screen is applied right after startActivity so it
            // replaces the default transition.
            startActivity(getActivityLauncher().showTutorialRegisterGuidanceActivityIntent(
                    "通報するにはログインが必要です！", "チュートリアル - 通報", "report"));
            overridePendingTransition(R.anim.fadein, R.anim.fixed);
        }
    }

    private void executeTagReportApi(final List<String> selectedTag) {
        // The overlay is shown before the work starts and hidden in onError or onComplete, so
        // every ending of the stream clears it.
        showOverlapContentLoadingView();
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<String> e) throws Exception {
                // Tags are reported one at a time on the io scheduler, and only tags whose call
                // returned true are emitted; for ["a","b","c"] with "b" returning false the
                // observer sees "a", "c", then completion. An exception from tagReport ends the
                // stream through onError, so later tags are not sent.
                for (String tag : selectedTag) {
                    if (PictureApi.tagReport(PicDetailActivity.class.getSimpleName(), detail.getGazoId(), tag)) {
                        e.onNext(tag);
                    }
                }
                // Completion is signalled only if the subscriber is still attached.
                if (!e.isDisposed()) {
                    e.onComplete();
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<String>() {
                    @Override
                    public void onNext(@NonNull String s) {
                        Log.d(" Observable = " + s);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // The work may finish after the user has left the screen, so the overlay
                        // is only hidden while the activity still exists and is not destroyed.
                        if (getActivity() != null && !getActivity().isDestroyed()) {
                            hideOverlappedContentLoadingView();
                        }
                    }

                    @Override
                    public void onComplete() {
                        Log.d(" Observable = onComplete");
                        if (getActivity() != null && !getActivity().isDestroyed()) {
                            hideOverlappedContentLoadingView();
                            // The completion dialog appears whenever no exception occurred, even
                            // if some tags returned false and were not emitted.
                            showComplteTagReportDialog();
                        }
                    }
                });
    }

    private View getContentView() {
        return findViewById(R.id.img_detail_content);
    }

    private void getMyProfile() {
        // Fetches the signed-in account's own profile. On success it stores it in myProfile and
        // re-enters updatePicInfoInner, which this time passes the myProfile == null gate;
        // exceptions, including authorization failures, are only logged.
        ProfileApi.get(Preferences.getAccountId(PicDetailActivity.this), new ApiWorker.Callback<ProfileApiResult>() {
            @Override
            public void onAuthorizationRequired(@NonNull AuthorizationRequiredException exception) {
                onException(exception);
            }

            @Override
            public void onException(@NonNull Exception exception) {
                Log.printStackTrace(exception);
            }

            @Override
            public void onFinish(@NonNull ProfileApiResult result) {
                myProfile = result;
                try {
                    updatePicInfoInner();
                } catch (ApiResultReducedException e) {
                    Log.printStackTrace(e);
                    // A reduced result triggers a fresh fetch of the picture by its gazo id.
                    reloadPicInfo();
                }
            }

            @Override
            public void onQueued() {
                // Nothing.
            }
        });
    }

    //投稿に関して通報をする
    private void onClickReportButton() {
        //画像通報か、タグ通報かを選択する。
        final float density = PrcmDisplay.getRelativeDensity(getContext());
        // A new popup is built on each click, anchored under the report icon, offering image
        // report or tag report. Sizes scale by relative density: with density 2 the width is 256
        // px and the popup is shifted up by 10 px.
        popupWindow = new PopupWindow(getActivity());
        popupWindow.setWidth((int)(128 * density));
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Outside touches are allowed to reach the popup so a tap elsewhere can dismiss it.
        popupWindow.setOutsideTouchable(true);
        RelativeLayout layout = (RelativeLayout)getActivity().getLayoutInflater()
                .inflate(R.layout.pic_detail_report_popup_window, getRootLayout(), false);
        popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.talk_category_list_popup_window_background));
        popupWindow.setContentView(layout);
        popupWindow.showAsDropDown(reportIconView, 0, -(int)(5 * density));

        Button btnImgReport = (Button)layout.findViewById(R.id.img_report);
        Button btnTagReport = (Button)layout.findViewById(R.id.tag_report);
        PrcmViewUtil.setTouchSteteBackgroundColor(btnImgReport, ContextCompat.getColor(getContext(), R.color.v2_renewal_too_light_gray));
        PrcmViewUtil.setTouchSteteBackgroundColor(btnTagReport, ContextCompat.getColor(getContext(), R.color.v2_renewal_too_light_gray));

        //画像通報
        RxView.clicks(btnImgReport)
                .doOnNext(new Consumer<Object>() {
                    @Override
                    public void accept(Object view) throws Exception {
                        confirmImageReport();
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe();

        //タグ通報
        RxView.clicks(btnTagReport)
                .doOnNext(new Consumer<Object>() {
                    @Override
                    public void accept(Object view) throws Exception {
                        showTagReportDialog();
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe();
    }

    //画像詳細ページでコメントをタップ
    private void onFocusCommentPostArea() {
        // Called when the comment field gains focus and when an empty comment is submitted. It
        // scrolls to the comments, and for logged-out users opens the registration guidance, then
        // hands focus to the parent of comment_text, taking it away from the field.
        smoothScrollToComments();
        if (!getContext().isLoggedIn()) {
            startActivity(getActivityLauncher().showTutorialRegisterGuidanceActivityIntent(
                    "コメントするにはログインが必要です！", "チュートリアル - 画像コメント", "comment"));
            overridePendingTransition(R.anim.fadein, R.anim.fixed);
            ((View) findViewById(R.id.comment_text).getParent()).requestFocus();
        }
    }

    //通報結果のダイアログを表示
    private void showComplteTagReportDialog() {
        showOkDialog("通報完了しました", "通報内容は運営事務局で確認いたします。");
    }

    //タグ通報
    private void showTagReportDialog() {
        // Builds the tag report dialog from the current gazo id and tags; if the detail is reduced
        // the exception is only logged and no dialog appears. The listener is attached after
        // show() and forwards the chosen tags to executeTagReportApi.
        FragmentManager fm = getSupportFragmentManager();
        try {
            TagReportDialog dialog = TagReportDialog.newInstance(detail.getGazoId(), detail.getTags());
            dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.dialogStyle);
            dialog.show(fm, "TagReportDialog");

            dialog.setListener(new TagReportDialog.Listener() {
                @Override
                public void onReportExecute(List<String> selectedTag) {
                    executeTagReportApi(selectedTag);
                }
            });
        } catch (ApiResultReducedException e) {
            Log.printStackTrace(e);
        }
    }

    /**
     * Binds the whole screen from detail and may instead leave it. A blocked poster or a deleted
     * album finishes with a toast, a news album is redirected to the web news screen, and a
     * logged-in user without myProfile first fetches it and returns, since getMyProfile calls back
     * into this method. Throws ApiResultReducedException when detail is null or one of its getters
     * finds reduced data.
     */
    private void updatePicInfoInner() throws ApiResultReducedException {
        if (detail == null) {
            throw new ApiResultReducedException("PictureDetailResult is Null.");
        }
        // A missing profile skips the blocked check here; the profile try block further down falls
        // back to placeholder user details instead.
        if (detail.getProfile() != null && detail.getProfile().getFlags().isBlocked()){
            // The toast is skipped if the activity is already finishing, but finish() is still
            // called.
            if (!isFinishing()) {
                PrcmToast.showLong(getContext(), "この画像は閲覧できません。");
            }
            finish();
            return;
        }
        if (detail.getAlbum().getFlags().isDeleted()){
            if (!isFinishing()) {
                PrcmToast.showLong(getContext(), "この画像は閲覧できません。");
            }
            finish();
            return;
        }
        //お知らせの場合はIntentを変更し飛ばす。
        if (detail.getAlbum().getFlags().isNews()) {
            startActivity(getActivityLauncher().showWebNewsDetailActivityIntent(detail));
            finish();
            return;
        }

        //ログイン中でマイプロフィールが未取得の場合は先に取得する
        if (getContext().isLoggedIn() && myProfile == null){
            getMyProfile();
            return ;
        }

        // Inflates the content only on the first bind; later binds reuse the same views, which is
        // why lists below are cleared before being refilled.
        setContentView();//画像詳細表示用レイアウトをセット
        setTitle(detail.getTitle());
        // Safe to dereference here because setContentView() assigned it on the first bind, and any
        // pull-to-refresh spinner is stopped once new data is bound.
        swipeRefreshLayout.setRefreshing(false);

        //画像をプレビュー
        PictureView previewPictureView = (PictureView)_findViewById(R.id.pic_image_preview);
        // FIT_CENTER shows the whole large thumbnail inside the preview bounds without cropping.
        previewPictureView.getImageView().setScaleType(ScaleType.FIT_CENTER);
        previewPictureView.setImageDrawable(detail.getThumbnails().large.getUrl());
        ((TextView)_findViewById(R.id.view_count)).setText(NumberFormat.getInstance().format(detail.getScores().views));

        final TextView nickname = (TextView)_findViewById(R.id.nickname);
        final ImageView profileImageView = (ImageView)_findViewById(R.id.profile_image);
        final UserFollowStateImageButton btnUserFollow = (UserFollowStateImageButton)_findViewById(R.id.follow_button);

        RelativeLayout frameMainRoot = (RelativeLayout)findViewById(R.id.frame_main_root);
        View partHeader = frameMainRoot.findViewById(R.id.part_header);
        try {
            //ユーザ情報用
            ProfileApiResult user = detail.getProfile();
            // Any NullPointerException or IllegalArgumentException while reading the poster falls
            // through to the catch below, which shows an unknown-user name, the default icon and
            // the report icon, and hides the follow button.
            nickname.setText(user.getNickName());
            PrcmViewUtil.setProfileImage(getContext(), profileImageView, user.getThumbnail(getContext()).getUrl());
            // The settings icon needs both a stored auth key and a match between the poster's view
            // user id and the viewer's; every other case, including logged-out viewers, gets the
            // report icon.
            if (Preferences.hasAuthApiKey(getContext()) && (user.getViewUserId() == getApiAccessKey().viewUserId)) {
                //自分の投稿
                titleBarIconHelper.addTitlebarIconRight(settingIconView, frameMainRoot, partHeader);
            } else {
                titleBarIconHelper.addTitlebarIconRight(reportIconView, frameMainRoot, partHeader);
            }
            if (detail.getProfile().isUserFollowable(getContext())) {
                // The follow button gets both profiles before becoming visible; it is shown only
                // when the poster is followable by the current viewer.
                btnUserFollow.setMyProfile(myProfile);
                btnUserFollow.setTargetProfile(detail.getProfile());
                btnUserFollow.setVisibility(View.VISIBLE);
                btnUserFollow.setFollowButtonPlace(FollowButtonPlace.IMAGE_DETAIL_PROF_ICON);
            } else {
                btnUserFollow.setVisibility(View.GONE);
            }
        } catch (NullPointerException | IllegalArgumentException e) {
            Log.printStackTrace(e);
            nickname.setText("不明なユーザー");
            profileImageView.setImageResource(R.drawable.ic_user_default);
            titleBarIconHelper.addTitlebarIconRight(reportIconView, frameMainRoot, partHeader);
            btnUserFollow.setVisibility(View.GONE);
        }

        //マイコレボタン
        Button btnMyColle = (Button)_findViewById(R.id.mycolle_btn);
        // MyColle and like buttons reflect the flags carried in detail; onActivityResult can later
        // switch the MyColle image on without a reload.
        if (detail.getFlags().isCollected) {
            btnMyColle.setBackgroundResource(R.drawable.btn_imgdetail_mycolle_on);
        } else {
            btnMyColle.setBackgroundResource(R.drawable.btn_imgdetail_mycolle_off);
        }
        //イイねボタン
        LikeStateImageButton btnLike = (LikeStateImageButton)_findViewById(R.id.like_btn);
        if(detail.getFlags().isLiked) {
            btnLike.setStateDone();
        } else {
            btnLike.setStateNotDone();
        }
        //アルバムタイトル
        ((TextView)_findViewById(R.id.album_title)).setText(detail.getAlbum().getTitle());

        if (detail.getAlbum().getFlags().isNews()) {
            findViewById(R.id.description_text).setVisibility(View.GONE);
            WebView descHtml = (WebView)_findViewById(R.id.description_html);

            // CRLF is normalised first so each line break becomes exactly one tag: "a\r\nb"
            // becomes "a\nb", then "a<br />b".
            String caption = detail.getCaption()
                    .replaceAll("\r\n", "\n")
                    .replaceAll("\n", "<br />");
            String html = new StringBuilder()
                    .append("<html>")
                        .append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf8\" /></meta>")
                        .append("<style>")
                            .append("body { ")
                                .append("background-color: #").append(Integer.toHexString(getResources().getColor(R.color.v2_background)).substring(2)).append("; ")
                        .append("} </style>")
                    .append("</head><body>")
                        .append(caption)
                    .append("</body></html>")
                    .toString();
            descHtml.loadData(html,
                    "text/html; charset=utf8", "utf8");
        } else {
            // Non-news captions are plain text; the WebView is hidden and the caption goes into a
            // TextView with converted links.
            findViewById(R.id.description_html).setVisibility(View.GONE);
            TextView descText = (TextView)_findViewById(R.id.description_text);
            //キャプション
            AnalyticsUtils.EventTrackData etd = new AnalyticsUtils.EventTrackData((AnalyticsUtils.Interface)getActivity());
            // The track data is attached to the spannable builder so taps on the converted links
            // are logged with category img and label img_detail.
            etd.setCategory("img");
            etd.setLabel("img_detail");
            PrcmSpannableStringBuilder prcmSpannableStringBuilder = new PrcmSpannableStringBuilder(getActivity(), detail.getCaptionReplacedTalkUrl());
            prcmSpannableStringBuilder.setEventTrackData(etd);
            descText.setText(prcmSpannableStringBuilder.getReplacedTalkLink());
            // LinkMovementMethod is what makes the link spans in the caption respond to taps.
            descText.setMovementMethod(LinkMovementMethod.getInstance());
        }

        //タグ
        DetailTagsLayout detailTagsLayout = (DetailTagsLayout)_findViewById(R.id.detail_tags);
        // Cleared first because the view is reused across binds; without this a reload would
        // append a second copy of every tag.
        detailTagsLayout.removeAllViews();
        for (String tag : detail.getTags()) {
            detailTagsLayout.addTag(tag);
        }
        LinearLayout reportButton = (LinearLayout)_findViewById(R.id.btn_report);
        // The tag report entry is visible only when the picture has at least one tag, and the
        // click handler is attached only then.
        reportButton.setVisibility(detail.getTags().length > 0 ? View.VISIBLE : View.GONE);
        if (detail.getTags().length > 0) {
            reportButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTagReportDialog();
                }
            });
        }

        //リンク
        DetailLinksLayout detailLinksLayout = (DetailLinksLayout)_findViewById(R.id.detail_links);
        // Cleared before refilling for the same reason as the tags; with zero links the whole
        // block is hidden.
        detailLinksLayout.removeAllViews();
        if(detail.getLinks().size() == 0) {
            detailLinksLayout.setVisibility(View.GONE);
        } else {
            detailLinksLayout.setVisibility(View.VISIBLE);
            for (PictureDetailResult.Link link : detail.getLinks()){
                // Each link gets its own track data, using the link type's label as the event
                // label.
                detailLinksLayout.addLink(link
                        , new AnalyticsUtils.EventTrackData(this, "img", "click_link", link.type.getLabel(), null));
            }
        }

        //イイねユーザ
        TextView likeCount = (TextView)_findViewById(R.id.like_count);
        // NumberFormat uses the default locale's grouping, so 12345 likes shows as "12,345" in an
        // English locale.
        likeCount.setText(NumberFormat.getInstance().format(detail.getScores().likes));

        // イイね数が1以上ある場合は読み込む、0の場合は表示しない
        if(detail.getScores().likes > 0) {

            //リストを再利用するか、新しく生成するかの分岐
            LikeListIconsFragment fragment = (LikeListIconsFragment)findFragmentByTag(FRAGMENT_TAG_LIKE_LIST_ICONS);
            // The icon list is reused only when it belongs to this same picture, so a new picture
            // always gets a fresh fragment. The row views are made visible on both paths.
            //表示・非表示の切替
            findViewById(R.id.like_count_label).setVisibility(View.VISIBLE);
            // These six views of the like row are toggled together; with zero likes the else
            // branch hides the same six views.
            findViewById(R.id.like_count).setVisibility(View.VISIBLE);
            findViewById(R.id.like_users_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.like_users_more_btn).setVisibility(View.VISIBLE);
            findViewById(R.id.like_users_layout_headerline).setVisibility(View.VISIBLE);
            findViewById(R.id.like_users_layout_underline).setVisibility(View.VISIBLE);
            if (fragment != null && fragment.getGazoId() == detail.getGazoId()) {
                fragment.reload(); // フラグメントの取得結果を再利用する
            } else {
                //Fragment の 状態をセット
                fragment = new LikeListIconsFragment();
                // A new icon list fragment needs the gazo id before it is added so it knows which
                // picture's likes to load.
                fragment.setGazoId(detail.getGazoId());
                // Fragmentをセット
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                // replace() swaps out any earlier fragment in the container, such as one from a
                // different picture.
                fragmentTransaction.replace(R.id.like_users_layout, fragment, FRAGMENT_TAG_LIKE_LIST_ICONS);
                try {
                    // Binding can run from asynchronous callbacks after the state has been saved;
                    // commitAllowingStateLoss lets the commit go ahead then instead of throwing,
                    // and any other IllegalStateException is only logged.
                    fragmentTransaction.commitAllowingStateLoss();
                } catch (IllegalStateException e){
                    Log.printStackTrace(e);
                }
            }
        } else {
            //表示・非表示の切替
            findViewById(R.id.like_count_label).setVisibility(View.GONE);
            findViewById(R.id.like_count).setVisibility(View.GONE);
            findViewById(R.id.like_users_layout).setVisibility(View.GONE);
            findViewById(R.id.like_users_more_btn).setVisibility(View.GONE);
            findViewById(R.id.like_users_layout_headerline).setVisibility(View.GONE);
            findViewById(R.id.like_users_layout_underline).setVisibility(View.GONE);
        }

        //コメント
        TextView commentCount = (TextView)_findViewById(R.id.comment_count);
        // The count uses the same locale grouping as the like count.
        commentCount.setText(NumberFormat.getInstance().format(detail.getScores().comments));

        float density = PrcmDisplay.getRelativeDensity(getContext());
        boolean isLoggedIn = getContext().isLoggedIn();

        TextView commentText = (TextView)_findViewById(R.id.comment_text);
        TextView commentPostBtn = (TextView)_findViewById(R.id.comment_post_btn);
        // Logged-out viewers get a disabled comment field and button plus a registration banner in
        // btn_regicomm_layout.
        if (!isLoggedIn) {
            View underline = _findViewById(R.id.like_users_layout_underline);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) underline.getLayoutParams();
            underline.setLayoutParams(layoutParams);

            commentText.setEnabled(false);
            commentPostBtn.setEnabled(false);
            //ログインを促す画像
            FrameLayout btnRegicommLayout = (FrameLayout)_findViewById(R.id.btn_regicomm_layout);
            // The banner is 339 by 43 scaled by relative density, centred, with equal top and
            // bottom margins; with density 2 that is 678 by 86 px with 16 px margins.
            FrameLayout.LayoutParams btnRegicommParam = new FrameLayout.LayoutParams((int)(339 * density), (int)(43 * density));
            btnRegicommParam.gravity = Gravity.CENTER_HORIZONTAL;
            btnRegicommParam.topMargin = btnRegicommParam.bottomMargin = (int)(8 * density);
            btnRegicommLayout.addView(createBannerImage(this, "detail_comment_button", R.drawable.btn_regicomm), btnRegicommParam);

        } else {
            // Logged-in viewers get the input enabled again, and any banner left from an earlier
            // logged-out bind is removed.
            commentText.setEnabled(true);
            commentPostBtn.setEnabled(true);

            FrameLayout btnRegicommLayout = (FrameLayout)_findViewById(R.id.btn_regicomm_layout);
            if (btnRegicommLayout.getChildCount() > 0) {
                btnRegicommLayout.removeAllViews();
            }
        }
        // INVISIBLE rather than GONE keeps the disabled cell's space in the layout while logged
        // in.
        _findViewById(R.id.comment_disable_cell).setVisibility(
                isLoggedIn ? View.INVISIBLE : View.VISIBLE
        );

        CommentListFragment commentList = (CommentListFragment)findFragmentByTag(FRAGMENT_TAG_COMMENT_LIST);
        // A comment list fragment is created only when none exists or the existing one belongs to
        // another gazo id; otherwise the current one is kept as is.
        if (commentList == null || commentList.getPicture().getGazoId() != detail.getGazoId()) {
            // 以下初回のみ行うもの
            FrameLayout commentListLayout = (FrameLayout)_findViewById(R.id.comment_list_layout);
            // Clearing the container first makes sure no stale child views remain under the new
            // fragment.
            commentListLayout.removeAllViews();

            commentList = new CommentListFragment();
            commentList.setPicture(detail);
            // The fragment gets the picture and the viewer's profile; myProfile is null for
            // logged-out viewers.
            commentList.setMyProfile(myProfile);
            // キーワードが存在する場合はセットする
            Intent intent = getIntent();
            // The keyword is passed only for non-news intents that carry it; isNewsDetail re-reads
            // the parcelled detail from the intent.
            if (!isNewsDetail(intent) && intent.hasExtra(INTENT_EXTRA_KEYWORD)) {
                commentList.setKeyword(intent.getStringExtra(INTENT_EXTRA_KEYWORD));
            }

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.comment_list_layout, commentList, FRAGMENT_TAG_COMMENT_LIST);
            try {
                // Same reasoning as the like icons commit: state loss is accepted, other failures
                // are logged.
                fragmentTransaction.commitAllowingStateLoss();
            } catch (IllegalStateException e){
                Log.printStackTrace(e);
            }
        }
    }
    @Override
    public void finish() {
        // The soft keyboard is hidden before finishing, using the focused view's window token;
        // without a focused view there is nothing to hide.
        if(getCurrentFocus() != null){
            InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        super.finish();
    }
    @Override
    public String getAnalyticsScreenName() {
        // News intents and picture intents report different screen names to analytics.
        if(isNewsDetail(getIntent())) {
            return "Home News Detail";
        }
        return "Image Detail";
    }

    @Override
    public PictureDetailResult getCurrentPic() {
        return detail;
    }

    @Override
    public void hideOverlappedContentLoadingView() {
        super.hideOverlappedContentLoadingView();
        // The content view appears only after the loading overlay is hidden, and only once
        // img_detail_content exists.
        if (findViewById(R.id.img_detail_content) != null) {
            getContentView().setVisibility(View.VISIBLE);
        }
    }

    /** このIntnetからのアクティビティがニュース詳細か判断する **/
    public boolean isNewsDetail (Intent intent) {
        // Returns true only when the intent carries a parcelled detail whose album is flagged as
        // news. A missing extra, a bad parcel or a reduced result all give false.
        try {
            // ニュース詳細データがIntentに入っている場合はニュースデータを取得する
            if (intent.hasExtra(PicDetailActivity.INTENT_EXTRA_PICTURE_DETAIL)) {
                PictureDetailResult detail   = ((PictureDetailResult) intent.getParcelableExtra(PicDetailActivity.INTENT_EXTRA_PICTURE_DETAIL));
                return detail.getAlbum().getFlags().isNews();
            }
            return false;
        } catch (ApiResultReducedException|BadParcelableException e) {
            Log.printStackTrace(e);
            return false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Edit results either reload the picture or close the screen after a deletion; other
        // result codes fall through to the checks below and super.
        if (requestCode == REQUEST_CODE_PIC_INFO_EDIT) {
            if (resultCode == PicInfoEditActivity.RESULT_RELOAD) {
                //再読み込み
                reloadPicInfo();
                return;
            }
            if (resultCode == PicInfoEditActivity.RESULT_DELETED) {
                //削除完了
                finish();
                return;
            }
        }
        if (requestCode == REQUEST_CODE_LOGIN_CHECK) {
            // After a successful login check the screen finishes, but execution continues to the
            // remaining checks and super; any other result reloads the picture and returns.
            if (resultCode == RESULT_OK) {
                finish();
            } else {
                reloadPicInfo();
                return;
            }
        }
        if (requestCode == REQUEST_CODE_LIKED_TUTORIAL_COMMENT) {
            // Remembers that the user came back from the like tutorial wanting to comment, then
            // scrolls to the comments.
            if (resultCode == RESULT_OK) {
                flagLikedTutorialAfter = true;
                smoothScrollToComments();
            }
        }
        if (requestCode == REQUEST_CODE_MY_COLLE_ADD) {
             if (resultCode == RESULT_OK) {
                 // A successful add switches the MyColle button image on directly instead of
                 // reloading the picture.
                 View button = findViewById(R.id.mycolle_btn);
                 button.setBackgroundResource(R.drawable.btn_imgdetail_mycolle_on);

                 // The information dialog is shown until the show_my_collection_info_dialog
                 // preference becomes true.
                 if (!Preferences.getBool(getContext(), "show_my_collection_info_dialog")) {
                     MyCollectionInfoDialogFragment.show(this);
                 }
             }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        CommentListFragment commentList = (CommentListFragment)findFragmentByTag(FRAGMENT_TAG_COMMENT_LIST);
        // The comment list gets the first chance to consume Back; only if it declines does the
        // activity handle it.
        if (commentList != null && commentList.onInterceptBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * アルバムタイトルクリック
     */
    public void onClickAlbumTitle(View view) {
        // Opens the album screen for this picture's album; a reduced detail is only logged and
        // nothing opens.
        try {
            startActivity(getActivityLauncher().showAlbumDetailIntent(detail.getAlbum()));
        } catch (ApiResultReducedException ex) {
            Log.printStackTrace(ex);
        }
    }

    /**
     * Posts the text from comment_text. Logged-out users go to registration guidance, empty text
     * shows an alert and puts focus and the keyboard back on the field, and otherwise the keyboard
     * is closed and a post task is queued at low priority.
     */
    public void onClickCommentPostBtn(View view) {
        // ログインしていない場合は登録を促す
        if (!getContext().isLoggedIn()) {
            startActivity(getActivityLauncher().showTutorialRegisterGuidanceActivityIntent(
                    "コメントするにはログインが必要です！", "チュートリアル - 画像コメント", "comment"));
            overridePendingTransition(R.anim.fadein, R.anim.fixed);
            return;
        }
        // 投稿内容を取得する
        EditText edtText = (EditText)_findViewById(R.id.comment_text);
        String text = edtText.getText().toString();
        // 本文が空の場合は警告文を出す
        if (TextUtils.isEmpty(text)) {
            // An empty submission is logged to analytics under error_comment before the alert is
            // shown.
            FirebaseUtils.logEvent(getContext(), "error_comment");
            AnalyticsUtils.getInstance(getContext()).trackEvent(getActivity(), "error", "error_comment", "コメントの本文が入力されていません！", null);

            showAlertDialog("コメントの本文が入力されていません！");
            // フォーカスを移動する
            onFocusCommentPostArea();
            // Focus and the keyboard are requested after onFocusCommentPostArea has scrolled to
            // the comments.
            edtText.requestFocus();
            // キーボードを表示する
            InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            imm.showSoftInput(edtText, 0);
            return;
        }
        // 投稿データを設定する
        CommentPostParams params = new CommentPostParams(detail.getGazoId());
        // The parameters are bound to the current gazo id at tap time, together with the
        // trimmed-free raw text.
        params.setComment(text);
        // キーボードを閉じる
        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        // Only a focused view carries a window token to close the keyboard with, so nothing is
        // done when no view has focus.
        View v = getCurrentFocus();
        if (v != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }

        // コメントを投稿する
        CommentPostPictureGetApiChannelTask commentPostPictureGetApiChannelTask = new CommentPostPictureGetApiChannelTask(new Handler(), params, edtText);
        // The Handler is created on the calling main thread and handed to the task; the task's
        // callbacks show and hide the overlay and clear the field.
        Channel.getApiRequestChannel().putRequest(commentPostPictureGetApiChannelTask, Channel.Priority.LOW);
    }

    /**
     * イイねの全ユーザ一覧の表示
     */
    public void onClickLikeUsersMoreButton(View view) {
        // When the icon fragment belongs to this picture its already loaded list is passed on, so
        // the full list screen can start from it; otherwise only the detail is passed.
        LikeListIconsFragment fragment = (LikeListIconsFragment)findFragmentByTag(FRAGMENT_TAG_LIKE_LIST_ICONS);
        if (fragment != null && fragment.getGazoId() == detail.getGazoId()) {
            startActivity(getActivityLauncher().showLikeListActivity(fragment.getResultList(), detail));
        } else {
            startActivity(getActivityLauncher().showLikeListActivity(detail));
        }
    }

    public void onClickMyColleBtn(View view){
        TreasureDataUtils.getInstance(getContext())
                .uploadEventsToActivity("img_detail_mycolle");
        // The result comes back through onActivityResult under REQUEST_CODE_MY_COLLE_ADD.
        startActivityForResult(getActivityLauncher().showMyColleMenuActivityIntent(detail.getGazoId()) , REQUEST_CODE_MY_COLLE_ADD);
        overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit); // アニメーション
    }

    public void onClickProfile(View view){
        try {
            // プロフィールページ起動
            ProfileApiResult user = detail.getProfile();
            // Profiles are opened only for a non-null poster. If reading the poster throws
            // AnonymousDataException it is logged, and the analytics event below is skipped.
            if(user != null){
                startActivity(getActivityLauncher().showProfileActivityIntent(user.getViewUserId()));
            }
            TreasureDataUtils.getInstance(getContext())
                    .uploadEventsToActivity("image_detail_user");
        } catch (AnonymousDataException e) {
            Log.printStackTrace(e);
        }
    }

    public void onClickZoomButton(View v) {
        // Passes the current picture to the expanded image screen, which slides up over a fixed
        // current screen.
        startActivity(getActivityLauncher().showImageExpandActivityIntent(getCurrentPic()));
        overridePendingTransition(R.anim.push_up_in, R.anim.fixed);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Sets the base layout and ad footer, then either loads from the launching intent or
        // restores from the saved Bundle. Ad footer failures are recorded but do not stop
        // creation.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.v2_img_detail);

        // 最初にコンテントのViewを取得しておく
        imgDetailContent = (FrameLayout)findViewById(R.id.img_detail_content);

        // アドを読み込む
        try {
            initializeAdFooter(PrcmApi.AdType.PIC_DETAIL);
        } catch (AndroidRuntimeException e) {
            Log.printStackTrace(e);
            CrashlyticsUtils.recordException(e);
        }

        if (savedInstanceState == null) {
            // A fresh start routes the launching intent through onNewIntent so first launch and
            // later intents share one loading path.
            onNewIntent(getIntent());
        } else {
            ApiResultCache<PictureDetailResult> picCache = PictureDetailResult.cache;
            // Any earlier registration of this activity with the cache is cleared before
            // registering again for the restored detail.
            picCache.removeListener(this);

            // セッション保存データの復元
            detail = savedInstanceState.getParcelable(INTENT_EXTRA_PICTURE_DETAIL);
            picCache.addListener(detail, this);
            myProfile = savedInstanceState.getParcelable(SAVE_KEY_PROFILE);

            // 復元できなかった場合の処理
            try {
                // getNewer swaps in the cache's newer copy if it has one; an invalidated cache
                // entry makes the screen fetch the picture again instead.
                detail = picCache.getNewer(detail);
                updatePicInfo();
            } catch (ApiResultCache.ApiResultCacheInvalidatedException e) {
                Log.printStackTrace(e);
                reloadPicInfo();
            }

            // EditTextへはセットする
            EditText comment_text = (EditText)_findViewById(R.id.comment_text);
            // comment_text exists only if the bind inflated the content, for example not while
            // waiting for myProfile, so restoring the draft is skipped then.
            if (comment_text != null) {
                comment_text.setText(savedInstanceState.getString(SAVE_KEY_COMMENT_POST_TEXT_EDITABLE));
            }
        }

        // The watcher snapshots the current login state now; onResume compares against it and
        // triggers LoginWatcherOnLoginStateChangeListener on a change.
        mLoginWatcher = new LoginWatcher(this.getContext());
        mLoginWatcher.setOnLoginStateChangeListener(new LoginWatcherOnLoginStateChangeListener());

        TreasureDataUtils.getInstance(getContext())
                .uploadEventsToActivity("app_view_image_detail");
    }

    @Override
    public View onCreateView(String name, @NonNull Context context, @NonNull AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Loads the picture from one of three extras in priority order: parcelled detail, gazo_id,
        // picture_id. An intent with none of them records an InvalidParameterException and
        // finishes.
        super.onNewIntent(intent);

        if (intent.hasExtra(INTENT_EXTRA_PICTURE_DETAIL)) {
            ApiResultCache<PictureDetailResult> picCache = PictureDetailResult.cache;
            // As in onCreate, the activity is detached from the cache before being attached for
            // the newly parcelled detail.
            picCache.removeListener(this);

            detail = (PictureDetailResult) intent.getParcelableExtra(INTENT_EXTRA_PICTURE_DETAIL);
            picCache.addListener(detail, this); // リスナーをセット
            try {
                // News items never bind here; they are redirected to the web news screen and this
                // activity finishes.
                if(detail.getAlbum().getFlags().isNews()){
                    startActivity(getActivityLauncher().showWebNewsDetailActivityIntent(detail));
                    finish();
                    return;
                }

                detail = picCache.getNewer(detail);
                updatePicInfo();
            } catch (ApiResultCache.ApiResultCacheInvalidatedException|ApiResultReducedException e) {
                Log.printStackTrace(e);
                // On an invalidated cache entry or reduced data the picture is fetched again with
                // finishOnError true, so a failing reload closes the screen.
                reloadPicInfo(detail.getGazoId(), true);
            }
            // 表示表カウントアップ
            Channel.getInstance().putRequest(new IncreaseImageViewCountTask(getApiAccessKey(), detail.getGazoId()), Channel.Priority.LOW);
            // The view count increment is queued on this path after binding; the id-based tasks
            // queue it in their onFinish, so each load path counts one view.
            return;
        }

        if (intent.hasExtra(INTENT_EXTRA_GAZO_ID)) {
            // The id is fetched asynchronously; the task's onFinish assigns detail and performs
            // the first bind.
            long gazo_id = intent.getLongExtra(INTENT_EXTRA_GAZO_ID, 0);
            //API
            PictureGetGazoIdApiChannelTask pictureApi = new PictureGetGazoIdApiChannelTask(new android.os.Handler(), gazo_id);
            Channel.getApiRequestChannel().putRequest(pictureApi, Channel.Priority.LOW);
            return;
        }

        if (intent.hasExtra(INTENT_EXTRA_PICTURE_ID)) {
            String picture_id = intent.getStringExtra(INTENT_EXTRA_PICTURE_ID);
            //API
            PictureGetPictureIdApiChannelTask pictureApi = new PictureGetPictureIdApiChannelTask(new android.os.Handler(), picture_id);
            Channel.getApiRequestChannel().putRequest(pictureApi, Channel.Priority.LOW);
            return;
        }

        // Reached only when none of the three extras is present.
        InvalidParameterException missingIdException = new InvalidParameterException();
        Log.printStackTrace(missingIdException);
        CrashlyticsUtils.recordException(missingIdException);
        finish();
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        if (swipeRefreshLayout != null) {
            // Pull-to-refresh is enabled only when the app bar is fully expanded (offset 0); at
            // offset -120, for example, the gesture is left to the scrolling content.
            swipeRefreshLayout.setEnabled(verticalOffset == 0);
        }
    }

    @Override
    public void onOk(int dialogId, PrcmDialogFragment fragment) {
        // Only the image report confirmation reaches the report task; any other dialog id is
        // ignored here.
        if (dialogId == DIALOG_ID_PICTURE_WARN) {
            TreasureDataUtils.getInstance(getContext())
                    .uploadEventsToActivity("image_detail_click_reporting_yes");
            PictureDetailResult picture = getCurrentPic();
            // 画像を通報する
            PictureReportApiChannelTask task = new PictureReportApiChannelTask(new Handler(), picture);
            Channel.getApiRequestChannel().putRequest(task, Channel.Priority.LOW);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The login state is snapshotted when leaving, so onResume can detect a login or logout
        // made on another screen.
        mLoginWatcher.updateLoginState();

        if (appBarLayout != null) {
            // The offset listener is detached while paused and re-attached in onResume.
            appBarLayout.removeOnOffsetChangedListener(this);
        }
        if (getCurrentPic() != null) {
            // Runs on every pause once a picture is loaded.
            getCurrentPic().forceChangeLikedFlagWithPlace();
        }
    }

    @Override
    public void onRefresh() {
        // A pull-to-refresh reloads the current picture with finishOnError false, so a failure
        // only shows an error dialog.
        reloadPicInfo();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Compares the snapshot from onPause (or from construction) with the current state and
        // rebuilds the comment area if they differ.
        mLoginWatcher.checkLoginStateAndAction();
        if (appBarLayout != null) {
            appBarLayout.addOnOffsetChangedListener(this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Saves detail and myProfile as parcelables plus the unsent comment draft; the draft is
        // saved as null when the content has not been inflated yet.
        savedInstanceState.putParcelable(PicDetailActivity.INTENT_EXTRA_PICTURE_DETAIL, detail);

        EditText comment_text = (EditText)_findViewById(R.id.comment_text);
        if (comment_text != null) {
            savedInstanceState.putString(SAVE_KEY_COMMENT_POST_TEXT_EDITABLE, comment_text.getText().toString());
        } else {
            savedInstanceState.putString(SAVE_KEY_COMMENT_POST_TEXT_EDITABLE, null);
        }
        savedInstanceState.putParcelable(SAVE_KEY_PROFILE, myProfile);
    }

    public void reloadPicInfo(){
        // Requires detail to be non-null, since the gazo id is read from it; errors only show a
        // dialog.
        reloadPicInfo(detail.getGazoId(), false);
    }

    /**
     * この画像詳細の表示 または Viewの再利用
     */
    public void setContentView() {
        // 再描画が必要ないかの判断
        if (findViewById(R.id.pic_image_preview) != null) {
            // The preview view exists only after an earlier inflate, so later calls return here
            // and the existing views and listeners are kept.
            return;
        }
        // Everything below runs once per inflate: wiring the app bar, swipe refresh, title tap,
        // comment field listeners, title bar icons and follow button images.
        imgDetailContent.removeAllViews();
        getLayoutInflater().inflate(R.layout.img_detail_content, imgDetailContent);
        appBarLayout = (AppBarLayout)imgDetailContent.findViewById(R.id.appbar_layout);
        // Registered here as well as in onResume, because the app bar does not exist yet when the
        // first onResume runs.
        appBarLayout.addOnOffsetChangedListener(this);
        // スワイプリフレッシュの設定
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        // onRefresh is the handler for the pull gesture; onOffsetChanged decides when the gesture
        // is allowed.
        swipeRefreshLayout.setOnRefreshListener(this);

        // アルバムタイトルのタッチステート設定
        PrcmViewUtil.setTouchSteteBackgroundColor(findViewById(R.id.album_title_area), 0x7FCAC3BB);

        // リスナーをセットする
        // いいね
        LikeStateImageButton likeStateImageButton = ((LikeStateImageButton)_findViewById(R.id.like_btn));

        findViewById(R.id.titlebar_text).setClickable(true);
        // A tap on the title text expands the app bar immediately, without animation.
        findViewById(R.id.titlebar_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appBarLayout.setExpanded(true, false);
            }
        });

        // コメント投稿
        EditText commentTextEditText = ((EditText)_findViewById(R.id.comment_text));
        // Focusing the comment field scrolls to the comments and may start registration guidance;
        // a click only scrolls.
        commentTextEditText.setOnFocusChangeListener(new CommentTextOnFocusChangeListener(commentTextEditText));
        commentTextEditText.setOnClickListener(new CommentTextOnClickListener());

        // タイトルバー
        settingIconView = new SettingsTitlebarIconView(this);
        // The icons are created here but not added to the title bar; updatePicInfoInner picks
        // which one to add for the current poster.
        settingIconView.setOnClickListener(new SettingIconViewOnClickListener());
        reportIconView = new ReportButtonTitlebarIconView(this);
        // Clicks on the report icon open the image/tag report popup.
        RxView.clicks(reportIconView)
                .doOnNext(new Consumer<Object>() {
                    @Override
                    public void accept(Object view) throws Exception {
                        onClickReportButton();
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe();

        //フォローボタン
        UserFollowStateImageButton btnUserFollow = (UserFollowStateImageButton)_findViewById(R.id.follow_button);
        // The follow button gets its own image pair for the followed and not-followed states.
        btnUserFollow.setNotDoneImageResourceId(R.drawable.btn_s_follow_off);
        btnUserFollow.setDoneImageResourceId(R.drawable.btn_s_follow_on);
    }

    @Override
    public ContentLoadingFragment showOverlapContentLoadingView() {
        // The overlay is placed in this screen's loading_layout container.
        return showOverlapContentLoadingView(R.id.loading_layout);
    }

    public void smoothScrollToComments() {
        // Collapses the app bar with animation and scrolls the comment list to its first item.
        // Expects both the app bar and the comment list fragment to exist, that is, after a bind
        // has completed.
        appBarLayout.setExpanded(false, true);

        CommentListFragment commentList = (CommentListFragment)findFragmentByTag(FRAGMENT_TAG_COMMENT_LIST);
        commentList.getGridView().getLayoutManager().scrollToPosition(0);
    }

    public void updatePicInfo() {
        try {
            // Reduced data is handled by fetching the picture again rather than by closing the
            // screen.
            updatePicInfoInner();
        } catch (ApiResultReducedException e) {
            Log.printStackTrace(e);
            reloadPicInfo();
        }
    }

    @Override
    public void onUpdateApiResultCache(PictureDetailResult value) {
        // Updates that arrive after the activity started finishing are ignored; the check is made
        // only when the update arrives, not when the posted rebind runs.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // The update is applied on the handler's thread, so detail is replaced and views are
        // rebound together there.
        handler.post(new Runnable() {
            @Override
            public void run() {
                detail = value;
                try {
                    updatePicInfoInner();
                } catch (ApiResultReducedException e) {
                    Log.printStackTrace(e);
                    // A reduced result from the cache closes the screen with an error dialog
                    // rather than reloading.
                    showErrorAlertDialogAndFinish(e);
                }
            }
        });
    }

    public void reloadPicInfo(long gazoId, boolean finishForException) {
        // The task key includes the gazo id, so reloads of different pictures carry different
        // keys.
        PictureGetReloadApiChannelTask tagSearchListGetApiChannelTask = new PictureGetReloadApiChannelTask(new Handler(), gazoId, finishForException);
        Channel.getApiRequestChannel().putRequest(tagSearchListGetApiChannelTask, Channel.Priority.LOW);
    }

    /**
     * Click handler of the registration banner: it opens the web registration screen first, then
     * logs events named with the label; logging errors are caught so they cannot affect the opened
     * screen.
     */
    public static class BannerImageOnClickListener implements View.OnClickListener {

        private final PicDetailActivity activity;
        private final String label;

        public BannerImageOnClickListener(PicDetailActivity activity, String label) {
            this.activity = activity;
            this.label = label;
        }

        @Override
        public void onClick(View v) {
            final Intent intent = new Intent(activity, WebRegisterActivity.class);
            activity.startActivity(intent);

            try {
                FirebaseUtils.logEvent(activity.getContext(), "regist_image_flick_" + label);
                AnalyticsUtils.getInstance(activity).trackEvent(activity, "regist", "img_flick", label, null);
            } catch (Exception e) {
                Log.printStackTrace(e);
            }
        }
    }

    /**
     * Detects login changes between pause and resume in two steps. updateLoginState stores the
     * current state, and checkLoginStateAndAction calls the listener when the current state
     * differs from the stored one. The check does not update the stored state; that happens at the
     * next updateLoginState, for example at onPause.
     */
    public static class LoginWatcher {
        // Prev
        private boolean mIsPrevLogin = false;
        /**
         * With no listener set, a detected change is silently ignored.
         */
        private OnLoginStateChangeListener mLoginStateChangeListener = null;
        private PrcmContextWrapper mPrcmContextWrapper;

        public interface OnLoginStateChangeListener {
            public void onLoginStateChanged();
        }

        public LoginWatcher(PrcmContextWrapper prcmContextWrapper) {
            mPrcmContextWrapper = prcmContextWrapper;
            // The constructor takes the first snapshot, so a later check compares against the
            // state at creation.
            updateLoginState();
        }

        public void checkLoginStateAndAction() {
            // Example: logged out at onPause, logged in on another screen, then onResume finds
            // true against false and fires the listener once.
            if (mIsPrevLogin != mPrcmContextWrapper.isLoggedIn()) {
                if (mLoginStateChangeListener != null) {
                    mLoginStateChangeListener.onLoginStateChanged();
                }
            }
        }

        public void setOnLoginStateChangeListener(OnLoginStateChangeListener loginStateChangeListener) {
            this.mLoginStateChangeListener = loginStateChangeListener;
        }

        public void updateLoginState() {
            mIsPrevLogin = mPrcmContextWrapper.isLoggedIn();
        }
    }

    /**
     * Posts a comment, then fetches the picture again so the cache holds fresh counts. onQueued
     * shows the overlay, and onFinish hides it, clears the field and asks the comment list to
     * check for new entries.
     */
    public class CommentPostPictureGetApiChannelTask extends ApiChannelTask<Void> {

        private final CommentPostParams params;
        private final EditText edtText;
        public CommentPostPictureGetApiChannelTask(android.os.Handler handler, CommentPostParams params, EditText edtText) {
            super(handler);
            this.params = params;
            this.edtText = edtText;
        }

        @Override
        public String getKey() {
            // The key carries the gazo id, for example "PicDetailActivity.comment.123".
            return String.format("PicDetailActivity.comment.%s", Long.toString(detail.getGazoId()));
        }

        @Override
        public void onAuthorizationRequired(AuthorizationRequiredException arex) {
            // An authorization failure hides the overlay and opens the login check screen; the
            // draft text is kept.
            hideOverlappedContentLoadingView();
            startActivity(getActivityLauncher().showLoginCheckAndLoginActivityIntent());
        }

        @Override
        public void onException(Exception ex) {
            // Failures hide the overlay, log error_comment with the exception text, and show an
            // error dialog; the field keeps its text for another attempt.
            hideOverlappedContentLoadingView();

            FirebaseUtils.logEvent(getContext(), "error_comment");
            AnalyticsUtils.getInstance(getContext()).trackEvent(getActivity(), "error", "error_comment", ex.toString(), null);

            showErrorAlertDialog(ex);
        }

        @Override
        public void onQueued() {
            super.onQueued();
            showOverlapContentLoadingView();
        }

        @Override
        public Void doTask() throws Channel.RetryTaskDelayedSignal, Exception {
            TreasureDataUtils.getInstance(getContext())
                    .uploadEventsToActivity("app_comment");
            // The post uses the account's access key; the picture is fetched afterwards, and that
            // fetch's result is not used by this task.
            PictureCommentApi.post(Preferences.getApiAccessKeyForAccount(getContext()), params);
            // The extra event is logged only when the user arrived at commenting through the like
            // tutorial.
            if (flagLikedTutorialAfter) {
                FirebaseUtils.logEvent(getContext(), "afterlike_popup_action_comment");
                AnalyticsUtils.getInstance(getContext()).trackEvent(
                        getActivity(),
                        "afterlike_popup_action",
                        "comment",
                        null,
                        null);
            }
            // 投稿後に画像を取得する
            jp.lanmezo.android.prcm.api.PictureApi.get(getApiAccessKey(), detail.getGazoId());
            return null;
        }

        @Override
        public void onFinish(Void v) throws Channel.RetryTaskDelayedSignal {
            super.onFinish(v);
            // The field is cleared only on success, since failures leave through onException
            // instead.
            hideOverlappedContentLoadingView();
            // 投稿したのでコメントデータを初期化する
            edtText.setText("");
            // コメントリストの更新チェックをする
            CommentListFragment commentList = (CommentListFragment)findFragmentByTag(FRAGMENT_TAG_COMMENT_LIST);
            if (commentList != null) {
                // The list result is cast to CommentListResultV2 so its checkNew can look for the
                // posted comment.
                CommentListResultV2 result = (CommentListResultV2) commentList.getResultList();
                result.checkNew();
            }

            // Analytics and the comment counter in preferences are best effort; their exceptions
            // are logged and do not undo the finished post.
            try {
                FirebaseUtils.logEvent(getContext(), "img_comment");
                AnalyticsUtils.getInstance(getContext()).trackEvent(
                        PicDetailActivity.this,
                        "img",
                        "comment",
                        "comment",
                        null);
                //ファイアーベース用のコメント数加算処理
                Preferences.incrementCommentCountForFirebaseUserList(getContext());
            } catch (Exception e) {
                Log.printStackTrace(e);
            }
        }
    }

    /**
     * Loads a picture by numeric gazo id at first display. onFinish stores the result in detail,
     * registers it with the cache, binds the screen and queues the view count increment.
     */
    public class PictureGetGazoIdApiChannelTask extends ApiChannelTask<PictureDetailResult> {

        private final long gazoId;

        public PictureGetGazoIdApiChannelTask(android.os.Handler handler, long gazoId) {
            super(handler);
            this.gazoId = gazoId;
        }

        @Override
        public String getKey() {
            // The key is the same constant for every gazo id.
            return "PicDetailActivity.onNewIntent.gazo_id";
        }

        @Override
        public void onAuthorizationRequired(AuthorizationRequiredException arex) {
            // The login check screen receives the original intent, and this screen finishes.
            startActivity(getActivityLauncher().showLoginCheckActivityIntent(getIntent()));
            finish();
        }

        @Override
        public void onException(Exception ex) {
            // Any failure of the first load closes the screen, since there is nothing to show.
            showErrorAlertDialogAndFinish(ex);
        }

        @Override
        public void onQueued() {
            super.onQueued();
            showOverlapContentLoadingView();
        }

        @Override
        public PictureDetailResult doTask() throws Channel.RetryTaskDelayedSignal, Exception {
            return jp.lanmezo.android.prcm.api.PictureApi.get(getApiAccessKey(), gazoId);
        }

        @Override
        public void onFinish(PictureDetailResult pictureDetailResult) throws Channel.RetryTaskDelayedSignal {
            super.onFinish(pictureDetailResult);
            hideOverlappedContentLoadingView();

            detail = pictureDetailResult;
            // Registering with the cache lets later cache updates reach onUpdateApiResultCache.
            PictureDetailResult.cache.addListener(detail, PicDetailActivity.this); // リスナーをセット

            // updatePicInfo falls back to reloadPicInfo, which needs the detail assigned just
            // above.
            updatePicInfo();

            // 表示表カウントアップ
            Channel.getInstance().putRequest(new IncreaseImageViewCountTask(getApiAccessKey(), detail.getGazoId()), Channel.Priority.LOW);
        }
    }

    /**
     * Same flow as PictureGetGazoIdApiChannelTask, but the picture is requested by its string
     * picture id; the view count still uses the gazo id from the result.
     */
    public class PictureGetPictureIdApiChannelTask extends ApiChannelTask<PictureDetailResult> {

        private final String pictureId;

        public PictureGetPictureIdApiChannelTask(android.os.Handler handler, String pictureId) {
            super(handler);
            this.pictureId = pictureId;
        }

        @Override
        public String getKey() {
            // Constant key, shared by every picture id.
            return "PicDetailActivity.onNewIntent.picture_id";
        }

        @Override
        public void onAuthorizationRequired(AuthorizationRequiredException arex) {
            startActivity(getActivityLauncher().showLoginCheckActivityIntent(getIntent()));
            finish();
        }

        @Override
        public void onException(Exception ex) {
            showErrorAlertDialogAndFinish(ex);
        }

        @Override
        public void onQueued() {
            super.onQueued();
            showOverlapContentLoadingView();
        }

        @Override
        public PictureDetailResult doTask() throws Channel.RetryTaskDelayedSignal, Exception {
            return jp.lanmezo.android.prcm.api.PictureApi.get(getApiAccessKey(), pictureId);
        }

        @Override
        public void onFinish(PictureDetailResult pictureDetailResult) throws Channel.RetryTaskDelayedSignal {
            super.onFinish(pictureDetailResult);
            hideOverlappedContentLoadingView();

            detail = pictureDetailResult;
            PictureDetailResult.cache.addListener(detail, PicDetailActivity.this); // リスナーをセット

            updatePicInfo();

            // 表示表カウントアップ
            Channel.getInstance().putRequest(new IncreaseImageViewCountTask(getApiAccessKey(), detail.getGazoId()), Channel.Priority.LOW);
        }
    }

    /**
     * Re-fetches a picture by gazo id. The result is discarded and onFinish only hides the
     * overlay, so this task itself rebinds nothing; a refreshed screen has to come through
     * onUpdateApiResultCache.
     */
    public class PictureGetReloadApiChannelTask extends ApiChannelTask<Void> {

        private final long gazoId;
        /**
         * True when called from onNewIntent's error path, where a failed reload leaves nothing to
         * show and the screen closes.
         */
        private final boolean finishOnError;

        public PictureGetReloadApiChannelTask(android.os.Handler handler, long gazoId, boolean finishOnError) {
            super(handler);
            this.gazoId = gazoId;
            this.finishOnError = finishOnError;
        }

        @Override
        public String getKey() {
            // The key includes the gazo id, for example "PicDetailActivity.reloadPicInfo.123".
            return String.format("PicDetailActivity.reloadPicInfo.%s", Long.toString(gazoId));
        }

        @Override
        public void onAuthorizationRequired(AuthorizationRequiredException arex) {
            // The outcome returns through REQUEST_CODE_LOGIN_CHECK: RESULT_OK finishes the screen,
            // any other result reloads again.
            startActivityForResult(getActivityLauncher().showLoginCheckActivityIntent(), PicDetailActivity.REQUEST_CODE_LOGIN_CHECK);
        }

        @Override
        public void onException(Exception ex) {
            if (finishOnError) {
                showErrorAlertDialogAndFinish(ex);
            } else {
                showErrorAlertDialog(ex);
            }
        }

        @Override
        public void onQueued() {
            super.onQueued();
            showOverlapContentLoadingView();
        }

        @Override
        public Void doTask() throws Channel.RetryTaskDelayedSignal, Exception {
            jp.lanmezo.android.prcm.api.PictureApi.get(getApiAccessKey(), gazoId);
            return null;
        }

        @Override
        public void onFinish(Void nothing) throws Channel.RetryTaskDelayedSignal {
            super.onFinish(nothing);
            hideOverlappedContentLoadingView();
        }
    }

    /**
     * Sends the image report after the user confirms in the warning dialog, with the overlay shown
     * while queued and a confirmation dialog on success.
     */
    public class PictureReportApiChannelTask extends ApiChannelTask<Void> {

        /**
         * The picture is captured at confirmation time, so a later change of detail does not
         * change which picture is reported.
         */
        private final PictureDetailResult picture;
        public PictureReportApiChannelTask(android.os.Handler handler, PictureDetailResult picture) {
            super(handler);
            this.picture = picture;
        }

        @Override
        public String getKey() {
            return String.format("PicDetailActivity.report.%s", Long.toString(picture.getGazoId()));
        }

        @Override
        public void onAuthorizationRequired(AuthorizationRequiredException arex) {
            // Authorization failures are handled like any other error: overlay hidden, error
            // dialog shown.
            onException(arex);
        }

        @Override
        public void onException(Exception ex) {
            hideOverlappedContentLoadingView();
            showErrorAlertDialog(ex);
        }

        @Override
        public void onQueued() {
            super.onQueued();
            showOverlapContentLoadingView();
        }

        @Override
        public Void doTask() throws Channel.RetryTaskDelayedSignal, Exception {
            // Reported with the account's access key and the captured picture's gazo id.
            jp.lanmezo.android.prcm.api.PictureApi.report(Preferences.getApiAccessKeyForAccount(getContext()), picture.getGazoId());
            return null;
        }

        @Override
        public void onFinish(Void v) throws Channel.RetryTaskDelayedSignal {
            super.onFinish(v);
            hideOverlappedContentLoadingView();
            showOkDialog("通報しました");
        }
    }

    /**
     * Rebuilds the login-dependent parts after a login or logout: the comment list fragment, the
     * comment input and banner, and myProfile.
     */
    public class LoginWatcherOnLoginStateChangeListener implements LoginWatcher.OnLoginStateChangeListener {

        private LoginWatcherOnLoginStateChangeListener() {}

        @Override
        public void onLoginStateChanged() {
            // コメント部分のデータの再取得を行う(コメントリストフラグメントを再セットする?)
            // コメントリストフラグメントを一旦削除して、再度セットしてから以降の処理を取り行う
            CommentListFragment commentListFragment = (CommentListFragment)findFragmentByTag(FRAGMENT_TAG_COMMENT_LIST);
            // The fragment is removed and the transaction executed right away, so the rebind's
            // findFragmentByTag returns null and a new comment list is created for the new login
            // state.
            if (commentListFragment != null) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.remove(commentListFragment);
                transaction.commit();
                getSupportFragmentManager().executePendingTransactions();
                // Runs only when a comment list existed; otherwise the screen has not been bound
                // yet and is rebound when the profile request below finishes.
                updatePicInfo();
            }

            // 自分のプロフィールデータの再取得
            getMyProfile();

            // キーボードが表示されていた場合は閉じる
            if (getActivity().getCurrentFocus() != null) {
                // Closes the keyboard left open by a field that had focus before the state change.
                InputMethodManager inputMethodManager = (InputMethodManager)getActivity().getSystemService(INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                }
            }
        }
    }

    public class CommentTextOnFocusChangeListener implements View.OnFocusChangeListener {

        private final EditText edtText;
        public CommentTextOnFocusChangeListener(EditText edtText) {
            this.edtText = edtText;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Reacts only when the field itself holds focus, so losing focus does nothing.
            if (edtText.isFocused()) {
                onFocusCommentPostArea();
            }
        }
    }

    public class CommentTextOnClickListener implements View.OnClickListener {

        private CommentTextOnClickListener() {}

        @Override
        public void onClick(View v) {
            // A click only scrolls; login guidance comes from the focus listener.
            smoothScrollToComments();
        }
    }

    public class SettingIconViewOnClickListener implements View.OnClickListener {

        private SettingIconViewOnClickListener() {}

        @Override
        public void onClick(View view) {
            // Ignored while the loading overlay is shown; otherwise the edit screen opens and
            // reports back under REQUEST_CODE_PIC_INFO_EDIT.
            if (!isShownOverlapContentLoadingView()) {
                startActivityForResult(getActivityLauncher().showPicInfoEditActivityIntent(detail),
                        REQUEST_CODE_PIC_INFO_EDIT);
            }
        }
    }
}
