/*
 * Shows the comments of one talk in a reversed vertical RecyclerView, fetching them page by page
 * through background API tasks, and lets the user reply, delete, report, follow authors and open a
 * referenced comment in a small dialog. The host must supply the talk details before the view is
 * created, because every fetch reads the talk id from talkDetail. The latest fetched
 * TalkCommentList serves as the paging cursor and is also saved in instance state. The view starts
 * with a one-row loading adapter, and the first completed fetch swaps in TalkCommentListAdapter,
 * which then appends each later page. Row buttons route into the fragment's private handlers,
 * which queue further tasks or show confirmation dialogs whose OK result is forwarded to the
 * hosting TalkContentActivity.
 */
package jp.lanmezo.android.prcm.view.fragment;

import org.greenrobot.eventbus.EventBus;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.TalkContentActivity;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityLauncher;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityV2;
import jp.lanmezo.android.prcm.activity.basic.PrcmContextWrapper;
import jp.lanmezo.android.prcm.activity.basic.PrcmDisplay;
import jp.lanmezo.android.prcm.activity.basic.ReverseRecyclerOnScrollListener;
import jp.lanmezo.android.prcm.api.ApiFieldParameterLimiter;
import jp.lanmezo.android.prcm.api.PictureApi;
import jp.lanmezo.android.prcm.api.TalkCommentApi;
import jp.lanmezo.android.prcm.api.data.PictureDetailResult;
import jp.lanmezo.android.prcm.api.data.ProfileApiResult;
import jp.lanmezo.android.prcm.api.data.TalkCommentResult;
import jp.lanmezo.android.prcm.api.data.TalkDetailResult;
import jp.lanmezo.android.prcm.api.data.list.TalkCommentList;
import jp.lanmezo.android.prcm.dialog.PrcmDialogFragment;
import jp.lanmezo.android.prcm.dialog.PrcmOkCancelDialog;
import jp.lanmezo.android.prcm.exception.AnonymousDataException;
import jp.lanmezo.android.prcm.exception.ApiResultReducedException;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.json.PrcmResourceThumbnail;
import jp.lanmezo.android.prcm.json.PrcmThumbnail;
import jp.lanmezo.android.prcm.util.AnalyticsUtils;
import jp.lanmezo.android.prcm.util.DateUtil;
import jp.lanmezo.android.prcm.util.FirebaseUtils;
import jp.lanmezo.android.prcm.util.FollowButtonPlace;
import jp.lanmezo.android.prcm.util.LayoutUtils;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.view.CarouselPictureView;
import jp.lanmezo.android.prcm.view.PrcmSpannableStringBuilder;
import jp.lanmezo.android.prcm.view.PrcmViewUtil;
import jp.lanmezo.android.prcm.view.buttons.UserFollowStateImageButton;
import jp.lanmezo.android.prcm.view.fragment.util.PrcmFragment;
import jp.lanmezo.android.prcm.worker.ApiChannelTask;
import jp.lanmezo.android.prcm.worker.Channel;

public class TalkContentListFragment extends PrcmFragment {

    /**
     * These ids are set on the delete and report confirmation dialogs and come back through onOk,
     * where they are passed on to TalkContentActivity.
     */
    public static final int DIALOG_ID_CONFIRM_DELETE = PrcmActivityV2.generateViewId();
    public static final int DIALOG_ID_CONFIRM_REPORT = PrcmActivityV2.generateViewId();

    /**
     * Argument keys under which the confirmation dialogs carry the target comment's talk id (as a
     * long) and res id (as an int).
     */
    public static final String ARG_KEY_TALK_ID = "talk_id";
    public static final String ARG_KEY_TALK_RES_ID = "talk_res_id";
    private static final String SAVE_KEY_TALK_DETAIL = "talk_detail";
    private static final String SAVE_KEY_TALK_COMMENT_LIST = "talk_comment_list";

    /**
     * Talk being shown; it must be set through setTalkDetailResultArgument or setTalkDetail before
     * the first fetch, since TalkCommentGetApiChannelTask reads its talk id.
     */
    private TalkDetailResult talkDetail;

    /**
     * Most recent page returned by the API. Null means nothing has been loaded yet, which makes
     * the next fetch request the first page and makes onFinish build the real adapter; otherwise
     * its getLast value is the cursor for the next page.
     */
    private TalkCommentList talkCommentList;
    private RecyclerView recyclerView;

    private LinearLayoutManager linearLayoutManager;


    /**
     * True from the moment a page request is queued until it finishes or fails; exposed through
     * isLoading().
     */
    private boolean isLoading = false;
    private TalkCommentListAdapter talkCommentListAdapter;

    /**
     * Owner menu items; their positions must match OWNER_COMMENT_MENU_DELETE (0) and
     * OWNER_COMMENT_MENU_REPORT (1) checked in OwnerMenuOnClickListener.
     */
    private final String[] ownerMenuList = new String[]{"削除", "通報"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Restores the talk and the last fetched page, so onCreateView can rebuild the list
        // without a network request.
        if (savedInstanceState != null) {
            talkDetail = savedInstanceState.getParcelable(SAVE_KEY_TALK_DETAIL);
            talkCommentList = savedInstanceState.getParcelable(SAVE_KEY_TALK_COMMENT_LIST);
        }
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);


        // The paging state is saved as well, so a restored fragment continues from the same
        // getLast cursor.
        outState.putParcelable(SAVE_KEY_TALK_DETAIL, talkDetail);
        outState.putParcelable(SAVE_KEY_TALK_COMMENT_LIST, talkCommentList);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment's whole view is this RecyclerView, created in code rather than inflated
        // from a layout.
        recyclerView = new RecyclerView(getContext());
        // reverseLayout is true, so adapter position 0 is laid out at the bottom and later
        // positions stack upward.
        linearLayoutManager = new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, true);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                .MATCH_PARENT);

        recyclerView.setLayoutParams(layoutParams);

        super.onCreateView(inflater, container, savedInstanceState);
        // Saved state means the comments are already in memory, so the real adapter is built and
        // filled directly. Otherwise the loading row is shown and the first page fetch is queued.
        if (savedInstanceState != null) {
            initializeView();
            talkCommentListAdapter.addList(talkCommentList);
        } else {
            initializeLoadingView();
            loadTalkCommentList();
        }

        // super.onCreateView is called only for its side effects; the view it returns is not used.
        return recyclerView;
    }

    @Override
    public void onOk(int id, PrcmDialogFragment dialog) {
        // Forwards dialog confirmations to the host, which must be a TalkContentActivity or the
        // cast fails; nothing happens once the fragment has no activity.
        if (getActivity() != null) {
            ((TalkContentActivity)getActivity()).onOk(id, dialog);
        }

    }

    /**
     * Must be called before the view is created when there is no saved state, because onCreateView
     * immediately queues a fetch that reads the talk id.
     */
    public void setTalkDetailResultArgument(TalkDetailResult result) {
        talkDetail = result;
    }


    /**
     * Loadingの状態を表示します。
     */
    public void initializeLoadingView() {
        // Shows a single loading row; used before the first page and again by reload. Removing the
        // current child views drops rows left from the previous adapter.
        recyclerView.removeAllViews();

        recyclerView.setAdapter(new TalkCommentListLoadingAdapter());


        recyclerView.setLayoutManager(linearLayoutManager);
    }

    public void initializeView() {
        recyclerView.removeAllViews();


        // A fresh adapter starts with an empty item list, so callers must add the comments
        // afterwards, as onCreateView and TalkCommentGetApiChannelTask.onFinish do.
        talkCommentListAdapter = new TalkCommentListAdapter();

        recyclerView.setAdapter(talkCommentListAdapter);

        recyclerView.setLayoutManager(linearLayoutManager);


        // The listener's onLoadMore queues further page fetches while the user scrolls.
        recyclerView.addOnScrollListener(new RecyclerViewReverseRecyclerOnScrollListener());
    }

    public void loadTalkCommentList() {

        // The Handler binds to the calling thread's looper, so this must be called from a thread
        // that has one, such as the UI thread.
        Handler handler = new Handler();
        TalkCommentGetApiChannelTask task = new TalkCommentGetApiChannelTask(handler);

        // The request goes on the shared API channel at high priority;
        // TalkCommentGetApiChannelTask decides from talkCommentList whether it fetches the first
        // page or the next one.
        Channel.getApiRequestChannel().putRequest(task, Channel.Priority.HIGH);
    }

    public boolean isLoading() {
        return isLoading;
    }

    /**
     * 返信元コメントの詳細を取得してダイアログで表示
     *
     * @param talkCommentResult コメント
     * @param target            タップされたTextView
     */
    private void onClickTalkCommentReply(TalkCommentResult talkCommentResult, final TextView target) {

        Handler handler = new Handler();


        // The task fetches the comment that talkCommentResult replies to, using its refId, and
        // opens TalkCommentReplyDialog on success; while it runs, the tapped view is disabled so
        // repeated taps do nothing.
        TalkCommentGetDetailApiChannelTask task = new TalkCommentGetDetailApiChannelTask(handler, target, talkCommentResult);


        Channel.getApiRequestChannel()
                .putRequest(task, Channel.Priority.HIGH);

    }


    public TalkDetailResult getTalkDetail() {
        return talkDetail;
    }


    public void setTalkDetail(TalkDetailResult talkDetail) {
        this.talkDetail = talkDetail;
    }

    /**
     * <p>コメント削除の確認ダイアログを表示</p>
     *
     * @param talkCommentResult コメント
     */
    private void onClickCommentMenuDelete(TalkCommentResult talkCommentResult) {

        // The dialog carries the comment's talk id and res id as arguments, so the confirmed
        // comment can be identified from the dialog alone when onOk receives it.
        PrcmDialogFragment dialog = new PrcmOkCancelDialog();
        dialog.setDialogId(DIALOG_ID_CONFIRM_DELETE);
        dialog.setLongArgument(ARG_KEY_TALK_ID, talkCommentResult.getTalkId());
        dialog.setIntArgument(ARG_KEY_TALK_RES_ID, talkCommentResult.getResId());

        // Picture comments get a message about removing the image from the talk; every other type
        // gets the plain comment-deletion message.
        if (talkCommentResult.getType() == TalkCommentResult.TYPE.GAZO) {
            dialog.setMessage("このトークから画像を削除しますか？");
        } else {
            dialog.setMessage("このコメントを削除しますか？");
        }
        // ダイアログを表示
        showDialog(dialog, DIALOG_ID_CONFIRM_DELETE, "confirm_delete_dialog");
    }

    private void onClickCommentMenuOfOwner(TalkCommentResult talkCommentResult) {

        // setTargetFragment lets the menu dialog find this fragment again; its onCreateDialog
        // throws if the target is anything else.
        OwnerCommentMenuDialog ownerCommentMenuDialog = new OwnerCommentMenuDialog();
        ownerCommentMenuDialog.setTargetFragment(this, 0);
        ownerCommentMenuDialog.setTalkCommentResult(talkCommentResult);
        ownerCommentMenuDialog.show(getFragmentManager(), "owner_comment_menu_dialog");
    }

    private void onClickCommentMenuReport(final TalkCommentResult talkCommentResult) {

        PrcmDialogFragment dialog = new PrcmOkCancelDialog();
        // Reporting needs a login. Logged-in users get a confirmation dialog with id
        // DIALOG_ID_CONFIRM_REPORT. Others are sent to the registration guidance screen with a
        // fade-in transition, and the prepared dialog is never shown.
        if (getContext().isLoggedIn()) {

            dialog.setDialogId(DIALOG_ID_CONFIRM_REPORT);
            dialog.setLongArgument(ARG_KEY_TALK_ID, talkCommentResult.getTalkId());
            dialog.setIntArgument(ARG_KEY_TALK_RES_ID, talkCommentResult.getResId());
            dialog.setMessage("このコメントを通報しますか？");

            // ダイアログを表示
            showDialog(dialog, DIALOG_ID_CONFIRM_REPORT, "confirm_report_dialog");
        } else {
            startActivity(getActivityLauncher().showTutorialRegisterGuidanceActivityIntent("通報するにはログインが必要です！", "チュートリアル - トークコメント通報", "report"));
            overridePendingTransition(R.anim.fadein, R.anim.fixed);
        }

    }

    /**
     * データを更新します。
     */
    public void reload(final int resId) {

        // Does nothing before the view exists or while no comments are loaded. With data, the list
        // is refetched from scratch only when the first entry's res id differs from resId: with a
        // first entry of res id 42, reload(42) is a no-op and reload(43) reloads.
        if (recyclerView != null) {
            if (talkCommentList != null && talkCommentList.getCount() > 0) {
                if (talkCommentList.getAt(0).getResId() != resId) {
                    // Clearing talkCommentList makes the next fetch request the first page and
                    // makes onFinish install a new adapter, so the old rows are discarded rather
                    // than appended to.
                    talkCommentList = null;
                    talkCommentListAdapter.notifyDataSetChanged();

                    initializeLoadingView();
                    loadTalkCommentList();
                }

            }
        }
    }

    /**
     * Delete-or-report menu shown for comments whose flags report isOwner; it works only as a
     * dialog whose target fragment is a TalkContentListFragment.
     */
    public static class OwnerCommentMenuDialog extends PrcmDialogFragment {

        /**
         * Set before show; when it is null the dialog is built without items or a cancel button.
         */
        private TalkCommentResult talkCommentResult;

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {


            Fragment fragment = getTargetFragment();
            if (!(fragment instanceof TalkContentListFragment)) {
                throw new IllegalStateException();
            }

            TalkContentListFragment talkContentListFragment = (TalkContentListFragment) fragment;

            AlertDialog.Builder builder = new AlertDialog.Builder(talkContentListFragment.getContext(), R.style.dialogStyle);

            if (talkCommentResult != null) {
                // Item taps go back to the target fragment's delete and report handlers by
                // position; the cancel button only cancels the dialog.
                builder.setItems(talkContentListFragment.ownerMenuList, new OwnerMenuOnClickListener(talkContentListFragment))
                        .setNegativeButton("キャンセル", new CancelOnClickListener());
            }


            return builder.create();
        }

        @Override
        public void onOk(int dialogId, PrcmDialogFragment dialog) {
        }

        @Override
        public void addMoreBuilder(AlertDialog.Builder builder) {
        }

        public void setTalkCommentResult(TalkCommentResult talkCommentResult) {
            this.talkCommentResult = talkCommentResult;
        }

        /**
         * <p>オーナー用コメントメニューの選択時の処理</p>
         */
        public class OwnerMenuOnClickListener implements DialogInterface.OnClickListener {

            private final TalkContentListFragment talkContentListFragment;

            public OwnerMenuOnClickListener(TalkContentListFragment talkContentListFragment) {
                this.talkContentListFragment = talkContentListFragment;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the tapped item's position in ownerMenuList; values other than 0 and 1
                // fall through without action.
                switch (which) {
                    case OWNER_COMMENT_MENU_DELETE:
                        talkContentListFragment.onClickCommentMenuDelete(talkCommentResult);
                        break;
                    case OWNER_COMMENT_MENU_REPORT:
                        talkContentListFragment.onClickCommentMenuReport(talkCommentResult);
                        break;
                }
            }
        }

        public static class CancelOnClickListener implements DialogInterface.OnClickListener {

            private CancelOnClickListener() {
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }


        }
    }

    /**
     * Pages in further comments as the reversed list is scrolled; the
     * ReverseRecyclerOnScrollListener base class is what calls onLoadMore.
     */
    public class RecyclerViewReverseRecyclerOnScrollListener extends ReverseRecyclerOnScrollListener {

        public RecyclerViewReverseRecyclerOnScrollListener() {
            super(linearLayoutManager);
        }

        @Override
        public void onLoadMore(int current_page) {
            Log.d("onLoadMore", "OnScrollListener onLoadMore.");

            // No request is made while nothing is loaded, and none when getLast is 0, which this
            // code treats as the last comment having been reached; otherwise the next page is
            // queued.
            if (talkCommentList == null) {

            } else if (talkCommentList.getLast() == 0) {
                // last comment
            } else {
                loadTalkCommentList();
            }
        }


    }

    /**
     * Holds every fetched comment in one flat list that grows as pages arrive through addList, and
     * binds each comment to a v2_talk_comment_list_row view.
     */
    public class TalkCommentListAdapter extends RecyclerView.Adapter<TalkCommentListAdapter.ViewHolder> {
        private final String TAG = TalkCommentListAdapter.class.getSimpleName();

        private List<TalkCommentResult> talkCommentResultList = new ArrayList<>();

        /**
         * Appends rather than replaces, so adding the same page twice duplicates its rows; a null
         * page only triggers a refresh.
         */
        public void addList(TalkCommentList talkCommentList) {
            if (talkCommentList != null) {
                ArrayList<TalkCommentResult> list = talkCommentList.getTalkCommentResultList();

                int length = list.size();
                for (int i = 0; i < length; i++) {
                    talkCommentResultList.add(list.get(i));
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.v2_talk_comment_list_row, parent, false);

            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // The list entry is only a key: the object bound to the row is whatever the shared
            // TalkCommentResult cache returns for it.
            TalkCommentResult talkCommentResultInMemory = talkCommentResultList.get(position);

            talkCommentResultInMemory = TalkCommentResult.cache.getNewerNoCheck(talkCommentResultInMemory);

            holder.bindTalkCommentResult(talkCommentResultInMemory);

        }

        @Override
        public int getItemCount() {
            return talkCommentResultList.size();
        }

        /**
         * Row views are bound by ButterKnife in the constructor. Because RecyclerView reuses
         * holders, bindTalkCommentResult sets every visibility, listener and background explicitly
         * for each comment.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            private final String TAG = ViewHolder.class.getSimpleName();

            @BindView(R.id.talkCommentLayout)
            RelativeLayout talkCommentLayout;
            @BindView(R.id.talkComment)
            TextView talkComment;
            @BindView(R.id.talkCommentGazo)
            CarouselPictureView talkCommentGazo;
            @BindView(R.id.nickname)
            TextView nickname;

            @BindView(R.id.profileImage)
            ImageView profileImage;


            @BindView(R.id.follow_button)
            UserFollowStateImageButton followButton;
            @BindView(R.id.talkCommentReplyNickname)
            TextView talkCommentReplyNickname;
            @BindView(R.id.comment_reply_btn)
            View commentReplyBtn;
            @BindView(R.id.commentReplyBtnImage)
            ImageView commentReplyBtnImage;
            @BindView(R.id.comment_menu_btn)
            View commentMenuBtn;
            @BindView(R.id.commentMenuBtnImage)
            ImageView commentMenuBtnImage;


            @BindView(R.id.createdAt)
            TextView createdAt;

            /**
             * Pending poll for a picture that is still temporary; it is kept so that rebinding the
             * holder can cancel it and CheckTemporaryApiTask.onFinish can clear it.
             */
            private ApiChannelTask checkTemporaryApiTask = null;

            public ViewHolder(View itemView) {
                super(itemView);

                ButterKnife.bind(this, itemView);
            }

            public void bindTalkCommentResult(final TalkCommentResult talkCommentResult) {
                // A reused holder must drop any poll started for its previous comment, otherwise
                // that task's onFinish would rebind this row with the old comment.
                if (checkTemporaryApiTask != null) {
                    checkTemporaryApiTask.cancel();
                    checkTemporaryApiTask = null;
                }
                boolean isDeleted;
                // Flags missing from a reduced API result are treated as not deleted.
                try {
                    isDeleted = talkCommentResult.getFlags().isDeleted();
                } catch (ApiResultReducedException ignored) {
                    isDeleted = false;
                    Log.printStackTrace(ignored);
                }

                // The reply-target line appears only when the comment has both a non-empty ref
                // name and a non-zero ref id; tapping it loads the referenced comment.
                if (talkCommentResult.getRefName()
                        .equals("")
                        || talkCommentResult.getRefId() == 0) {
                    talkCommentReplyNickname.setVisibility(View.GONE);
                } else {
                    talkCommentReplyNickname.setVisibility(View.VISIBLE);
                    talkCommentReplyNickname.setText(String.format("> %s", talkCommentResult.getRefName()));


                    talkCommentReplyNickname.setOnClickListener(new TalkCommentReplyNicknameOnClickListener(talkCommentResult));
                }
                AnalyticsUtils.EventTrackData eventTrackData = new AnalyticsUtils.EventTrackData((AnalyticsUtils.Interface) getActivity());
                eventTrackData.setCategory("talk");
                eventTrackData.setLabel("talk_content");
                PrcmSpannableStringBuilder builder = new PrcmSpannableStringBuilder(getActivity(), talkCommentResult.getCommentReplacedTalkUrk());
                builder.setEventTrackData(eventTrackData);

                // Only a live picture comment shows the image view; a deleted picture comment
                // falls through to the text branch, so its text can be greyed further down.
                if (!isDeleted && talkCommentResult.getType() == TalkCommentResult.TYPE.GAZO) {
                    talkComment.setVisibility(View.GONE);


                    boolean isTempGazo = false;
                    boolean isGazoDeleted = false;
                    // A temporary picture skips the gazo-deleted check and leaves isGazoDeleted
                    // false, so setPicture runs and starts polling.
                    try {
                        isTempGazo = talkCommentResult.getPicture()
                                .getFlags().isTemporary;
                    } catch (ApiResultReducedException ignored) {
                        Log.printStackTrace(ignored);
                    }

                    try {
                        if (!isTempGazo) {
                            isGazoDeleted = talkCommentResult.getFlags().isGazoDeleted();
                        }
                    } catch (ApiResultReducedException ignored) {
                        Log.printStackTrace(ignored);
                    }
                    talkComment.setVisibility(View.GONE);
                    talkCommentGazo.setVisibility(View.VISIBLE);
                    // A removed picture shows the no-image drawable, but its click listener still
                    // tries to open the picture viewer.
                    if (isGazoDeleted) {
                        talkCommentGazo.setImageResource(R.drawable.img_talkcomment_noimage);
                        talkCommentGazo.setOnClickListener(new TalkCommentGazoOnClickListener(talkCommentResult));
                    } else {
                        setPicture(talkCommentResult);
                    }
                } else {
                    talkCommentGazo.setVisibility(View.GONE);
                    talkComment.setVisibility(View.VISIBLE);
                    // LinkMovementMethod makes the link spans in the built text respond to taps.
                    talkComment.setText(builder.getReplacedTalkLink());
                    talkComment.setMovementMethod(LinkMovementMethod.getInstance());
                    // The colour is reset to the normal gray on every bind, because a reused row
                    // may still carry the light gray set for a deleted comment.
                    talkComment.setTextColor(getResources().getColor(R.color.v2_renewal_strong_gray));
                }


                createdAt.setText(DateUtil.toScreen(talkCommentResult.getCreatedAt(), getContext()));


                // Author data also comes from the shared profile cache; a null result means an
                // unknown author and is handled in the final else branch.
                ProfileApiResult tProfileApiResult = ProfileApiResult.cache.getNewerNoCheck(talkCommentResult.getProfile());
                if (tProfileApiResult != null) {
                    try {
                        // If the thumbnail is missing from a reduced result, the default user icon
                        // is shown instead.
                        String thumbnailUrl = tProfileApiResult.getThumbnail(getContext())
                                .getUrl();
                        PrcmViewUtil.setProfileImage(getContext(), profileImage, thumbnailUrl);
                    } catch (ApiResultReducedException e) {
                        profileImage.setImageResource(R.drawable.ic_user_default);
                        Log.printStackTrace(e);
                    }


                    profileImage.setOnClickListener(new ProfileImageOnClickListener(tProfileApiResult));

                    nickname.setText(tProfileApiResult.getNickName());


                    // Rows written by the signed-in viewer are recognised by comparing view user
                    // ids with the API access key.
                    if (tProfileApiResult.getViewUserId() == getApiAccessKey().viewUserId) { // 自分
                        // Own comments get the blue balloon, no reply button, a menu that goes
                        // straight to the delete confirmation, and no follow button.
                        talkCommentLayout.setBackgroundResource(R.drawable.bg_balloon_blue_xx);


                        hideTalkCommentReplyBtn();


                        commentMenuBtnImage.setVisibility(View.VISIBLE);
                        commentMenuBtn.setVisibility(View.VISIBLE);

                        commentMenuBtn.setOnClickListener(new MyCommentMenuBtnOnClickListener(talkCommentResult));

                        followButton.setVisibility(View.GONE);
                    } else {


                        talkCommentLayout.setBackgroundResource(R.drawable.bg_balloon_white_xx);

                        try {
                            // Replying is offered only when the viewer is a member of the talk and
                            // the author is not anonymous; a reduced result hides the button.
                            if (talkDetail.getFlags().isMember() && !tProfileApiResult.getFlags().isAnonymous()) {

                                showTalkCommentReplyBtn();
                                commentReplyBtn.setOnClickListener(new CommentReplyBtnOnClickListener(talkCommentResult));
                            } else {
                                hideTalkCommentReplyBtn();
                            }
                        } catch (ApiResultReducedException ignored) {
                            Log.printStackTrace(ignored);
                            hideTalkCommentReplyBtn();
                        }
                        commentMenuBtnImage.setVisibility(View.VISIBLE);
                        commentMenuBtn.setVisibility(View.VISIBLE);
                        // The menu on other people's comments opens the owner menu or the report
                        // flow, depending on the comment's isOwner flag.
                        commentMenuBtn.setOnClickListener(new OtherCommentMenuBtnOnClickListener(talkCommentResult));

                        // Follow images and the post-follow listener are set on every bind, and
                        // the button is then shown only for authors that isUserFollowable accepts.
                        followButton.setDoneImageResourceId(R.drawable.btn_s_follow_on);
                        followButton.setNotDoneImageResourceId(R.drawable.btn_s_follow_off);
                        followButton.setOnPostExecuteClickListener(new UserFollowButtonFooterOnClickListener());
                        followButton.setTargetProfile(tProfileApiResult);
                        if (tProfileApiResult.isUserFollowable(getContext())) {
                            followButton.setVisibility(View.VISIBLE);
                            followButton.setFollowButtonPlace(FollowButtonPlace.TALK_CONTENT);
                        } else {
                            followButton.setVisibility(View.GONE);
                        }
                    }
                    // Applied last so it overrides the button visibility chosen above: deleted
                    // comments get light gray text and no reply or menu button.
                    if (isDeleted) {
                        talkComment.setTextColor(getResources().getColor(R.color.v2_gray_light));


                        commentReplyBtnImage.setVisibility(View.GONE);
                        commentReplyBtn.setVisibility(View.GONE);

                        commentMenuBtnImage.setVisibility(View.GONE);
                        commentMenuBtn.setVisibility(View.GONE);
                    }
                } else {
                    // With no profile, the row shows a generic name, the default icon and the
                    // white balloon, and every action button is hidden.
                    nickname.setText("不明なユーザー");
                    profileImage.setImageResource(R.drawable.ic_user_default);
                    talkCommentLayout.setBackgroundResource(R.drawable.bg_balloon_white_xx);

                    commentMenuBtn.setVisibility(View.GONE);
                    commentMenuBtnImage.setVisibility(View.GONE);

                    commentReplyBtn.setVisibility(View.GONE);
                    commentReplyBtnImage.setVisibility(View.GONE);
                    followButton.setVisibility(View.GONE);
                }
            }

            /**
             * Without the reply button, the menu button and its image are pinned to the parent's
             * right edge in its place.
             */
            private void hideTalkCommentReplyBtn() {
                RelativeLayout.LayoutParams reactLayoutParams = (RelativeLayout.LayoutParams) commentMenuBtnImage.getLayoutParams();
                reactLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                commentMenuBtnImage.setLayoutParams(reactLayoutParams);

                RelativeLayout.LayoutParams buttonLayoutParams = (RelativeLayout.LayoutParams) commentMenuBtn.getLayoutParams();
                buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                commentMenuBtn.setLayoutParams(buttonLayoutParams);
                commentReplyBtnImage.setVisibility(View.GONE);
                commentReplyBtn.setVisibility(View.GONE);
            }

            private void showTalkCommentReplyBtn() {
                RelativeLayout.LayoutParams reactLayoutParams = (RelativeLayout.LayoutParams) commentMenuBtnImage.getLayoutParams();
                // Passing 0 as the anchor removes the ALIGN_PARENT_RIGHT rule, undoing
                // hideTalkCommentReplyBtn on a reused row so the layout's other rules position the
                // menu again.
                reactLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                commentMenuBtnImage.setLayoutParams(reactLayoutParams);

                RelativeLayout.LayoutParams buttonLayoutParams = (RelativeLayout.LayoutParams) commentMenuBtn.getLayoutParams();
                buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                commentMenuBtn.setLayoutParams(buttonLayoutParams);
                commentReplyBtnImage.setVisibility(View.VISIBLE);
                commentReplyBtn.setVisibility(View.VISIBLE);
            }

            @SuppressWarnings("UnusedParameters")
            public void setPicture(@NonNull final TalkCommentResult talkCommentResult) {
                // Any poll still pending for this holder is cancelled before the picture is shown
                // again.
                if (checkTemporaryApiTask != null) {
                    checkTemporaryApiTask.cancel();
                }

                PictureDetailResult pictureDetailResult = null;
                try {
                    pictureDetailResult = talkCommentResult.getPicture();
                } catch (ApiResultReducedException ignored) {
                    Log.printStackTrace(ignored);
                }

                // Without picture data the row shows the 90 by 90 dp no_photo image.
                if (pictureDetailResult == null) {
                    setPictureNoImage();
                } else {
                    float density = PrcmDisplay.getRelativeDensity(getContext());

                    boolean isTemporary = false;
                    try {

                        isTemporary = pictureDetailResult.getFlags().isTemporary;
                    } catch (ApiResultReducedException ignored) {
                        Log.printStackTrace(ignored);
                    }
                    // A picture still marked temporary shows a loading state, and
                    // CheckTemporaryApiTask is queued with a one-second delay to poll until it is
                    // no longer temporary.
                    if (isTemporary) {
                        talkCommentGazo.cancelRequest();

                        talkCommentGazo.showLoading();

                        checkTemporaryApiTask = new CheckTemporaryApiTask(this, new Handler(), talkCommentResult.getTalkId(), talkCommentResult.getResId(), pictureDetailResult.getGazoId());

                        Channel.getApiRequestChannel()
                                .putDelayedRequest(checkTemporaryApiTask, Channel.Priority.HIGH, 1000L);
                    } else {

                        PrcmThumbnail prcmThumbnail = null;
                        try {
                            prcmThumbnail = pictureDetailResult.getThumbnails().middle;
                        } catch (ApiResultReducedException ignored) {
                            Log.printStackTrace(ignored);
                            // When thumbnails are missing, a thumbnail built from the local
                            // no_photo resource is used, so the sizing below still has dimensions.
                            prcmThumbnail = new PrcmResourceThumbnail(getContext().getResources(), R.drawable.no_photo);
                        }

                        float width;
                        float height;
                        // Sizes are dp values times density. Landscape gets a 90 dp height with
                        // scaled width capped at 200 dp; portrait gets a 120 dp width with height
                        // capped at 300 dp; squares are 90 dp. With density 2, an 800 by 200 image
                        // first becomes width 720 and height 180, exceeds 200 dp, and ends at 400
                        // by 100; a 200 by 800 image becomes 240 by 960, exceeds 300 dp, and ends
                        // at 150 by 600.
                        if (prcmThumbnail.getWidth() > prcmThumbnail.getHeight()) {
                            height = 90f * density;
                            width = height / prcmThumbnail.getHeight() * prcmThumbnail.getWidth();

                            if (width / density > 200) {
                                width = 200 * density;
                                height = width / prcmThumbnail.getWidth() * prcmThumbnail.getHeight();
                            }
                        } else if (prcmThumbnail.getWidth() == prcmThumbnail.getHeight()) {
                            width = height = 90f * density;
                        } else {
                            width = 120 * density;
                            height = width / prcmThumbnail.getWidth() * prcmThumbnail.getHeight();
                            if (height / density > 300) {
                                height = 300 * density;
                                width = height / prcmThumbnail.getHeight() * prcmThumbnail.getWidth();
                            }
                        }
                        String url = prcmThumbnail.getUrl();

                        ViewGroup.LayoutParams params = talkCommentGazo.getLayoutParams();
                        // The int casts drop fractions of a pixel.
                        params.width = (int) width;
                        params.height = (int) height;
                        talkCommentGazo.setLayoutParams(params);
                        talkCommentGazo.setImagePrcmThumbnail(url);

                        talkCommentGazo.setOnClickListener(new SetPictureTalkCommentGazoOnClickListener(pictureDetailResult));
                    }
                }
            }

            /**
             * Fixed 90 by 90 dp no_photo image; also what CheckTemporaryApiTask falls back to on
             * failure.
             */
            public void setPictureNoImage() {
                ViewGroup.LayoutParams params = talkCommentGazo.getLayoutParams();
                params.height = LayoutUtils.convertDipValue(getContext(), 90);
                params.width = LayoutUtils.convertDipValue(getContext(), 90);
                talkCommentGazo.setLayoutParams(params);

                talkCommentGazo.setImageResource(R.drawable.no_photo);
            }

            public class SetPictureTalkCommentGazoOnClickListener implements View.OnClickListener {
                private final PictureDetailResult pic;

                public SetPictureTalkCommentGazoOnClickListener(PictureDetailResult pic) {
                    this.pic = pic;
                }

                @Override
                public void onClick(View v) {
                    startActivity(getActivityLauncher().showTalkPostedPicSingleFlickActivityIntent(pic));
                }
            }

            public class TalkCommentReplyNicknameOnClickListener implements View.OnClickListener {
                private final TalkCommentResult talkCommentResult;

                public TalkCommentReplyNicknameOnClickListener(final TalkCommentResult talkCommentResult) {
                    this.talkCommentResult = talkCommentResult;
                }

                @Override
                public void onClick(View v) {

                    // Passing the reply-target view lets the detail task disable it while the
                    // referenced comment loads.
                    onClickTalkCommentReply(talkCommentResult, talkCommentReplyNickname);
                }
            }

            public class TalkCommentGazoOnClickListener implements View.OnClickListener {
                private final TalkCommentResult talkCommentResult;

                public TalkCommentGazoOnClickListener(final TalkCommentResult talkCommentResult) {
                    this.talkCommentResult = talkCommentResult;
                }

                @Override
                public void onClick(View v) {
                    try {
                        // If picture data is missing from a reduced result, the exception skips
                        // both the viewer and the analytics events.
                        startActivity(getActivityLauncher().showTalkPostedPicSingleFlickActivityIntent(talkCommentResult.getPicture()));

                        FirebaseUtils.logEvent(getContext(), "talk_click_talk_img");
                        AnalyticsUtils.getInstance(getContext())
                                .trackEvent(TalkContentListFragment.this, "talk", "click_talk_img", null, null);
                    } catch (ApiResultReducedException e) {
                        Log.printStackTrace(e);
                    }
                }
            }

            public class ProfileImageOnClickListener implements View.OnClickListener {
                private final ProfileApiResult yourProfile;

                public ProfileImageOnClickListener(ProfileApiResult yourProfile) {
                    this.yourProfile = yourProfile;
                }

                @Override
                public void onClick(View v) {
                    try {
                        // If building the profile intent throws AnonymousDataException, nothing
                        // opens and the exception is only logged.
                        startActivity(getActivityLauncher().showProfileActivityIntent(yourProfile));
                    } catch (AnonymousDataException e) {
                        Log.printStackTrace(e);
                    }
                }
            }

            public class MyCommentMenuBtnOnClickListener implements View.OnClickListener {
                private final TalkCommentResult talkCommentResult;

                public MyCommentMenuBtnOnClickListener(final TalkCommentResult talkCommentResult) {
                    this.talkCommentResult = talkCommentResult;
                }

                @Override
                public void onClick(View v) {

                    onClickCommentMenuDelete(talkCommentResult);
                }
            }

            /**
             * <p>コメントの返信マーク押下時</p>
             */
            public class CommentReplyBtnOnClickListener implements View.OnClickListener {

                private final TalkCommentResult talkCommentResult;

                public CommentReplyBtnOnClickListener(final TalkCommentResult talkCommentResult) {
                    this.talkCommentResult = talkCommentResult;
                }

                @Override
                public void onClick(View v) {
                    // The reply itself is handled outside this fragment: the comment is posted on
                    // the default EventBus for a subscriber to act on.
                    EventBus.getDefault().post(new TalkCommentReplyButtonClickedEvent(talkCommentResult));
                }
            }

            public class OtherCommentMenuBtnOnClickListener implements View.OnClickListener {
                private final TalkCommentResult talkCommentResult;

                public OtherCommentMenuBtnOnClickListener(final TalkCommentResult talkCommentResult) {
                    this.talkCommentResult = talkCommentResult;
                }

                @Override
                public void onClick(View v) {
                    try {

                        // A reduced result without flags makes the menu tap do nothing beyond
                        // logging.
                        if (talkCommentResult.getFlags().isOwner()) {
                            onClickCommentMenuOfOwner(talkCommentResult);

                        } else {
                            onClickCommentMenuReport(talkCommentResult);
                        }
                    } catch (ApiResultReducedException e) {
                        Log.printStackTrace(e);
                    }
                }
            }

            public class UserFollowButtonFooterOnClickListener implements View.OnClickListener {

                private UserFollowButtonFooterOnClickListener() {
                }

                /**
                 * フォロー、フォロー解除後の処理
                 */
                @Override
                public void onClick(View v) {


                    if ((followButton instanceof UserFollowStateImageButton)
                            && (v instanceof UserFollowStateImageButton)) {

                        // Rebinds every row after the follow request completes, so all follow
                        // buttons are refreshed from the current data.
                        talkCommentListAdapter.notifyDataSetChanged();
                    }
                }
            }
        }

        /**
         * Polls until a temporary picture is no longer temporary, then fetches the full comment
         * and rebinds the holder with it.
         */
        public class CheckTemporaryApiTask extends ApiChannelTask<TalkCommentResult> {
            private final ViewHolder holder;
            private final long talkId;
            private final int resId;
            private final long gazoId;

            /**
             * Retry budget: after 120 one-second retry signals, a picture that is still temporary
             * makes doTask throw TimeoutException.
             */
            private int retryRemain = 120;

            public CheckTemporaryApiTask(ViewHolder holder, final Handler handler, final long talkId, final int resId, final long gazoId) {
                super(handler);
                this.holder = holder;
                this.talkId = talkId;
                this.resId = resId;
                this.gazoId = gazoId;
            }

            @Override
            public void onAuthorizationRequired(AuthorizationRequiredException e) {
                onException(e);
            }

            @Override
            public void onException(Exception e) {
                // Failures leave the row with the 90 dp no_photo image instead of the loading
                // state; authorization failures are routed here too.
                holder.setPictureNoImage();
            }

            @Override
            public TalkCommentResult doTask() throws Channel.RetryTaskDelayedSignal, Exception {
                // Each run asks whether the picture is still temporary. While it is, the budget is
                // decreased and a one-second delayed retry is signalled; once the budget is used
                // up, a TimeoutException ends the task.
                if (PictureApi.isTemporary(getApiAccessKey(), gazoId)) {
                    if (retryRemain > 0) {
                        retryRemain--;
                        throw new Channel.RetryTaskDelayedSignal(1000L);
                    } else {
                        throw new TimeoutException();
                    }
                } else {
                    return TalkCommentApi.getDetail(getApiAccessKey(), talkId, resId);
                }
            }

            @Override
            public void onFinish(TalkCommentResult result) throws Channel.RetryTaskDelayedSignal {
                super.onFinish(result);

                // Clearing the field first keeps the rebind below from cancelling this finishing
                // task; the refreshed comment then takes the regular picture path if it is no
                // longer temporary.
                holder.checkTemporaryApiTask = null;
                holder.bindTalkCommentResult(result);
            }

            @Override
            public String getKey() {
                return "TalkContentListFragment.setPicture.checkTemporary";
            }
        }
    }

    /**
     * Small dialog showing one referenced comment with its author, text or picture, and date; it
     * requires a TalkContentListFragment as target and reads the comment from its arguments.
     */
    public static class TalkCommentReplyDialog extends PrcmDialogFragment {

        private static final String ARGKEY_TALK_COMMENT_RESULT = "talkCommentResult";

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            Fragment fragment = getTargetFragment();
            if (!(fragment instanceof TalkContentListFragment)) {
                throw new IllegalStateException();
            }

            TalkContentListFragment talkContentListFragment = (TalkContentListFragment) fragment;

            PrcmContextWrapper context = talkContentListFragment.getContext();

            Dialog dialog = new Dialog(context, R.style.dialogStyle);
            // Window features must be requested before setContentView, which is why the no-title
            // request comes first.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

            dialog.setContentView(R.layout.dialog_talk_comment_reply);

            ViewHolder holder = new ViewHolder(dialog);


            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();

            DisplayMetrics metrics = getResources().getDisplayMetrics();

            // The window takes 80% of the screen width and 30% of its height; on a 1080 by 1920
            // pixel screen that is 864 by 576.
            params.width = (int) (metrics.widthPixels * 0.8);
            params.height = (int) (metrics.heightPixels * 0.3);

            dialog.getWindow().setAttributes(params);
            // A transparent window background leaves only the layout's own background visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));


            TalkCommentResult talkCommentResult = getTalkCommentResult();


            boolean isDeleted;
            try {
                isDeleted = talkCommentResult.getFlags().isDeleted();
            } catch (ApiResultReducedException igonored) {
                Log.printStackTrace(igonored);
                isDeleted = false;
            }

            // Same rule as list rows: the reply-target line needs a non-empty ref name and a
            // non-zero ref id, and tapping it opens the next referenced comment, so a reply chain
            // can be followed step by step.
            if (talkCommentResult.getRefName()
                    .equals("")
                    || talkCommentResult.getRefId() == 0) {
                holder.talkCommentReplyNickname.setVisibility(View.GONE);
            } else {
                holder.talkCommentReplyNickname.setVisibility(View.VISIBLE);
                holder.talkCommentReplyNickname.setText(String.format("> %s", talkCommentResult.getRefName()));

                holder.talkCommentReplyNickname.setOnClickListener(new TalkCommentReplyNicknameOnClickListener(talkContentListFragment, talkCommentResult, holder));
            }


            // As in list rows, a deleted picture comment is shown through the text branch.
            if (!isDeleted && talkCommentResult.getType() == TalkCommentResult.TYPE.GAZO) {

                holder.talkComment.setVisibility(View.GONE);

                boolean isGazoDeleted;
                try {
                    isGazoDeleted = talkCommentResult.getFlags().isGazoDeleted();
                } catch (ApiResultReducedException e) {
                    Log.printStackTrace(e);
                    isGazoDeleted = false;
                }
                if (isGazoDeleted) {
                    holder.talkCommentGazo.setVisibility(View.VISIBLE);
                    // A removed picture shows the no-image drawable with whatever size the layout
                    // gives the view.
                    PrcmResourceThumbnail thumbnail = new PrcmResourceThumbnail(context.getResources(), R.drawable.img_talkcomment_noimage);
                    holder.talkCommentGazo.setImagePrcmThumbnail(thumbnail);

                } else {
                    float density = PrcmDisplay.getRelativeDensity(context);

                    float width;
                    float height;

                    PrcmThumbnail prcmThumbnail;
                    try {

                        prcmThumbnail = talkCommentResult.getPicture()
                                .getThumbnails().middle;
                    } catch (ApiResultReducedException e) {
                        Log.printStackTrace(e);
                        prcmThumbnail = new PrcmResourceThumbnail(context.getResources(), R.drawable.no_photo);
                    }


                    // Same sizing as list rows but without the 200 dp width and 300 dp height
                    // caps, so with density 2 an 800 by 200 image stays at width 720 and height
                    // 180.
                    if (prcmThumbnail.getWidth() > prcmThumbnail.getHeight()) {
                        height = 90f * density;
                        width = height / prcmThumbnail.getHeight() * prcmThumbnail.getWidth();
                    } else if (prcmThumbnail.getWidth() == prcmThumbnail.getHeight()) {
                        width = height = 90f * density;
                    } else {
                        width = 120 * density;
                        height = width / prcmThumbnail.getWidth() * prcmThumbnail.getHeight();
                    }


                    holder.talkComment.setVisibility(View.GONE);
                    holder.talkCommentGazo.setVisibility(View.VISIBLE);


                    holder.talkCommentGazo.getLayoutParams().height = (int) height;
                    holder.talkCommentGazo.getLayoutParams().width = (int) width;


                    holder.talkCommentGazo.setImagePrcmThumbnail(prcmThumbnail.getUrl());
                }
            } else {
                holder.talkCommentGazo.setVisibility(View.GONE);

                holder.talkComment.setText(talkCommentResult.getCommentReplacedTalkUrk());
                AnalyticsUtils.EventTrackData eventTrackData = new AnalyticsUtils.EventTrackData((AnalyticsUtils.Interface) getActivity());
                eventTrackData.setCategory("talk");
                eventTrackData.setLabel("talk_comment_reply");
                PrcmSpannableStringBuilder builder = new PrcmSpannableStringBuilder(getActivity(), talkCommentResult.getCommentReplacedTalkUrk());
                builder.setEventTrackData(eventTrackData);
                holder.talkComment.setText(builder.getReplacedTalkLink());
                holder.talkComment.setMovementMethod(LinkMovementMethod.getInstance());
                holder.talkComment.setTextColor(getResources().getColor(R.color.v2_renewal_strong_gray));


                // Deleted comments keep their text, but in light gray.
                if (isDeleted) {
                    holder.talkComment.setTextColor(getResources().getColor(R.color.v2_gray_light));
                }
            }


            holder.createdAt.setText(DateUtil.toScreen(talkCommentResult.getCreatedAt(), context));


            // Profile lookup works as in list rows; if the thumbnail is missing from a reduced
            // result, the profile image is left as the layout set it.
            ProfileApiResult tProfileApiResult = ProfileApiResult.cache.getNewerNoCheck(talkCommentResult.getProfile());
            if (tProfileApiResult != null) {
                try {
                    String thumbnailUrl = tProfileApiResult.getThumbnail(context)
                            .getUrl();
                    PrcmViewUtil.setProfileImage(context, holder.profileImage, thumbnailUrl);
                } catch (ApiResultReducedException e) {
                    Log.printStackTrace(e);
                }


                holder.profileImage.setOnClickListener(new ProfileImageOnClickListener(context, tProfileApiResult));

                holder.nickname.setText(tProfileApiResult.getNickName());

                // Own comments get the blue balloon; the dialog has no reply, menu or follow
                // actions either way.
                if (tProfileApiResult.getViewUserId() == context.getApiAccessKey().viewUserId) {
                    holder.talkCommentLayout.setBackgroundResource(R.drawable.bg_balloon_blue_xx);
                } else {
                    holder.talkCommentLayout.setBackgroundResource(R.drawable.bg_balloon_white_xx);
                }
            } else {
                holder.profileImage.setImageResource(R.drawable.ic_user_default);
                holder.nickname.setText("不明なユーザー");

                holder.talkCommentLayout.setBackgroundResource(R.drawable.bg_balloon_white_xx);
            }
            return dialog;
        }

        /**
         * The comment travels in the fragment arguments, so it must be set through
         * setTalkCommentResult before the dialog is shown.
         */
        public TalkCommentResult getTalkCommentResult() {
            return (TalkCommentResult) getParcelableArgument(ARGKEY_TALK_COMMENT_RESULT);
        }

        public void setTalkCommentResult(TalkCommentResult talkCommentResult) {
            setParcelableArgument(ARGKEY_TALK_COMMENT_RESULT, talkCommentResult);
        }

        @Override
        public void onOk(int dialogId, PrcmDialogFragment dialog) {
        }

        @Override
        public void addMoreBuilder(AlertDialog.Builder builder) {
        }

        public static class ViewHolder {

            @BindView(R.id.nickname)
            TextView nickname;
            @BindView(R.id.profileImage)
            ImageView profileImage;


            @BindView(R.id.talkCommentReplyNickname)
            TextView talkCommentReplyNickname;
            @BindView(R.id.talkComment)
            TextView talkComment;
            @BindView(R.id.talkCommentGazo)
            CarouselPictureView talkCommentGazo;


            @BindView(R.id.createdAt)
            TextView createdAt;


            @BindView(R.id.talkCommentLayout)
            ScrollView talkCommentLayout;

            /**
             * Binds against the dialog's decor view, so setContentView must already have been
             * called on the dialog.
             */
            public ViewHolder(Dialog dialog) {
                ButterKnife.bind(this, dialog.getWindow()
                        .getDecorView());
            }
        }

        /**
         * Static, so it holds the list fragment explicitly; a tap starts the same detail fetch
         * used by list rows, which opens another reply dialog on success.
         */
        public static class TalkCommentReplyNicknameOnClickListener implements View.OnClickListener {
            private final TalkCommentResult talkCommentResult;
            private final ViewHolder holder;

            private final TalkContentListFragment talkContentListFragment;

            public TalkCommentReplyNicknameOnClickListener(final TalkContentListFragment talkContentListFragment, final TalkCommentResult talkCommentResult, ViewHolder holder) {
                this.talkContentListFragment = talkContentListFragment;
                this.talkCommentResult = talkCommentResult;
                this.holder = holder;
            }

            @Override
            public void onClick(View v) {
                talkContentListFragment.onClickTalkCommentReply(talkCommentResult, holder.talkCommentReplyNickname);
            }
        }

        /**
         * Builds its own PrcmActivityLauncher from the list fragment's context and starts the
         * profile screen from this dialog fragment.
         */
        public class ProfileImageOnClickListener implements View.OnClickListener {
            private final PrcmContextWrapper context;
            private final ProfileApiResult yourProfile;

            public ProfileImageOnClickListener(final PrcmContextWrapper context, ProfileApiResult yourProfile) {
                this.context = context;
                this.yourProfile = yourProfile;
            }

            @Override
            public void onClick(View v) {
                PrcmActivityLauncher launcher = new PrcmActivityLauncher(context);
                try {
                    startActivity(launcher.showProfileActivityIntent(yourProfile));
                } catch (AnonymousDataException e) {
                    Log.printStackTrace(e);
                }
            }
        }
    }

    /**
     * Event posted on the default EventBus when a row's reply button is tapped; it carries the
     * comment being replied to.
     */
    public static class TalkCommentReplyButtonClickedEvent {
        private TalkCommentResult talkCommentResult;

        public TalkCommentReplyButtonClickedEvent(TalkCommentResult talkCommentResult) {
            this.talkCommentResult = talkCommentResult;
        }

        public TalkCommentResult getTalkCommentResult() {
            return talkCommentResult;
        }
    }

    /**
     * Adapter with exactly one loading row, shown until the first page arrives and again after
     * reload.
     */
    public class TalkCommentListLoadingAdapter extends RecyclerView.Adapter<TalkCommentListLoadingAdapter.ViewHolder> {
        private final String TAG = TalkCommentListLoadingAdapter.class.getSimpleName();


        public TalkCommentListLoadingAdapter() {
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.v2_talk_comment_list_loading, parent, false);

            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            return 1;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            private final String TAG = ViewHolder.class.getSimpleName();

            public ViewHolder(View itemView) {
                super(itemView);
            }
        }
    }

    /**
     * Positions in ownerMenuList, compared against the which value passed to the owner menu click
     * listener.
     */
    private static final int OWNER_COMMENT_MENU_DELETE = 0;
    private static final int OWNER_COMMENT_MENU_REPORT = 1;

    /**
     * Fetches the comment a reply refers to and opens it in TalkCommentReplyDialog. From queueing
     * until the end, the tapped view is disabled and a progress dialog shows; every outcome
     * re-enables the view and dismisses the progress dialog.
     */
    public class TalkCommentGetDetailApiChannelTask extends ApiChannelTask<TalkCommentResult> {

        private final TextView talkCommentReplyNickname;
        private final TalkCommentResult talkCommentResult;

        public TalkCommentGetDetailApiChannelTask(final Handler handler, final TextView talkCommentReplyNickname, final TalkCommentResult talkCommentResult) {
            super(handler);
            this.talkCommentReplyNickname = talkCommentReplyNickname;
            this.talkCommentResult = talkCommentResult;
        }


        @Override
        public String getKey() {
            return "TalkContentListFragment.onClickTalkCommentReply";
        }

        @Override
        public void onAuthorizationRequired(AuthorizationRequiredException e) {
            dismissProgressDialog();

            talkCommentReplyNickname.setEnabled(true);

            // Missing authorization sends the user to the login check screen instead of showing an
            // error.
            startActivity(getActivityLauncher().showLoginCheckActivityIntent());
        }

        @Override
        public void onException(Exception e) {
            dismissProgressDialog();
            talkCommentReplyNickname.setEnabled(true);
            showErrorAlertDialog(e);
        }

        @Override
        public void onQueued() {
            super.onQueued();
            talkCommentReplyNickname.setEnabled(false);
            showProgressDialog();
        }

        @Override
        public TalkCommentResult doTask() throws Channel.RetryTaskDelayedSignal, Exception {
            // Analytics events are sent before the request is made, so a tap is counted even when
            // the fetch fails.
            FirebaseUtils.logEvent(getContext(), "talk_click_talk_comment_reply_name");
            AnalyticsUtils.getInstance(getContext())
                    .trackEvent(TalkContentListFragment.this, "talk", "click_talk_comment_reply_name", null, talkCommentResult.getTalkId());

            // Uses refId, the id of the referenced comment, not the tapped comment's own res id.
            return TalkCommentApi.getDetail(getApiAccessKey(), talkCommentResult.getTalkId(), talkCommentResult.getRefId());
        }

        @Override
        public void onFinish(TalkCommentResult talkCommentResult) throws Channel.RetryTaskDelayedSignal {

            dismissProgressDialog();
            talkCommentReplyNickname.setEnabled(true);

            // Shown through the fragment manager with this fragment as target, which the dialog's
            // onCreateDialog requires.
            TalkCommentReplyDialog talkCommentReplyDialog = new TalkCommentReplyDialog();
            talkCommentReplyDialog.setTargetFragment(TalkContentListFragment.this, 0);
            talkCommentReplyDialog.setTalkCommentResult(talkCommentResult);
            talkCommentReplyDialog.show(getFragmentManager(), "talk_comment_reply_dialog");
        }
    }

    /**
     * Fetches one page of comments for talkDetail and feeds it to the adapter; queued by
     * onCreateView, onLoadMore and reload.
     */
    public class TalkCommentGetApiChannelTask extends ApiChannelTask<TalkCommentList> {
        public TalkCommentGetApiChannelTask(Handler handler) {
            super(handler);
        }

        @Override
        public void onAuthorizationRequired(AuthorizationRequiredException e) {
            onException(e);
        }

        @Override
        public void onException(Exception e) {
            // Failures clear isLoading and show an error dialog; the list keeps whatever it
            // already had.
            isLoading = false;
            showErrorAlertDialog(e);
        }

        @Override
        public void onQueued() {
            // Set at queue time, before the request runs, so isLoading() reports the pending fetch
            // at once.
            isLoading = true;
            super.onQueued();
        }

        @Override
        public TalkCommentList doTask() throws Channel.RetryTaskDelayedSignal, Exception {
            // Builds the field list requested from the API: the comment list's required fields
            // plus, per comment, reply target, type, text, linked text, date, picture details with
            // their owner profile, the author profile with follow flags, and the owner, deleted
            // and gazo-deleted flags that the rows read.
            ApiFieldParameterLimiter limiter = new ApiFieldParameterLimiter(false);
            TalkCommentList.addRequiredApiFieldParameters(limiter);

            ApiFieldParameterLimiter commentList = limiter.get("comments");

            commentList.addAll("ref_name");
            commentList.addAll("ref_id");
            commentList.addAll("type");
            commentList.addAll("comment");

            PictureDetailResult.addRequiredApiFieldParameters(commentList.get("picture"));
            ApiFieldParameterLimiter picture = commentList.get("picture");
            picture.addAll("flags");
            picture.addAll("scores");
            picture.addAll("thumbnails");
            ProfileApiResult.addRequiredApiFieldParameters(picture.get("profile"), false);

            commentList.addAll("comment_replaced_talk_url");

            commentList.addAll("created_at");
            ProfileApiResult.addRequiredApiFieldParameters(commentList.get("profile"), true);

            // フォロー状態
            commentList.get("profile").get("flags").addAll("is_follow");
            commentList.get("profile").get("flags").addAll("is_followed");

            // コメント
            commentList.get("flags").addAll("is_owner");
            commentList.get("flags").addAll("is_deleted");
            // 画像削除
            commentList.get("flags").addAll("is_gazo_deleted");


            // With nothing loaded the first page is requested; otherwise the previous page's
            // getLast value is the cursor for the next one.
            if (talkCommentList == null) {
                return TalkCommentApi.get(getApiAccessKey(), talkDetail.getTalkId(), limiter);
            } else {
                return TalkCommentApi.get(getApiAccessKey(), talkDetail.getTalkId(), talkCommentList.getLast(), limiter);
            }
        }

        @Override
        public void onFinish(TalkCommentList talkCommentList) throws Channel.RetryTaskDelayedSignal {
            isLoading = false;

            // On the first page the loading adapter is replaced by the real one; this step is
            // skipped once the fragment has no activity.
            if (TalkContentListFragment.this.getActivity() != null) {
                if (TalkContentListFragment.this.talkCommentList == null) {
                    initializeView();
                }
            }

            // The field holds only the most recent page, whose getLast drives the next request,
            // while the adapter accumulates the comments of all pages.
            TalkContentListFragment.this.talkCommentList = talkCommentList;

            talkCommentListAdapter.addList(TalkContentListFragment.this.talkCommentList);

            talkCommentListAdapter.notifyDataSetChanged();
        }

        @Override
        public String getKey() {
            return "TalkContentListFragment.loadTalkCommentList";
        }
    }
}
