/*
 * Lets a logged-in user pick Twitter followers who will receive an invite link by direct message.
 * onCreate reads the invite URL and screen name from the intent or the saved state. If a Twitter
 * token is stored locally it is used directly; otherwise UserTwitterTokenLoadTask fetches one from
 * the app API first, and both paths then call getFollowerIdList. FollowerIdListLoadTask pages
 * through follower IDs by cursor, and setFollowerIdList splits them into lookup chunks once the
 * last page arrives. A scroll listener then requests one chunk at a time through
 * FollowerInfoListLoadTask, whose users fill the adapter; row checkboxes edit dmSendList, which
 * the send button checks before opening the DM screen.
 */
package jp.lanmezo.android.prcm.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import androidx.core.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.io.Serializable;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.ActivityNeedLogin;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityFrameMainV2;
import jp.lanmezo.android.prcm.api.UserTwitterTokenApi;
import jp.lanmezo.android.prcm.api.data.UserTwitterTokenApiResult;
import jp.lanmezo.android.prcm.dialog.PrcmOkDialog;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.util.AnalyticsUtils;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.util.TwitterUtils;
import jp.lanmezo.android.prcm.worker.ApiChannelTask;
import jp.lanmezo.android.prcm.worker.Channel;

import twitter4j.IDs;
import twitter4j.ResponseList;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.User;
import twitter4j.auth.AccessToken;

/**
 * ユーザー招待の Twitter のフォロワーアカウント選択Activity
 */
public class InviteTwitterActivity extends PrcmActivityFrameMainV2 implements ActivityNeedLogin {


    /**
     * The launching intent must carry both of these extras, or onNewIntent throws
     * InvalidParameterException.
     */
    public static final String INTENT_EXTRA_INVITE_URL_TWITTER = "invite_url_twitter";
    public static final String INTENT_EXTRA_TWITTER_SCREEN_NAME = "twitter_screen_name";
    private static final String SAVE_KEY_INVITE_URL_TWITTER = "invite_url_twitter";
    private static final String SAVE_KEY_TWITTER_SCREEN_NAME = "twitter_screen_name";
    private static final String SAVE_KEY_DM_SEND_LIST = "dm_send_list";

    /**
     * Maximum number of IDs per users lookup; the follower IDs are split into lists of at most
     * this size.
     */
    private static final int TWITTER_USERS_LOOKUP_MAX_COUNT = 100;
    /**
     * Selection limit: with 51 followers checked, the send button shows a dialog instead of
     * opening the DM screen.
     */
    private static final int DM_SEND_USER_MAX_COUNT = 50;
    /**
     * Computed once when the class loads and shared by the DM screen request and the send button
     * dialogs; onActivityResult matches it to detect the DM screen's result.
     */
    private static final int REQUEST_CODE_DM_SEND = generateViewId();

    @BindView(R.id.twitterFollowerListView)
    ListView twitterFollowerListView;
    @BindView(R.id.failedMessage)
    TextView failedTextView;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;

    String inviteUrlTwitter;
    String twitterScreenName;
    Twitter twitter;
    AccessToken accessToken;
    /**
     * A cursor of -1 asks for the first page; setFollowerIdList replaces it with the next cursor
     * before each later page request.
     */
    long cursor = -1;
    /**
     * Holds the IDs of every fetched page, appended in the order received.
     */
    List<Long> followerIdList = new ArrayList<Long>();
    /**
     * followerIdList split into lookup chunks; the scroll listener's page counter indexes into
     * this list.
     */
    List<List<Long>> requestFollowerIdList = new ArrayList<List<Long>>();
    private TwitterFollowerListAdapter adapter;
    /**
     * Filled one chunk at a time in response order; the adapter reads it directly, so positions
     * are indexes into this list.
     */
    List<User> followerInfoList = new ArrayList<User>();
    /**
     * Checked followers keyed by user ID; LinkedHashMap keeps selection order, and the map is
     * stored in the saved state and cast back on restore.
     */
    Map<Long,User> dmSendList = new LinkedHashMap<Long, User>();
    /**
     * True while a follower detail chunk request is queued or running.
     */
    boolean isFollowerInfoLoading = false;

    @Override
    public String getAnalyticsScreenName() {
        return "Invite Twitter Follower";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("フォロワー選択");
        setContentView(R.layout.v2_invite_twitter);
        // 送信ボタン
        TextView sendText = (TextView) findViewById(R.id.sendButton);
        Drawable sdBG = sendText.getBackground();
        // Tints the send button background green with SRC_IN, keeping the drawable's shape.
        sdBG.setColorFilter(ContextCompat.getColor(getContext(), R.color.v2_renewal_green), PorterDuff.Mode.SRC_IN);
        // Binding must follow setContentView, because the bound views come from that layout.
        ButterKnife.bind(this);


        // A fresh start reads the extras through onNewIntent. A recreation restores the strings
        // and the selection from the bundle, but the follower lists are not saved, so they are
        // fetched again below in either case.
        if (savedInstanceState == null) {
            onNewIntent(getIntent());
        } else {
            inviteUrlTwitter = savedInstanceState.getString(SAVE_KEY_INVITE_URL_TWITTER);
            twitterScreenName = savedInstanceState.getString(SAVE_KEY_TWITTER_SCREEN_NAME);
            dmSendList = (Map<Long, User>) savedInstanceState.getSerializable(SAVE_KEY_DM_SEND_LIST);
        }
        // Without a stored token, the token task runs first; its onFinish stores the token and
        // then starts the follower load.
        if(!TwitterUtils.hasAccessToken(getContext())) {
            Channel.getApiRequestChannel().putRequest(new UserTwitterTokenLoadTask(new Handler()), Channel.Priority.HIGH);
        } else {
            accessToken = TwitterUtils.loadAccessToken(getContext());
            twitter = TwitterUtils.getTwitterInstance(getContext());
            getFollowerIdList();
        }
        hideFooterMenu();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (!intent.hasExtra(INTENT_EXTRA_INVITE_URL_TWITTER) || !intent.hasExtra(INTENT_EXTRA_TWITTER_SCREEN_NAME)) {
            throw new InvalidParameterException();
        }
        inviteUrlTwitter = intent.getStringExtra(INTENT_EXTRA_INVITE_URL_TWITTER);
        twitterScreenName = intent.getStringExtra(INTENT_EXTRA_TWITTER_SCREEN_NAME);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(SAVE_KEY_INVITE_URL_TWITTER, inviteUrlTwitter);
        outState.putString(SAVE_KEY_TWITTER_SCREEN_NAME, twitterScreenName);
        outState.putSerializable(SAVE_KEY_DM_SEND_LIST, (Serializable) dmSendList);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_DM_SEND && resultCode == Activity.RESULT_OK) {
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * Collapses the footer navigation by setting its layout height to zero; the cast assumes the
     * footer sits in a RelativeLayout.
     */
    private void hideFooterMenu() {
        View view = findViewById(R.id.footer_navigation_layout);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        layoutParams.height = 0;
    }

    private int getViewUserId(){
            // This user ID is embedded in every task key below.
            return getApiAccessKey().viewUserId;
    }

    /**
     * フォロワーIDリストを取得する
     */
    private void getFollowerIdList() {
        // The task reads the cursor field when it runs, so callers set cursor before queueing the
        // next page.
        Channel.getApiRequestChannel().putRequest(new FollowerIdListLoadTask(new Handler()), Channel.Priority.HIGH);
    }

    /**
     * Runs once per fetched page and queues the next page itself. The adapter and the scroll
     * listener are installed only after the final page.
     */
    private void setFollowerIdList(IDs iDs) {
        long[] idArray = iDs.getIDs();
        for (long id : idArray) {
            followerIdList.add(id);
        }
        if (iDs.hasNext()) {
            cursor = iDs.getNextCursor();
            getFollowerIdList();
        } else {
            // Starts a new chunk whenever the current one is full before adding. For example, 250
            // IDs become chunks of 100, 100 and 50.
            List<Long> splitFollowerIdList = new ArrayList<>();
            for (Long id : followerIdList) {
                if (splitFollowerIdList.size() >= TWITTER_USERS_LOOKUP_MAX_COUNT) {
                    requestFollowerIdList.add(splitFollowerIdList);
                    splitFollowerIdList = new ArrayList<>();
                }
                splitFollowerIdList.add(id);
            }
            if (splitFollowerIdList.size() > 0) {
                requestFollowerIdList.add(splitFollowerIdList);
            }
            // With no followers no lookup will run, and a lookup's onFinish is what normally hides
            // the progress bar, so it is hidden here.
            if (requestFollowerIdList.isEmpty()) {
                progressBar.setVisibility(View.GONE);
            }
            adapter = new TwitterFollowerListAdapter(this);
            twitterFollowerListView.setAdapter(adapter);
            // Drives lazy loading. With an empty list, firstVisibleItem, visibleItemCount and
            // totalItemCount are all 0, so loadPoint is 0 and the first onScroll call requests
            // chunk 0.
            twitterFollowerListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                boolean isloading = false;
                boolean isAllLoad = false;
                // Index of the next chunk to request.
                int page = 0;

                @Override
                public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                    // isFollowerInfoLoading is cleared only in FollowerInfoListLoadTask.onFinish,
                    // so the next chunk waits until the previous one has arrived. isloading is set
                    // and cleared within a single call.
                    if (isloading || isFollowerInfoLoading) return;

                    // 全件読み込み完了済みの場合は、これ以上読み込まない。
                    if (isAllLoad) return;

                    // ロードする情報がない場合は何もしない
                    if (page >= requestFollowerIdList.size()) return;

                    // With 100 rows and 8 visible, loadPoint is 92, so a chunk is requested only
                    // when row 92 is the first visible row, meaning the list's end is in view.
                    int loadPoint = totalItemCount - visibleItemCount;

                    if (firstVisibleItem != loadPoint)
                        return;

                    isloading = true;
                    isFollowerInfoLoading = true;
                    Channel.getApiRequestChannel().putRequest(new FollowerInfoListLoadTask(new Handler(), requestFollowerIdList.get(page)), Channel.Priority.HIGH);
                    // Advances after queueing. Once page reaches the chunk count, isAllLoad stops
                    // all further requests.
                    page++;

                    if (requestFollowerIdList.size() <= page) {
                        isAllLoad = true;
                    }
                    isloading = false;

                }
            });
        }
    }

    private void listLoadFailed() {
        // Shows the failure message; the list stays empty.
        failedTextView.setText("フォロワーの取得に失敗しました。" + "\n" + "時間をおいて再度お試しください。");
        failedTextView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * DM送信ボタン押下
     */
    @OnClick({R.id.sendBtnLayout, R.id.sendButton})
    public void onClickImageSelectBtn(View v) {
        // Zero or too many selections only show a dialog and stay on this screen.
        if (dmSendList.size() == 0) {
            PrcmOkDialog confirmdialog = new PrcmOkDialog();
            confirmdialog.setDialogId(REQUEST_CODE_DM_SEND);
            confirmdialog.setMessage("フォロワーを選択してください");
            showDialog(confirmdialog, REQUEST_CODE_DM_SEND, "confirm_finish");
        } else if(dmSendList.size() > DM_SEND_USER_MAX_COUNT){
            PrcmOkDialog confirmdialog = new PrcmOkDialog();
            confirmdialog.setDialogId(REQUEST_CODE_DM_SEND);
            confirmdialog.setMessage(String.format("1回に送信できる人数は%s人までです。", DM_SEND_USER_MAX_COUNT));
            showDialog(confirmdialog, REQUEST_CODE_DM_SEND, "confirm_finish");
        }else{
            // アナリティクス運用情報送信
            AnalyticsUtils.getInstance(this).trackEvent(this, "friend_invite", "click_twitter_follower_invite", null, null);
            // Hands over the Twitter client, the selected users and the invite URL; an OK result
            // from this screen finishes this one in onActivityResult.
            startActivityForResult(getActivityLauncher().showInviteTwitterDmSendActivityIntent(twitter, dmSendList, inviteUrlTwitter), REQUEST_CODE_DM_SEND);
        }
    }

    /**
     * フォロワーの詳細取得Task
     */
    private final class FollowerInfoListLoadTask extends ApiChannelTask<ResponseList<User>> {

        /**
         * Primitive copy of one chunk, filled in the constructor for lookupUsers.
         */
        long[] ids;

        public FollowerInfoListLoadTask(Handler handler, List<Long> ids) {
            super(handler);
            this.ids = new long[ids.size()];
            int index = 0;
            for (long id : ids) {
                this.ids[index++] = id;
            }
        }

        @Override
        public String getKey() {
            // Every chunk task gets the same key, built from the class name and the viewing user
            // ID.
            return String.format("FollowerInfoListLoadTask.%d", getViewUserId());
        }

        @Override
        public void onQueued() {
            super.onQueued();
        }

        @Override
        public ResponseList<User> doTask() throws Channel.RetryTaskDelayedSignal, Exception {
            // One lookup call resolves the whole chunk of at most 100 IDs into user records.
            return twitter.lookupUsers(ids);
        }

        @Override
        public void onFinish(ResponseList<User> result) throws Channel.RetryTaskDelayedSignal {
            super.onFinish(result);
            // Appends the chunk, then clears the loading flag so scrolling can request the next
            // chunk. It also hides the progress bar that stayed up during the first load.
            for (User user : result) {
                followerInfoList.add(user);
            }
            isFollowerInfoLoading = false;
            adapter.notifyDataSetChanged();
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onAuthorizationRequired(AuthorizationRequiredException e) {
            onException(e);
        }

        @Override
        public void onException(Exception e) {
            // Authorization failures open the login check screen. Any other exception is logged,
            // then shown in an error dialog that finishes the activity.
            if (e instanceof AuthorizationRequiredException) {
                startActivity(getActivityLauncher().showLoginCheckActivityIntent());
            } else {
                Log.printStackTrace(e);
                showErrorAlertDialogAndFinish(e);
            }

        }
    }

    /**
     * FollowerIDリスト取得Task
     */
    private final class FollowerIdListLoadTask extends ApiChannelTask<IDs> {

        public FollowerIdListLoadTask(Handler handler) {
            super(handler);
        }

        @Override
        public String getKey() {
            return String.format("FollowerIdListLoadTask.%d", getViewUserId());
        }

        @Override
        public void onQueued() {
            super.onQueued();
            // The overlapping loading view stays up from queueing until onFinish hides it.
            showOverlapContentLoadingView();
        }

        @Override
        public IDs doTask() throws Channel.RetryTaskDelayedSignal, Exception {
            // A TwitterException is caught and logged here, so doTask returns null and onFinish
            // shows the failure message instead of onException's error dialog.
            IDs iDs = null;
            try {

                iDs = twitter.getFollowersIDs(twitterScreenName, cursor);


            } catch (TwitterException e) {
                Log.printStackTrace(e);
            }
            return iDs;
        }


        @Override
        public void onFinish(IDs result) throws Channel.RetryTaskDelayedSignal {
            super.onFinish(result);
            // On a null result the failure message is shown and paging stops; the list is never
            // built, since only the final page installs the adapter.
            if(result == null) {
                listLoadFailed();
            }
            hideOverlappedContentLoadingView();
            if (result != null) {
                setFollowerIdList(result);
            }
        }

        @Override
        public void onAuthorizationRequired(AuthorizationRequiredException e) {
            onException(e);
        }

        @Override
        public void onException(Exception e) {
            if (e instanceof AuthorizationRequiredException) {
                startActivity(getActivityLauncher().showLoginCheckActivityIntent());
            } else {
                Log.printStackTrace(e);
                showErrorAlertDialogAndFinish(e);
            }

        }
    }

    private final class UserTwitterTokenLoadTask extends ApiChannelTask<UserTwitterTokenApiResult> {

        public UserTwitterTokenLoadTask(Handler handler) {
            super(handler);
        }

        @Override
        public String getKey() {
            return String.format("UserTwitterTokenLoadTask.%d", getViewUserId());
        }

        @Override
        public void onQueued() {
            super.onQueued();
            showOverlapContentLoadingView();
        }

        @Override
        public UserTwitterTokenApiResult doTask() throws Channel.RetryTaskDelayedSignal, Exception {
            // Fetches the user's Twitter token and secret from the app API using the current
            // access key.
            return UserTwitterTokenApi.get(getApiAccessKey());
        }

        @Override
        public void onFinish(UserTwitterTokenApiResult result) throws Channel.RetryTaskDelayedSignal {
            super.onFinish(result);
            hideOverlappedContentLoadingView();
            // Builds the token, stores it so later launches take the stored-token path in
            // onCreate, creates the client, and only then starts follower paging.
            accessToken = new AccessToken(result.accessToken, result.accessSecret);
            TwitterUtils.storeAccessToken(getContext(), accessToken);
            twitter = TwitterUtils.getTwitterInstance(getContext());
            getFollowerIdList();
        }

        @Override
        public void onAuthorizationRequired(AuthorizationRequiredException e) {
            onException(e);
        }

        @Override
        public void onException(Exception e) {
            if (e instanceof AuthorizationRequiredException) {
                startActivity(getActivityLauncher().showLoginCheckActivityIntent());
            } else {
                Log.printStackTrace(e);
                showErrorAlertDialogAndFinish(e);
            }

        }
    }


    /**
     * Caches a row's child views; getView keeps it in the row's tag so recycled rows skip lookups.
     */
    static class ViewHolder {
        @BindView(R.id.imageViewUser)
        ImageView imageViewUser;
        @BindView(R.id.textViewUserName)
        TextView textViewUserName;
        @BindView(R.id.textViewUserId)
        TextView textViewUserId;
        @BindView(R.id.sendCheckbox)
        CheckBox sendCheckbox;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }


    /**
     * Glide transformation that crops a bitmap to a centered circle.
     */
    public static class CircleTransform extends BitmapTransformation {

        public CircleTransform(Context context) {
            super();
        }

        @Override protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            return circleCrop(pool, toTransform);
        }

        private static Bitmap circleCrop(BitmapPool pool, Bitmap source) {
            if (source == null) return null;

            // Takes the largest centered square. A 200x120 source gives size 120, x 40, y 0.
            int size = Math.min(source.getWidth(), source.getHeight());
            int x = (source.getWidth() - size) / 2;
            int y = (source.getHeight() - size) / 2;

            // TODO this could be acquired from the pool too
            Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);

            // Reuses a pooled bitmap of the target size when one is available and allocates one
            // otherwise.
            Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            }

            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            // The shader paints the square image, and drawing a circle of radius size/2 at its
            // center keeps only the circular part.
            paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            paint.setAntiAlias(true);
            float r = size / 2f;
            canvas.drawCircle(r, r, r, paint);
            return result;
        }

        @Override public void updateDiskCacheKey(java.security.MessageDigest messageDigest) {
            // The disk cache key depends only on the class name, so all instances share cached
            // results.
            messageDigest.update(getClass().getName().getBytes());
        }
    }


    private class TwitterFollowerListAdapter extends BaseAdapter {

        LayoutInflater layoutInflater;
        Context context;

        public TwitterFollowerListAdapter(Context context) {
            this.context = context;
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Grows as chunks arrive, and notifyDataSetChanged in the lookup task refreshes the
            // list.
            return followerInfoList.size();
        }

        @Override
        public User getItem(int position) {
            return followerInfoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override public View getView(final int position, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // Recycled rows reuse their holder; new rows are inflated and tagged with one.
            if (view != null) {
                holder = (ViewHolder) view.getTag();
            } else {
                view = layoutInflater.inflate(R.layout.v2_invite_twitter_list_row, viewGroup, false);
                holder = new ViewHolder(view);
                view.setTag(holder);
            }

            Glide.with(context).
                    asBitmap()
                    .load(followerInfoList.get(position).getProfileImageURL())
                    .centerCrop()
                    .transform(new CircleTransform(context))
                    .into(holder.imageViewUser);

            holder.textViewUserName.setText(followerInfoList.get(position).getName());
            holder.textViewUserId.setText("@" + followerInfoList.get(position).getScreenName());

            // The listener must be replaced before setChecked below. Otherwise a recycled row's
            // old listener would fire for its previous position and edit the wrong user's
            // selection.
            holder.sendCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (isChecked) {
                        dmSendList.put(followerInfoList.get(position).getId(), followerInfoList.get(position));
                    } else {
                        dmSendList.remove(followerInfoList.get(position).getId());
                    }

                }
            });
            // Restores the check state from dmSendList, so selections survive scrolling and
            // recreation. The new listener then re-adds or removes the same user, which leaves the
            // map unchanged.
            holder.sendCheckbox.setChecked(dmSendList.containsKey(followerInfoList.get(position).getId()));
            return view;
        }
    }

}
