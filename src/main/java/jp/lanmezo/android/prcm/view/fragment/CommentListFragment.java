/*
 * Shows the comments on one picture as a single-column RecyclerView, one CommentListRowView per
 * comment, and handles replying, deleting and reporting. The adapter's listener creates and binds
 * each row, and setCommentResult resets every panel on each bind. An ACTION_DOWN on any row, or a
 * back press, first closes the action menu and reply box in the other visible rows. A reply is
 * queued as a CommentApiChannelTask at HIGH priority. Delete and report first go through an
 * OK/Cancel dialog, and onOk then queues a DialogCommentApiChannelTask at LOW priority. Related
 * keywords arrive through a request runner passed into the list result and feed the footer shown
 * when there are no comments.
 */
package jp.lanmezo.android.prcm.view.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.PicDetailActivity;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityMainV2;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityV2;
import jp.lanmezo.android.prcm.activity.basic.PrcmContextWrapper;
import jp.lanmezo.android.prcm.activity.basic.PrcmDisplay;
import jp.lanmezo.android.prcm.adapter.ListResultRecyclerAdapterV2;
import jp.lanmezo.android.prcm.api.PictureApi;
import jp.lanmezo.android.prcm.api.PictureCommentApi;
import jp.lanmezo.android.prcm.api.RelativeApi;
import jp.lanmezo.android.prcm.api.data.ApiAccessKey;
import jp.lanmezo.android.prcm.api.data.CommentApiResult;
import jp.lanmezo.android.prcm.api.data.CommentPostParams;
import jp.lanmezo.android.prcm.api.data.PictureDetailResult;
import jp.lanmezo.android.prcm.api.data.ProfileApiResult;
import jp.lanmezo.android.prcm.api.data.list.CommentListResultV2;
import jp.lanmezo.android.prcm.dialog.PrcmDialogFragment;
import jp.lanmezo.android.prcm.dialog.PrcmOkCancelDialog;
import jp.lanmezo.android.prcm.exception.AnonymousDataException;
import jp.lanmezo.android.prcm.exception.ApiResultReducedException;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.homerenewal.util.RequestRunner;
import jp.lanmezo.android.prcm.preferences.Preferences;
import jp.lanmezo.android.prcm.util.AnalyticsUtils;
import jp.lanmezo.android.prcm.util.DateUtil;
import jp.lanmezo.android.prcm.util.FirebaseUtils;
import jp.lanmezo.android.prcm.util.FollowButtonPlace;
import jp.lanmezo.android.prcm.util.LayoutUtils;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.util.TreasureDataUtils;
import jp.lanmezo.android.prcm.view.CommentListFooterView;
import jp.lanmezo.android.prcm.view.PrcmSpannableStringBuilder;
import jp.lanmezo.android.prcm.view.PrcmViewUtil;
import jp.lanmezo.android.prcm.view.TalkIndexView;
import jp.lanmezo.android.prcm.view.TalkRecommendIndexView;
import jp.lanmezo.android.prcm.view.buttons.UserFollowStateImageButton;
import jp.lanmezo.android.prcm.view.fragment.pics.recycle.ListResultGridFragment;
import jp.lanmezo.android.prcm.worker.ApiChannelTask;
import jp.lanmezo.android.prcm.worker.Channel;

/**
 * 画像コメント・一覧のFragment
 */
public class CommentListFragment extends ListResultGridFragment<CommentApiResult, CommentListResultV2> {
    /**
     * Argument keys shared by the get and set pairs below; each getter reads back exactly the key
     * its setter wrote, so renaming one side alone breaks the pair.
     */
    final private static String PARAM_KEY_PICTURE_DETAIL      = "picture_detail";// 引数
    final private static String PARAM_KEY_MY_PROFILE          = "my_profile";// 引数
    final private static String PARAM_KEY_RELATED_KEYWORD     = "PARAM_KEY_RELATED_KEYWORD";// 引数
    /**
     * Key under which the target comment is stored on the delete or report confirmation dialog;
     * onOk reads the comment back from that same dialog.
     */
    final private static String DIALOG_PARAM_KEY_COMMENT      = "comment_api_result";
    /**
     * Request codes passed to showDialog; onOk compares the returned request code against these to
     * choose between deleting, reporting and launching login.
     */
    final private static int DIALOG_ID_COMMENT_DELETE = PrcmActivityV2.generateViewId();
    final private static int DIALOG_ID_COMMENT_WARN   = PrcmActivityV2.generateViewId();
    final private static int DIALOG_ID_NEED_LOGIN   = PrcmActivityV2.generateViewId();
    /**
     * Created lazily the first time the list is empty and reused after that, so its related-word
     * info is fixed at creation.
     */
    private CommentListFooterView mFooterView = null;
    /**
     * Written by GetRelativeKeywordsResultRequestRunner.onComplete and null until then; it reaches
     * the footer only if it arrives before the footer is first created.
     */
    private RelativeApi.GetRelativeKeywordsResult mGetRelativeKeywordsResult = null;

    /**
     * The footer is built once, but its comment info is refreshed on every call. The cast requires
     * the host activity to be a PicDetailActivity, otherwise a ClassCastException is thrown.
     */
    private void addCommentListFooterView() {
        if (mFooterView == null) {
            mFooterView = new CommentListFooterView(getContext());
            mFooterView.setRelatedWordInfo(mGetRelativeKeywordsResult);
        }
        // The view is added with addHeader, so it appears above any rows.
        mFooterView.setCommentListInfo((PicDetailActivity)getActivity(), getResultList());
        addHeader(mFooterView);
    }
    /**
     * Returns the related keyword stored by setKeyword; onCreateListResult passes it as the only
     * parameter to the keyword request.
     */
    public String getKeyword() {
        return getStringArgument(PARAM_KEY_RELATED_KEYWORD);
    }

    /**
     * Returns the viewer's profile stored by setMyProfile; each row's follow button uses it as the
     * "me" side.
     */
    public ProfileApiResult getMyProfile() {
        return (ProfileApiResult)getParcelableArgument(PARAM_KEY_MY_PROFILE);
    }

    /**
     * Returns the picture stored by setPicture. Posting, deleting, re-fetching the picture and the
     * owner check in each row all depend on it.
     */
    public PictureDetailResult getPicture() {
        return (PictureDetailResult)getParcelableArgument(PARAM_KEY_PICTURE_DETAIL);
    }

    /**
     * Posts a reply to the comment shown in the given row. The text is read from that row's
     * comment_text field. Empty text shows an alert and refocuses the field. Otherwise the
     * parameters are built, the keyboard is hidden and a task is queued; the row and field are
     * handed to the task so onFinish can reset them.
     */
    public void onClickCommentPostBtn(RelativeLayout convertView, CommentApiResult result) {
        EditText edtText = (EditText)convertView.findViewById(R.id.comment_text);
        String comment = edtText.getText().toString();
        // TextUtils.isEmpty is true only for null or zero length, so text made only of spaces is
        // still posted.
        if (TextUtils.isEmpty(comment)) {
            showAlertDialog("コメントの本文が入力されていません！");
            edtText.requestFocus();
            return;
        }
        // The reply targets the fragment's picture, while refNo records which comment it answers;
        // for example, replying to comment 5 sends refNo 5.
        long gazoId = getPicture().getGazoId();
        CommentPostParams params = new CommentPostParams(gazoId);
        params.setComment(comment);
        params.setRefNo(result.getResNo());

        // The keyboard is hidden only when an activity and a focused view exist, because the
        // window token comes from the focused view.
        InputMethodManager inputMethodManager =(InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if ((getActivity() != null) && (getActivity().getCurrentFocus() != null)) {
            inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }

        // new Handler() binds to the looper of the calling thread, which is the UI thread here
        // since this runs from a click; the task receives it through its superclass constructor.
        Handler handler = new Handler();
        CommentApiChannelTask task = new CommentApiChannelTask(handler, params, edtText, convertView);
        // HIGH priority asks the channel to run the post ahead of LOW work such as the delete and
        // report tasks.
        Channel.getApiRequestChannel().putRequest(task, Channel.Priority.HIGH);
    }

    /**
     * A span count of 1 gives one comment per row. The same manager is handed to the base class
     * through setLayoutManager so both refer to one instance.
     */
    @Override
    public RecyclerView onCreateGridView(Bundle savedInstanceState) {
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 1);
        RecyclerView result = new RecyclerView(getContext());
        result.setLayoutManager(gridLayoutManager);
        setLayoutManager(gridLayoutManager);
        return result;
    }

    /**
     * Reuses the row-touch logic to close open panels. It builds a synthetic ACTION_DOWN and
     * passes a null row, so no row is skipped. It returns true if anything was closed. The finally
     * block recycles the MotionEvent even when the call throws.
     */
    public boolean onInterceptBackPressed() {
        MotionEvent motionEvent = MotionEvent.obtain(
                System.currentTimeMillis(), System.currentTimeMillis(), MotionEvent.ACTION_DOWN,
                0f, 0f, 0f, 0f, 0, 0f, 0f, 0, 0);

        try {
            return onInterceptRowTouchEvent(null, motionEvent);
        } finally {
            motionEvent.recycle();
        }
    }

    /**
     * コメントリストの行ビューがタッチイベントを検知した時に呼びだす
     * 表示されている各コメント行（CommentListRowView)の返信欄、アクション表示部を全て隠し、閉じる。
     * これにより何か操作があれば、表示されたものをとりあえず閉じる効果が達成できる。
     * @param activeCommentListRowView 呼び出しもとのCommentListRowView
     * @param ev タッチイベント
     * @return 何かを閉じた場合true
     */
    public boolean onInterceptRowTouchEvent(CommentListRowView activeCommentListRowView, MotionEvent ev) {
        // Only ACTION_DOWN closes panels; moves and ups return false immediately, so one gesture
        // closes things once.
        if (ev.getAction() != MotionEvent.ACTION_DOWN) {
            return false;
        }
        boolean result = false;
        // Only attached children are checked; rows scrolled off screen get their panels reset by
        // setCommentResult when rebound.
        ViewGroup gridView = getGridView();
        int modeCount = gridView.getChildCount();
        for (int index = 0; index < modeCount; index++) {
            View convertView = gridView.getChildAt(index);
            // The row that received the touch is skipped, so the touch does not undo an action on
            // that row's own panels.
            if (convertView == activeCommentListRowView) {
                continue;
            }
            // Header and footer children are not CommentListRowView instances and are ignored by
            // this check.
            if (convertView instanceof CommentListRowView) {
                // isShown is true only when the view and all of its ancestors are visible, so a
                // panel inside a hidden parent counts as closed.
                if (convertView.findViewById(R.id.comment_action_layout).isShown()) {
                    convertView.findViewById(R.id.comment_action_layout).setVisibility(View.GONE);
                    result = true;
                }
                // Closing the reply box also restores the reply button that
                // ReplyBtnOnClickListener hid when it opened the box.
                if (convertView.findViewById(R.id.comment_text).isShown()) {
                    convertView.findViewById(R.id.reply_btn).setVisibility(View.VISIBLE);
                    convertView.findViewById(R.id.comment_text).setVisibility(View.GONE);
                    convertView.findViewById(R.id.comment_post_btn).setVisibility(View.GONE);
                    result = true;
                }
            }

        }
        return result;
    }

    /**
     * After the base class updates, the adapter is refreshed. The empty-state footer is added only
     * when no comments are held locally and an activity is attached, because
     * addCommentListFooterView casts that activity. Otherwise the footer is removed.
     */
    @Override
    public void onListChanged() {
        super.onListChanged();
        getListResultAdapter().notifyListChanged();

        if ((getResultList().localSize() == 0) && (getActivity() != null)) {
            addCommentListFooterView();
        } else {
            removeHeader(mFooterView);
        }
    }

    /**
     * For delete and report, the comment stored on the confirming dialog is queued for the API at
     * LOW priority. For the login request code, the login check activity is launched and any open
     * row panels are closed.
     */
    @Override
    public void onOk(int requestCode, PrcmDialogFragment startedFragment) {
        // Delete and report share one task class; the request code travels with the task so doTask
        // and onFinish can branch on it.
        if ((requestCode == DIALOG_ID_COMMENT_DELETE) || (requestCode == DIALOG_ID_COMMENT_WARN)) {
            CommentApiResult result = (CommentApiResult)startedFragment.getParcelableArgument(DIALOG_PARAM_KEY_COMMENT);
            Handler handler = new Handler();
            DialogCommentApiChannelTask task = new DialogCommentApiChannelTask(handler, requestCode, result);
            Channel.getApiRequestChannel().putRequest(task, Channel.Priority.LOW);
        }
        if (requestCode == DIALOG_ID_NEED_LOGIN) {
            startActivity(getActivityLauncher().showLoginCheckAndLoginActivityIntent());
            onInterceptBackPressed();
        }
    }

    /**
     * Restarts loading from the beginning via initialLoad(true) and refreshes the adapter;
     * DialogCommentApiChannelTask calls this after a delete.
     */
    @Override
    public void reload() {
        getResultList().initialLoad(true);
        getListResultAdapter().notifyListChanged();
    }
    public void setKeyword(String keyword) {
        setStringArgument(PARAM_KEY_RELATED_KEYWORD, keyword);
    }

    public void setMyProfile(ProfileApiResult value) {
        setParcelableArgument(PARAM_KEY_MY_PROFILE, value);
    }

    public void setPicture(PictureDetailResult value) {
        setParcelableArgument(PARAM_KEY_PICTURE_DETAIL, value);
    }

    /**
     * Adds the footers in order: the recommendation index first, then a 20 dp spacer below it. The
     * order of the addFooter calls sets their on-screen order.
     */
    @Override
    public void setSubViews() {
        TalkIndexView talkIndexView = new TalkRecommendIndexView(getContext());
        talkIndexView.setAnalyticsEventTrackData(new AnalyticsUtils.EventTrackData(this, "img", "", null, null));
        addFooter(talkIndexView);
        View footerStub = new View(getContext());
        footerStub.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LayoutUtils.convertDipValue(getContext(), 20)));
        addFooter(footerStub);
    }

    /**
     * Called by the base class with the list that onCreateListResult built.
     */
    @Override
    public RecyclerView.Adapter createAdapter(CommentListResultV2 list) {
        return new CommentListAdapter(getContext(), list);
    }

    /**
     * Registers one listener, which creates and binds every row.
     */
    public final class CommentListAdapter extends ListResultRecyclerAdapterV2<CommentListResultV2, CommentApiResult> {
        public CommentListAdapter(Context context, CommentListResultV2 list) {
            super(context, list);
            CommentListAdapterListener basicRowListener = new CommentListAdapterListener();
            addListener(basicRowListener);
        }

        public class CommentListAdapterListener implements ViewListener<CommentApiResult> {
            @Override
            public void onBind(View convertView, CommentApiResult commentApiResult, int position) {
                if (commentApiResult != null) {
                    ((CommentListRowView)convertView).setCommentResult(commentApiResult);
                }
            }

            @Override
            public CommentListRowView onCreateView() {
                // Rows are inner-class instances, so each one can reach the fragment's arguments,
                // dialogs and onInterceptRowTouchEvent.
                CommentListRowView result = new CommentListRowView(CommentListFragment.this.getContext());
                return result;
            }

            @Override
            public boolean onTestViewType(int position) {
                // Returning true for every position means every item uses CommentListRowView.
                return true;
            }
        }
    }
    /**
     * One comment row inflated from v2_img_detail_comment_row. touchIntercepted records whether
     * this row's last ACTION_DOWN closed a panel in another row; the row's click listener checks
     * it before opening a profile.
     */
    final public class CommentListRowView extends RelativeLayout {
        private boolean touchIntercepted = false;

        public CommentListRowView(Context context) {
            super(context);
            LayoutInflater.from(getContext()).inflate(R.layout.v2_img_detail_comment_row, this);
            float relativeDensityValue = PrcmDisplay.getRelativeDensity(getContext());
            // 返信ボタンのテキストをリラティブにする
            TextView replyButton = (TextView)findViewById(R.id.reply_btn);
            // The reply label is 14 units scaled by the relative density and then truncated to an
            // int. For example, 1.3 × 14 = 18.2 gives 18 px.
            int replyButtonFontSize = (int)(relativeDensityValue * 14f);
            replyButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, replyButtonFontSize);

        }

        /**
         * Only records state: ACTION_DOWN asks the fragment to close the other rows' panels and
         * stores whether it did, and ACTION_UP clears the flag. The superclass result is returned,
         * so event routing is unchanged.
         */
        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    this.touchIntercepted = onInterceptRowTouchEvent(this, ev);
                    break;
                case MotionEvent.ACTION_UP:
                    this.touchIntercepted = false;
                    break;
            }
            return super.onInterceptTouchEvent(ev);
        }

        /**
         * Rebinds every part of a possibly recycled row. Each visibility, layout rule and listener
         * is set explicitly on each path so no state from an earlier comment survives. The steps
         * are: number, time, linked body, commenter block, reply reference, then panels and
         * listeners.
         */
        @SuppressLint("SetTextI18n")
        public void setCommentResult(CommentApiResult result) {

            // コメント番号
            {
                TextView resNo = (TextView)findViewById(R.id.res_no);
                resNo.setText(Integer.toString(result.getResNo()));
            }
            // 時間表記をつける
            {
                TextView createdAtView = (TextView)findViewById(R.id.created_at);
                // The display form of the creation time comes from DateUtil.toScreen.
                createdAtView.setText(DateUtil.toScreen(result.getCreatedAt(), getContext()));
            }
            // コメント本文
            {
                TextView commentView = (TextView)findViewById(R.id.comment);
                // Tracking data attached to the comment's links, so link taps report category img
                // and label img_detail_comment.
                AnalyticsUtils.EventTrackData eventTrackData =
                        new AnalyticsUtils.EventTrackData((AnalyticsUtils.Interface)getActivity());
                eventTrackData.setCategory("img");
                eventTrackData.setLabel("img_detail_comment");
                PrcmSpannableStringBuilder prcmSpannableStringBuilder =
                        new PrcmSpannableStringBuilder(getActivity(), result.getCommentReplacedTalkUrl());
                prcmSpannableStringBuilder.setEventTrackData(eventTrackData);
                commentView.setText(prcmSpannableStringBuilder.getReplacedTalkLink());
                // LinkMovementMethod is needed for the spans produced by getReplacedTalkLink to
                // respond to taps.
                commentView.setMovementMethod(LinkMovementMethod.getInstance());
            }

            // ユーザーIDをもとにユーザー情報を取得
            ProfileApiResult commentatorUserProfile = ProfileApiResult.cache.getNewerNoCheck(result.getUser());
            if (commentatorUserProfile != null) {
                // プロフィール画像
                ImageView profileImageView = (ImageView)findViewById(R.id.profile_image);
                // フォローボタン
                UserFollowStateImageButton userFollowStateImageButton = (UserFollowStateImageButton)findViewById(R.id.follow_button);
                userFollowStateImageButton.setNotDoneImageResourceId(R.drawable.btn_s_follow_off);
                userFollowStateImageButton.setDoneImageResourceId(R.drawable.btn_s_follow_on);

                // Reading the thumbnail or the follow check can throw ApiResultReducedException.
                // In that case the catch shows the default icon and hides the follow button, while
                // the nickname and buttons below are still set.
                try {
                    String url = commentatorUserProfile.getThumbnail(getContext()).getUrl();
                    PrcmViewUtil.setProfileImage(getContext(), profileImageView, url);

                    // The follow button is shown only for followable users. It needs both the
                    // viewer's and the target's profiles, plus a place value for reporting.
                    if (commentatorUserProfile.isUserFollowable(getContext())) {
                        userFollowStateImageButton.setMyProfile(getMyProfile());
                        userFollowStateImageButton.setTargetProfile(commentatorUserProfile);
                        userFollowStateImageButton.setVisibility(VISIBLE);
                        userFollowStateImageButton.setFollowButtonPlace(FollowButtonPlace.IMAGE_DETAIL_COMMENT);
                    } else {
                        userFollowStateImageButton.setVisibility(GONE);
                    }

                } catch (ApiResultReducedException e) {
                    // 欠損時には仕方ないので表示しない
                    profileImageView.setImageResource(R.drawable.ic_user_default);
                    userFollowStateImageButton.setVisibility(GONE);
                    Log.printStackTrace(e);
                }
                // ニックネーム
                {
                    TextView commentatorNickName = (TextView)findViewById(R.id.nickname);
                    commentatorNickName.setText(commentatorUserProfile.getNickName());
                }
                // 返信ボタン
                {
                    // The reply button starts hidden and is shown only in the other-user branch;
                    // the reply-reference block further down can hide it again.
                    View replyBtn = findViewById(R.id.reply_btn);
                    // 基本不可視
                    replyBtn.setVisibility(View.GONE);
                    // 自分以外には返信ボタンをつけてしまう
                    if (commentatorUserProfile.getViewUserId() != Preferences.getAccountId(getContext())) {
                        replyBtn.setVisibility(View.VISIBLE);

                        // 未ログインなら、返信ボタンを無効化して、返信ボタン無効化用セルを可視化
                        PrcmContextWrapper contextWrapper = new PrcmContextWrapper(getContext());
                        boolean isLoggedIn = contextWrapper.isLoggedIn();
                        // When logged out, the disable cell is made visible and the button is
                        // disabled, so taps cannot reach ReplyBtnOnClickListener.
                        findViewById(R.id.reply_btn_disable_cell).setVisibility(isLoggedIn ? View.GONE : View.VISIBLE);
                        findViewById(R.id.reply_btn).setEnabled(isLoggedIn);


                        ReplyBtnOnClickListener replyBtnOnClickListener = new ReplyBtnOnClickListener(result);
                        replyBtn.setOnClickListener(replyBtnOnClickListener);
                        // 自分の画像なら削除ボタンを表示する
                        if ((getPicture().getProfile() != null) &&
                                (getPicture().getProfile().getViewUserId() == Preferences.getAccountId(getContext()))){
                            findViewById(R.id.comment_action_delete_btn).setVisibility(View.VISIBLE);
                            findViewById(R.id.comment_action_delete_line).setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.comment_action_delete_btn).setVisibility(View.GONE);
                            findViewById(R.id.comment_action_delete_line).setVisibility(View.GONE);
                        }
                        findViewById(R.id.comment_action_warn_btn).setVisibility(View.VISIBLE);
                        findViewById(R.id.comment_action_warn_line).setVisibility(View.VISIBLE);

                    } else {
                        replyBtn.setVisibility(View.GONE);
                        findViewById(R.id.comment_action_delete_btn).setVisibility(View.VISIBLE);
                        findViewById(R.id.comment_action_delete_line).setVisibility(View.VISIBLE);
                        findViewById(R.id.comment_action_warn_btn).setVisibility(View.GONE);
                        findViewById(R.id.comment_action_warn_line).setVisibility(View.GONE);
                    }
                }

                // クリックイベント定義
                findViewById(R.id.profile_image).setOnClickListener(new ProfileImageOnClickListener(commentatorUserProfile));
                findViewById(R.id.nickname).setOnClickListener(new NicknameOnClickListener(commentatorUserProfile));

            } else {
                // Unknown commenter: default icon, placeholder name, no reply and no delete, but
                // report stays available.
                ImageView profileImageView = (ImageView)findViewById(R.id.profile_image);
                profileImageView.setImageResource(R.drawable.ic_user_default);
                {
                    TextView commentatorNickName = (TextView)findViewById(R.id.nickname);
                    commentatorNickName.setText("不明なユーザー");
                }
                {
                    View replyBtn = findViewById(R.id.reply_btn);
                    replyBtn.setVisibility(View.GONE);
                }
                findViewById(R.id.comment_action_delete_btn).setVisibility(View.GONE);
                findViewById(R.id.comment_action_delete_line).setVisibility(View.GONE);
                findViewById(R.id.comment_action_warn_btn).setVisibility(View.VISIBLE);
                findViewById(R.id.comment_action_warn_line).setVisibility(View.VISIBLE);
            }
            {
                // A comment that replies to another shows that comment's number and nickname
                // instead of a reply button, so replies cannot themselves be replied to from here.
                CommentApiResult refComment = result.getRefComment();
                if (refComment != null) {
                    findViewById(R.id.reply_btn).setVisibility(View.GONE);
                    findViewById(R.id.reply_mark).setVisibility(View.VISIBLE);
                    {
                        TextView refCommentResNo = (TextView)findViewById(R.id.reply_res_no);
                        refCommentResNo.setText(Integer.toString(refComment.getResNo()));
                        refCommentResNo.setVisibility(View.VISIBLE);
                    }
                    ProfileApiResult replyCommentUser = refComment.getUser();
                    {
                        TextView refCommentNickName = (TextView)findViewById(R.id.reply_nickname);
                        refCommentNickName.setVisibility(View.VISIBLE);
                        // The referenced comment's user may be null, and then the same placeholder
                        // as an unknown commenter is shown.
                        if (replyCommentUser != null) {
                            refCommentNickName.setText(replyCommentUser.getNickName());
                        } else {
                            refCommentNickName.setText("不明なユーザー");
                        }
                    }
                    // 「>>」
                    findViewById(R.id.reply_nickname_label).setVisibility(VISIBLE);
                    // コメント本文を返信先コメント番号の下へ移動
                    {
                        View commentView = findViewById(R.id.comment);
                        RelativeLayout.LayoutParams layoutParams = (LayoutParams)commentView.getLayoutParams();
                        // addRule overwrites any existing BELOW rule, so a recycled row switches
                        // cleanly between sitting under reply_res_no and under res_no.
                        layoutParams.addRule(BELOW, R.id.reply_res_no);
                        commentView.setLayoutParams(layoutParams);
                    }
                } else {
                    findViewById(R.id.reply_mark).setVisibility(View.GONE);
                    findViewById(R.id.reply_res_no).setVisibility(View.GONE);
                    findViewById(R.id.reply_nickname).setVisibility(View.GONE);
                    findViewById(R.id.reply_nickname_label).setVisibility(View.GONE);
                    {
                        View commentView = findViewById(R.id.comment);
                        RelativeLayout.LayoutParams layoutParams = (LayoutParams)commentView.getLayoutParams();
                        // Without a reply reference, the body sits directly under the comment
                        // number, because the reference views are gone.
                        layoutParams.addRule(BELOW, R.id.res_no);
                        commentView.setLayoutParams(layoutParams);
                    }

                }
            }

            // 返信欄
            findViewById(R.id.comment_text).setVisibility(View.GONE);
            findViewById(R.id.comment_post_btn).setVisibility(View.GONE);
            // アクション表示部
            setClickable(true);
            setOnClickListener(new CommentActionLayoutOnClickListener(commentatorUserProfile));
            // The action menu starts closed; comment_action_btn opens it and the close button, a
            // row tap or another row's touch closes it.
            findViewById(R.id.comment_action_layout).setVisibility(View.GONE);
            findViewById(R.id.comment_action_btn).setOnClickListener(
                    new CommentActionBtnOnClickListener());
            findViewById(R.id.comment_action_delete_btn).setOnClickListener(
                    new CommentActionDeleteBtnOnClickListener(result));
            findViewById(R.id.comment_action_warn_btn).setOnClickListener(
                    new CommentActionWarnBtnOnClickListener(result));
            findViewById(R.id.comment_action_menu_close_btn).setOnClickListener(
                    new CommentActionMenuCloseBtnOnClickListener());
        }
        /**
         * Asks for confirmation before deleting. The comment is stored on the dialog itself, and
         * onOk reads it back under DIALOG_ID_COMMENT_DELETE.
         */
        public class CommentActionDeleteBtnOnClickListener implements OnClickListener {
            private final CommentApiResult comment;

            public CommentActionDeleteBtnOnClickListener(CommentApiResult comment) {
                this.comment = comment;
            }

            @Override
            public void onClick(View v) {
                PrcmDialogFragment dialog = new PrcmOkCancelDialog();
                dialog.setMessage("この" + "コメントを削除します。\n" +
                        "" + "削除すると元に戻すことは出来ません。\n" +
                        "この" + "コメント番号は欠番になります。\n" +
                        "\n" +
                        "" + "コメントを削除しますか？");
                dialog.setParcelableArgument(DIALOG_PARAM_KEY_COMMENT, comment);
                showDialog(dialog, DIALOG_ID_COMMENT_DELETE, "comment_delete_dialog");
            }
        }

        /**
         * Logged-in users get a confirmation dialog whose OK path queues the report. Logged-out
         * users are sent to the register guidance screen with a fade-in transition.
         */
        public class CommentActionWarnBtnOnClickListener implements OnClickListener {
            private final CommentApiResult comment;

            public CommentActionWarnBtnOnClickListener(CommentApiResult comment) {
                this.comment = comment;
            }

            @Override
            public void onClick(View v) {
                PrcmContextWrapper contextWrapper = new PrcmContextWrapper(getContext());
                boolean isLoggedIn = contextWrapper.isLoggedIn();
                if (isLoggedIn) {
                    PrcmDialogFragment dialog = new PrcmOkCancelDialog();
                    dialog.setMessage(
                            "" + "このコメントを通報します。\n" +
                            "" + "通報は、誰が見ても不快なコメントや、個人情報を掲載しているコメントに対して行ってください。\n" +
                            "" + "\n" +
                            "" + "コメントを通報しますか？");
                    dialog.setParcelableArgument(DIALOG_PARAM_KEY_COMMENT, comment);
                    showDialog(dialog, DIALOG_ID_COMMENT_WARN, "comment_warn_dialog");
                } else {
                    startActivity(getActivityLauncher().showTutorialRegisterGuidanceActivityIntent("通報するにはログインが必要です！", "チュートリアル - 画像コメント通報", "report"));
                    overridePendingTransition(R.anim.fadein, R.anim.fixed);
                }
            }
        }
        /**
         * Hides only this row's action menu; the reply box is left as it is.
         */
        public class CommentActionMenuCloseBtnOnClickListener implements OnClickListener {
            private CommentActionMenuCloseBtnOnClickListener() {
            }

            @Override
            public void onClick(View v) {
                findViewById(R.id.comment_action_layout).setVisibility(View.GONE);
            }
        }
        /**
         * Shows only this row's action menu; other rows' menus were already closed by the
         * ACTION_DOWN that started this tap.
         */
        public class CommentActionBtnOnClickListener implements OnClickListener {
            private CommentActionBtnOnClickListener() {
            }

            @Override
            public void onClick(View v) {
                findViewById(R.id.comment_action_layout).setVisibility(View.VISIBLE);
            }
        }
        /**
         * Handles a tap on the row in priority order. It closes the action menu if it is open;
         * otherwise it closes the reply box if it is open. Only when neither is open, and this tap
         * did not close something in another row, does it open the commenter's profile.
         */
        public class CommentActionLayoutOnClickListener implements OnClickListener {
            private final ProfileApiResult user;

            public CommentActionLayoutOnClickListener(ProfileApiResult user) {
                this.user = user;
            }

            @Override
            public void onClick(View v) {
                if (findViewById(R.id.comment_action_layout).isShown()) {
                    findViewById(R.id.comment_action_layout).setVisibility(View.GONE);
                } else if (findViewById(R.id.comment_text).isShown()) {
                    findViewById(R.id.reply_btn).setVisibility(View.VISIBLE);
                    findViewById(R.id.comment_text).setVisibility(View.GONE);
                    findViewById(R.id.comment_post_btn).setVisibility(View.GONE);
                } else if (!CommentListRowView.this.touchIntercepted) {
                    // showProfileActivityIntent may throw AnonymousDataException; it is logged and
                    // nothing opens.
                    try {
                        startActivity(getActivityLauncher().showProfileActivityIntent(user));
                    } catch (AnonymousDataException e) {
                        // ユーザー情報がとれない！
                        Log.printStackTrace(e);
                    }
                }
            }
        }
        /**
         * A nickname tap first closes an open reply box. Only when the box is closed does it open
         * the profile and send the image_detail_comment events.
         */
        public class NicknameOnClickListener implements OnClickListener {
            private final ProfileApiResult user;

            public NicknameOnClickListener(ProfileApiResult user) {
                this.user = user;
            }

            @Override
            public void onClick(View v) {
                if (findViewById(R.id.comment_text).isShown()) {
                    findViewById(R.id.reply_btn).setVisibility(View.VISIBLE);
                    findViewById(R.id.comment_text).setVisibility(View.GONE);
                    findViewById(R.id.comment_post_btn).setVisibility(View.GONE);
                } else {
                    try {
                        startActivity(getActivityLauncher().showProfileActivityIntent(user));
                        TreasureDataUtils.getInstance(getContext())
                                .uploadEventsToActivity("image_detail_comment");
                    } catch (AnonymousDataException e) {
                        // ユーザー情報がとれない！
                        Log.printStackTrace(e);
                    }
                }
            }
        }
        /**
         * Unlike the nickname and row listeners, a profile image tap always opens the profile,
         * without checking open panels.
         */
        public class ProfileImageOnClickListener implements OnClickListener {
            private final ProfileApiResult user;

            public ProfileImageOnClickListener(ProfileApiResult user) {
                this.user = user;
            }

            @Override
            public void onClick(View v) {
                try {
                    startActivity(getActivityLauncher().showProfileActivityIntent(user));
                    TreasureDataUtils.getInstance(getContext())
                            .uploadEventsToActivity("image_detail_comment");
                } catch (AnonymousDataException e) {
                    // ユーザー情報がとれない！
                    Log.printStackTrace(e);
                }
            }
        }
        /**
         * Logged in: replaces the reply button with the text field and a post button bound to this
         * comment. Logged out: sends the user to the register guidance screen instead.
         */
        public class ReplyBtnOnClickListener implements OnClickListener {
            private final CommentApiResult comment;

            public ReplyBtnOnClickListener(CommentApiResult comment) {
                this.comment = comment;
            }

            @Override
            public void onClick(View v) {
                PrcmContextWrapper contextWrapper = new PrcmContextWrapper(getContext());
                boolean isLoggedIn = contextWrapper.isLoggedIn();
                if (isLoggedIn) {
                    findViewById(R.id.reply_btn).setVisibility(View.GONE);
                    findViewById(R.id.comment_text).setVisibility(View.VISIBLE);
                    {

                        // A fresh listener is attached on each open, so the post always targets
                        // the comment whose reply button was tapped.
                        View commentPostBtn = findViewById(R.id.comment_post_btn);
                        commentPostBtn.setVisibility(View.VISIBLE);
                        commentPostBtn.setClickable(true);
                        commentPostBtn.setOnClickListener(
                                new CommentPostBtnOnClickListener(comment));
                    }
                } else {
                    startActivity(getActivityLauncher().showTutorialRegisterGuidanceActivityIntent("コメントに返信するにはログインが必要です！", "チュートリアル - 画像コメント返信", "comment"));
                    overridePendingTransition(R.anim.fadein, R.anim.fixed);
                }
            }
        }
        /**
         * Passes this row as the container, so the fragment reads the text field from the row that
         * was tapped.
         */
        public class CommentPostBtnOnClickListener implements OnClickListener {
            private final CommentApiResult comment;

            public CommentPostBtnOnClickListener(CommentApiResult comment) {
                this.comment = comment;
            }

            @Override
            public void onClick(View v) {
                onClickCommentPostBtn(CommentListRowView.this, comment);
            }
        }
    }

    /**
     * 画像へのコメントを投稿するための内部クラスです。
     */
    public class CommentApiChannelTask extends ApiChannelTask<Void> {
        /**
         * Captured at click time; onFinish uses edtText and layout to clear and close that row's
         * reply box.
         */
        private final CommentPostParams params;
        private final EditText          edtText;
        private final RelativeLayout    layout;
        /**
         * コンストラクター
         * @param handler ハンドラ
         * @param params コメントパラメータ
         */
        public CommentApiChannelTask(Handler handler, CommentPostParams params, EditText edtText,
                                     RelativeLayout layout)
        {
            super(handler);
            this.params  = params;
            this.edtText = edtText;
            this.layout  = layout;
        }

        /**
         * The overlay shown in onQueued is hidden first, and then the login check screen is
         * launched.
         */
        @Override
        public void onAuthorizationRequired(AuthorizationRequiredException e) {
            // ログインが必要なのでログイン確認用のActivityを起動します
            FragmentActivity activity = getActivity();
            if (activity instanceof PrcmActivityMainV2) {
                ((PrcmActivityMainV2)activity).hideOverlappedContentLoadingView();
            }
            startActivity(getActivityLauncher().showLoginCheckAndLoginActivityIntent());
        }

        @Override
        public void onException(Exception e) {
            FragmentActivity activity = getActivity();
            if (activity instanceof PrcmActivityMainV2) {
                ((PrcmActivityMainV2)activity).hideOverlappedContentLoadingView();
            }
            // Errors other than authorization show an error dialog after the overlay is hidden;
            // the reply box stays open with its text.
            showErrorAlertDialog(e);
        }

        @Override
        public void onQueued() {
            // The overlay shown here is hidden in onFinish, onException or onAuthorizationRequired.
            super.onQueued();
            FragmentActivity activity = getActivity();
            if (activity instanceof PrcmActivityMainV2) {
                ((PrcmActivityMainV2)activity).showOverlapContentLoadingView();
            }
        }

        /**
         * Sends the analytics events, then posts with the account's API key, then fetches the
         * picture again with the fragment's key. The fetched result is discarded, and all UI
         * changes wait for onFinish.
         */
        @Override
        public Void doTask() throws Channel.RetryTaskDelayedSignal, Exception {
            TreasureDataUtils.getInstance(getContext()).uploadEventsToActivity("app_comment");
            PictureCommentApi.post(Preferences.getApiAccessKeyForAccount(getContext()), params);
            PictureApi.get(getApiAccessKey(), getPicture().getGazoId());

            return null;
        }

        /**
         * Resets the reply row by clearing and hiding the field and post button and showing the
         * reply button again. It then hides the overlay and asks the list to check for new
         * comments. Analytics calls run last inside a try, so a failure there is only logged.
         */
        @Override
        public void onFinish(Void result) throws Channel.RetryTaskDelayedSignal {
            super.onFinish(result);
            edtText.setText("");
            edtText.setVisibility(View.GONE);
            layout.findViewById(R.id.comment_post_btn).setVisibility(View.GONE);
            layout.findViewById(R.id.reply_btn).setVisibility(View.VISIBLE);
            FragmentActivity activity = getActivity();
            if (activity instanceof PrcmActivityMainV2) {
                ((PrcmActivityMainV2)activity).hideOverlappedContentLoadingView();
            }
            getResultList().checkNew();

            // Firebaseイベントログ追加
            try {
                FirebaseUtils.logEvent(getContext(), "img_comment_res");
                AnalyticsUtils.getInstance(getContext()).trackEvent(CommentListFragment.this, "img", "comment", "comment_res", null);
                Preferences.incrementCommentCountForFirebaseUserList(getContext());
            } catch (Exception e) {
                Log.printStackTrace(e);
            }
        }

        /**
         * DialogCommentApiChannelTask returns this same key string.
         */
        @Override
        public String getKey() {
            return "CommentListFragment.onClickCommentPostBtn";
        }
    }

    /**
     * Carries out the confirmed delete or report. The dialog's request code selects the API call
     * in doTask and the follow-up in onFinish.
     */
    public class DialogCommentApiChannelTask extends ApiChannelTask<Void> {
        private final int dialogId;
        private final CommentApiResult comment;

        public DialogCommentApiChannelTask(Handler handler, int dialogId, CommentApiResult comment) {
            super(handler);
            this.dialogId = dialogId;
            this.comment = comment;
        }

        @Override
        public void onAuthorizationRequired(AuthorizationRequiredException e) {
            // A missing authorization is handled like any other failure: the overlay is hidden and
            // an error dialog is shown.
            onException(e);
        }

        @Override
        public void onException(Exception e) {
            FragmentActivity activity = getActivity();
            if (activity instanceof PrcmActivityMainV2) {
                ((PrcmActivityMainV2)activity).hideOverlappedContentLoadingView();
            }
            showErrorAlertDialog(e);
        }

        @Override
        public void onQueued() {
            super.onQueued();
            FragmentActivity activity = getActivity();
            if (activity instanceof PrcmActivityMainV2) {
                ((PrcmActivityMainV2)activity).showOverlapContentLoadingView();
            }
        }

        @Override
        public Void doTask() throws Channel.RetryTaskDelayedSignal, Exception {
            // Delete identifies the comment by its own picture id and comment number, then fetches
            // the fragment's picture again. Report uses the comment's gazoResId.
            if (dialogId == DIALOG_ID_COMMENT_DELETE) {
                PictureCommentApi.delete(Preferences.getApiAccessKeyForAccount(getContext()), comment.getPicture().getGazoId(), comment.getResNo());
                // Pictureの再取得
                PictureApi.get(getApiAccessKey(), getPicture().getGazoId());
            }
            if (dialogId == DIALOG_ID_COMMENT_WARN) {
                PictureCommentApi.report(Preferences.getApiAccessKeyForAccount(getContext()), comment.getGazoResId());
            }
            return null;
        }

        @Override
        public void onFinish(Void result) throws Channel.RetryTaskDelayedSignal {
            super.onFinish(result);
            FragmentActivity activity = getActivity();
            if (activity instanceof PrcmActivityMainV2) {
                ((PrcmActivityMainV2)activity).hideOverlappedContentLoadingView();
            }
            // After a delete the list reloads from the start. After a report, a confirmation
            // dialog is shown and any open row panels are closed.
            if (dialogId == DIALOG_ID_COMMENT_DELETE) {
                reload();
            }
            if (dialogId == DIALOG_ID_COMMENT_WARN) {
                showOkDialog("通報しました");
                onInterceptBackPressed();
            }
        }

        @Override
        public String getKey() {
            return "CommentListFragment.onClickCommentPostBtn";
        }
    }

    /**
     * Fetches related keywords for the list result. The key array's first element is sent as the
     * keyword, and the result is stored in mGetRelativeKeywordsResult for the empty-state footer.
     */
    public class GetRelativeKeywordsResultRequestRunner extends RequestRunner<RelativeApi.GetRelativeKeywordsResult> {
        public GetRelativeKeywordsResultRequestRunner(String[] key) {
            super(CommentListFragment.this.getApiAccessKey(), key);
        }

        @Override
        public RelativeApi.GetRelativeKeywordsResult onRequestStart(final ApiAccessKey apiAccessKey, String[] apiParams) throws Exception {
            // The request uses the fragment's current access key rather than the apiAccessKey
            // parameter.
            return RelativeApi.getRelativeKeywords(CommentListFragment.this.getApiAccessKey(), apiParams[0]);
        }

        @Override
        public void onComplete(RelativeApi.GetRelativeKeywordsResult resultValue) {
            mGetRelativeKeywordsResult = resultValue;
        }
    }

    /**
     * Fragments need a public no-argument constructor; all state is kept in the arguments set
     * through the setters.
     */
    public CommentListFragment() {

    }

    /**
     * Reads the keyword and picture arguments, so setKeyword and setPicture must be called before
     * the base class creates the list.
     */
    @Override
    public CommentListResultV2 onCreateListResult() {
        GetRelativeKeywordsResultRequestRunner getRelativeKeywordsResultRequestRunner
                = new GetRelativeKeywordsResultRequestRunner(new String[]{getKeyword()});

        CommentListResultV2 commentListResultV2 = new CommentListResultV2(getApiAccessKey(), getPicture(), getRelativeKeywordsResultRequestRunner);
        return commentListResultV2;
    }

    /**
     * A centered text view showing a fixed no-comments message.
     */
    public static class CommentEmptyView extends AppCompatTextView {
        public CommentEmptyView(Context context) {
            super(context);
            setText("コメントはまだありません。");
            setGravity(Gravity.CENTER);
        }
    }

}
