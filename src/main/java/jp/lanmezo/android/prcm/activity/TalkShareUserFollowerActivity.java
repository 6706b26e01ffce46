/*
 * Lists the followers of the profile passed in the intent, with a checkbox on each row, and shares
 * a talk with the checked ones. onNewIntent reads the talk detail and profile extras and starts
 * loading the follower list. RequestEventListener receives the list's request events, toggles the
 * loading overlay, reports errors and refreshes the adapter. FollowerListAdapter reads the
 * activity's usersList field directly and records checkbox changes in checkedUserList by view user
 * id. The send button turns those ids into a TalkShareApiChannelTask queued on the API request
 * channel.
 */
package jp.lanmezo.android.prcm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.io.Serializable;
import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.Map;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityLauncher;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityMainV2;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityV2;
import jp.lanmezo.android.prcm.activity.basic.PrcmDisplay;
import jp.lanmezo.android.prcm.activity.basic.PrcmToast;
import jp.lanmezo.android.prcm.adapter.GridListAdapterV2;
import jp.lanmezo.android.prcm.adapter.ListResultGridAdapterV2;
import jp.lanmezo.android.prcm.api.TalkApi;
import jp.lanmezo.android.prcm.api.data.ProfileApiResult;
import jp.lanmezo.android.prcm.api.data.TalkDetailResult;
import jp.lanmezo.android.prcm.api.data.list.UserFollowerListResultV2;
import jp.lanmezo.android.prcm.api.data.list.base.ListResultV2;
import jp.lanmezo.android.prcm.api.data.list.base.SinceListResultInterface;
import jp.lanmezo.android.prcm.exception.AnonymousDataException;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.homerenewal.util.ViewUtil;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.view.buttons.PrcmStateImageButton;
import jp.lanmezo.android.prcm.worker.ApiChannelTask;
import jp.lanmezo.android.prcm.worker.Channel;

/**
 * フォロワーリストActivity
 */
public class TalkShareUserFollowerActivity extends PrcmActivityMainV2 {

    public static final String INTENT_EXTRA_TALK_DETAIL = "detail";

    public static final String INTENT_EXTRA_PROFILE = "profile";

    private static final String SAVE_KEY_LIST = "list";

    private static final String SAVE_KEY_CHECKED_LIST = "checkedList";

    @BindView(R.id.listView)
    ListView listView;

    /**
     * The same listener instance is attached to a newly built list and to a restored one, so both
     * report to this activity.
     */
    protected RequestEventListener requestEventListener = new RequestEventListener();
    /**
     * ListViewのアダプタ.
     */
    private FollowerListAdapter adapter = new FollowerListAdapter();

    /**
     * Holds only checked users: checking stores true under the view user id and unchecking removes
     * the key, so its size is the number of selected followers.
     */
    private Map<Integer, Boolean> checkedUserList = new HashMap<>();

    private ProfileApiResult myProfile = null;

    private UserFollowerListResultV2 usersList = null;

    private TalkDetailResult detail;

    @Override
    public void finish() {
        super.finish();
        // Applies the closing animation to every finish, including those triggered by the share
        // task and by request errors.
        this.overridePendingTransition(R.anim.activity_close_enter,
                R.anim.activity_close_exit);
    }

    @OnClick(R.id.send_btn)
    public void onClickSendBtn() {
        // Nothing is sent when no follower is checked; an alert asks the user to pick one instead.
        if (checkedUserList.size() == 0) {
            showAlertDialog("シェアするフォロワーを選択してください。");
            return;
        }

        Integer[] viewUserIds =
                checkedUserList.keySet().toArray(new Integer[checkedUserList.size()]);

        // The Handler is bound to the looper of the thread running this click, the UI thread, and
        // is handed to the task's base class.
        final Handler handler = new Handler();
        TalkShareApiChannelTask talkShareApiChannelTask =
                new TalkShareApiChannelTask(handler, viewUserIds);
        // The task is queued with HIGH priority, and its onQueued shows the loading overlay.
        Channel.getApiRequestChannel()
                .putRequest(talkShareApiChannelTask, Channel.Priority.HIGH);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_talk_share_user_follower);

        ButterKnife.bind(this);

        float def = PrcmDisplay.getRelativeDensity(getContext());
        // Padding is 8 scaled by the relative density, truncated to int: a density of 1.5 gives 12
        // px on the left, top and right, with no bottom padding.
        int basePadding = (int) (8 * def);
        this.listView.setPadding(basePadding, basePadding, basePadding, 0);

        this.listView.setAdapter(this.adapter);
        this.listView.setBackgroundResource(R.color.v2_background);
        this.listView.setDivider(null);
        this.listView.setDividerHeight(0);

        setTitle("フォロワーリスト");
        setTitleBarCloseBtnIcon();

        // A fresh start takes its data from the intent; a recreated activity restores the list and
        // the checked ids from the bundle instead of loading again.
        if (savedInstanceState == null) {
            onNewIntent(getIntent());
        } else {

            this.usersList = savedInstanceState.getParcelable(SAVE_KEY_LIST);
            // Applies the same auto-load mode and request listener that onNewIntent gives a new
            // list.
            this.usersList.setAutoLoadMode(true);
            this.usersList.addRequestListener(this.requestEventListener);
            this.checkedUserList =
                    (Map<Integer, Boolean>) savedInstanceState.getSerializable(SAVE_KEY_CHECKED_LIST);
            // Redraws the rows with the restored data and check states.
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Both the talk detail and the profile extras are required. A missing one throws
        // InvalidParameterException, which on a fresh start propagates out of onCreate.
        if ((false == intent.hasExtra(INTENT_EXTRA_TALK_DETAIL)) ||
                (false == intent.hasExtra(INTENT_EXTRA_PROFILE))) {
            throw new InvalidParameterException();
        }

        detail =
                intent.getParcelableExtra(INTENT_EXTRA_TALK_DETAIL);
        this.myProfile = intent.getParcelableExtra(INTENT_EXTRA_PROFILE);

        // Builds the list from the API access key and the profile's view user id. The listener is
        // attached before initialLoad so that the first request's start event can show the
        // overlay.
        this.usersList = new UserFollowerListResultV2(getApiAccessKey(), this.myProfile.getViewUserId());
        this.usersList.setAutoLoadMode(true);
        this.usersList.addRequestListener(this.requestEventListener);
        this.usersList.initialLoad();

        super.onNewIntent(intent);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list is stored as a Parcelable and the checked map as a Serializable, matching the
        // getParcelable and getSerializable calls in onCreate.
        outState.putParcelable(SAVE_KEY_LIST, this.usersList);
        outState.putSerializable(SAVE_KEY_CHECKED_LIST, (Serializable) this.checkedUserList);
    }

    /**
     * VIEW OBJECT
     */
    @Override
    public void setTitleBarCloseBtnIcon() {
        // Uses the close icon for both button states and sizes each state's view to 18 by 18,
        // scaled by the relative density.
        PrcmStateImageButton button =
                (PrcmStateImageButton) _findViewById(R.id.titlebar_back_btn_image);
        button.setNotDoneImageResource(R.drawable.ic_close);
        button.setDoneImageResource(R.drawable.ic_close);

        float def = PrcmDisplay.getRelativeDensity(getContext());
        ViewUtil.setWH(button.getDoneButton(), 18, 18, def);
        ViewUtil.setWH(button.getNotDoneButton(), 18, 18, def);
    }

    @Override
    public String getAnalyticsScreenName() {
        return "Talk Share Follower";
    }

    /**
     * 選択したフォロワーにトークを共有するタスク
     */
    public class TalkShareApiChannelTask extends ApiChannelTask<Void> {

        /**
         * Copied into the task when send is pressed, so checkbox changes made afterwards do not
         * affect a queued share.
         */
        private final Integer[] viewUserIds;

        public TalkShareApiChannelTask(Handler handler, Integer[] viewUserIds) {
            super(handler);
            this.viewUserIds = viewUserIds;
        }

        @Override
        public void onAuthorizationRequired(AuthorizationRequiredException e) {
            // Passes the error to onException, whose AuthorizationRequiredException branch opens
            // the login check screen without closing this one.
            onException(e);
        }

        @Override
        public void onException(Exception e) {
            if (e instanceof AuthorizationRequiredException) {
                PrcmActivityV2 activity = TalkShareUserFollowerActivity.this;
                activity.startActivity(activity.getActivityLauncher().showLoginCheckActivityIntent());
                return;
            }
            // Any other failure is logged and shown in an error dialog, and then the activity
            // closes.
            Log.printStackTrace(e);
            TalkShareUserFollowerActivity.this.showErrorAlertDialogAndFinish(e);
        }

        @Override
        public void onQueued() {
            super.onQueued();
            // The overlay covers the list while the share waits and runs; onFinish hides it after
            // success.
            TalkShareUserFollowerActivity.this.showOverlapContentLoadingView(R.id.loading_layout);
        }

        @Override
        public Void doTask() throws Channel.RetryTaskDelayedSignal, Exception {
            // Sends the talk id from detail together with all selected view user ids in a single
            // call; the Void result is always null.
            TalkApi.share(TalkShareUserFollowerActivity.this.getApiAccessKey(),
                    TalkShareUserFollowerActivity.this.detail.getTalkId(), this.viewUserIds);
            return null;
        }

        @Override
        public void onFinish(Void result) throws Channel.RetryTaskDelayedSignal {
            // After a successful share the overlay is hidden, the activity closes with its close
            // animation, and a toast confirms the send.
            super.onFinish(result);
            TalkShareUserFollowerActivity.this.hideOverlappedContentLoadingView();
            TalkShareUserFollowerActivity.this.finish();
            PrcmToast.showLong(TalkShareUserFollowerActivity.this.getContext(), "送信しました。");
        }

        @Override
        public String getKey() {
            return "TalkShareUserFollower onClickSendBtn";
        }
    }

    /**
     * Adapter
     */
    public class FollowerListAdapter extends ListResultGridAdapterV2<UserFollowerListResultV2> {

        /**
         * Passes null as the base adapter's list because getList is overridden to read the
         * activity's usersList field. This means replacing that field in onCreate or onNewIntent
         * needs no new adapter.
         */
        public FollowerListAdapter() {
            super(TalkShareUserFollowerActivity.this.getContext(), null);
            addViewListener(new FollowerListViewAdapterViewListener());
        }

        @Override
        public int getCount() {
            // Returns zero rows until a list exists. Otherwise it returns one row more than the
            // base count: a base count of 20 gives 21.
            if (TalkShareUserFollowerActivity.this.usersList == null) {
                return 0;
            }
            return super.getCount() + 1;
        }

        @Override
        public Object getItem(int position) {
            // Guards against item requests that arrive before the list is set.
            if (this.getList() == null) {
                return null;
            }
            return super.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            if (this.getList() == null) {
                return 0;
            }
            return super.getItemId(position);
        }

        @Override
        public UserFollowerListResultV2 getList() {
            return TalkShareUserFollowerActivity.this.usersList;
        }

        public class FollowerListViewAdapterViewListener
                implements GridListAdapterV2.AdapterViewListener<View> {

            private FollowerListViewAdapterViewListener() {
            }

            @Override
            public boolean onTestViewType(int position) {
                // True when the position holds a loaded user or lies past the locally held
                // entries. With a localSize of 5, positions 5 and up return true even though they
                // hold no entry.
                return (FollowerListAdapter.this.getList()
                        .getAt(position) != null) || (position > (FollowerListAdapter.this.getList()
                        .localSize() - 1));
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ProfileApiResult user = (ProfileApiResult) getList().getAt(position);

                View convView = null;
                LayoutInflater inflater = LayoutInflater.from(getOuter());
                // A null entry gets the empty-row layout. That layout carries no tag, so the tag
                // test below never reuses it as a user row.
                if (user != null) {
                    UserListViewHolder holder = null;
                    // Reuses a recycled row only if it carries a UserListViewHolder tag; otherwise
                    // it inflates a new row and attaches a holder.
                    if ((convertView == null) || (convertView.getTag() == null)) {
                        convView = inflater
                                .inflate(R.layout.v2_talk_share_user_follower_row, parent,
                                        false);
                        holder = new UserListViewHolder();
                        holder.checkbox = (CheckBox) convView
                                .findViewById(R.id.checkbox);
                        holder.userName = (TextView) convView
                                .findViewById(R.id.textViewUserName);
                        convView.setTag(holder);
                    } else {
                        convView = convertView;

                        holder = (UserListViewHolder) convView.getTag();
                    }

                    convView.setClickable(true);
                    // Listeners are replaced on every bind so that a recycled row acts for the
                    // user it now shows.
                    convView.setOnClickListener(new UserFollowerRowOnClickListener(user));
                    // The new checkbox listener is set before setChecked below, so the state
                    // change it fires updates this user's entry rather than the entry of the user
                    // the recycled row showed before.
                    holder.checkbox.setOnCheckedChangeListener(
                            new UserListCheckboxOnCheckedChangeListener(user));

                    // Check state comes from checkedUserList, so selections survive scrolling and
                    // row recycling; users without an entry show unchecked.
                    if (checkedUserList.containsKey(user.getViewUserId())) {
                        holder.checkbox.setChecked(checkedUserList.get(user.getViewUserId()));
                    } else {
                        holder.checkbox.setChecked(false);
                    }
                    holder.userName.setText(user.getNickName());
                } else {
                    convView = inflater
                            .inflate(R.layout.v2_talk_share_user_follower_row_empty, parent,
                                    false);
                }
                return convView;
            }

            public class UserFollowerRowOnClickListener implements View.OnClickListener {

                private final ProfileApiResult user;

                public UserFollowerRowOnClickListener(ProfileApiResult user) {
                    this.user = user;
                }

                @Override
                public void onClick(View v) {
                    // Opens the tapped user's profile; an AnonymousDataException is only logged.
                    try {
                        FollowerListAdapter adapter = FollowerListAdapter.this;
                        adapter.getOuter()
                                .startActivity(new PrcmActivityLauncher(adapter
                                        .getContext()).showProfileActivityIntent(this.user));
                    } catch (AnonymousDataException e) {
                        Log.printStackTrace(e);
                    }
                }
            }

            public class UserListCheckboxOnCheckedChangeListener
                    implements CompoundButton.OnCheckedChangeListener {

                private final ProfileApiResult user;

                public UserListCheckboxOnCheckedChangeListener(ProfileApiResult user) {
                    this.user = user;
                }

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Keeps only selected users in the map, which is what onClickSendBtn relies on
                    // for its size check and its id list.
                    if (isChecked) {
                        checkedUserList.put(this.user.getViewUserId(), true);
                    } else {
                        if (checkedUserList.containsKey(this.user.getViewUserId())) {
                            checkedUserList.remove(this.user.getViewUserId());
                        }
                    }
                }
            }
        }

        final TalkShareUserFollowerActivity getOuter() {
            return TalkShareUserFollowerActivity.this;
        }
    }

    /**
     * イベントリスナ類
     */
    public class RequestEventListener implements ListResultV2.Listener {

        private RequestEventListener() {
        }

        @Override
        public void onRequestStart() {
            // The overlay appears only while the list shows no rows, so it covers the first load
            // but not later loads into a populated list.
            if (TalkShareUserFollowerActivity.this.listView.getChildCount() == 0) {
                TalkShareUserFollowerActivity.this.showOverlapContentLoadingView(
                        R.id.loading_layout);
            }
        }

        @Override
        public void onRequestSuccess(SinceListResultInterface<?> list) {
        }

        @Override
        public void onRequestFinish() {
            // Hides the overlay after every request, whether it succeeded or failed.
            TalkShareUserFollowerActivity.this.hideOverlappedContentLoadingView();
        }

        @Override
        public void onRequestError(Throwable e) {
            // With nothing on screen, the error dialog also closes the activity; with rows already
            // shown, the user keeps them and only sees the dialog.
            if (TalkShareUserFollowerActivity.this.listView.getChildCount() == 0) {
                TalkShareUserFollowerActivity.this.showErrorAlertDialogAndFinish(e);
            } else {
                TalkShareUserFollowerActivity.this.showErrorAlertDialog(e);
            }
        }

        @Override
        public void onRequestAuthorizationRequiredError(
                AuthorizationRequiredException e) {
            // Passes this activity's intent to the login check launcher, then closes this screen.
            TalkShareUserFollowerActivity.this.startActivity(
                    TalkShareUserFollowerActivity.this.getActivityLauncher()
                            .showLoginCheckActivityIntent(TalkShareUserFollowerActivity.this.getIntent()));
            TalkShareUserFollowerActivity.this.finish();
        }

        @Override
        public void onListChanged() {
            // Rows are refreshed here; onRequestSuccess has an empty body.
            TalkShareUserFollowerActivity.this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * フォロワー行のViewHolder.
     */
    public static class UserListViewHolder {

        /**
         * Filled once when the row is inflated and reused while the row is recycled.
         */
        CheckBox checkbox;

        TextView userName;

        private UserListViewHolder() {
        }
    }
}
