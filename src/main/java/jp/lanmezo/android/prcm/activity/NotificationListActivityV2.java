/*
 * Shows the signed-in user's notifications in a list and lets them mark all of them as read, with
 * an optional confirmation dialog. Each onResume fetches the list through NotificationApi; the
 * callback stores it in the shared list field, which the inner adapter reads on every call, then
 * asks the adapter to redraw. A read-all request, once it succeeds, triggers a fresh list fetch
 * and a separate score update. Every request is queued under one tag, so onDestroy can cancel all
 * of them at once.
 */
package jp.lanmezo.android.prcm.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityMainV2;
import jp.lanmezo.android.prcm.api.ApiFieldParameterLimiter;
import jp.lanmezo.android.prcm.api.data.NotificationApiResult;
import jp.lanmezo.android.prcm.api.data.NotificationApiResultList;
import jp.lanmezo.android.prcm.api.data.NotificationApiScores;
import jp.lanmezo.android.prcm.api.ok.ApiWorker;
import jp.lanmezo.android.prcm.api.ok.NotificationApi;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.preferences.Preferences;
import jp.lanmezo.android.prcm.util.CrashlyticsUtils;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.util.TreasureDataUtils;
import jp.lanmezo.android.prcm.view.NotificationRowView;
import jp.lanmezo.android.prcm.view.buttons.UserFollowStateImageButton;

public class NotificationListActivityV2 extends PrcmActivityMainV2 {
    /**
     * Used by the list, read-all and score requests alike, so the one cancel in onDestroy stops
     * whichever of them are still queued.
     */
    private static final String API_TAG = "NotificationListActivityV2.reload";

    @BindView(R.id.listView)
    ListView listView;

    private Dialog dialog;
    /**
     * Stays null until the first fetch finishes; the adapter treats null as an empty list.
     */
    private NotificationApiResultList list = null;
    private NotificationListAdapter adapter = new NotificationListAdapter();

    /**
     * Only reached from confirmed, so dialog has already been built by onClickReadAllNotification
     * and its checkbox can be looked up.
     */
    private void checkIfSkipConfirmation() {
        CheckBox checkBox = dialog.findViewById(R.id.check_to_skip_showing_again);
        if (checkBox.isChecked()) {
            TreasureDataUtils.getInstance(getContext())
                    .uploadEventsToActivity("app_click_notification_all_read_no_dialog");

            // Once this is stored, later clicks on read-all skip the dialog and send the request
            // at once.
            Preferences.skipConfirmationToReadAllNotifications(NotificationListActivityV2.this);
        }
    }

    private void fetchNotificationListApi() {
        ApiFieldParameterLimiter limiter = new ApiFieldParameterLimiter();
        // The limiter starts from defaultEmpty and then takes only the fields that
        // NotificationApiResultList adds as required.
        limiter.defaultEmpty();
        NotificationApiResultList.addRequiredApiFieldParameters(limiter);

        NotificationApi.list(API_TAG, limiter, new ApiWorker.Callback<NotificationApiResultList>() {
            @Override
            public void onQueued() {
                // The overlay is shown only when no rows are on screen, so a refresh on resume
                // leaves existing rows visible instead of covering them.
                if (list == null || list.size() == 0) {
                    showOverlapContentLoadingView(R.id.loading_layout);
                }
            }

            @Override
            public void onAuthorizationRequired(AuthorizationRequiredException e) {
                // On an auth failure, the current intent is passed to the login check and this
                // screen closes.
                startActivity(getActivityLauncher().showLoginCheckActivityIntent(getIntent()));
                finish();
            }

            @Override
            public void onException(Exception e) {
                hideOverlappedContentLoadingView();
                // A failed list fetch closes the screen, while a failed read-all only shows an
                // alert and keeps it open.
                showErrorAlertDialogAndFinish(e);
            }

            @Override
            public void onFinish(NotificationApiResultList notificationApiResultList) {
                hideOverlappedContentLoadingView();
                // The whole list reference is swapped, and the adapter reads through it, so
                // notifying is enough to redraw.
                list = notificationApiResultList;
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void readAllNotifications() {
        NotificationApi.readAll(API_TAG, new ApiWorker.Callback<Void>() {
            @Override
            public void onQueued() {
                showOverlapContentLoadingView(R.id.loading_layout);
            }

            @Override
            public void onAuthorizationRequired(AuthorizationRequiredException e) {
                startActivity(getActivityLauncher().showLoginCheckActivityIntent(getIntent()));
                finish();
            }

            @Override
            public void onException(Exception e) {
                hideOverlappedContentLoadingView();
                showErrorAlertDialog(e);
            }

            @Override
            public void onFinish(Void result) {
                hideOverlappedContentLoadingView();
                // After read-all succeeds, the list is fetched again to show the new read state,
                // and the counts are refreshed independently.
                fetchNotificationListApi();
                updateNotificationCountInBackground();
            }
        });
    }

    private void updateNotificationCountInBackground() {
        ApiFieldParameterLimiter limiter = new ApiFieldParameterLimiter();
        limiter.defaultEmpty();
        NotificationApiScores.addRequiredApiFieldParameters(limiter);

        // This runs in the background: auth and other failures are only logged and nothing is
        // shown; on success the scores go to the inherited cache-update call.
        NotificationApi.updateScores(API_TAG, limiter, new ApiWorker.Callback<NotificationApiScores>() {
            @Override
            public void onQueued() {
            }

            @Override
            public void onAuthorizationRequired(AuthorizationRequiredException e) {
                Log.printStackTrace(e);
            }

            @Override
            public void onException(Exception e) {
                Log.printStackTrace(e);
            }

            @Override
            public void onFinish(NotificationApiScores scores) {
                callUpdatingNotificationApiScoresResultCache(scores);
            }
        });
    }

    /**
     * No code in this file calls it; it expects dialog to have been created.
     */
    public void cancelConfirming(View view) {
        TreasureDataUtils.getInstance(getContext())
                .uploadEventsToActivity("app_click_no_notification_all_read_dialog");

        dialog.cancel();
    }

    public void confirmed(android.view.View view) {
        TreasureDataUtils.getInstance(getContext())
                .uploadEventsToActivity("app_click_yes_notification_all_read_dialog");

        // The skip choice is saved before the request is sent, so it persists even if read-all
        // later fails.
        dialog.dismiss();
        checkIfSkipConfirmation();

        readAllNotifications();
    }

    public void onClickReadAllNotification(android.view.View view) {
        TreasureDataUtils.getInstance(getContext()).uploadEventsToActivity("app_click_notification_all_read");

        if (Preferences.shouldSkipConfirmationToReadAllNotifications(NotificationListActivityV2.this)) {
            readAllNotifications();
        } else {
            // A new dialog is built on each click and replaces the field, so the confirm and
            // cancel handlers act on the latest one.
            dialog = new Dialog(this);
            dialog.setContentView(R.layout.confirmation_view_to_read_all_notification);
            dialog.show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_list);

        // If binding fails, the activity finishes and returns before listView, which would be
        // unset, is touched.
        try {
            ButterKnife.bind(this);
        } catch (IllegalStateException e) {
            Log.printStackTrace(e);
            finish();
            return;
        }

        listView.setAdapter(adapter);
        listView.setBackgroundResource(R.color.v2_background);
        // The zero height together with the null divider removes the separators between rows.
        listView.setDividerHeight(0);
        listView.setDivider(null);

        setTitle("通知リスト");
    }

    @Override
    public String getAnalyticsScreenName() {
        return "Notification List";
    }

    @Override
    public void onResume() {
        super.onResume();
        // This fetches on every return to the foreground, including the first start right after
        // onCreate.
        reload();
    }

    @Override
    public void onDestroy() {
        ApiWorker.instance().cancel(API_TAG);
        super.onDestroy();
    }

    public void reload() {
        fetchNotificationListApi();
    }

    public class NotificationListAdapter extends BaseAdapter {
        private NotificationListAdapter() {
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return list == null ? null : list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id's hashCode serves as the row id, so a row keeps the same id across refreshes
            // while its id value is unchanged, as hasStableIds promises.
            return list == null ? -1L : list.get(position).id.hashCode();
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new NotificationRowView is built on every call; convertView is not reused.
            View item = null;

            if (list != null) {
                NotificationApiResult notificationApiResult = list.get(position);

                if (notificationApiResult != null) {
                    NotificationRowView view = new NotificationRowView(NotificationListActivityV2.this);
                    view.setNotification(notificationApiResult);

                    UserFollowStateImageButton followButton = (UserFollowStateImageButton) view.findViewById(R.id.follow_button);
                    followButton.setOnPostExecuteClickListener(new UserFollowButtonFooterOnClickListener());

                    item = view;
                }
            }

            // With no list or a null entry, nothing is built; the case is recorded to Crashlytics
            // and null is returned.
            if (item == null) {
                CrashlyticsUtils.recordException(new NullPointerException("NotificationListAdapter getView() return null"));
            }

            return item;
        }

        public class UserFollowButtonFooterOnClickListener implements android.view.View.OnClickListener {
            private UserFollowButtonFooterOnClickListener() {
            }

            @Override
            public void onClick(android.view.View view) {
                // A click on a follow button redraws every row so that the follow states shown
                // stay in step; clicks from any other view are ignored.
                if (view instanceof UserFollowStateImageButton) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
