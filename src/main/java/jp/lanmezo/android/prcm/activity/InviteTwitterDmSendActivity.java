/*
 * Shows a fixed invitation message containing an invite URL and, when a send control is tapped,
 * queues one Twitter direct message per recipient on the API request channel. The Twitter client,
 * the recipient map keyed by user id and the invite URL come from intent extras in onNewIntent or
 * from the saved instance state, and they must be set before initializeView builds the title and
 * message. The click handler records an analytics event, enqueues a SendDirectMessageTask for each
 * id with the displayed text, then shows a toast and finishes with RESULT_OK without waiting for
 * any task. A failing task either opens the login check screen or shows an error dialog and
 * finishes.
 */
package jp.lanmezo.android.prcm.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import androidx.core.content.ContextCompat;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.BindView;
import butterknife.OnClick;

import java.io.Serializable;
import java.security.InvalidParameterException;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.ActivityNeedLogin;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityFrameMainV2;
import jp.lanmezo.android.prcm.activity.basic.PrcmToast;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.util.AnalyticsUtils;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.util.StringUtils;
import jp.lanmezo.android.prcm.worker.ApiChannelTask;
import jp.lanmezo.android.prcm.worker.Channel;

import twitter4j.DirectMessage;
import twitter4j.Twitter;
import twitter4j.User;

/**
 * メッセージを入力しDMを送信を行う
 *
 */
public class InviteTwitterDmSendActivity extends PrcmActivityFrameMainV2 implements ActivityNeedLogin {

    /**
     * Each extra name equals its save key, and each pair fills one field; onNewIntent rejects an
     * intent that lacks any of the three extras.
     */
    public static final String INTENT_EXTRA_TWITTER = "twitter";
    private static final String SAVE_KEY_TWITTER = "twitter";

    public static final String INTENT_EXTRA_DM_SEND_LIST = "dm_send_list";
    private static final String SAVE_KEY_DM_SEND_LIST = "dm_send_list";

    public static final String INTENT_EXTRA_INVITE_URL_TWITTER = "invite_url_twitter";
    private static final String SAVE_KEY_INVITE_URL_TWITTER = "invite_url_twitter";

    /**
     * The %s is replaced by inviteUrlTwitter in initializeView, and the text later sent is read
     * back from dmSendText, so what is shown is what is sent.
     */
    private static final String DM_SEND_TEXT = "プリ画像をインストールしてね！\nここからインストールできるよ。\n%s";

    /**
     * A name longer than this is cut to its first 8 characters plus "…", so a 10-character name
     * shows as 8 characters and the ellipsis.
     */
    private static final int TITLE_DISP_USER_NAME_MAX_LENGTH = 8;

    Twitter twitter;

    /**
     * The empty map is replaced in onNewIntent or from the saved state; its iteration order
     * decides which user is named in the title.
     */
    Map<Long, User> dmSendList = new LinkedHashMap<>();

    String inviteUrlTwitter;

    @BindView(R.id.dmSendText)
    TextView dmSendText;

    @Override
    public String getAnalyticsScreenName() {
        return "Invite Twitter Send DM";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.v2_invite_twitter_dm_send);
        TextView sendButton = (TextView) findViewById(R.id.sendButton);
        Drawable sendBackground = sendButton.getBackground();
        // SRC_IN keeps the background's shape from its alpha but paints it in the green color.
        sendBackground.setColorFilter(ContextCompat.getColor(getContext(), R.color.v2_renewal_green), PorterDuff.Mode.SRC_IN);

        // Binding must come before initializeView, which writes into dmSendText.
        ButterKnife.bind(this);

        // A fresh launch reads the extras; a recreated activity restores the same three fields
        // from the bundle written in onSaveInstanceState.
        if (savedInstanceState == null) {
            onNewIntent(getIntent());
        } else {
            this.twitter = (Twitter) savedInstanceState.getSerializable(SAVE_KEY_TWITTER);
            this.dmSendList = (Map<Long, User>) savedInstanceState.getSerializable(SAVE_KEY_DM_SEND_LIST);
            this.inviteUrlTwitter = savedInstanceState.getString(SAVE_KEY_INVITE_URL_TWITTER);
        }

        initializeView();
    }
    @Override
    public void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);

        if (!intent.hasExtra(INTENT_EXTRA_TWITTER) || !intent.hasExtra(INTENT_EXTRA_DM_SEND_LIST) || !intent.hasExtra(INTENT_EXTRA_INVITE_URL_TWITTER)) {
            throw new InvalidParameterException();
        }
        this.twitter = (Twitter) intent.getSerializableExtra(INTENT_EXTRA_TWITTER);
        this.dmSendList = (Map<Long, User>) intent.getSerializableExtra(INTENT_EXTRA_DM_SEND_LIST);
        this.inviteUrlTwitter = intent.getStringExtra(INTENT_EXTRA_INVITE_URL_TWITTER);
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(SAVE_KEY_TWITTER, this.twitter);
        // The cast relies on the map's runtime class being Serializable, as LinkedHashMap is.
        outState.putSerializable(SAVE_KEY_DM_SEND_LIST, (Serializable) this.dmSendList);
        outState.putString(SAVE_KEY_INVITE_URL_TWITTER, this.inviteUrlTwitter);
    }

    /**
     * The title names the first recipient and counts the rest: three recipients give
     * "<first>さん他2名", one gives "<first>さん", and an empty map leaves the empty title. If the first
     * name is empty, dmSendUser stays empty and the next entry is handled as the first again.
     */
    private void initializeView() {
        String dmSendUser = "";
        int friendNumber = 0;
        setTitle("");
        for(Map.Entry<Long, User> sendUser :  dmSendList.entrySet()) {
            if (StringUtils.isEmpty(dmSendUser)) {
                String titleDispUserName = sendUser.getValue().getName();
                if (StringUtils.isNotEmpty(titleDispUserName) && titleDispUserName.length() > TITLE_DISP_USER_NAME_MAX_LENGTH) {
                    titleDispUserName = titleDispUserName.substring(0, TITLE_DISP_USER_NAME_MAX_LENGTH) + "…";
                }
                setTitle(titleDispUserName + "さん");
                dmSendUser = titleDispUserName;
            } else {
                friendNumber++;
                setTitle(dmSendUser + "さん他" + friendNumber + "名" );
            }
        }
        dmSendText.setText(String.format(DM_SEND_TEXT, inviteUrlTwitter));

        // Zeroes the footer's height so only the message and send controls remain.
        hideFooterMenu();
    }

    @OnClick({R.id.sendButton,R.id.sendBtnLayout})
    public void onClickImageSelectBtn(View v) {
        // Snapshot of recipient ids in the map's iteration order, used for one task per id.
        final long[] ids = new long[dmSendList.size()];
        int i = 0;
        for(long id : dmSendList.keySet()) {
            ids[i] = id;
            i++;
        }
        AnalyticsUtils.getInstance(InviteTwitterDmSendActivity.this).trackEvent(
                InviteTwitterDmSendActivity.this,
                "friend_invite",
                "click_send_twitter_dm",
                null,
                null);
        // Without a network nothing is queued and the activity stays open behind an alert.
        if (isNetworkConnected(getContext())) {
            for (long id : ids) {
                // Each task gets a Handler on the current (UI) looper, and every recipient
                // receives the same text, read once from the view per task.
                Channel.getApiRequestChannel().putRequest(new SendDirectMessageTask(new Handler(), id, dmSendText.getText().toString()), Channel.Priority.LOW);
            }
            // Success is reported as soon as tasks are queued; later failures surface through the
            // tasks' callbacks.
            PrcmToast.show(getContext(), "ダイレクトメッセージを送信しました。");
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            showAlertDialog(R.string.network_error);
        }

    }

    /**
     * Sends one direct message to a single recipient id; the loading overlay is shown while queued
     * and hidden when finished.
     */
    private final class SendDirectMessageTask extends ApiChannelTask<DirectMessage> {

        long id;
        String text;

        public SendDirectMessageTask(final Handler handler, long id, String text) {
            super(handler);
            this.id = id;
            this.text = text;
        }

        @Override
        public String getKey() {
            // Built from the viewing user's id, not the recipient id, so all tasks from one click
            // share this key.
            return String.format("SendDirectMessageTask.%d", getViewUserId());
        }

        @Override
        public void onQueued() {
            super.onQueued();
            showOverlapContentLoadingView();
        }

        @Override
        public DirectMessage doTask() throws Channel.RetryTaskDelayedSignal, Exception {
            return twitter.sendDirectMessage(id, text);
        }

        @Override
        public void onFinish(DirectMessage result) throws Channel.RetryTaskDelayedSignal {
            super.onFinish(result);
            hideOverlappedContentLoadingView();
        }

        @Override
        public void onAuthorizationRequired(final AuthorizationRequiredException exception) {
            // Routes authorization failures through onException so both cases are handled in one
            // place.
            onException(exception);
        }

        @Override
        public void onException(final Exception exception) {
            // An authorization failure opens the login check screen; any other error is logged and
            // shown in a dialog that finishes the activity.
            if (exception instanceof AuthorizationRequiredException) {
                startActivity(getActivityLauncher().showLoginCheckActivityIntent());
            } else {
                Log.printStackTrace(exception);
                showErrorAlertDialogAndFinish(exception);
            }
        }
    }

    /**
     * フッターメニューを非表示にする。
     */
    private void hideFooterMenu() {
        // The cast requires the footer to sit inside a RelativeLayout.
        View view = findViewById(R.id.footer_navigation_layout);
        ((RelativeLayout.LayoutParams) view.getLayoutParams()).height = 0;
    }

    /**
     * Used only to build the task key.
     */
    private int getViewUserId() {
        return getApiAccessKey().viewUserId;
    }

}
