/*
 * Shows the account's blocked users and lets the user unblock each one. Each resume reloads the
 * array of blocked user ids from BlockApi.list in the background. BlockListAdapter builds one
 * BlockUserRowView per id, and each row queues its own profile request on the API channel,
 * replacing its spinner with a thumbnail, a nickname and an UnBlockButton when the profile
 * arrives. Tapping that button opens an OK/Cancel dialog that carries the user id as an int
 * argument. onOk then queues UnblockApiChannelTask, which reads the id back from the dialog and
 * reloads the list on success.
 */
package jp.lanmezo.android.prcm.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityMainV2;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityV2;
import jp.lanmezo.android.prcm.activity.basic.PrcmDisplay;
import jp.lanmezo.android.prcm.api.BlockApi;
import jp.lanmezo.android.prcm.api.ProfileApi;
import jp.lanmezo.android.prcm.api.data.ProfileApiResult;
import jp.lanmezo.android.prcm.dialog.PrcmDialogFragment;
import jp.lanmezo.android.prcm.dialog.PrcmErrorDialogToFinish;
import jp.lanmezo.android.prcm.dialog.PrcmOkCancelDialog;
import jp.lanmezo.android.prcm.exception.AnonymousDataException;
import jp.lanmezo.android.prcm.exception.ApiResultReducedException;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.task.MyAsyncTask;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.view.DashLineView;
import jp.lanmezo.android.prcm.view.PrcmViewUtil;
import jp.lanmezo.android.prcm.worker.ApiChannelTask;
import jp.lanmezo.android.prcm.worker.Channel;

public class BlockedUserListActivity extends PrcmActivityMainV2 {
    /**
     * Generated once when the class is initialised, so every button's dialog shares it, and onOk
     * matches it to tell the unblock confirmation apart from other dialogs.
     */
    public static final int DIALOG_ID_CONFIRM_UNBLOCK = PrcmActivityV2.generateViewId();
    public static final String ARG_KEY_USER_ID = "user_id";

    @BindView(R.id.listView)
    ListView listView;

    /**
     * Created with the activity instance, so it already exists when onCreate attaches it to the
     * list and onResume reloads it.
     */
    BlockListAdapter adapter = new BlockListAdapter();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.blocked_user_list);
        ButterKnife.bind(this);

        listView.setAdapter(adapter);
        listView.setBackgroundResource(R.color.v2_background);
        // Turns off the list's own dividers, because each row draws a dashed line of its own.
        listView.setDivider(null);
        listView.setDividerHeight(0);

        // The title means "list of blocked users".
        setTitle("ブロックユーザーの一覧");
    }

    @Override
    public String getAnalyticsScreenName() {
        return "Setting Block";
    }

    @Override
    public void onOk(int dialogId, PrcmDialogFragment dialogFragment) {
        if (dialogId == DIALOG_ID_CONFIRM_UNBLOCK) {
            // A Handler created here is bound to the calling thread's looper and is handed to the
            // task as its uiHandler.
            Handler handler = new Handler();
            UnblockApiChannelTask task = new UnblockApiChannelTask(handler, dialogFragment);
            // The dialog fragment itself goes to the task because the user id to unblock is stored
            // in it under ARG_KEY_USER_ID.
            Channel.getApiRequestChannel().putRequest(task, Channel.Priority.LOW);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume, not only on create, refetches the list after the user returns
        // from a profile screen that a row opened.
        adapter.reload();
    }

    /**
     * Image button whose click asks for confirmation before unblocking userId; it never calls the
     * API itself.
     */
    public class UnBlockButton extends AppCompatImageView {
        int userId;
        ProfileApiResult profile = null;

        public UnBlockButton(Context context, int userId) {
            super(context);
            this.userId = userId;
            setClickable(true);
            setAdjustViewBounds(true);
            setScaleType(ScaleType.FIT_CENTER);
            setImageResource(R.drawable.btn_block_off);
        }

        /**
         * Used once the profile has loaded so the dialog can name the user; the int-only
         * constructor leaves profile null.
         */
        public UnBlockButton(Context context, ProfileApiResult profile) {
            this(context, profile.getViewUserId());
            this.profile = profile;
        }

        @Override
        public boolean performClick() {
            int dialogId = DIALOG_ID_CONFIRM_UNBLOCK;
            PrcmDialogFragment dialogFragment = new PrcmOkCancelDialog();
            dialogFragment.setDialogId(dialogId);
            dialogFragment.setIntArgument(ARG_KEY_USER_ID, userId);

            String message;
            // Falls back to a generic "Unblock?" question when no profile or nickname is
            // available, as with the button built in onException.
            if (profile != null && profile.getNickName() != null) {
                message = profile.getNickName() + "さんをブロック解除しますか？";
            } else {
                message = "ブロック解除しますか？";
            }

            dialogFragment.setMessage(message);
            showDialog(dialogFragment, dialogId, "confirm_unblock_dialog");
            return true;
        }
    }

    /**
     * One list row: a fixed-height horizontal strip that starts as a spinner, with a dashed
     * divider below it; the strip's contents are replaced when the profile request finishes or
     * fails.
     */
    public class BlockUserRowView extends LinearLayout {
        private LinearLayout layout;
        int userId;
        ProfileApiResult profile = null;
        boolean isError = false;

        public BlockUserRowView(Context context, int userId) {
            super(context);
            this.userId = userId;

            float d = PrcmDisplay.getRelativeDensity(getContext());
            setOrientation(LinearLayout.VERTICAL);
            setClickable(true);

            layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.HORIZONTAL);

            LinearLayout.LayoutParams layoutParams = null;
            layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (1 * d));
            // This overwrites the height passed to the constructor, so the strip is 50 density
            // units tall, for example 100 pixels when the relative density is 2.
            layoutParams.height = (int) (50 * d);
            addView(layout, layoutParams);

            DashLineView dashLineView = new DashLineView(context);
            layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            layoutParams.bottomMargin = layoutParams.topMargin = (int) (4 * d);
            addView(dashLineView, layoutParams);

            ProgressBar progressBar = new ProgressBar(getContext());
            layout.addView(progressBar);

            Handler handler = new Handler();
            ProfileGetApiChannelTask profileGetApiChannelTask = new ProfileGetApiChannelTask(
                    handler,
                    userId
            );
            // Every row that is constructed queues a request, so the row's profile is fetched
            // again whenever the adapter rebuilds that row.
            Channel.getApiRequestChannel().putRequest(profileGetApiChannelTask, Channel.Priority.LOW);
        }

        @Override
        public boolean performClick() {
            // After a failed load, taps on the row are ignored and only its unblock button still
            // responds.
            if (!isError) {
                try {
                    // Uses the loaded profile when there is one; before it arrives, the row still
                    // opens the profile screen by id alone.
                    if (profile != null) {
                        startActivity(
                                getActivityLauncher().showProfileActivityIntent(profile)
                        );
                    } else {
                        startActivity(
                                getActivityLauncher()
                                        .showProfileActivityIntent(userId)
                        );
                    }
                } catch (AnonymousDataException e) {
                    // An AnonymousDataException from building the intent is only logged, so the
                    // tap does nothing.
                    Log.printStackTrace(e);
                }
            }
            return true;
        }

        /**
         * doTask fetches one user's profile with the account's access key, and onFinish or
         * onException then rebuilds the row's strip.
         */
        public class ProfileGetApiChannelTask extends ApiChannelTask<ProfileApiResult> {
            private final int userId;

            public ProfileGetApiChannelTask(Handler handler, int userId) {
                super(handler);
                this.userId = userId;
            }

            @Override
            public ProfileApiResult doTask()
                    throws Channel.RetryTaskDelayedSignal, Exception {
                return ProfileApi.get(getApiAccessKey(), userId);
            }

            @Override
            public void onFinish(ProfileApiResult result) throws Channel.RetryTaskDelayedSignal {
                // The result is stored first so that performClick can pass the full profile
                // instead of the bare id.
                profile = result;
                // Removes the spinner added in the constructor before the loaded views go in.
                layout.removeAllViews();

                float d = PrcmDisplay.getScaledDensity(BlockUserRowView.this.getContext());
                ImageView thumbnailView = new ImageView(BlockUserRowView.this.getContext());
                // If the result lacks thumbnail data, the default user icon is shown instead and
                // the row is still completed.
                try {
                    String imageUrl = result.getThumbnail(BlockUserRowView.this.getContext()).getUrl();
                    PrcmViewUtil.setProfileImage(BlockUserRowView.this.getContext(), thumbnailView, imageUrl);
                } catch (ApiResultReducedException e) {
                    thumbnailView.setImageResource(R.drawable.ic_user_default);
                    Log.printStackTrace(e);
                }
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) (40 * d), LayoutParams.MATCH_PARENT);
                layout.addView(thumbnailView, layoutParams);

                TextView nickNameView = new TextView(BlockUserRowView.this.getContext());
                nickNameView.setTextColor(getResources().getColor(R.color.v2_font_color));
                nickNameView.setGravity(Gravity.CENTER_VERTICAL);
                nickNameView.setText(result.getNickName());
                // Zero width with weight 1 makes the nickname fill the space between the 40-unit
                // thumbnail and the wrap-content button.
                layoutParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
                layoutParams.weight = 1;
                layoutParams.leftMargin = (int) (6 * d);
                layout.addView(nickNameView, layoutParams);

                // Built from the profile so that the confirmation dialog can include the nickname.
                UnBlockButton blockButton = new UnBlockButton(BlockUserRowView.this.getContext(), result);
                layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                layoutParams.bottomMargin = layoutParams.topMargin = (int) (4 * d);
                layout.addView(blockButton, layoutParams);
            }

            @Override
            public void onAuthorizationRequired(AuthorizationRequiredException e) {
                // Authorization failures get the same error row as any other failure.
                onException(e);
            }

            @Override
            public void onException(Exception e) {
                // Setting isError disables row clicks, but the error row still gets an unblock
                // button built from the id, so the user can be unblocked without a profile.
                isError = true;
                layout.removeAllViews();

                float d = PrcmDisplay.getScaledDensity(BlockUserRowView.this.getContext());
                TextView textView = new TextView(BlockUserRowView.this.getContext());
                textView.setGravity(Gravity.CENTER_VERTICAL);
                // The message means the user information could not be loaded.
                textView.setText("ユーザー情報を読み込めませんでした");

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
                layoutParams.weight = 1;
                layout.addView(textView, layoutParams);

                UnBlockButton blockButton = new UnBlockButton(BlockUserRowView.this.getContext(), userId);
                layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                layoutParams.bottomMargin = layoutParams.topMargin = (int) (4 * d);
                layout.addView(blockButton, layoutParams);
            }

            @Override
            public void onQueued() {
                super.onQueued();
            }

            @Override
            public String getKey() {
                return "BlockedUserListActivity.onDialogOkClick";
            }
        }
    }

    /**
     * Calls the unblock API for the id stored in the confirmation dialog and then reloads the
     * list; while the task is queued, the loading view covers the content.
     */
    public class UnblockApiChannelTask extends ApiChannelTask<Void> {
        private final PrcmDialogFragment dialog;

        public UnblockApiChannelTask(Handler uiHandler, PrcmDialogFragment dialogFragment) {
            super(uiHandler);
            this.dialog = dialogFragment;
        }

        @Override
        public void onAuthorizationRequired(AuthorizationRequiredException e) {
            onException(e);
        }

        @Override
        public Void doTask() throws Exception {
            // The id comes from the dialog argument set in UnBlockButton.performClick, so this
            // task relies on that dialog having been built there.
            BlockApi.unblock(getApiAccessKey(), dialog.getIntArgument(ARG_KEY_USER_ID));
            return null;
        }

        @Override
        public void onFinish(Void result) {
            // The loading overlay is not hidden here; the reload started here hides it in
            // __onPostExecute, and the refetched ids no longer include the unblocked user.
            adapter.reload();
        }

        @Override
        public void onException(Exception e) {
            // On failure the overlay is removed before the error alert appears, and the list is
            // left as it was.
            hideOverlappedContentLoadingView();
            showErrorAlertDialog(e);
        }

        @Override
        public void onQueued() {
            super.onQueued();
            showOverlapContentLoadingView(R.id.loading_layout);
        }

        @Override
        public String getKey() {
            return "BlockedUserListActivity.onDialogOkClick";
        }
    }

    public class BlockListAdapter extends BaseAdapter {
        /**
         * Holds the blocked user ids from the last successful load; it starts empty, so getCount
         * returns 0 before the first reload finishes.
         */
        int[] list = new int[0];

        @Override
        public int getCount() {
            return list.length;
        }

        @Override
        public Object getItem(int i) {
            return list[i];
        }

        @Override
        public long getItemId(int i) {
            // The user id doubles as the row id, which is what lets hasStableIds return true.
            return list[i];
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // The recycled view argument is not reused: each call builds a new row, and each new
            // row queues its own profile request.
            return new BlockUserRowView(BlockedUserListActivity.this, list[position]);
        }

        public void reload() {
            // Each call starts a new background fetch, and its result replaces the whole array
            // instead of merging into it.
            new MyAsyncTaskGetBlockList().execute();
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        public class MyAsyncTaskGetBlockList extends MyAsyncTask<int[]> {
            private MyAsyncTaskGetBlockList() {}

            @Override
            public void __onError(Throwable e) {
                // A failed list fetch shows an error and closes the activity, since there is
                // nothing to display.
                showErrorAlertDialogAndFinish(e);
            }

            @Override
            public void __onPreExecute() {
                // The overlay shown here is hidden again at the start of __onPostExecute.
                showOverlapContentLoadingView(R.id.loading_layout);
            }

            @Override
            public int[] __doInBackground() throws Throwable {
                return BlockApi.list(getApiAccessKey());
            }

            @Override
            public void __onPostExecute(int[] result) {
                hideOverlappedContentLoadingView();
                // The field is replaced and notifyDataSetChanged is called before the check.
                list = result;
                notifyDataSetChanged();
                // An empty result, for example after the last user is unblocked, shows a dialog
                // that closes the activity; its message says that nobody is blocked right now.
                if (list.length == 0) {
                    PrcmErrorDialogToFinish dialog = new PrcmErrorDialogToFinish();
                    dialog.setMessage("いまは誰もブロックしていません。");
                    showDialog(
                            dialog,
                            0,
                            "dialog"
                    );
                } else {
                    notifyDataSetChanged();
                }
            }
        }
    }
}
