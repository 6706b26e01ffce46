/*
 * Runs the invite-a-friend screen. It loads the viewer's profile and the invite page's banner and
 * HTML description through the API request channel, and builds one invite URL for each share route
 * (Twitter, LINE, clipboard), each shortened by a POST to a URL-shortening service. onCreate tints
 * the share buttons, binds the views and then calls onNewIntent, which starts every load. The
 * loads finish in any order and write into shared fields that the click handlers read. So the
 * Twitter button does nothing until the profile arrives, and the LINE button does nothing until
 * its short URL arrives.
 */
package jp.lanmezo.android.prcm.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import androidx.core.content.ContextCompat;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.ActivityNeedLogin;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityFrameMainV2;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityV2;
import jp.lanmezo.android.prcm.activity.basic.PrcmToast;
import jp.lanmezo.android.prcm.api.InvitePageInfoApi;
import jp.lanmezo.android.prcm.api.ProfileApi;
import jp.lanmezo.android.prcm.api.data.InvitePageInfoApiResult;
import jp.lanmezo.android.prcm.api.data.ProfileApiResult;
import jp.lanmezo.android.prcm.constants.PrcmUrl;
import jp.lanmezo.android.prcm.dialog.PrcmDialogFragment;
import jp.lanmezo.android.prcm.dialog.PrcmOkCancelDialog;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.task.MyAsyncTask;
import jp.lanmezo.android.prcm.util.AnalyticsUtils;
import jp.lanmezo.android.prcm.util.CustomTagHandler;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.util.ShareUtilV2;
import jp.lanmezo.android.prcm.util.StringUtils;
import jp.lanmezo.android.prcm.worker.ApiChannelTask;
import jp.lanmezo.android.prcm.worker.Channel;

import org.json.JSONObject;

/**
 * 友だちに紹介(友達招待)
 *
 * @description 友だちに紹介のActivity
 */
public class InviteActivity extends PrcmActivityFrameMainV2 implements ActivityNeedLogin {

    /**
     * Label attached to the ClipData when the invite URL is copied; it describes the clip and is
     * not part of the copied text.
     */
    private static final String CLIP_DATA_LAVEL = "inviteUrl";
    /**
     * Endpoint that ShortUrlLoadTask posts {"longUrl": ...} to; the "id" field of a 200 JSON reply
     * is taken as the short URL.
     */
    private static final String GOOGLE_API_URL_SHORTENER = "https://www.googleapis.com/urlshortener/v1/url?key=YOUR_API_KEY";
    /**
     * Relative invite path passed through PrcmUrl.getUrl; the first %s takes the share channel and
     * the second the viewer's user id, so channel "line" and user 42 give "c=line&af_sub1=42".
     */
    public static final String INVITE_BASE_URL = "/app/invite?c=%s&af_sub1=%s";
    /**
     * Channel tags are written into the invite URL, and ShortUrlLoadTask.__onPostExecute compares
     * against them to pick the field that receives its result.
     */
    public static final String INVITE_FROM_CHANNEL_TWITTER = "twitter";
    public static final String INVITE_FROM_CHANNEL_LINE = "line";
    public static final String INVITE_FROM_CHANNEL_URL = "url";
    /**
     * OR-ing with 0 leaves the value unchanged, so this equals RESULT_FIRST_USER, which is 1.
     */
    public static final int RESULT_RELOAD = RESULT_FIRST_USER | 0;
    /**
     * Serves as the id of the Twitter-link confirmation dialog, so onOk can recognise it, and as
     * the request code when profile settings are opened for a result.
     */
    public static final int DIALOG_ID_CONFIRM_TWITTER = PrcmActivityV2.generateViewId();

    // LINE投稿テキスト
    private static final String LINE_SEND_TEXT =
            "プリ画像をインストールしてね！\n"
                    + "ここからインストールできるよ。\n"
                    + "%s";

    /**
     * These fields are filled by InviteActivity_ViewBinding when ButterKnife.bind runs in onCreate
     * and are null before that call.
     */
    @BindView(R.id.banner)
    ImageView bannerImageView;
    @BindView(R.id.invite_line)
    TextView inviteLine;
    @BindView(R.id.description)
    TextView descriptionTextView;
    @BindView(R.id.inquiry_btn)
    TextView inquiryTextView;

    /**
     * Stays null until ProfileLoadTask finishes; onClickInviteTwitter ignores clicks while it is
     * null.
     */
    ProfileApiResult profile = null;
    /**
     * Set together with description by PageInfoLoadTask.onFinish, just before initializeView reads
     * both.
     */
    String banner; // バナー画像のUrl
    String description; // 説明
    /**
     * Each short URL is null until its ShortUrlLoadTask finishes, and the long URL when shortening
     * failed.
     */
    String inviteUrlTwitter; // 招待Urlの短縮
    String inviteUrlLine; // 招待Urlの短縮
    String inviteUrlUrlCopy; // 招待Urlの短縮

    public ProfileApiResult getProfile() {
        return this.profile;
    }

    @Override
    public String getAnalyticsScreenName() {
        return "Invite";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("友だちに紹介");
        setContentView(R.layout.v2_invite);

        // The backgrounds are fetched with findViewById, before binding, and tinted with SRC_IN,
        // which keeps the drawable's shape and replaces its colour with the brand colour.
        TextView twitterText = (TextView) findViewById(R.id.invite_twitter);
        Drawable twBG = twitterText.getBackground();
        twBG.setColorFilter(ContextCompat.getColor(getContext(), R.color.sns_twitter_blue), PorterDuff.Mode.SRC_IN);

        TextView lineText = (TextView) findViewById(R.id.invite_line);
        Drawable lnBG = lineText.getBackground();
        lnBG.setColorFilter(ContextCompat.getColor(getContext(), R.color.sns_line_green), PorterDuff.Mode.SRC_IN);

        // Must run before inviteLine is used below, because the annotated fields are null until
        // binding.
        ButterKnife.bind(this);

        // LINEクライアントがない場合は非表示
        if (!ShareUtilV2.isLineApplicationInstalled(getContext())) {
            inviteLine.setVisibility(View.GONE);
        } else {
            inviteLine.setVisibility(View.VISIBLE);
        }

        // Reuses onNewIntent to start every load on first launch, so a new intent delivered to a
        // running instance reloads in the same way.
        onNewIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Both API loads go onto the shared request channel at high priority, each with a Handler
        // created here on the calling thread; the short-URL tasks run on their own and bypass the
        // channel.
        super.onNewIntent(intent);

        // プロフィール情報の取得
        Channel.getApiRequestChannel().putRequest(
                new ProfileLoadTask(new Handler()),
                Channel.Priority.HIGH);
        // 招待ページ情報の取得
        Channel.getApiRequestChannel().putRequest(
                new PageInfoLoadTask(new Handler()),
                Channel.Priority.HIGH);

        // 招待URLの短縮
        // Twitter
        new ShortUrlLoadTask(this.INVITE_FROM_CHANNEL_TWITTER).execute();
        // LINE
        if (ShareUtilV2.isLineApplicationInstalled(getContext())) {
            // The LINE URL is shortened only when the app is present, matching the button
            // visibility set in onCreate; otherwise inviteUrlLine stays null.
            new ShortUrlLoadTask(this.INVITE_FROM_CHANNEL_LINE).execute();
        }
        // URLコピー
        new ShortUrlLoadTask(this.INVITE_FROM_CHANNEL_URL).execute();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Called from PageInfoLoadTask.onFinish once banner and description are set; Glide loads the
     * banner URL as a bitmap, and the description is parsed as HTML, with CustomTagHandler
     * handling tags that Html does not know.
     */
    private void initializeView() {
        Glide.with(getContext()).asBitmap().load(banner).into(bannerImageView);
        descriptionTextView.setText(Html.fromHtml(description, null, new CustomTagHandler()));
    }

    /**
     * Supplies the user id for the task keys and the invite URLs, and is read from the API access
     * key on each call.
     */
    private int getViewUserId() {
        return getApiAccessKey().viewUserId;
    }

    //Twitter紹介ボタンを押した
    @OnClick(R.id.invite_twitter)
    public void onClickInviteTwitter(View view) {
        // The Twitter screen name decides which branch runs, so clicks are ignored until
        // ProfileLoadTask has stored the profile.
        if (profile == null) {
            return;
        }
        // If a screen name is linked, the Twitter invite screen opens with the Twitter short URL;
        // if not, a confirm dialog offers to link Twitter, and onOk handles the answer.
        if (StringUtils.isNotEmpty(profile.getTwitterScreenName())) {
            AnalyticsUtils.getInstance(this).trackEvent(this, "friend_invite", "click_twitter", null, null);
            startActivity(getActivityLauncher().showInviteTwitterActivityIntent(inviteUrlTwitter, profile.getTwitterScreenName()));
        } else {
            // Twitterの連携を促す。ダイアログを表示
            final PrcmOkCancelDialog confirmdialog = new PrcmOkCancelDialog();
            confirmdialog.setDialogId(DIALOG_ID_CONFIRM_TWITTER);
            confirmdialog.setMessage("紹介URLを送るにはTwitterとの連携が必要です。Twitter連携を行いますか？");
            showDialog(confirmdialog, DIALOG_ID_CONFIRM_TWITTER, "confirm_finish");
        }
    }

    //LINE紹介ボタンを押した
    @OnClick(R.id.invite_line)
    public void onClickInviteLine(View view) {
        // Checked again at click time, because the app may have been added or removed after
        // onCreate set the button's visibility.
        if (ShareUtilV2.isLineApplicationInstalled(getContext())) {
            // Ignores the click until the LINE short URL, or its long-URL fallback, has arrived.
            if (inviteUrlLine == null) {
                return;
            }
            try {
                AnalyticsUtils.getInstance(this).trackEvent(this, "friend_invite", "click_line", null, null);
                // The URL fills the trailing %s of LINE_SEND_TEXT; an UnsupportedEncodingException
                // from building the share intent is logged and reported in a dialog.
                startActivity(ShareUtilV2.shareTextByLine(String.format(LINE_SEND_TEXT, inviteUrlLine)));
            } catch (UnsupportedEncodingException e) {
                Log.printStackTrace(e);
                showOkDialog("予期せぬエラーが発生しました。");
            }
        } else {
            showOkDialog("LINEアプリがインストールされていません。");
        }
    }

    //お問い合わせボタンを押した
    @OnClick(R.id.inquiry_btn)
    public void onClickInquiryBtn(View view) {
        startActivity(getActivityLauncher().showWebInquiryActivityIntent());
    }

    //紹介URLをクリップボードにコピー
    @OnClick(R.id.invite_url_copy)
    public void onClickCopyBtn(View view) {
        AnalyticsUtils.getInstance(this).trackEvent(this, "friend_invite", "click_url_copy", null, null);
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // Copies the URL-copy short URL as plain text, and a toast then confirms the copy.
        ClipData clipdata = ClipData.newPlainText(CLIP_DATA_LAVEL, inviteUrlUrlCopy);
        cm.setPrimaryClip(clipdata);
        PrcmToast.show(getContext(), "コピーしました");
    }

    // ダイアログでOKを押された
    @Override
    public void onOk(int dialogId, PrcmDialogFragment dialog) {
        // Twitter登録を促す
        if (dialogId == DIALOG_ID_CONFIRM_TWITTER) {
            // Opens profile settings with the loaded profile so the user can link Twitter, reusing
            // the dialog id as the request code.
            startActivityForResult(
                    getActivityLauncher().showProfileSettingActivityIntent(profile),
                    DIALOG_ID_CONFIRM_TWITTER);
        }
    }

    /**
     * Loads the viewer's profile on the API channel under a key holding the viewer id, for example
     * "ProfileLoadTask.42"; the result goes into profile for the Twitter button.
     */
    private final class ProfileLoadTask extends ApiChannelTask<ProfileApiResult> {

        public ProfileLoadTask(final Handler handler) {
            super(handler);
        }

        @Override
        public String getKey() {
            return String.format("ProfileLoadTask.%d", getViewUserId());
        }

        @Override
        public void onQueued() {
            super.onQueued();
            // Each of the up to five loads shows the overlay when it starts and hides it when it
            // ends.
            showOverlapContentLoadingView();
        }

        @Override
        public ProfileApiResult doTask() throws Channel.RetryTaskDelayedSignal, Exception {
            return ProfileApi.get(getApiAccessKey(), getViewUserId());
        }

        @Override
        public void onFinish(ProfileApiResult result) throws Channel.RetryTaskDelayedSignal {
            super.onFinish(result);
            // Stored after the superclass callback has run, then the overlay is hidden.
            profile = result;
            hideOverlappedContentLoadingView();
        }

        @Override
        public void onAuthorizationRequired(AuthorizationRequiredException e) {
            onException(e);
        }

        @Override
        public void onException(Exception e) {
            // An authorization failure, including one routed from onAuthorizationRequired, opens
            // the login check screen; any other failure is logged and passed to
            // showErrorAlertDialogAndFinish.
            if (e instanceof AuthorizationRequiredException) {
                startActivity(getActivityLauncher().showLoginCheckActivityIntent());
            } else {
                Log.printStackTrace(e);
                showErrorAlertDialogAndFinish(e);
            }
        }

    }

    // 招待ページ情報(バナー・説明)を取得して表示する
    private final class PageInfoLoadTask extends ApiChannelTask<InvitePageInfoApiResult> {

        public PageInfoLoadTask(final Handler handler) {
            super(handler);
        }

        @Override
        public String getKey() {
            // The key holds the viewer id, for example "PageInfoLoadTask.42".
            return String.format("PageInfoLoadTask.%d", getViewUserId());
        }

        @Override
        public void onQueued() {
            super.onQueued();
            showOverlapContentLoadingView();
        }

        @Override
        public InvitePageInfoApiResult doTask() throws Channel.RetryTaskDelayedSignal, Exception {
            // Requests the page info for the fixed page type "invite".
            return InvitePageInfoApi.get(getApiAccessKey(), "invite");
        }

        @Override
        public void onFinish(InvitePageInfoApiResult result) throws Channel.RetryTaskDelayedSignal {
            super.onFinish(result);
            // The overlay is hidden first; the fields are then set before initializeView reads
            // them.
            hideOverlappedContentLoadingView();
            banner = result.banner;
            description = result.description;
            initializeView();
        }

        @Override
        public void onAuthorizationRequired(AuthorizationRequiredException e) {
            onException(e);
        }

        @Override
        public void onException(Exception e) {
            // Unlike ProfileLoadTask, any failure here, authorization failures included, only
            // hides the overlay and logs, which leaves the banner and description unset.
            hideOverlappedContentLoadingView();
            Log.printStackTrace(e);
        }

    }

    /**
     * One instance runs per share channel, and __onPostExecute stores its result in that channel's
     * field.
     */
    private class ShortUrlLoadTask extends MyAsyncTask<String> {

        String inviteFromChannel;
        String longUrl;

        public ShortUrlLoadTask(String inviteFromChannel) {
            this.inviteFromChannel = inviteFromChannel;
            // The long URL is built on the constructing thread from the viewer id at that moment;
            // for channel "twitter" and user 42 the query becomes "c=twitter&af_sub1=42".
            longUrl = String.format(PrcmUrl.getUrl(INVITE_BASE_URL), inviteFromChannel, getViewUserId());
        }

        @Override
        public void __onPreExecute() {
            showOverlapContentLoadingView();
        }

        @Override
        public String __doInBackground() throws Throwable {
            // Exceptions in the try are caught below, so any failure or a non-200 status returns
            // the long URL instead of reaching __onError.
            String shortUrl = longUrl;
            OutputStream os = null;
            HttpURLConnection urlCon = null;
            BufferedReader reader = null;
            try {
                URL url = new URL(GOOGLE_API_URL_SHORTENER);
                urlCon = (HttpURLConnection) url.openConnection();
                // Waits up to 20 seconds to connect and 10 seconds between reads; a timeout
                // throws, is caught below, and the long URL is returned.
                urlCon.setReadTimeout(10000);
                urlCon.setConnectTimeout(20000);
                urlCon.setRequestMethod("POST");
                urlCon.setDoInput(true);
                urlCon.setDoOutput(true);
                urlCon.setRequestProperty("Content-Type", "application/json");

                urlCon.setUseCaches(false);
                urlCon.connect();

                // The request body is a single-field object {"longUrl": "<long url>"}.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("longUrl", longUrl);

                os = urlCon.getOutputStream();

                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                // Concatenation calls JSONObject.toString, so the compact JSON text is what gets
                // sent.
                writer.write(jsonObject + "");
                writer.flush();
                writer.close();
                os.close();

                // Only a 200 status reads the body; any other status falls to default and keeps
                // the long URL.
                int status = urlCon.getResponseCode();
                switch (status) {
                    case HttpURLConnection.HTTP_OK:
                        InputStream is = urlCon.getInputStream();
                        reader = new BufferedReader(new InputStreamReader(is));
                        String httpSource = new String();
                        String str;
                        // Lines are joined without separators, which is enough for parsing the
                        // JSON reply.
                        while ((str = reader.readLine()) != null) {
                            httpSource += str;
                        }
                        is.close();
                        // An empty body leaves shortUrl as the long URL.
                        if (StringUtils.isNotEmpty(httpSource)) {
                            JSONObject json = new JSONObject(httpSource);
                            // If "id" is absent, getString throws, and the catch below leaves
                            // shortUrl as the long URL.
                            shortUrl = json.getString("id"); // 短縮URL取得
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closes whatever was opened, whether the request succeeded or not; a close
                // failure is logged and does not change the returned URL.
                try {
                    if (reader != null)
                        reader.close();
                    if (os != null)
                        os.close();
                    if (urlCon != null)
                        urlCon.disconnect();
                } catch (IOException e) {
                    Log.printStackTrace(e);
                }
            }
            return shortUrl;
        }

        @Override
        public void __onPostExecute(final String result) {
            // A channel that matches none of the three tags has its result dropped.
            hideOverlappedContentLoadingView();
            if(InviteActivity.INVITE_FROM_CHANNEL_TWITTER.equals(inviteFromChannel)){
                inviteUrlTwitter = result;
            } else if(InviteActivity.INVITE_FROM_CHANNEL_LINE.equals(inviteFromChannel)) {
                inviteUrlLine = result;
            } else if(InviteActivity.INVITE_FROM_CHANNEL_URL.equals(inviteFromChannel)){
                inviteUrlUrlCopy = result;
            }
        }

        @Override
        public void __onError(Throwable e) {
            // __doInBackground catches every Exception itself, so ordinary network or JSON
            // failures never arrive here.
            showErrorAlertDialogAndFinish(e);
        }
    }
}
