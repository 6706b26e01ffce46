/*
 * Shows one talk's comments and the box for posting to it. The talk comes from an intent extra,
 * from saved state or from a TalkLoadChannelTask. initialize() then sets up the titlebar icons and
 * ad, records view history and may show the join modal. updateTalkContent() renders either the
 * comment list fragment or the empty state, and enables the post controls only for logged-in
 * members. API work runs as ApiChannelTask subclasses queued on Channel's request channel, and
 * their callbacks change the views. EventBus delivers join, reply and new-comment events only
 * between onResume and onPause, and talkDetail, replyResId and reloadTargetResId are the state
 * these paths share.
 */
package jp.lanmezo.android.prcm.activity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.text.ParseException;
import java.util.Date;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityMainV2;
import jp.lanmezo.android.prcm.activity.basic.PrcmDisplay;
import jp.lanmezo.android.prcm.activity.basic.PrcmToast;
import jp.lanmezo.android.prcm.activity.interfaces.PrcmTalkActivityInterface;
import jp.lanmezo.android.prcm.api.ApiFieldParameterLimiter;
import jp.lanmezo.android.prcm.api.TalkApi;
import jp.lanmezo.android.prcm.api.TalkCommentApi;
import jp.lanmezo.android.prcm.api.TalkUserApi;
import jp.lanmezo.android.prcm.api.data.LastCommentedAtResult;
import jp.lanmezo.android.prcm.api.data.ProfileApiResult;
import jp.lanmezo.android.prcm.api.data.TalkCommentPostParams;
import jp.lanmezo.android.prcm.api.data.TalkDetailResult;
import jp.lanmezo.android.prcm.cache.ApiResultCache;
import jp.lanmezo.android.prcm.dialog.PrcmDialogFragment;
import jp.lanmezo.android.prcm.dialog.PrcmOkCancelDialog;
import jp.lanmezo.android.prcm.exception.ApiResultReducedException;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.http.PrcmApi;
import jp.lanmezo.android.prcm.preferences.Preferences;
import jp.lanmezo.android.prcm.util.AnalyticsUtils;
import jp.lanmezo.android.prcm.util.DateUtil;
import jp.lanmezo.android.prcm.util.FirebaseUtils;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.util.TreasureDataUtils;
import jp.lanmezo.android.prcm.view.AdViewLayout;
import jp.lanmezo.android.prcm.view.buttons.TalkDetailTitlebarIconView;
import jp.lanmezo.android.prcm.view.buttons.TalkJoinImageButton;
import jp.lanmezo.android.prcm.view.buttons.TalkShareTitlebarIconView;
import jp.lanmezo.android.prcm.view.fragment.TalkContentListFragment;
import jp.lanmezo.android.prcm.worker.ApiChannelTask;
import jp.lanmezo.android.prcm.worker.Channel;

import org.greenrobot.eventbus.ThreadMode;

/**
 * トークコンテンツ
 */
public class TalkContentActivity extends PrcmActivityMainV2
        implements PrcmTalkActivityInterface,
        ApiResultCache.ApiResultCacheListener<TalkDetailResult> {
    /**
     * Request codes for activities started here; onActivityResult tells their results apart by
     * these values, and any other code goes to the superclass.
     */
    private static final int REQUEST_CODE_TALK_JOIN_DIALOG = 100;
    private static final int REQUEST_CODE_TALK_DETAIL_MODAL = 200;
    private static final int REQUEST_CODE_TALK_COMMENT_MODAL = 300;
    /**
     * Intent and saved-state keys; INTENT_EXTRA_TALK_DETAIL is used both for the incoming parcel
     * and for the copy saved in onSaveInstanceState.
     */
    public static final String INTENT_EXTRA_TALK_ID = "talk_id";
    public static final String INTENT_EXTRA_TALK_DETAIL = "talk_detail";
    public static final String INTENT_EXTRA_FROM_TALK_CREATE = "from_talk_create";
    /**
     * Set by a method call when the class loads, so it is not a compile-time constant and cannot
     * be used as a switch case label.
     */
    static final public int RESULT_RELOAD = generateViewId();

    /**
     * Identifies the login prompt shown by onClickCommentPostBtn, so that onOk can tell its OK
     * apart from the delete and report confirmations.
     */
    private final static int DIALOG_ID_NEED_LOGIN = generateViewId();

    /**
     * Stays null until a talk is delivered by intent, saved state or a load task;
     * reloadTalkContent(), checkForNewComment() and the event handlers read it directly, so they
     * must not run before that.
     */
    private TalkDetailResult talkDetail;
    private TalkShareTitlebarIconView talkShareIconView = null;
    /**
     * Created while the activity is built, so runnables posted to it in onUpdateApiResultCache run
     * on that thread's looper.
     */
    private Handler handler = new Handler();
    private TalkDetailTitlebarIconView talkDetailIconView;
    private final EventBus eventBus = EventBus.getDefault();
    /**
     * Res id of the comment being replied to, or 0 for a top-level comment; it decides the post
     * parameter refId, the upload argument target_talk_ref_id, and the reply-mode margins and
     * padding.
     */
    private int replyResId = 0;
    /**
     * Passed to TalkContentListFragment.reload; set only by a new-comment event, and reset to 0 by
     * manual reload, onResume, a successful post, delete or report.
     */
    private int reloadTargetResId = 0;
    /**
     * Tag under which the comment list fragment is added, so later renders can find it and reuse
     * it rather than replace it.
     */
    private final static String FRAGMENT_TAG_CONTENT_LIST = "contentList";
    private final static String FRAGMENT_TAG_MEMBER_LIST = "memberList";

    @BindView(R.id.root_layout) RelativeLayout rootLayout;
    @BindView(R.id.talk_content_list_layout) FrameLayout talkContentListLayout;
    @BindView(R.id.btn_new_comment) ImageView btnNewComment;
    @BindView(R.id.talk_comment_post_layout) RelativeLayout talkCommentPostLayout;
    @BindView(R.id.talk_comment_post_btn) TextView talkCommentPostBtn;
    @BindView(R.id.talk_comment_text) EditText talkCommentText;
    @BindView(R.id.talk_comment_empty_layout) LinearLayout talkCommentEmptyLayout;
    @BindView(R.id.talk_comment_empty_text_view) TextView talkCommentEmptyTextView;
    @BindView(R.id.talk_comment_reply_layout) LinearLayout talkCommentReplyLayout;
    @BindView(R.id.talk_comment_reply_nickname) TextView talkCommentReplyNickname;
    @BindView(R.id.talk_comment_progress) ProgressBar talkCommentPostProgress;
    @BindView(R.id.talk_comment_gazo_post_btn) ImageView talkCommentGazoPostBtn;

    /**
     * Posted by checkForNewComment when the server reports a newer comment; it carries the talk id
     * so that onEventMainThread can ignore events meant for another talk.
     */
    public static class TalkCommentReloadEvent {
        private long talkId;
        private int resId;

        public TalkCommentReloadEvent(long talkId, int resId) {
            this.talkId = talkId;
            this.resId = resId;
        }

        public int getResId() {
            return this.resId;
        }

        public long getTalkId() {
            return this.talkId;
        }
    }

    @Override
    public String getAnalyticsScreenName() {
        return "Talk Content";
    }

    @Override
    public TalkDetailResult getCurrentTalk() {
        return talkDetail;
    }

    /**
     * Polls at LOW priority for a comment newer than the talk's last-commented time, and posts a
     * TalkCommentReloadEvent if one exists.
     */
    public void checkForNewComment() {
        Handler handler = new Handler();
        Date baseTime;
        try {
            // A missing or unparseable time falls back to the epoch (Date(0)), so any last comment
            // on the server counts as newer than it.
            baseTime = talkDetail.getLastCommentedAt() != null ? DateUtil.toDate(talkDetail.getLastCommentedAt())
                    : new Date(0L);
        } catch (ParseException e) {
            Log.printStackTrace(e);
            baseTime = new Date(0L);
        }
        // The task returns null when nothing is newer; onFinish only posts the event for a
        // non-null result, so an unchanged talk triggers nothing.
        TalkCheckUpdateChannelTask task = new TalkCheckUpdateChannelTask(handler, baseTime, talkDetail.getTalkId()) {
            @Override
            public void onFinish(LastCommentedAtResult result) throws Channel.RetryTaskDelayedSignal {
                super.onFinish(result);
                if (result != null) {
                    EventBus.getDefault().post(new TalkCommentReloadEvent(talkDetail.getTalkId(), result.resId));
                }
            }
        };
        Channel.getApiRequestChannel().putRequest(task, Channel.Priority.LOW);
    }

    /**
     * Called again for each newly delivered talk. It removes any existing titlebar icons before
     * adding new ones, so repeated calls don't stack icons.
     */
    public void initialize() {
        initializeAdHeader(PrcmApi.AdType.TALK_CONTENT);
        if (talkDetailIconView != null) {
            removeTitlebarIcon(talkDetailIconView, rootLayout);
        }
        talkDetailIconView = new TalkDetailTitlebarIconView(this);
        addTitlebarIconRight(talkDetailIconView, rootLayout);
        talkDetailIconView.setOnClickListener(new TalkDetailIconViewOnClickListener());
        if (talkShareIconView != null) {
            removeTitlebarIcon(talkShareIconView, rootLayout);
        }
        talkShareIconView = new TalkShareTitlebarIconView(this);
        addTitlebarIconRight(talkShareIconView, (ViewGroup) findViewById(R.id.root_layout));
        // Failures in the flag getters, whether ApiResultReducedException or any RuntimeException,
        // are logged and skip only the history and modal steps; the icons added above stay in
        // place.
        try {
            boolean member = talkDetail.getFlags().isMember();

            // 閲覧履歴に登録
            if (getContext().isLoggedIn() && !member) {
                registTalkViewHistory();
            }

            // 参加ダイアログの表示
            if (!member && !talkDetail.getFlags().isOwner()
                    && !Preferences.getShowTalkDetailModalList(getContext(), talkDetail.getTalkId())) {
                // The shown flag for this talk id is written before the modal starts, so the modal
                // appears at most once per talk even if the activity is recreated before a result
                // returns.
                Preferences.setShowTalkDetailModalList(getContext(), talkDetail.getTalkId());
                startActivityForResult(getActivityLauncher().showTalkDetailModalActivityIntent(talkDetail), REQUEST_CODE_TALK_DETAIL_MODAL);
            }
        } catch (ApiResultReducedException e) {
            Log.printStackTrace(e);
        } catch (RuntimeException e) {
            Log.printStackTrace(e);
        }
    }

    public void initializeAdHeader(PrcmApi.AdType adType) {
        AdViewLayout adViewLayout = _findViewById(R.id.header_ad);
        adViewLayout.setVisibility(ViewGroup.VISIBLE);
        adViewLayout.initialize(adType);
    }

    /**
     * Only RESULT_OK causes an action. Join, detail modal and both upload codes reload the talk,
     * and uploads first leave reply mode. The comment modal focuses the input and toggles the
     * keyboard.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_TALK_JOIN_DIALOG) {
            if (resultCode == RESULT_OK) {
                reloadTalkContent();
            }
        } else if (requestCode == REQUEST_CODE_NAVIGATION_UPLOAD) {
            if (resultCode == RESULT_OK) {
                // The view argument is not read by onClickTalkCommentReplyCancel, so passing the
                // looked-up cancel button only satisfies the signature.
                onClickTalkCommentReplyCancel(_findViewById(R.id.talk_comment_reply_cancel));
                reloadTalkContent();
            }
        } else if (requestCode == REQUEST_CODE_NAVIGATION_UPLOAD_MULTI) {
            if (resultCode == RESULT_OK) {
                onClickTalkCommentReplyCancel(_findViewById(R.id.talk_comment_reply_cancel));
                reloadTalkContent();
            }
        } else if (requestCode == REQUEST_CODE_TALK_DETAIL_MODAL) {
            if (resultCode == RESULT_OK) {
                reloadTalkContent();
            }
        } else if (requestCode == REQUEST_CODE_TALK_COMMENT_MODAL) {
            if (resultCode == RESULT_OK) {
                talkCommentText.requestFocus();
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Checks in order: login, then non-empty text. Only then does it build params, hide the
     * keyboard and queue the post at HIGH priority; disabling the button and showing progress
     * happen later in the task's onQueued.
     */
    public void onClickCommentPostBtn(View view) {
        if (!getContext().isLoggedIn()) {
            PrcmDialogFragment dialog = new PrcmOkCancelDialog();
            dialog.setMessage("コメントするにはログインが必要です！\nログインしますか？");
            showDialog(dialog, DIALOG_ID_NEED_LOGIN, "login_confirm");
            return;
        }

        String text = talkCommentText.getText().toString();
        // TextUtils.isEmpty only rejects null or zero-length text, so a comment made only of
        // spaces still gets past this check and is posted.
        if (TextUtils.isEmpty(text)) {
            FirebaseUtils.logEvent(getContext(), "error_talk_comment");
            AnalyticsUtils.getInstance(getContext()).trackEvent(getActivity(), "error", "error_talk_comment", "コメントの本文が入力されていません！", null);
            showAlertDialog("コメントが入力されていません！");
            talkCommentText.requestFocus();
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(talkCommentText, 0);
            return;
        }
        TalkCommentPostParams params = new TalkCommentPostParams(talkDetail.getTalkId());
        params.setComment(text);
        // refId is set only in reply mode; with replyResId 0 the params carry just the talk id and
        // comment.
        if (replyResId != 0) {
            params.setRefId(replyResId);
        }
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View currentFocus = getCurrentFocus();
        if (currentFocus != null) {
            inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
        Handler handler = new Handler();
        TalkCommentPostApiChannelTask task = new TalkCommentPostApiChannelTask(handler, params);
        Channel.getApiRequestChannel().putRequest(task, Channel.Priority.HIGH);
    }

    /**
     * Clears the target before reloading, so the fragment's reload gets 0 rather than a res id
     * left over from a new-comment event.
     */
    public void onClickReload(View view) {
        reloadTargetResId = 0;
        reloadTalkContent();
    }

    /**
     * Queued at LOW priority; initialize calls it only for logged-in non-members.
     */
    private void registTalkViewHistory() {
        Handler handler = new Handler();
        TalkUserPostHistoryApiChannelTask task = new TalkUserPostHistoryApiChannelTask(handler);
        Channel.getApiRequestChannel().putRequest(task, Channel.Priority.LOW);
    }

    /**
     * Opens the image gallery for up to 20 images, passing the talk, its joined tags and any reply
     * target; the result returns under REQUEST_CODE_NAVIGATION_UPLOAD_MULTI.
     */
    @OnClick(R.id.talk_comment_gazo_post_btn)
    public void onClickTalkCommentGazoPostBtn(View view) {
        Bundle arguments = new Bundle();
        try {
            // タグを改行区切りで連結 (null の要素は空)
            String[] tags = talkDetail.getTags();
            // Stays null when the talk has no tag array, so the "tag" argument is then null; for
            // example, tags {"a", null, "b"} become "a\n\nb".
            String tag = null;
            if (tags != null) {
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < tags.length; i++) {
                    if (i > 0) {
                        builder.append("\n");
                    }
                    if (tags[i] != null) {
                        builder.append(tags[i]);
                    }
                }
                tag = builder.toString();
            }
            arguments.putString("tag", tag);
        } catch (ApiResultReducedException e) {
            Log.printStackTrace(e);
        }
        arguments.putParcelable("target_talk", talkDetail);
        if (replyResId != 0) {
            arguments.putInt("target_talk_ref_id", replyResId);
        }
        FirebaseUtils.logEvent(getContext(), "talk_click_talk_img_upload");
        AnalyticsUtils.getInstance(getContext()).trackEvent(this, "talk", "click_talk_img_upload", null, null);
        arguments.putInt("max", 20);
        Intent intent = getActivityLauncher().showImageGalleryActivityIntent(arguments);
        startActivityForResult(intent, REQUEST_CODE_NAVIGATION_UPLOAD_MULTI);
        overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
    }

    /**
     * Returns the layout to non-reply mode with the same values updateTalkContentInner uses when
     * replyResId is 0: a bottom margin of 70 and padding of 12 top and bottom, each times the
     * relative density (for example, 140 and 24 px at 2.0).
     */
    public void onClickTalkCommentReplyCancel(View view) {
        final float relativeDensity = PrcmDisplay.getRelativeDensity(getContext());

        // content list
        ViewGroup.MarginLayoutParams tclistParam = (ViewGroup.MarginLayoutParams) talkContentListLayout.getLayoutParams();
        tclistParam.setMargins(0, 0, 0, (int) (70f * relativeDensity));
        talkContentListLayout.setLayoutParams(tclistParam);

        // comment-post
        talkCommentPostLayout.setPadding(0, (int) (12f * relativeDensity), 0, (int) (12f * relativeDensity));

        // Clearing the id here keeps later posts and uploads from carrying the old reply target.
        replyResId = 0;
        talkCommentReplyLayout.setVisibility(ViewGroup.GONE);
        talkCommentReplyNickname.setText("");

        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View currentFocus = getCurrentFocus();
        if (currentFocus != null) {
            inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
    }

    /**
     * If view binding throws, the activity finishes at once, since every method here uses the
     * bound views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.v2_talk_content);
        try {
            ButterKnife.bind(this);
        } catch (IllegalStateException e) {
            Log.printStackTrace(e);
            finish();
            return;
        }
        setTitle("");

        // A saved talk is rendered directly; if the saved parcel is null, the intent is processed
        // again, just as on a first launch.
        if (savedInstanceState != null) {
            talkDetail = savedInstanceState.getParcelable(INTENT_EXTRA_TALK_DETAIL);
            if (talkDetail == null) {
                onNewIntent(getIntent());
            } else {
                initialize();
                updateTalkContent();
            }
        } else {
            onNewIntent(getIntent());
        }
        TreasureDataUtils.getInstance(getContext()).uploadEventsToActivity("app_view_talk_content");
    }

    /**
     * Has no threadMode, so EventBus delivers it on the posting thread; any join click while
     * registered reloads the talk.
     */
    @Subscribe
    public void onEvent(TalkJoinImageButton.TalkJoinButtonClickedEvent event) {
        reloadTalkContent();
    }

    /**
     * Runs on the main thread. It ignores events for other talks, and events that arrive while the
     * list fragment is loading, so the button is not offered during a reload already under way.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TalkCommentReloadEvent event) {
        if (event.getTalkId() == talkDetail.getTalkId()) {
            final TalkContentListFragment talkContentListFragment = (TalkContentListFragment) findFragmentByTag(FRAGMENT_TAG_CONTENT_LIST);
            if (talkContentListFragment == null || !talkContentListFragment.isLoading()) {
                reloadTargetResId = event.getResId();
                btnNewComment.setVisibility(ViewGroup.VISIBLE);
            }
        }
    }

    /**
     * A full talk parcel is used directly. A bare id starts a load that closes the activity on
     * error, since with no talk there is nothing to show.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.hasExtra(INTENT_EXTRA_TALK_DETAIL)) {
            talkDetail = intent.getParcelableExtra(INTENT_EXTRA_TALK_DETAIL);
            initialize();
            updateTalkContent();
        } else if (intent.hasExtra(INTENT_EXTRA_TALK_ID)) {
            // A talk id extra that can't be read as a long falls back to 0, and that 0 is still
            // sent to the load request.
            long intentTalkId = intent.getLongExtra(INTENT_EXTRA_TALK_ID, 0);
            Handler handler = new Handler();
            TalkLoadChannelTask task = new TalkLoadChannelTask(handler, intentTalkId) {
                @Override
                public void onException(Exception e) {
                    showErrorAlertDialogAndFinish(e);
                }

                @Override
                public void onFinish(TalkDetailResult talkDetailResult) throws Channel.RetryTaskDelayedSignal {
                    super.onFinish(talkDetailResult);
                    hideOverlappedContentLoadingView();
                    talkDetail = talkDetailResult;
                    initialize();
                    updateTalkContent();
                }
            };
            Channel.getApiRequestChannel().putRequest(task, Channel.Priority.LOW);
        }
        // After creating a talk, the comment modal is shown at most once per install, since the
        // flag it checks is one global key and not one per talk.
        if (intent.hasExtra(INTENT_EXTRA_FROM_TALK_CREATE) && intent.getBooleanExtra(INTENT_EXTRA_FROM_TALK_CREATE, false)) {
            if (!Preferences.getBool(getContext(), "talk_comment_modal_shown")) {
                Intent i = new Intent(getApplicationContext(), TalkCommentModalActivity.class);
                startActivityForResult(i, REQUEST_CODE_TALK_COMMENT_MODAL);
                Preferences.addBool(getContext(), "talk_comment_modal_shown", true);
            }
        }
    }

    @Override
    public void onOk(int dialogId, PrcmDialogFragment dialog) {
        // The login prompt opens the login screen. Only the delete and report confirmations read
        // the arguments; any other dialog's OK does nothing.
        if (dialogId == DIALOG_ID_NEED_LOGIN) {
            startActivity(getActivityLauncher().showLoginCheckAndLoginActivityIntent());
            return;
        }
        long talkId = dialog.getLongArgument("talk_id");
        int talkResId = dialog.getIntArgument("talk_res_id");

        // Both delete and report are queued at LOW priority, and their onFinish shows a toast,
        // resets the reload target and reloads the talk.
        if (dialogId == TalkContentListFragment.DIALOG_ID_CONFIRM_DELETE) {
            Handler handler = new Handler();
            TalkCommentDeleteApiChannelTask task = new TalkCommentDeleteApiChannelTask(handler, talkId, talkResId);
            Channel.getApiRequestChannel().putRequest(task, Channel.Priority.LOW);
        } else if (dialogId == TalkContentListFragment.DIALOG_ID_CONFIRM_REPORT) {
            Handler handler = new Handler();
            TalkCommentReportApiChannelTask task = new TalkCommentReportApiChannelTask(handler, talkId, talkResId);
            Channel.getApiRequestChannel().putRequest(task, Channel.Priority.LOW);
        }
    }

    /**
     * Unregistering on pause means EventBus events posted while the activity is in the background
     * are not delivered to it.
     */
    @Override
    public void onPause() {
        super.onPause();
        eventBus.unregister(this);
    }

    /**
     * Registers before polling, so the TalkCommentReloadEvent posted by checkForNewComment can
     * reach onEventMainThread; polling is skipped until a talk is known.
     */
    @Override
    public void onResume() {
        super.onResume();
        eventBus.register(this);

        if (talkDetail != null) {
            reloadTargetResId = 0;
            checkForNewComment();
        }
    }

    /**
     * Lets onCreate restore the talk without a network load; a null talk is saved as null and
     * sends onCreate back to the intent.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(INTENT_EXTRA_TALK_DETAIL, talkDetail);
    }

    /**
     * Reloads the current talk and keeps the activity open on error; talkDetail must already be
     * set.
     */
    public void reloadTalkContent() {
        reloadTalkContent(talkDetail.getTalkId(), false);
    }

    /**
     * Unlike the id path in onNewIntent, this does not call initialize again, so icons, history
     * and the join modal stay as they were; only the content is redrawn.
     */
    public void reloadTalkContent(long talkId, final boolean finishOnError) {
        Handler handler = new Handler();
        TalkLoadChannelTask task = new TalkLoadChannelTask(handler, talkId) {
            @Override
            public void onException(Exception e) {
                if (finishOnError) {
                    showErrorAlertDialogAndFinish(e);
                } else {
                    showErrorAlertDialog(e);
                }
            }

            // Overrides the base onQueued without calling super, so this reload hides the
            // new-comment button and the loading overlay from TalkLoadChannelTask.onQueued is not
            // shown.
            @Override
            public void onQueued() {
                btnNewComment.setVisibility(ViewGroup.GONE);
            }

            @Override
            public void onFinish(TalkDetailResult talkDetailResult) throws Channel.RetryTaskDelayedSignal {
                super.onFinish(talkDetailResult);
                hideOverlappedContentLoadingView();
                talkDetail = talkDetailResult;
                updateTalkContent();
            }
        };
        Channel.getApiRequestChannel().putRequest(task, Channel.Priority.LOW);
    }

    /**
     * If the talk lacks a field the render needs, it is logged and a full reload is queued, and
     * the next result is rendered again through this method.
     */
    public void updateTalkContent() {
        try {
            updateTalkContentInner();
        } catch (ApiResultReducedException e) {
            Log.printStackTrace(e);
            reloadTalkContent();
        }
    }

    /**
     * A blocked talk shows a toast and finishes. Otherwise it renders the title, the list or the
     * empty state, the reply-mode layout, and post controls that depend on membership.
     */
    private void updateTalkContentInner() throws ApiResultReducedException {
        if (talkDetail.getFlags().isBlocked()) {
            if (!isFinishing()) {
                PrcmToast.showLong(getContext(), "このトークは閲覧できません。");
            }
            finish();
        } else {
            setTitle(talkDetail.getTitle());
            // A comment score of 0 or less counts as no comments and shows the empty layout rather
            // than the list.
            if (talkDetail.getScores().getComment() > 0) {    // コメントがある
                talkContentListLayout.setVisibility(ViewGroup.VISIBLE);
                talkCommentEmptyLayout.setVisibility(ViewGroup.GONE);
                TalkContentListFragment fragment = (TalkContentListFragment) findFragmentByTag(FRAGMENT_TAG_CONTENT_LIST);
                // Reuses the existing fragment only when it shows the same talk id; a fragment for
                // a different talk is replaced with a new one.
                if (fragment != null && fragment.getTalkDetail().getTalkId() == talkDetail.getTalkId()) {
                    fragment.setTalkDetail(talkDetail);
                    fragment.reload(reloadTargetResId);
                } else {
                    talkContentListLayout.removeAllViews();
                    TalkContentListFragment talkContentListFragment = new TalkContentListFragment();
                    talkContentListFragment.setTalkDetailResultArgument(this.talkDetail);
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.talk_content_list_layout, talkContentListFragment, FRAGMENT_TAG_CONTENT_LIST);
                    // commitAllowingStateLoss lets the commit go ahead after state has been saved,
                    // as when a load finishes late; other IllegalStateExceptions are only logged,
                    // and no fragment is shown.
                    try {
                        transaction.commitAllowingStateLoss();
                    } catch (IllegalStateException e) {
                        Log.printStackTrace(e);
                    }
                }
            } else {
                talkContentListLayout.setVisibility(ViewGroup.GONE);
                talkCommentEmptyLayout.setVisibility(ViewGroup.VISIBLE);

                // The empty-state text differs only in whether it asks the user to join first: it
                // does for guests and non-members.
                if (getContext().isLoggedIn() && talkDetail.getFlags().isMember()) {
                    talkCommentEmptyTextView.setText("まだコメントがありません。\nコメントしてみよう！");
                } else {
                    talkCommentEmptyTextView.setText("まだコメントがありません。\nトークに参加してコメントしてみよう！");
                }
            }

            // Hidden on every render, because a fresh render already shows the newest content.
            btnNewComment.setVisibility(ViewGroup.GONE);

            final float relativeDensity = PrcmDisplay.getRelativeDensity(getContext());
            ViewGroup.MarginLayoutParams tclistParam = (ViewGroup.MarginLayoutParams) talkContentListLayout.getLayoutParams();

            talkCommentPostLayout.setVisibility(ViewGroup.VISIBLE);
            talkCommentPostLayout.setPadding( 0, (int) (12f * relativeDensity), 0, (int) (12f * relativeDensity));

            // Reply mode drops the top padding and shows the reply bar; the bottom padding stays
            // 12 in both modes.
            if (replyResId == 0) {
                talkCommentReplyLayout.setVisibility(ViewGroup.GONE);
            } else {
                talkCommentPostLayout.setPadding(0, 0, 0, (int) (12f * relativeDensity));
                talkCommentReplyLayout.setVisibility(ViewGroup.VISIBLE);
            }

            // For example, at a relative density of 1.5 the list gets a bottom margin of 105 px
            // normally and 135 px in reply mode.
            tclistParam.setMargins(0, 0, 0, (int) ((replyResId == 0 ? 70f : 90f) * relativeDensity));
            talkContentListLayout.setLayoutParams(tclistParam);

            // loginしていない場合非loginのrender
            if (getContext().isLoggedIn() && talkDetail.getFlags().isMember()) {
                talkCommentPostBtn.setClickable(true);
                talkCommentGazoPostBtn.setClickable(true);
                talkCommentText.setFocusable(true);
                talkCommentText.setFocusableInTouchMode(true);
                talkCommentText.setOnClickListener(null);
                talkCommentPostLayout.setOnClickListener(null);
            } else {
                // For non-members the buttons and input can't be used, and tapping the text or the
                // post layout opens the join dialog instead.
                TalkCommentPostLayoutOnClickListener listener = new TalkCommentPostLayoutOnClickListener();
                talkCommentPostBtn.setClickable(false);
                talkCommentGazoPostBtn.setClickable(false);
                talkCommentText.setFocusable(false);
                talkCommentText.setFocusableInTouchMode(false);
                talkCommentText.setOnClickListener(listener);
                talkCommentPostLayout.setOnClickListener(listener);
            }
        }
    }

    /**
     * Enters reply mode for the tapped comment with the same margin and padding as the reply
     * branch of updateTalkContentInner, then focuses the input and shows the keyboard.
     */
    @SuppressLint("SetTextI18n")
    @Subscribe
    public void onEvent(TalkContentListFragment.TalkCommentReplyButtonClickedEvent event) {
        // content list
        final float relativeDensity = PrcmDisplay.getRelativeDensity(getContext());
        ViewGroup.MarginLayoutParams tclistParam = (ViewGroup.MarginLayoutParams) talkContentListLayout.getLayoutParams();
        tclistParam.setMargins(0, 0, 0, (int) (90f * relativeDensity));
        talkContentListLayout.setLayoutParams(tclistParam);

        // comment-post
        talkCommentPostLayout.setPadding(0, 0, 0, (int)(12f * relativeDensity));

        // Replaces any earlier reply target; only one comment can be the reply target at a time.
        replyResId = event.getTalkCommentResult().getResId();
        talkCommentReplyLayout.setVisibility(ViewGroup.VISIBLE);
        talkCommentReplyNickname.setText(" > " + event.getTalkCommentResult().getProfile().getNickName());

        talkCommentText.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(talkCommentText, 0);
    }

    /**
     * Posts to the field handler, so updateTalkContent runs on the handler's thread whatever
     * thread reports the cache update.
     */
    @Override
    public void onUpdateApiResultCache(TalkDetailResult result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                updateTalkContent();
            }
        });
    }

    /**
     * Fetches the talk's last-commented time and passes it on only when it compares newer than
     * baseTime; errors are only logged, so a failed poll never shows a dialog.
     */
    public class TalkCheckUpdateChannelTask extends ApiChannelTask<LastCommentedAtResult> {
        private long talkId;
        private Date baseTime;

        public TalkCheckUpdateChannelTask(Handler handler, Date baseTime, long talkId) {
            super(handler);
            this.baseTime = baseTime;
            this.talkId = talkId;
        }

        @Override
        public LastCommentedAtResult doTask() throws Channel.RetryTaskDelayedSignal, Exception {
            LastCommentedAtResult lcAt = TalkCommentApi.getLastCommentedAt(getApiAccessKey(), talkId);
            if (lcAt == null) {
                return null;
            }
            // The result is returned only when DateUtil.differenceTime(baseTime, fetched) is
            // negative; any other value, including an equal time, returns null.
            if (DateUtil.differenceTime(baseTime, DateUtil.toDate(lcAt.lastCommentedAt)) < 0) {
                return lcAt;
            }
            return null;
        }

        @Override
        public void onAuthorizationRequired(AuthorizationRequiredException e) {
            Log.printStackTrace(e);
        }

        @Override
        public void onException(Exception e) {
            Log.printStackTrace(e);
        }

        /**
         * A fixed key that every instance shares, whichever talk it polls.
         */
        @Override
        public String getKey() {
            return "TalkContentActivity.TalkCheckUpdateChannelTask";
        }

    }

    /**
     * Used only for guests and non-members. It opens the join dialog, whose OK result reloads the
     * talk through REQUEST_CODE_TALK_JOIN_DIALOG.
     */
    public class TalkCommentPostLayoutOnClickListener implements View.OnClickListener {
        private TalkCommentPostLayoutOnClickListener() {
        }

        @Override
        public void onClick(View view) {
            startActivityForResult(getActivityLauncher().showTalkJoinDialogActivityIntent(talkDetail), REQUEST_CODE_TALK_JOIN_DIALOG);
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        }
    }

    /**
     * onQueued disables the post button and shows progress. onFinish, onException and
     * onAuthorizationRequired each restore the button, so the UI recovers from every outcome.
     */
    public class TalkCommentPostApiChannelTask extends ApiChannelTask<Void> {
        private final TalkCommentPostParams params;

        public TalkCommentPostApiChannelTask(Handler handler, TalkCommentPostParams params) {
            super(handler);
            this.params = params;
        }

        @Override
        public Void doTask() throws Channel.RetryTaskDelayedSignal, Exception {
            // The analytics upload runs before the post request, so it is sent even when the post
            // then fails.
            TreasureDataUtils.getInstance(getContext()).uploadEventsToActivity("app_talk_comment");
            TalkCommentApi.post(Preferences.getApiAccessKeyForAccount(getContext()), params);
            return null;
        }

        /**
         * The typed text and reply target stay in place, so the user can post again after logging
         * in.
         */
        @Override
        public void onAuthorizationRequired(AuthorizationRequiredException e) {
            hideOverlappedContentLoadingView();
            talkCommentPostBtn.setEnabled(true);
            talkCommentPostBtn.setBackgroundResource(R.drawable.v2_shape_re_button);
            talkCommentPostProgress.setVisibility(ViewGroup.GONE);
            startActivity(getActivityLauncher().showLoginCheckAndLoginActivityIntent());
        }

        @Override
        public void onException(Exception e) {
            hideOverlappedContentLoadingView();
            talkCommentPostBtn.setEnabled(true);
            talkCommentPostBtn.setBackgroundResource(R.drawable.v2_shape_re_button);
            talkCommentPostProgress.setVisibility(ViewGroup.GONE);

            FirebaseUtils.logEvent(getContext(), "error_talk_comment");
            AnalyticsUtils.getInstance(getContext()).trackEvent(getActivity(), "error", "error_talk_comment", e.toString(), null);

            showErrorAlertDialog(e);
        }

        @Override
        public void onFinish(Void result) throws Channel.RetryTaskDelayedSignal {
            super.onFinish(result);
            hideOverlappedContentLoadingView();
            talkCommentPostBtn.setEnabled(true);
            talkCommentPostBtn.setBackgroundResource(R.drawable.v2_shape_re_button);
            talkCommentPostProgress.setVisibility(ViewGroup.GONE);
            // Clearing replyResId before the reload makes updateTalkContentInner hide the reply
            // bar and restore the normal margins.
            talkCommentText.setText("");
            replyResId = 0;
            reloadTargetResId = 0;
            reloadTalkContent();
        }

        @Override
        public void onQueued() {
            super.onQueued();
            showOverlapContentLoadingView(R.id.loading_layout);
            talkCommentPostBtn.setEnabled(false);
            talkCommentPostBtn.setBackgroundResource(R.drawable.v2_shape_re_button_disabled);
            talkCommentPostProgress.setVisibility(ViewGroup.VISIBLE);
        }

        /**
         * Includes the talk id, so keys for posts to different talks differ.
         */
        @Override
        public String getKey() {
            return String.format("TalkContentActivity.comment.%s", Long.toString(talkDetail.getTalkId()));
        }
    }

    /**
     * Ignores taps while the loading overlay is shown.
     */
    public class TalkDetailIconViewOnClickListener implements View.OnClickListener {
        private TalkDetailIconViewOnClickListener() {
        }

        @Override
        public void onClick(View view) {
            // Reads talkDetail when tapped, so it opens the talk that is current at that moment.
            if (!isShownOverlapContentLoadingView()) {
                startActivity(getActivityLauncher().showTalkDetailActivityIntent(talkDetail.getTalkId()));
            }
        }
    }

    /**
     * Loads one talk's detail with a field list built per request. Errors show an alert, and a
     * required login sends the user to the login check and finishes this screen.
     */
    public class TalkLoadChannelTask extends ApiChannelTask<TalkDetailResult> {
        private long talkId;

        public TalkLoadChannelTask(Handler handler, long talkId) {
            super(handler);
            this.talkId = talkId;
        }

        @Override
        public TalkDetailResult doTask() throws Channel.RetryTaskDelayedSignal, Exception {
            // The fields named here include those this activity reads: title, flags is_blocked,
            // is_member and is_owner, scores comment, and last_commented_at.
            ApiFieldParameterLimiter limiters = new ApiFieldParameterLimiter(false);
            TalkDetailResult.addRequiredApiFieldParameters(limiters);
            limiters.addAll("title");
            limiters.get("flags").addAll("is_blocked");
            limiters.get("flags").addAll("is_member");
            limiters.get("scores").addAll("member");
            limiters.get("scores").addAll("comment");
            limiters.get("image_url").addAll("xhdpi");
            limiters.get("image_url").addAll("xxhdpi");
            limiters.addAll("description_replaced_talk_url");
            limiters.addAll("last_commented_at");
            limiters.get("flags").addAll("is_owner");
            ProfileApiResult.addRequiredApiFieldParameters(limiters, false);
            limiters.get("profile").get("flags").addAll("is_blocked");
            limiters.addAll("last_commented_at");
            return TalkApi.get(TalkContentActivity.this.getApiAccessKey(), talkId, limiters);
        }

        @Override
        public void onQueued() {
            super.onQueued();
            showOverlapContentLoadingView(R.id.loading_layout);
        }

        @Override
        public void onException(Exception e) {
            showErrorAlertDialog(e);
        }

        /**
         * Passes the current intent to the login check and then finishes, leaving no screen
         * without a talk behind.
         */
        @Override
        public void onAuthorizationRequired(AuthorizationRequiredException e) {
            startActivity(getActivityLauncher().showLoginCheckActivityIntent(getIntent()));
            finish();
        }

        /**
         * A fixed key shared by the initial load and every reload.
         */
        @Override
        public String getKey() {
            return "TalkContentActivity.TalkLoadChannelTask";
        }
    }

    /**
     * Deletes one comment, chosen by talk id and res id from the confirm dialog's arguments; on
     * success it shows a toast and reloads from the top.
     */
    public class TalkCommentDeleteApiChannelTask extends ApiChannelTask<Void> {
        private final long talkId;
        private final int resId;

        public TalkCommentDeleteApiChannelTask(Handler handler, long talkId, int resId) {
            super(handler);
            this.talkId = talkId;
            this.resId = resId;
        }

        @Override
        public Void doTask() throws Channel.RetryTaskDelayedSignal, Exception {
            TalkCommentApi.delete(Preferences.getApiAccessKeyForAccount(getContext()), talkId, resId);
            return null;
        }

        @Override
        public void onFinish(Void result) throws Channel.RetryTaskDelayedSignal {
            super.onFinish(result);
            PrcmToast.showLong(getContext(), "コメントを削除しました");
            reloadTargetResId = 0;
            reloadTalkContent();
        }

        @Override
        public void onAuthorizationRequired(AuthorizationRequiredException e) {
            startActivity(getActivityLauncher().showLoginCheckAndLoginActivityIntent());
        }

        @Override
        public void onException(Exception e) {
            showErrorAlertDialog(e);
        }

        @Override
        public void onQueued() {
            super.onQueued();
        }

        /**
         * For example, talk 12 and res 3 give "TalkContentActivity.onDialogOkClick.delete.12-3".
         */
        @Override
        public String getKey() {
            return String.format("TalkContentActivity.onDialogOkClick.delete.%s-%s", talkId, resId);
        }
    }

    /**
     * Reports one comment just as the delete task does; only the API call, the toast text and the
     * key prefix differ.
     */
    public class TalkCommentReportApiChannelTask extends ApiChannelTask<Void> {
        private final long talkId;
        private final int resId;

        public TalkCommentReportApiChannelTask(Handler handler, long talkId, int resId) {
            super(handler);
            this.talkId = talkId;
            this.resId = resId;
        }

        @Override
        public Void doTask() throws Channel.RetryTaskDelayedSignal, Exception {
            TalkCommentApi.report(Preferences.getApiAccessKeyForAccount(getContext()), talkId, resId);
            return null;
        }

        /**
         * Resets the reload target, so the reload after a report does not aim at a comment from an
         * earlier new-comment event.
         */
        @Override
        public void onFinish(Void result) throws Channel.RetryTaskDelayedSignal {
            super.onFinish(result);
            PrcmToast.showLong(getContext(), "コメントを通報しました");
            reloadTargetResId = 0;
            reloadTalkContent();
        }

        @Override
        public void onAuthorizationRequired(AuthorizationRequiredException e) {
            startActivity(getActivityLauncher().showLoginCheckAndLoginActivityIntent());
        }

        @Override
        public void onException(Exception e) {
            showErrorAlertDialog(e);
        }

        @Override
        public void onQueued() {
            super.onQueued();
        }

        @Override
        public String getKey() {
            return String.format("TalkContentActivity.onDialogOkClick.report.%s-%s", talkId, resId);
        }
    }

    /**
     * Records that the current talk was viewed; a failure shows an alert and a required login
     * opens the login screen.
     */
    public class TalkUserPostHistoryApiChannelTask extends ApiChannelTask<Void> {
        public TalkUserPostHistoryApiChannelTask(Handler handler) {
            super(handler);
        }

        /**
         * Reads talkDetail when the task runs, not when it is queued, so it records whichever talk
         * is current at that time.
         */
        @Override
        public Void doTask() throws Channel.RetryTaskDelayedSignal, Exception {
            TalkUserApi.postHistory(Preferences.getApiAccessKeyForAccount(getContext()), talkDetail.getTalkId());
            return null;
        }

        @Override
        public void onFinish(Void result) throws Channel.RetryTaskDelayedSignal {
            super.onFinish(result);
        }

        @Override
        public void onAuthorizationRequired(AuthorizationRequiredException e) {
            startActivity(getActivityLauncher().showLoginCheckAndLoginActivityIntent());
        }

        @Override
        public void onException(Exception e) {
            showErrorAlertDialog(e);
        }

        @Override
        public void onQueued() {
            super.onQueued();
        }

        /**
         * The key holds the current talk id, for example
         * "TalkContentActivity.registTalkViewHistory talk_id:12".
         */
        @Override
        public String getKey() {
            return String.format("TalkContentActivity.registTalkViewHistory talk_id:%s", talkDetail.getTalkId());
        }
    }
}
