/*
 * Builds a profile header view in code: a background picture and gradient, a round user icon, a
 * follow button, rounded follow, follower and album-follower count boxes, recent tags, a
 * published-info strip, a two-line caption with an expandable full caption, a loading overlay and
 * three notice views. The constructors call initialize() once to add every child with a fixed id
 * and RelativeLayout rules. onMeasure() then resizes all of them from a scale of measured width
 * over 360 whenever the width changes. Profile data enters through setProfileData(), which moves
 * the cache listener registration and calls updateProfile() to fill the children once until
 * prepareForReload(); cache updates return through onUpdateApiResultCache() on the UI thread.
 * Clicks on count areas and the follow button are forwarded to replaceable listener fields, while
 * the caption switches between its short and full views through paired listeners and height
 * animations.
 */
package jp.lanmezo.android.prcm.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.ImageViewTarget;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.MypageActivity;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityLauncher;
import jp.lanmezo.android.prcm.activity.basic.PrcmContextWrapper;
import jp.lanmezo.android.prcm.activity.basic.PrcmDisplay;
import jp.lanmezo.android.prcm.activity.interfaces.PrcmActivityInterfaceV2;
import jp.lanmezo.android.prcm.api.ProfileApi;
import jp.lanmezo.android.prcm.api.WarningApi;
import jp.lanmezo.android.prcm.api.data.ProfileApiResult;
import jp.lanmezo.android.prcm.api.data.WarningInfoResult;
import jp.lanmezo.android.prcm.cache.ApiResultCache;
import jp.lanmezo.android.prcm.exception.ApiResultReducedException;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.preferences.Preferences;
import jp.lanmezo.android.prcm.util.AnalyticsUtils;
import jp.lanmezo.android.prcm.util.FirebaseUtils;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.util.StringUtils;
import jp.lanmezo.android.prcm.util.TreasureDataUtils;
import jp.lanmezo.android.prcm.view.buttons.UserFollowStateImageButton;
import jp.lanmezo.android.prcm.worker.ApiChannelTask;
import jp.lanmezo.android.prcm.worker.Channel;

import lombok.NonNull;

import com.bumptech.glide.request.RequestOptions;

public class ProfileBgImageLayout extends RelativeLayout implements ApiResultCache.ApiResultCacheListener<ProfileApiResult> {
    /**
     * Created in the first initialize() call; supplies the activity, UI-thread handler and API
     * access key used by the cache callback, the warning request and the reload task.
     */
    private PrcmContextWrapper contextWrapper;
    /**
     * Shared by every profile icon load: the placeholder shows while loading and the error
     * drawable replaces it when the load fails.
     */
    private RequestOptions requestOptions;

    /**
     * The three notice views are all pinned to the top center and stay null until initialize() has
     * created them, so setProfileData() needs initialize() to have run.
     */
    protected MypageAbWarningView mMypageAbWarningView = null;
    protected MypageMessageNotificationView mypageMessageNotificationView = null;
    protected MypageFilteringServiceNotificationView mypageFilteringServiceNotificationView = null;

    /**
     * Called by updateProfileInner() with the StringUtils.isNotEmpty result for the description
     * string, at most once per rendering because later calls return early while loadedProfile is
     * set.
     */
    public static interface ProfileDescriptionLoadListener {
        public void onLoad(Boolean isLoaded);
    }
    /**
     * Null means nobody is told; removeListener() sets it back to null.
     */
    private ProfileDescriptionLoadListener profileDescriptionLoadListener;

    /**
     * Told whether the profile description is non-empty each time it has been loaded.
     */
    public void setProfileDescriptionLoadListener(ProfileDescriptionLoadListener listener) {
        this.profileDescriptionLoadListener = listener;
    }

    /**
     * プロフィール背景画像のOnClick動作
     */
    public static class ProfileBgOnClickListener implements OnClickListener {
        /**
         * No-op target for the loading overlay; because the overlay is clickable with this
         * listener, it consumes taps instead of passing them to the header views beneath it.
         */
        private ProfileBgOnClickListener() {}

        @Override
        public void onClick(View view) {
            // DO NOTHING
        }
    }

    /**
     * プロフィールのフォロー人数エリアのOnClick動作
     */
    public static class UserFollowAreaOnClickListener implements OnClickListener {
        /**
         * Default for onClickUserFollowAreaListener; nothing happens on a tap until a caller
         * installs a real listener through setOnClickUserFollowAreaListener().
         */
        private UserFollowAreaOnClickListener() {}

        @Override
        public void onClick(View v) {
            // DO NOTHING
        }
    }

    /**
     * プロフィールのフォロワー人数エリアのOnClick動作
     */
    public static class UserFollowerAreaOnClickListener implements OnClickListener {
        /**
         * Default for onClickUserFollowerAreaListener, replaced through
         * setOnClickUserFollowerAreaListener().
         */
        private UserFollowerAreaOnClickListener() {}

        @Override
        public void onClick(View v) {
            // DO NOTHING
        }
    }

    /**
     * プロフィールのアルバムフォロワー人数エリアのOnClick動作
     */
    public static class AlbumFollowerAreaOnClickListener implements OnClickListener {
        /**
         * Default for onClickAlbumFollowerAreaListener, replaced through
         * setOnClickAlbumFollowerAreaListener().
         */
        private AlbumFollowerAreaOnClickListener() {}

        @Override
        public void onClick(View v) {
            // DO NOTHING
        }
    }

    /**
     * プロフィールの最近使用したタグリンクのOnClick動作
     */
    public class RecentUseTagOnClickListener implements OnClickListener {
        /**
         * Captured per chip, so each chip in the recent tag list opens a search for its own tag.
         */
        private final String tag;
        public RecentUseTagOnClickListener(String tag) {
            this.tag = tag;
        }

        @Override
        public void onClick(View view) {
            // Builds the search-user grid intent for this tag with false as the second argument
            // and starts it from this view's context.
            PrcmActivityLauncher launcher = new PrcmActivityLauncher(getContext());
            Intent intent = launcher.showSearchUserGridActivityIntent(tag, false);
            getContext().startActivity(intent);

            // The click_prof_tag event is uploaded after the activity has been started.
            TreasureDataUtils
                    .getInstance(getContext())
                    .uploadEventsToActivity("click_prof_tag");
        }
    }

    /**
     * プロフィールの公開エリアのOnClick動作
     */
    public class MypagePublishedViewOnPublishedClickListener implements MypagePublishedView.OnPublishedClickListener {
        private MypagePublishedViewOnPublishedClickListener() {}

        @Override
        public void onClickAgeSex() {
            // Tapping the age/sex entry collapses the caption; null is passed because the collapse
            // listener looks up the full caption itself and never reads its argument.
            captionCollapseListener.onClick(null);
        }

        @Override
        public void onClickTwitter() {
            String twitterScreenName = profile.getTwitterScreenName();
            // Nothing opens for an empty screen name; otherwise the profile URL is formed by
            // appending the name and opened with ACTION_VIEW, which needs profile to be set
            // already.
            if (!TextUtils.isEmpty(twitterScreenName)) {
                String url = "https://twitter.com/" + twitterScreenName;
                getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        }
    }

    /**
     * プロフィール説明文:折り畳み状態の文字制限超過時にonEllipsizeText()で呼び出される
     */
    public class CaptionOnEllipsizeTextListener implements PrcmMultilineEllipsizeTextView.OnEllipsizeTextListener {
        private CaptionOnEllipsizeTextListener() {}

        @Override
        public void OnEllipsizeText(PrcmMultilineEllipsizeTextView view, CharSequence strOrig, CharSequence strNew) {
            // Runs only when the two-line caption had to cut its text: the caption becomes
            // tappable, opens the full text through captionExpandListener and shows the read-more
            // icon below the text.
            view.setClickable(true);
            view.setOnClickListener(captionExpandListener);
            view.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ico_readmore);
        }
    }

    /**
     * プロフィール説明文:Collapse状態（折りたたみ状態）のテキストのOnClick動作：原寸大の文章を出す
     */
    public class CaptionExpandOnClickListener implements OnClickListener {
        private CaptionExpandOnClickListener() {}

        @Override
        public void onClick(View view) {
            // Shows the close icon, starts the expand animation, and only then rebinds the full
            // caption so its next tap collapses instead of expanding again.
            TextView fullCaption = (TextView) findViewById(R.id.profile_caption_full);
            fullCaption.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ico_readmore_close);
            expandCaption(true);

            fullCaption.setOnClickListener(captionCollapseListener);
        }
    }

    /**
     * プロフィール説明文:Expand状態（展開状態）のテキストのOnClick動作：折りたたみ状態(Collapse状態)にする
     */
    public class CaptionCollapseOnClickListener implements OnClickListener {
        private CaptionCollapseOnClickListener() {}

        @Override
        public void onClick(View view) {
            // Mirror of the expand listener: restores the read-more icon, animates back to the
            // short caption, and rebinds the full caption so each tap alternates between the two
            // states.
            TextView fullCaption = (TextView) findViewById(R.id.profile_caption_full);
            fullCaption.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ico_readmore);
            expandCaption(false);

            fullCaption.setOnClickListener(captionExpandListener);
        }
    }

    /**
     *  プロフィールのユーザーフォロー/フォロー済状態ボタンのOnClick動作
     */
    public class ActionButtonOnClickListener implements OnClickListener {
        /**
         * The button this listener belongs to; it is what gets passed to
         * onPostExecuteUserFollowButtonListener, not the view handed to onClick.
         */
        private final UserFollowStateImageButton view;
        public ActionButtonOnClickListener(UserFollowStateImageButton view) {
            this.view = view;
        }

        @Override
        public void onClick(View view) {
            // The field is read at click time, so a listener set with
            // setOnPostExecuteUserFollowButtonListener() after initialize() still receives the
            // event.
            onPostExecuteUserFollowButtonListener.onClick(this.view);
        }
    }

    /**
     * プロフィールのユーザーフォロー人数エリアのOnClick動作 （View.OnClickListener）
     */
    public class UserFollowCountAreaOnClickListener implements OnClickListener {
        private UserFollowCountAreaOnClickListener() {}

        @Override
        public void onClick(View view) {
            // Delegates through the field instead of capturing a listener at construction, so a
            // later setOnClickUserFollowAreaListener() call takes effect on the area already
            // built.
            onClickUserFollowAreaListener.onClick(view);
        }
    }

    /**
     * プロフィールのユーザーフォロワー人数エリアのOnClick動作 （View.OnClickListener）
     */
    public class UserFollowerCountAreaOnClickListener implements OnClickListener {
        private UserFollowerCountAreaOnClickListener() {}

        @Override
        public void onClick(View view) {
            // Reads the replaceable follower-area field on each tap, like the follow-area
            // forwarder.
            onClickUserFollowerAreaListener.onClick(view);
        }
    }

    /**
     * プロフィールのアルバムフォロワー人数エリアのOnClick動作 （View.OnClickListener）
     */
    public class AlbumFollowerCountAreaOnClickListener implements OnClickListener {
        private AlbumFollowerCountAreaOnClickListener() {}

        @Override
        public void onClick(View view) {
            // Reads the replaceable album-follower field on each tap, so
            // setOnClickAlbumFollowerAreaListener() applies to the existing tap area.
            onClickAlbumFollowerAreaListener.onClick(view);
        }
    }

    /**
     * The four replaceable click targets start as no-op instances and their setters reject null,
     * so the forwarding listeners can call them without a null check.
     */
    @NonNull
    private View.OnClickListener onClickAlbumFollowerAreaListener = new AlbumFollowerAreaOnClickListener();
    @NonNull
    private View.OnClickListener onClickUserFollowAreaListener = new UserFollowAreaOnClickListener();
    @NonNull
    private View.OnClickListener onClickUserFollowerAreaListener = new UserFollowerAreaOnClickListener();
    @NonNull
    private View.OnClickListener onPostExecuteUserFollowButtonListener = new UserFollowButtonOnClickListener();
    public static class UserFollowButtonOnClickListener implements View.OnClickListener {
        private UserFollowButtonOnClickListener() {}

        @Override
        public void onClick(View v) {
            // DO NOTHING
        }
    }
    /**
     * Read only by updateProfileInner(): true opens the full caption and published strip on each
     * rendering, false shows the two-line caption with the strip at zero height.
     */
    private boolean defaultExpandFlag;

    /**
     * True only until the first initialize() finishes; later initialize() calls return at once,
     * and onMeasure() skips resizing while it is still true.
     */
    private boolean initializing = true;

    /**
     * Width of the last resize pass; onMeasure() recomputes child sizes only when the width
     * differs, and the starting 0 makes the first real width trigger a pass.
     */
    private int lastMeasuredWidth = 0;
    /**
     * Expand and collapse listeners are kept as fields so each can install the other on the full
     * caption.
     */
    private View.OnClickListener captionExpandListener = new CaptionExpandOnClickListener();
    /**
     * Expanded height of the published strip, computed by onMeasure() from the scale; it stays 0
     * until the first resize pass.
     */
    private int publishedHeight = 0;
    private View.OnClickListener captionCollapseListener = new CaptionCollapseOnClickListener();
    /**
     * Cached measured height of the short caption; -1 means expandCaption() must measure it again,
     * and onMeasure() and updateProfileInner() set it back to -1 when sizes or text change.
     */
    private int shortCaptionHeight = -1;


    /**
     * 表示しているユーザーのプロフィール情報
     */
    private ProfileApiResult profile = null;
    /**
     * Set at the end of updateProfileInner() and cleared only by prepareForReload(); while true,
     * rendering is skipped and onMeasure() no longer writes 0 into the album follower count.
     */
    private boolean loadedProfile = false;

    /**
     * Every constructor runs initialize(), so the children exist as soon as the view is created
     * from code or from XML.
     */
    public ProfileBgImageLayout(Context context) {
        super(context);
        initialize();
    }

    public ProfileBgImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public ProfileBgImageLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    /**
     * デフォルトプロフィール説明の展開フラグ設定
     */
    public void setDefaultExpandFlag(boolean flag) {
        // Takes effect at the next rendering in updateProfileInner(), not on the views already
        // shown.
        this.defaultExpandFlag = flag;
    }

    @NonNull
    public View.OnClickListener getOnClickAlbumFollowerAreaListener() {
        return onClickAlbumFollowerAreaListener;
    }

    public void setOnClickAlbumFollowerAreaListener(@NonNull View.OnClickListener onClickAlbumFollowerAreaListener) {
        // Null is rejected with a NullPointerException so the forwarding listener always has a
        // target; the other three setters follow the same pattern.
        if (onClickAlbumFollowerAreaListener == null) {
            throw new NullPointerException("onClickAlbumFollowerAreaListener is marked non-null but is null");
        } else {
            this.onClickAlbumFollowerAreaListener = onClickAlbumFollowerAreaListener;

        }
    }

    @NonNull
    public View.OnClickListener getOnClickUserFollowAreaListener() {
        return onClickUserFollowAreaListener;
    }

    public void setOnClickUserFollowAreaListener(@NonNull View.OnClickListener onClickUserFollowAreaListener) {
        if (onClickUserFollowAreaListener == null) {
            throw new NullPointerException("onClickUserFollowAreaListener is marked non-null but is null");
        } else {
            this.onClickUserFollowAreaListener = onClickUserFollowAreaListener;

        }
    }

    @NonNull
    public View.OnClickListener getOnClickUserFollowerAreaListener() {
        return onClickUserFollowerAreaListener;
    }

    public void setOnClickUserFollowerAreaListener(@NonNull View.OnClickListener onClickUserFollowerAreaListener) {
        if (onClickUserFollowerAreaListener == null) {
            throw new NullPointerException("onClickUserFollowerAreaListener is marked non-null but is null");
        } else {
            this.onClickUserFollowerAreaListener = onClickUserFollowerAreaListener;
        }
    }

    @NonNull
    public View.OnClickListener getOnPostExecuteUserFollowButtonListener() {
        return onPostExecuteUserFollowButtonListener;
    }

    public void setOnPostExecuteUserFollowButtonListener(@NonNull View.OnClickListener onPostExecuteUserFollowButtonListener) {
        if (onPostExecuteUserFollowButtonListener == null) {
            throw new NullPointerException("onPostExecuteUserFollowButtonListener is marked non-null but is null");
        } else {
            this.onPostExecuteUserFollowButtonListener = onPostExecuteUserFollowButtonListener;
        }
    }

    /**
     * 初期化(初期処理)
     */
    public void initialize() {
        // Guarded by initializing so children are added only once; onMeasure() calls this again in
        // edit mode and those calls return here.
        if (!initializing) {
            return;
        } else {
            this.contextWrapper = new PrcmContextWrapper(getContext());

            requestOptions = new RequestOptions()
                    .placeholder(R.drawable.mypage_user_loading)
                    .error(R.drawable.ic_user_default);
        }

        // addView order sets drawing order, later children drawn on top: the background image
        // first, the gradient over it, and the loading overlay and notice views near the end so
        // they cover the header. RelativeLayout resolves rules by id at layout time, so a rule may
        // name a sibling added later, as the published strip does with the recent tag list.
        initializeBgImage();
        initializeBgGradient();
        initializeProfileImage();
        initializeAbWarning();
        initializeActionButton();

        initializeUserFollowFollowerCountArea();
        initializeAlbumFollowerCountArea();

        initializePublished();
        initializeRecentUseTags();

        initializeCaption();
        initializeCaptionFull();

        initializeLoadingProgress();
        initializeMypageMessageNotificationView();
        initializeMypageFilteringServiceNotificationView();

        // Cleared only after every child exists, because onMeasure() looks each child up by id and
        // casts its layout params once this is false.
        this.initializing = false;

        // Asks for a new layout and redraw so the freshly added children get measured.
        requestLayout();
        invalidate();
    }

    /**
     * AB警告文言表示用ビュー追加
     */
    public void initializeAbWarning() {
        // Warning notice covering the top center; its content comes later from
        // WarningInfoResultRequestListener.
        this.mMypageAbWarningView = new MypageAbWarningView(getContext());
        this.mMypageAbWarningView.setId(R.id.mypage_ad_warning);

        final RelativeLayout.LayoutParams abWarningViewLp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        abWarningViewLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        abWarningViewLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        this.addView(this.mMypageAbWarningView, abWarningViewLp);
    }

    /**
     * プロフィールのフォロー状態ボタンを作成する
     */
    public void initializeActionButton() {
        // Centered under the profile image; the users count box is laid out below it, so the
        // button's space decides where that box sits.
        UserFollowStateImageButton actionBtn = new UserFollowStateImageButton(getContext());
        actionBtn.setId(R.id.profile_action_btn);

        RelativeLayout.LayoutParams actionBtnLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        actionBtnLayoutParams.addRule(CENTER_HORIZONTAL);
        actionBtnLayoutParams.addRule(BELOW, R.id.profile_image);
        addView(actionBtn, actionBtnLayoutParams);

        // The button reports to ActionButtonOnClickListener through setOnPostExecuteClickListener,
        // which hands the button itself to the replaceable follow-button listener.
        actionBtn.setOnPostExecuteClickListener(new ActionButtonOnClickListener(actionBtn));
    }

    /**
     * プロフィールのアルバムフォロワー人数を表示するエリアを作成する
     */
    public void initializeAlbumFollowerCountArea() {
        // Outer album box to the right of the users box and sharing its top; the icon, title, tap
        // area and labels below are positioned relative to this box.
        View albumFollowerCountAreaOuter = new View(getContext());
        albumFollowerCountAreaOuter.setId(R.id.album_follower_count_area_outer);

        RelativeLayout.LayoutParams userFollowerCountAreaOuterLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        userFollowerCountAreaOuterLayoutParams.addRule(ALIGN_TOP, R.id.follow_follower_count_area);
        userFollowerCountAreaOuterLayoutParams.addRule(RIGHT_OF, R.id.follow_follower_count_area);
        addView(albumFollowerCountAreaOuter, userFollowerCountAreaOuterLayoutParams);

        // onMeasure() replaces this icon's MATCH_PARENT size with a 12 by 14 unit scaled size,
        // inset from the outer box's top-left corner.
        ImageView albumFollowerCountAreaIcon = new ImageView(getContext());
        albumFollowerCountAreaIcon.setId(R.id.album_follower_count_area_icon);
        albumFollowerCountAreaIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        albumFollowerCountAreaIcon.setImageResource(R.drawable.ic_mypage_album);

        RelativeLayout.LayoutParams albumFollowerCountAreaIconLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        albumFollowerCountAreaIconLayoutParams
                .addRule(ALIGN_LEFT, R.id.album_follower_count_area_outer);
        albumFollowerCountAreaIconLayoutParams
                .addRule(ALIGN_TOP, R.id.album_follower_count_area_outer);
        addView(albumFollowerCountAreaIcon, albumFollowerCountAreaIconLayoutParams);

        // The title starts right of the icon and is stretched to the icon's top and bottom, so the
        // vertical centering puts the text on the icon's midline.
        TextView albumFollowerCountAreaTitle = new TextView(getContext());
        albumFollowerCountAreaTitle.setId(R.id.album_follower_count_area_title);
        albumFollowerCountAreaTitle.setTextColor(getResources().getColor(
                R.color.v2_font_color));
        albumFollowerCountAreaTitle.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        albumFollowerCountAreaTitle.setText("アルバム");

        RelativeLayout.LayoutParams userFollowerCountTitleLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        userFollowerCountTitleLayoutParams.addRule(RIGHT_OF,
                R.id.album_follower_count_area_icon);
        userFollowerCountTitleLayoutParams.addRule(ALIGN_TOP,
                R.id.album_follower_count_area_icon);
        userFollowerCountTitleLayoutParams.addRule(ALIGN_BOTTOM,
                R.id.album_follower_count_area_icon);
        addView(albumFollowerCountAreaTitle, userFollowerCountTitleLayoutParams);

        // Clickable tap target below the icon; setRoundedAreaBg() later gives it a pressed-state
        // fill, and taps go through AlbumFollowerCountAreaOnClickListener to the replaceable
        // field.
        View albumFollowerCountArea = new View(getContext());
        albumFollowerCountArea.setId(R.id.album_follower_count_area);
        albumFollowerCountArea.setClickable(true);
        albumFollowerCountArea.setOnClickListener(new AlbumFollowerCountAreaOnClickListener());

        RelativeLayout.LayoutParams userFollowerCountAreaLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        userFollowerCountAreaLayoutParams.addRule(BELOW,
                R.id.album_follower_count_area_icon);
        userFollowerCountAreaLayoutParams.addRule(ALIGN_LEFT,
                R.id.album_follower_count_area_outer);
        addView(albumFollowerCountArea, userFollowerCountAreaLayoutParams);

        // Label pinned to the bottom-right corner of the tap area; onMeasure() adds 5-unit right
        // and bottom margins.
        TextView followerLabel = new TextView(getContext());
        followerLabel.setId(R.id.album_follower_label);
        followerLabel.setTextColor(0xff847e77);
        followerLabel.setText("フォロワー");

        RelativeLayout.LayoutParams followerLabelLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        followerLabelLayoutParams.addRule(ALIGN_RIGHT, R.id.album_follower_count_area);
        followerLabelLayoutParams.addRule(ALIGN_BOTTOM, R.id.album_follower_count_area);
        addView(followerLabel, followerLabelLayoutParams);

        // Count spans the tap area's width, centered horizontally; its text comes from onMeasure()
        // before loading and updateProfileInner() afterwards.
        TextView followerCount = new TextView(getContext());
        followerCount.setId(R.id.album_follower_count);
        followerCount.setGravity(Gravity.CENTER_HORIZONTAL);
        followerCount.setTextColor(getResources().getColor(
                R.color.v2_font_color));

        RelativeLayout.LayoutParams followerCountLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        followerCountLayoutParams.addRule(ALIGN_LEFT, R.id.album_follower_count_area);
        followerCountLayoutParams.addRule(ALIGN_TOP, R.id.album_follower_count_area);
        followerCountLayoutParams.addRule(ALIGN_RIGHT, R.id.album_follower_count_area);
        addView(followerCount, followerCountLayoutParams);
    }


    /**
     * 背景グラデーションのViewを作成する
     */
    public void initializeBgGradient() {
        View bgGradient = new View(getContext());
        bgGradient.setId(R.id.profile_bg_gradient);

        // Edit mode is the layout-editor preview; the background drawable is applied only outside
        // it.
        if (!this.isInEditMode()) {
            bgGradient.setBackgroundResource(R.drawable.bg_mypage_plofile);
        }


        // Height and top margin are replaced in onMeasure() so the gradient covers only the lower
        // part of the background image.
        RelativeLayout.LayoutParams bgGradientLp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        bgGradientLp.addRule(ALIGN_PARENT_LEFT);
        bgGradientLp.addRule(ALIGN_PARENT_RIGHT);
        addView(bgGradient, bgGradientLp);
    }

    /**
     * 背景画像のImageViewを作成する
     */
    public void initializeBgImage() {
        PictureView bgImage = new CarouselPictureView(getContext());
        bgImage.setId(R.id.profile_bg_image);

        int rootWidth = PrcmDisplay.getWidth(getContext());
        // Sized before the first measure from PrcmDisplay.getWidth() at a 360 to 220 ratio, e.g. a
        // width of 1080 gives 1080 / 360 × 220 = 660 pixels; onMeasure() later recomputes the
        // height from this view's own width.
        int bgImageHeight = Math.round(rootWidth / 360.0f * 220.0f);

        RelativeLayout.LayoutParams headerImgLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        headerImgLp.addRule(ALIGN_PARENT_LEFT);
        headerImgLp.addRule(ALIGN_PARENT_RIGHT);
        headerImgLp.addRule(ALIGN_PARENT_TOP);

        headerImgLp.width = rootWidth;
        headerImgLp.height = bgImageHeight;

        addView(bgImage, headerImgLp);
    }

    /**
     * プロフィールのCaptionのTextViewを作成する
     */
    public void initializeCaption() {
        PrcmMultilineEllipsizeTextView caption = new PrcmMultilineEllipsizeTextView(getContext());
        caption.setId(R.id.profile_caption);
        caption.setTextColor(getResources().getColor(R.color.v2_font_color));
        // Overflow beyond two lines is replaced with "..." and CaptionOnEllipsizeTextListener is
        // told, which makes the caption tappable.
        caption.setEllipsizeReplaceText("...");
        caption.setLines(2);
        caption.setText("");

        LayoutParams captionLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        captionLayoutParams.addRule(ALIGN_PARENT_LEFT);
        captionLayoutParams.addRule(ALIGN_PARENT_RIGHT);
        // Placed directly under the published strip, which has zero height while the caption is
        // collapsed.
        captionLayoutParams.addRule(BELOW, R.id.mypage_published);

        addView(caption, captionLayoutParams);

        // キャプションの設定
        caption.setClickable(false);
        // Starts untappable; it becomes tappable only when its text is cut or updateProfileInner()
        // finds published entries.
        caption.setOnClickListener(null);
        caption.setEllipsizeTextListener(new CaptionOnEllipsizeTextListener());    // キャプション省略時の処理の設定
    }

    /**
     * プロフィールのFullCaptionのTextViewを作成する
     */
    public void initializeCaptionFull() {
        TextView captionFull = new TextView(getContext());
        captionFull.setId(R.id.profile_caption_full);
        captionFull.setTextColor(getResources().getColor(R.color.v2_font_color));
        captionFull.setText("");
        // Shares the short caption's place under the published strip; the code switches visibility
        // between the two views instead of stacking them.
        captionFull.setVisibility(View.GONE);
        captionFull.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ico_readmore_close);

        LayoutParams captionFullLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        captionFullLayoutParams.addRule(ALIGN_PARENT_LEFT);
        captionFullLayoutParams.addRule(ALIGN_PARENT_RIGHT);
        captionFullLayoutParams.addRule(BELOW, R.id.mypage_published);

        addView(captionFull, captionFullLayoutParams);

        // キャプションの設定
        captionFull.setClickable(true);
        // Its first tap collapses, since the full caption is only seen after an expand or when
        // defaultExpandFlag opens it.
        captionFull.setOnClickListener(captionCollapseListener);
    }

    /**
     * プロフィールの編集モードの設定
     */
    public void initializeEditMode() {
        // Hides the loading overlay, follow button, every count element, both captions, the
        // published strip and the tag list by id; each lookup needs the children added by
        // initialize().
        findViewById(R.id.profile_bg_loading).setVisibility(View.GONE);
        findViewById(R.id.profile_action_btn).setVisibility(View.GONE);
        findViewById(R.id.follow_follower_count_area).setVisibility(View.GONE);
        findViewById(R.id.follow_follower_count_area_icon).setVisibility(View.GONE);
        findViewById(R.id.follow_follower_count_area_title).setVisibility(View.GONE);
        findViewById(R.id.follow_count_area).setVisibility(View.GONE);
        findViewById(R.id.follow_label).setVisibility(View.GONE);
        findViewById(R.id.follow_count).setVisibility(View.GONE);
        findViewById(R.id.follower_count_area).setVisibility(View.GONE);
        findViewById(R.id.follower_label).setVisibility(View.GONE);
        findViewById(R.id.follower_count).setVisibility(View.GONE);
        findViewById(R.id.album_follower_count_area_outer).setVisibility(View.GONE);
        findViewById(R.id.album_follower_count_area_icon).setVisibility(View.GONE);
        findViewById(R.id.album_follower_count_area_title).setVisibility(View.GONE);
        findViewById(R.id.album_follower_count_area).setVisibility(View.GONE);
        findViewById(R.id.album_follower_label).setVisibility(View.GONE);
        findViewById(R.id.album_follower_count).setVisibility(View.GONE);
        findViewById(R.id.profile_caption).setVisibility(View.GONE);
        findViewById(R.id.profile_caption_full).setVisibility(View.GONE);
        findViewById(R.id.mypage_published).setVisibility(View.GONE);
        findViewById(R.id.recent_use_tags_label).setVisibility(View.GONE);
        findViewById(R.id.recent_use_tags).setVisibility(View.GONE);

        // Adds the change icon over the profile image and the background; each call adds new
        // ImageViews, so calling this again adds another pair.
        this.showProfileSubIcon(R.drawable.ic_regist_change_plofile);
        this.showBgImageSubIcon(R.drawable.ic_regist_change_plofile);
    }

    /**
     * プロフィール更新に必要なデータが揃う前に表示するViewを初期化する
     */
    public void initializeLoadingProgress() {
        // Overlay in the background color spanning from the top of the background image to the
        // bottom of the caption; being clickable, it takes taps meant for views beneath it while
        // data loads.
        FrameLayout loadingLayout = new FrameLayout(getContext());
        loadingLayout.setId(R.id.profile_bg_loading);
        loadingLayout.setBackgroundColor(getResources().getColor(R.color.v2_background));
        loadingLayout.setClickable(true);
        loadingLayout.setOnClickListener(new ProfileBgOnClickListener());

        ProgressBar loading = new ProgressBar(getContext());
        // Spinner side is 40 units times the relative density, e.g. a density of 3 gives 120
        // pixels; edit mode uses a factor of 1, giving 40.
        float relativeDensity = isInEditMode() ? 1 : PrcmDisplay.getRelativeDensity(getContext());
        int iconSize = (int)(40 * relativeDensity);

        FrameLayout.LayoutParams loadingLp = new FrameLayout.LayoutParams(iconSize, iconSize);
        loadingLp.gravity = Gravity.CENTER;
        loadingLayout.addView(loading, loadingLp);

        RelativeLayout.LayoutParams loadingLayoutLp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        loadingLayoutLp.addRule(ALIGN_LEFT, R.id.profile_bg_image);
        loadingLayoutLp.addRule(ALIGN_TOP, R.id.profile_bg_image);
        loadingLayoutLp.addRule(ALIGN_RIGHT, R.id.profile_bg_image);
        loadingLayoutLp.addRule(ALIGN_BOTTOM, R.id.profile_caption);
        addView(loadingLayout, loadingLayoutLp);
    }

    /**
     * 18歳未満警告文言表示用ビュー追加
     */
    public void initializeMypageFilteringServiceNotificationView() {
        // Under-18 notice; setProfileData() shows it only under the age and remote-config check,
        // hiding the other two notices then. Added last, it draws over everything else.
        this.mypageFilteringServiceNotificationView = new MypageFilteringServiceNotificationView(getContext());
        this.mypageFilteringServiceNotificationView.setId(R.id.mypage_filtering_service_notification);

        final RelativeLayout.LayoutParams mypageFilteringServiceNotificationViewLp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mypageFilteringServiceNotificationViewLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mypageFilteringServiceNotificationViewLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        this.addView(this.mypageFilteringServiceNotificationView, mypageFilteringServiceNotificationViewLp);
    }

    /**
     * 新着メッセージ通知表示用ビュー追加
     */
    public void initializeMypageMessageNotificationView() {
        // Message notice; setProfileData() shows it on the viewer's own page when the
        // received-message flag is set.
        this.mypageMessageNotificationView = new MypageMessageNotificationView(getContext());
        this.mypageMessageNotificationView.setId(R.id.mypage_message_notification);

        final RelativeLayout.LayoutParams mypageMessageNotificationViewLp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mypageMessageNotificationViewLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mypageMessageNotificationViewLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        this.addView(this.mypageMessageNotificationView, mypageMessageNotificationViewLp);
    }

    /**
     * プロフィールの画像を作成する
     */
    public void initializeProfileImage() {
        // Default user image until updateProfileInner() loads the thumbnail; onMeasure() makes it
        // a 68-unit square 13 units from the top.
        ImageView profileImage = new ImageView(getContext());
        profileImage.setId(R.id.profile_image);
        profileImage.setImageResource(R.drawable.img_user);

        RelativeLayout.LayoutParams userImageLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        userImageLayoutParams.addRule(CENTER_HORIZONTAL);
        userImageLayoutParams.addRule(ALIGN_PARENT_TOP);

        addView(profileImage, userImageLayoutParams);
    }

    /**
     * プロフィールの公開エリア(PublishedView)を作成する
     */
    public void initializePublished() {
        MypagePublishedView published = new MypagePublishedView(getContext());
        published.setId(R.id.mypage_published);

        LayoutParams publishedLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        publishedLp.addRule(ALIGN_PARENT_LEFT);
        publishedLp.addRule(ALIGN_PARENT_RIGHT);
        // Placed under the recent tag list, which itself is below the users box label.
        publishedLp.addRule(BELOW, R.id.recent_use_tags);

        addView(published, publishedLp);

        // 公開setting.
        published.getLayoutParams().height = 0;
        published.requestLayout();
        // Taps on the strip's entries go to MypagePublishedViewOnPublishedClickListener.
        published.setOnPublishedClickListener(new MypagePublishedViewOnPublishedClickListener());
    }

    /**
     * プロフィールの最近使用したタグリストの表示を作成する
     */
    public void initializeRecentUseTags() {
        TextView label = new TextView(getContext());
        label.setId(R.id.recent_use_tags_label);
        label.setTextColor(0xff616161);
        label.setText("最近使用したタグ");
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        label.setTypeface(Typeface.DEFAULT_BOLD);
        // Starts GONE; only a profile with recent tags makes it visible again.
        label.setVisibility(View.GONE);

        RelativeLayout.LayoutParams labelLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        labelLp.addRule(BELOW, R.id.follow_follower_count_area);
        addView(label, labelLp);

        // Chip container under the label; updateProfileInner() clears and refills it on each
        // rendering.
        DetailTagsLayout vuTags = new DetailTagsLayout(getContext());
        vuTags.setId(R.id.recent_use_tags);

        LayoutParams tagsLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        tagsLp.addRule(ALIGN_PARENT_LEFT);
        tagsLp.addRule(ALIGN_PARENT_RIGHT);
        tagsLp.addRule(BELOW, R.id.recent_use_tags_label);

        addView(vuTags, tagsLp);
    }

    /**
     * プロフィールのユーザーフォロー人数ラベルを作成する
     */
    public void initializeUserFollowCountArea() {
        View followCountArea = new View(getContext());
        followCountArea.setId(R.id.follow_count_area);
        followCountArea.setClickable(true);
        // Tap target under the users icon inside the outer box; taps go through
        // UserFollowCountAreaOnClickListener to the replaceable field.
        followCountArea.setOnClickListener(new UserFollowCountAreaOnClickListener());

        RelativeLayout.LayoutParams followCountAreaLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        followCountAreaLayoutParams.addRule(BELOW,R.id.follow_follower_count_area_icon);
        followCountAreaLayoutParams.addRule(ALIGN_LEFT,R.id.follow_follower_count_area);
        addView(followCountArea, followCountAreaLayoutParams);

        TextView followLabel = new TextView(getContext());
        followLabel.setId(R.id.follow_label);
        followLabel.setTextColor(0xff847e77);
        // Label in the follow tap area's bottom-right corner, with count text above it.
        followLabel.setText("フォロー");

        RelativeLayout.LayoutParams followLabelLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        followLabelLayoutParams.addRule(ALIGN_RIGHT, R.id.follow_count_area);
        followLabelLayoutParams.addRule(ALIGN_BOTTOM, R.id.follow_count_area);
        addView(followLabel, followLabelLayoutParams);

        TextView followCount = new TextView(getContext());
        followCount.setId(R.id.follow_count);
        // Follow count spans the tap area's width; updateProfileInner() writes the number.
        followCount.setGravity(Gravity.CENTER_HORIZONTAL);
        followCount.setTextColor(getResources().getColor(R.color.v2_font_color));

        RelativeLayout.LayoutParams followCountLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        followCountLayoutParams.addRule(ALIGN_LEFT, R.id.follow_count_area);
        followCountLayoutParams.addRule(ALIGN_TOP, R.id.follow_count_area);
        followCountLayoutParams.addRule(ALIGN_RIGHT, R.id.follow_count_area);
        addView(followCount, followCountLayoutParams);
    }

    /**
     * ユーザーフォロー・フォロワーの人数を表示するエリアを作成する
     */
    public void initializeUserFollowFollowerCountArea() {
        View userFollowFollowerCountArea = new View(getContext());
        // Outer users box below the follow button; onMeasure() gives it a 229 by 70 unit size and
        // a translucent white rounded fill.
        userFollowFollowerCountArea.setId(R.id.follow_follower_count_area);

        RelativeLayout.LayoutParams userFollowFollowerCountAreaLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        userFollowFollowerCountAreaLayoutParams.addRule(BELOW,R.id.profile_action_btn);
        addView(userFollowFollowerCountArea,userFollowFollowerCountAreaLayoutParams);

        ImageView userFollowFollowerCountAreaIcon = new ImageView(getContext());
        userFollowFollowerCountAreaIcon.setId(R.id.follow_follower_count_area_icon);
        userFollowFollowerCountAreaIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        userFollowFollowerCountAreaIcon.setImageResource(R.drawable.ic_mypage_user);

        RelativeLayout.LayoutParams userFollowFollowerCountAreaIconLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        userFollowFollowerCountAreaIconLayoutParams.addRule(ALIGN_LEFT, R.id.follow_follower_count_area);
        userFollowFollowerCountAreaIconLayoutParams.addRule(ALIGN_TOP, R.id.follow_follower_count_area);
        addView(userFollowFollowerCountAreaIcon, userFollowFollowerCountAreaIconLayoutParams);

        TextView userFollowFollowerCountAreaTitle = new TextView(getContext());
        userFollowFollowerCountAreaTitle.setId(R.id.follow_follower_count_area_title);
        userFollowFollowerCountAreaTitle.setTextColor(getResources().getColor(R.color.v2_font_color));
        userFollowFollowerCountAreaTitle.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        userFollowFollowerCountAreaTitle.setText("ユーザー");

        RelativeLayout.LayoutParams userFollowFollowerCountTitleLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        userFollowFollowerCountTitleLayoutParams.addRule(RIGHT_OF, R.id.follow_follower_count_area_icon);
        userFollowFollowerCountTitleLayoutParams.addRule(ALIGN_TOP, R.id.follow_follower_count_area_icon);
        userFollowFollowerCountTitleLayoutParams.addRule(ALIGN_BOTTOM, R.id.follow_follower_count_area_icon);
        addView(userFollowFollowerCountAreaTitle, userFollowFollowerCountTitleLayoutParams);

        // Follow and follower tap areas are built here, right after the outer box and icon they
        // are aligned to.
        initializeUserFollowCountArea();
        initializeUserFollowerCountArea();
    }

    /**
     * プロフィールのユーザーフォロワー人数ラベルを作成する
     */
    public void initializeUserFollowerCountArea() {
        View followerCountArea = new View(getContext());
        followerCountArea.setId(R.id.follower_count_area);
        followerCountArea.setClickable(true);
        // Follower tap target placed right of the follow tap target and stretched to its top and
        // bottom.
        followerCountArea.setOnClickListener(new UserFollowerCountAreaOnClickListener());

        RelativeLayout.LayoutParams followerCountAreaLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        followerCountAreaLayoutParams.addRule(ALIGN_TOP, R.id.follow_count_area);
        followerCountAreaLayoutParams.addRule(ALIGN_BOTTOM, R.id.follow_count_area);
        followerCountAreaLayoutParams.addRule(RIGHT_OF, R.id.follow_count_area);
        addView(followerCountArea, followerCountAreaLayoutParams);

        TextView followerLabel = new TextView(getContext());
        followerLabel.setId(R.id.follower_label);
        followerLabel.setTextColor(0xff847e77);
        followerLabel.setText("フォロワー");

        RelativeLayout.LayoutParams followerLabelLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        followerLabelLayoutParams.addRule(ALIGN_RIGHT, R.id.follower_count_area);
        followerLabelLayoutParams.addRule(ALIGN_BOTTOM, R.id.follower_count_area);
        addView(followerLabel, followerLabelLayoutParams);

        // Follower count spans its tap area's width; updateProfileInner() writes the number.
        TextView followerCount = new TextView(getContext());
        followerCount.setId(R.id.follower_count);
        followerCount.setGravity(Gravity.CENTER_HORIZONTAL);
        followerCount.setTextColor(getResources().getColor(R.color.v2_font_color));

        RelativeLayout.LayoutParams followerCountLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        followerCountLayoutParams.addRule(ALIGN_LEFT, R.id.follower_count_area);
        followerCountLayoutParams.addRule(ALIGN_TOP, R.id.follower_count_area);
        followerCountLayoutParams.addRule(ALIGN_RIGHT, R.id.follower_count_area);
        addView(followerCount, followerCountLayoutParams);

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (this.isInEditMode()) {
            // In edit mode initialize() is called again, but the initializing guard makes it
            // return at once after the constructor's run.
            initialize();
        }

        int width = 0;
        // An exact width is read from the spec directly; otherwise a normal measure pass runs
        // first so the measured width can be read, and super.onMeasure() runs again at the end
        // with the resized children.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            width = this.getMeasuredWidth();
        }
        // 幅360を基準とした拡大率
        float scale = width / 360.0f;
        // The header height keeps the 360 to 220 ratio, e.g. width 1080 gives scale 3.0 and
        // rootHeight 660.
        int rootHeight = Math.round(220.0f * scale);


        // Resizing runs once per distinct width, so repeated measure passes at the same width
        // leave the layout params as they are.
        if (!initializing && this.lastMeasuredWidth != width) {
            // The relative density is used only for the tag label and tag list margins; everything
            // else follows the width scale.
            float relativeDensity = PrcmDisplay.getRelativeDensity(getContext());
            this.lastMeasuredWidth = width;

            // 背景画像
            View bgImage = findViewById(R.id.profile_bg_image);
            RelativeLayout.LayoutParams bgImageLp = (RelativeLayout.LayoutParams)bgImage.getLayoutParams();
            bgImageLp.height = rootHeight;
            bgImage.setLayoutParams(bgImageLp);

            // グラデーション
            View bgGradient = findViewById(R.id.profile_bg_gradient);
            RelativeLayout.LayoutParams bgGradientLp = (RelativeLayout.LayoutParams)bgGradient.getLayoutParams();

            // The gradient covers the bottom 124 scaled units of the background image, starting 2
            // pixels lower; at scale 3.0 its height is 372 and its top margin 660 − 372 + 2 = 290.
            bgGradientLp.topMargin = rootHeight - Math.round(124 * scale) + 2;
            bgGradientLp.height = Math.round(124 * scale);
            bgGradient.setLayoutParams(bgGradientLp);

            //プロフィール画像
            {
                View icon = findViewById(R.id.profile_image);
                RelativeLayout.LayoutParams iconLp = (RelativeLayout.LayoutParams)icon.getLayoutParams();
                // At scale 3.0 the icon becomes a 204-pixel square with a 39-pixel top margin.
                iconLp.topMargin = Math.round(13 * scale);
                iconLp.width = Math.round(68 * scale);
                iconLp.height = Math.round(68 * scale);
                icon.setLayoutParams(iconLp);
            }

                    {   //アクションボタン
                        View actionBtn = findViewById(R.id.profile_action_btn);
                        RelativeLayout.LayoutParams actionBtnLp = (RelativeLayout.LayoutParams)actionBtn.getLayoutParams();

                        actionBtnLp.topMargin = Math.round(6 * scale);

                        // initializeActionButton() adds a UserFollowStateImageButton under this
                        // id, which takes the 81 by 31 unit branch; any other view type would get
                        // only a 24-unit height.
                        if(actionBtn instanceof UserFollowStateImageButton)
                        {
                            actionBtnLp.width=Math.round(81 * scale);
                            actionBtnLp.height=Math.round(31 * scale);
                        }
                        else
                            actionBtnLp.height = Math.round(scale * 24);

                        actionBtn.setLayoutParams(actionBtnLp);
                    }

                    {	//ユーザー繋がり/ユーザーエリア
                        View followFollowerCountArea = findViewById(R.id.follow_follower_count_area);
                        RelativeLayout.LayoutParams userCntAreaLP =
                                (RelativeLayout.LayoutParams)followFollowerCountArea.getLayoutParams();

                        // The users box is 229 by 70 units, inset 7 from the left and 11 below the
                        // button, e.g. 687 by 210 pixels at scale 3.0.
                        userCntAreaLP.leftMargin = Math.round(7 * scale);
                        userCntAreaLP.topMargin = Math.round(11 * scale);
                        userCntAreaLP.width = Math.round(229 * scale);
                        userCntAreaLP.height = Math.round(70 * scale);
                        followFollowerCountArea.setLayoutParams(userCntAreaLP);

                        //色変え
                        GradientDrawable roundedBg = new GradientDrawable();
                        // Corner radius of 2 scaled units; 0xb2ffffff is white with alpha 0xb2,
                        // 178 of 255.
                        roundedBg.setCornerRadius(Math.round(2 * scale));
                        roundedBg.setColor(0xb2ffffff);

                        followFollowerCountArea.setBackgroundDrawable(roundedBg);
                    }

                    {//ユーザーアイコンの位置
                        View userFollowFollowerCountAreaIcon = findViewById(R.id.follow_follower_count_area_icon);
                        RelativeLayout.LayoutParams uAR_Lp = (RelativeLayout.LayoutParams)userFollowFollowerCountAreaIcon.getLayoutParams();
                        // Users icon is a 13-unit square inset 5 units left and 4 down inside the
                        // outer box.
                        uAR_Lp.leftMargin = Math.round(5 * scale);
                        uAR_Lp.topMargin = Math.round(4 * scale);
                        uAR_Lp.width = Math.round(13 * scale);
                        uAR_Lp.height = Math.round(13 * scale);
                        userFollowFollowerCountAreaIcon.setLayoutParams(uAR_Lp);
                    }

                    {// ユーザータイトル
                        TextView followFollowerCountAreaTitle = (TextView)findViewById(R.id.follow_follower_count_area_title);
                        // Text sizes use raw pixels, so they scale with the width like the boxes
                        // and are not changed by the system font scale; 11 units give 33 pixels at
                        // scale 3.0.
                        followFollowerCountAreaTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.round(11 * scale));

                        RelativeLayout.LayoutParams fAT_Lp = (RelativeLayout.LayoutParams)followFollowerCountAreaTitle.getLayoutParams();
                        fAT_Lp.leftMargin = Math.round(2 * scale);
                        followFollowerCountAreaTitle.setLayoutParams(fAT_Lp);

                    }

                    {//フォローエリア
                        View followCountArea = findViewById(R.id.follow_count_area);
                        RelativeLayout.LayoutParams flwintCntAreaParam =
                                (RelativeLayout.LayoutParams)followCountArea.getLayoutParams();
                        // Follow tap box is 110 by 47 units; setRoundedAreaBg() gives it the
                        // stroked fill that turns solid while pressed, focused or selected.
                        flwintCntAreaParam.leftMargin = Math.round(3 * scale);
                        flwintCntAreaParam.topMargin = Math.round(2 * scale);
                        flwintCntAreaParam.width = Math.round(110 * scale);
                        flwintCntAreaParam.height = Math.round(47 * scale);
                        followCountArea.setLayoutParams(flwintCntAreaParam);
                        setRoundedAreaBg(scale,followCountArea);
                    }


                    {
                        TextView flwLabel = (TextView)findViewById(R.id.follow_label);
                        // Labels are 8 scaled units tall with 5-unit margins from the tap box's
                        // bottom-right corner.
                        flwLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.round(scale * 8));

                        RelativeLayout.LayoutParams fTV_Lp = (RelativeLayout.LayoutParams)flwLabel.getLayoutParams();
                        fTV_Lp.rightMargin = Math.round(5 * scale);
                        fTV_Lp.bottomMargin = Math.round(5 * scale);

                        flwLabel.setLayoutParams(fTV_Lp);
                    }
                    {//フォロー数
                        TextView flwCount = (TextView)findViewById(R.id.follow_count);
                        // Counts are 18 scaled units tall, 10 units below the tap box's top, so
                        // the number sits above its label.
                        flwCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.round(18 * scale));

                        RelativeLayout.LayoutParams flwingCntParam =
                                (RelativeLayout.LayoutParams)flwCount.getLayoutParams();
                        flwingCntParam.topMargin = Math.round(scale * 10);

                        flwCount.setLayoutParams(flwingCntParam);
                    }
                    {//フォロワーエリア
                        View flwing_flwerCountRel = findViewById(R.id.follower_count_area);
                        RelativeLayout.LayoutParams flwingflwerCntRelParam =
                                (RelativeLayout.LayoutParams)flwing_flwerCountRel.getLayoutParams();
                        // No top margin here: the follower box's top and bottom are tied to the
                        // follow box by the rules from initializeUserFollowerCountArea().
                        flwingflwerCntRelParam.leftMargin= Math.round(3 * scale);

                        flwingflwerCntRelParam.width=Math.round(110 * scale);
                        flwingflwerCntRelParam.height=Math.round(47 * scale);
                        flwing_flwerCountRel.setLayoutParams(flwingflwerCntRelParam);
                        setRoundedAreaBg(scale,flwing_flwerCountRel);
                    }

                    {
                        TextView flwrLabel = (TextView)findViewById(R.id.follower_label);
                        flwrLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.round(scale * 8));

                        RelativeLayout.LayoutParams flwrTV_Param = (RelativeLayout.LayoutParams)flwrLabel.getLayoutParams();
                        flwrTV_Param.rightMargin = Math.round(5 * scale);
                        flwrTV_Param.bottomMargin = Math.round(5 * scale);

                        flwrLabel.setLayoutParams(flwrTV_Param);
                    }


                    {//フォロワー数
                        TextView flwrCount = (TextView) findViewById(R.id.follower_count);
                        flwrCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.round(18 * scale));

                        RelativeLayout.LayoutParams Param = (RelativeLayout.LayoutParams) flwrCount.getLayoutParams();
                        Param.topMargin = Math.round(scale * 10);
                        flwrCount.setLayoutParams(Param);
                    }

                    {
                        View albumFollowerCountAreaRound = findViewById(R.id.album_follower_count_area_outer);
                        RelativeLayout.LayoutParams albumFollowerCountAreaRoundLayoutParams =
                                (RelativeLayout.LayoutParams)albumFollowerCountAreaRound.getLayoutParams();
                        // The album outer box is 114 by 70 units, the same height as the users box
                        // whose top it shares.
                        albumFollowerCountAreaRoundLayoutParams.leftMargin = Math.round(3 * scale);
                        albumFollowerCountAreaRoundLayoutParams.width = Math.round(114 * scale);
                        albumFollowerCountAreaRoundLayoutParams.height = Math.round(70 * scale);

                        albumFollowerCountAreaRound.setLayoutParams(albumFollowerCountAreaRoundLayoutParams);

                        // Same translucent white rounded fill as the users box, so both outer
                        // boxes look alike.
                        GradientDrawable roundedBg = new GradientDrawable();
                        roundedBg.setCornerRadius(Math.round(2 * scale));
                        roundedBg.setColor(0xb2ffffff);

                        albumFollowerCountAreaRound.setBackgroundDrawable(roundedBg);
                    }

                    {
                        View albumFollowerCountAreaIcon = findViewById(R.id.album_follower_count_area_icon);
                        RelativeLayout.LayoutParams albumFollowerCountAreaIconLayoutParams =
                                (RelativeLayout.LayoutParams)albumFollowerCountAreaIcon.getLayoutParams();
                        // Album icon is 12 by 14 units, inset 7 left and 3 down inside the album
                        // box.
                        albumFollowerCountAreaIconLayoutParams.leftMargin = Math.round(7 * scale);
                        albumFollowerCountAreaIconLayoutParams.topMargin = Math.round(3 * scale);
                        albumFollowerCountAreaIconLayoutParams.width = Math.round(scale * 12);
                        albumFollowerCountAreaIconLayoutParams.height = Math.round(14 * scale);
                        albumFollowerCountAreaIcon.setLayoutParams(albumFollowerCountAreaIconLayoutParams);
                    }

                    {
                        TextView albumFollowerCountAreaTitle = (TextView)findViewById(R.id.album_follower_count_area_title);
                        albumFollowerCountAreaTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.round(11 * scale));

                        RelativeLayout.LayoutParams albumFollowerCountAreaTitleLayoutParams =
                                (RelativeLayout.LayoutParams)albumFollowerCountAreaTitle.getLayoutParams();
                        // Only the margin is set; the title keeps its MATCH_PARENT width from
                        // initializeAlbumFollowerCountArea().
                        albumFollowerCountAreaTitleLayoutParams.leftMargin = Math.round(3 * scale);
                        albumFollowerCountAreaTitle.setLayoutParams(albumFollowerCountAreaTitleLayoutParams);
                    }

                    {
                        View albumFollowerCountArea = findViewById(R.id.album_follower_count_area);
                        RelativeLayout.LayoutParams albumFollowerCountAreaLayoutParams =
                                (RelativeLayout.LayoutParams)albumFollowerCountArea.getLayoutParams();
                        // The album tap box is 108 by 47 units, slightly narrower than the follow
                        // and follower boxes.
                        albumFollowerCountAreaLayoutParams.leftMargin = Math.round(3 * scale);
                        albumFollowerCountAreaLayoutParams.topMargin = Math.round(2 * scale);
                        albumFollowerCountAreaLayoutParams.width = Math.round(108 * scale);
                        albumFollowerCountAreaLayoutParams.height = Math.round(47 * scale);
                        albumFollowerCountArea.setLayoutParams(albumFollowerCountAreaLayoutParams);
                        setRoundedAreaBg(scale,albumFollowerCountArea);
                    }

                    {
                        TextView albumFollowerLabel = (TextView)findViewById(R.id.album_follower_label);
                        albumFollowerLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.round(scale * 8));

                        RelativeLayout.LayoutParams albumFollowerLabelLayoutParams =
                                (RelativeLayout.LayoutParams)albumFollowerLabel.getLayoutParams();
                        albumFollowerLabelLayoutParams.rightMargin = Math.round(5 * scale);
                        albumFollowerLabelLayoutParams.bottomMargin = Math.round(5 * scale);

                        albumFollowerLabel.setLayoutParams(albumFollowerLabelLayoutParams);
                    }

                    {
                        TextView albumFollowerCount = (TextView)findViewById(R.id.album_follower_count);
                        // The album count text uses the same 18-unit size as the other counts.
                        albumFollowerCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.round(18 * scale));
                        // Writes 0 on resizes before the profile has loaded. updateProfileInner()
                        // replaces it only with an album follower count above zero.
                        if (!loadedProfile) {
                            albumFollowerCount.setText("0");
                        }

                        RelativeLayout.LayoutParams albumFollowerCountLayoutParams =
                                (RelativeLayout.LayoutParams) albumFollowerCount.getLayoutParams();
                        albumFollowerCountLayoutParams.topMargin = Math.round(scale * 10);

                        albumFollowerCount.setLayoutParams(albumFollowerCountLayoutParams);
                    }

                    {
                        //profile_use_tagsラベル
                        TextView vtUseLabel = (TextView)findViewById(R.id.recent_use_tags_label);
                        // The tag label keeps a fixed 12 sp size and density-based margins, so
                        // unlike the other children it does not follow the width scale.
                        vtUseLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

                        RelativeLayout.LayoutParams rUT_Lp = (RelativeLayout.LayoutParams)vtUseLabel.getLayoutParams();
                        rUT_Lp.topMargin = (int)(8 * relativeDensity);
                        rUT_Lp.leftMargin = (int)(10 * relativeDensity);

                        vtUseLabel.setLayoutParams(rUT_Lp);


                        //タグの本体
                        View vtUseTags = findViewById(R.id.recent_use_tags);
                        RelativeLayout.LayoutParams recentUseTagsLayoutParams = (RelativeLayout.LayoutParams) vtUseTags.getLayoutParams();
                        // Margins are 10, 9, 10 and 0 density units for left, top, right and
                        // bottom, e.g. 30, 27, 30 and 0 pixels at density 3.
                        recentUseTagsLayoutParams.setMargins((int)(10 * relativeDensity), (int)(9 * relativeDensity), (int)(10 * relativeDensity), 0);
                        vtUseTags.setLayoutParams(recentUseTagsLayoutParams);
                    }

                    {
                        //公開のオフセット調整
                        int sexAgeHegth = Math.round(9 * scale);
                        View publishedView = findViewById(R.id.mypage_published);

                        // At scale 3.0 the top padding is round(9 × 3) = 27 and publishedHeight is
                        // round((27 + 12) × 3) = 117 pixels; the padding is laid out inside that
                        // height.
                        publishedHeight = Math.round((sexAgeHegth + 12.0f) * scale);

                        publishedView.setPadding(0, sexAgeHegth, 0, 0);

                        RelativeLayout.LayoutParams switchPublishedViewLayoutParams = (RelativeLayout.LayoutParams)publishedView.getLayoutParams();
                        // The params go back unchanged; only the padding changed in this block.
                        publishedView.setLayoutParams(switchPublishedViewLayoutParams);
                    }


                    {//本体キャプションのサイズフォントサイズ調整
                        TextView readmore = (TextView) findViewById(R.id.profile_caption);
                        readmore.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.round(14 * scale));
                        // With a multiplier of 0 the line height is the 18 added scaled units
                        // alone, e.g. 54 pixels at scale 3.0, not the font's own height plus
                        // extra.
                        readmore.setLineSpacing(Math.round(18 * scale), 0);

                        readmore.setCompoundDrawablePadding(Math.round(scale * 10));

                        readmore.setPadding(0,Math.round(scale * 12),
                                0, Math.round(scale * 10));

                        RelativeLayout.LayoutParams roi_LayoutParams = (RelativeLayout.LayoutParams)readmore.getLayoutParams();
                        roi_LayoutParams.leftMargin= Math.round(scale * 24);
                        roi_LayoutParams.rightMargin = Math.round(scale * 24);
                        readmore.setLayoutParams(roi_LayoutParams);

                        // The short caption is measured now with its new size and padding, and the
                        // cached height is dropped so the next expandCaption() measures it again.
                        measureChild(readmore, widthMeasureSpec, heightMeasureSpec);
                        shortCaptionHeight = -1;
                    }

                    {//全文キャプションのサイズフォントサイズ調整



                        TextView readmore = (TextView) findViewById(R.id.profile_caption_full);
                        // The full caption gets the same size, spacing, padding and margins so its
                        // lines match the short caption when the two are swapped.
                        readmore.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.round(14 * scale));
                        readmore.setLineSpacing(Math.round(18 * scale), 0);

                        readmore.setCompoundDrawablePadding(Math.round(scale * 10));

                        readmore.setPadding(0,Math.round(scale * 12),
                                0, Math.round(scale * 10));

                        RelativeLayout.LayoutParams roi_LayoutParams = (RelativeLayout.LayoutParams)readmore.getLayoutParams();
                        roi_LayoutParams.leftMargin= Math.round(scale * 24);
                        roi_LayoutParams.rightMargin = Math.round(scale * 24);
                        readmore.setLayoutParams(roi_LayoutParams);
                    }

        }

        // The final pass measures all children with the layout params changed above.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 角丸の背景(押下・選択・フォーカス時は塗りつぶし)を設定する
     */
    public void setRoundedAreaBg(float rootHeightDensity,View roundedAreaView)
    {
        // Builds a rounded background that depends on state: the first entry applies only when the
        // view is neither focused, selected nor pressed, drawing a half-transparent white fill
        // with a 1-unit stroke; any of those three states selects the solid fill in the stroke's
        // color. Callers pass onMeasure()'s scale, so the radius and stroke follow the width, e.g.
        // 6 and 3 pixels at scale 3.0.
        StateListDrawable stateListDrawable = new StateListDrawable();

        GradientDrawable roundedBgNoStat = new GradientDrawable();
        roundedBgNoStat.setStroke(Math.round(1*rootHeightDensity), 0xffe4ded7);
        roundedBgNoStat.setCornerRadius(Math.round(2*rootHeightDensity));
        roundedBgNoStat.setColor(0x7fffffff);
        // A state set only matches when all its conditions hold, so this entry needs all three
        // states off.
        stateListDrawable.addState(
                new int[]{-android.R.attr.state_focused,-android.R.attr.state_selected,-android.R.attr.state_pressed}, roundedBgNoStat);

        GradientDrawable roundedBgFSP = new GradientDrawable();
        roundedBgFSP.setCornerRadius(Math.round(2 * rootHeightDensity));
        roundedBgFSP.setColor(0xffe4ded7);
        {
            // Each state gets its own entry so that any single one of focused, selected or pressed
            // is enough for the solid fill.
            stateListDrawable.addState((new int[]{android.R.attr.state_focused}), roundedBgFSP);
            stateListDrawable.addState((new int[]{android.R.attr.state_selected}), roundedBgFSP);
            stateListDrawable.addState((new int[]{android.R.attr.state_pressed}), roundedBgFSP);
        }

        roundedAreaView.setBackgroundDrawable(stateListDrawable);
    }


    /**
     * 背景の上にサブアイコンを追加します. 基本的に右下に表示されます.
     */
    public void showBgImageSubIcon(int bgImageSubIconResId) {
        // Adds a 30-unit square icon at the background image's bottom-right corner, inset 10 units
        // from both edges; at density 3 that is 90 pixels inset by 30. Every call adds a new
        // ImageView.
        final float relativeDensity = PrcmDisplay.getRelativeDensity(getContext());
        ImageView bgImageSubIcon = new ImageView(getContext());
        bgImageSubIcon.setImageResource(bgImageSubIconResId);

        int iconSize = (int) (30 * relativeDensity);
        RelativeLayout.LayoutParams rightTopSubIconLp = new RelativeLayout.LayoutParams(iconSize, iconSize);
        rightTopSubIconLp.addRule(ALIGN_RIGHT, R.id.profile_bg_image);
        rightTopSubIconLp.addRule(ALIGN_BOTTOM, R.id.profile_bg_image);
        rightTopSubIconLp.rightMargin = rightTopSubIconLp.bottomMargin = (int) (10 * relativeDensity);
        addView(bgImageSubIcon, rightTopSubIconLp);
    }

    /**
     * プロフィール画像の上にサブアイコンを追加します. 基本的に右下に表示されます.
     */
    public void showProfileSubIcon(int profileSubIconResId) {
        // Same size as the background sub-icon but with no inset, so it overlaps the profile
        // image's bottom-right corner; updateProfileInner() and initializeEditMode() use it for
        // the badge and the change icon.
        final float relativeDensity = PrcmDisplay.getRelativeDensity(getContext());
        ImageView subIcon = new ImageView(getContext());
        subIcon.setImageResource(profileSubIconResId);

        int iconSize = (int) (30 * relativeDensity);
        RelativeLayout.LayoutParams subIconLp = new RelativeLayout.LayoutParams(iconSize, iconSize);
        subIconLp.addRule(ALIGN_RIGHT, R.id.profile_image);
        subIconLp.addRule(ALIGN_BOTTOM, R.id.profile_image);
        addView(subIcon, subIconLp);
    }

    /**
     * プロフィール説明文を展開/折り畳みします。(展開アニメーション有り)
     */
    private void expandCaption(boolean isExpand) {
        // All three views are found by id, so this needs the children added by initialize().
        View shortCaption = findViewById(R.id.profile_caption);
        View longCaption = findViewById(R.id.profile_caption_full);
        MypagePublishedView publishedView = (MypagePublishedView) findViewById(R.id.mypage_published);

        // 実行中のアニメーションを止める
        shortCaption.clearAnimation();
        longCaption.clearAnimation();
        publishedView.clearAnimation();

        // Measured only when the cache is empty (-1), at its current width exactly and with
        // unlimited height; repeated toggles reuse the value until a resize or new rendering
        // resets it.
        if (shortCaptionHeight < 0) {
            shortCaption.measure(MeasureSpec.makeMeasureSpec(shortCaption.getMeasuredWidth(),  MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(      0                    ,  MeasureSpec.UNSPECIFIED  ));
            shortCaptionHeight = shortCaption.getMeasuredHeight();
        }

        // 自己紹介文の高さを計算して、ある一定の高さになるようにアニメーションする.
        longCaption.measure(
                MeasureSpec.makeMeasureSpec(shortCaption.getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        );
        // 短いキャプションの高さより低くはしない
        final int longCaptionHeight = Math.max(longCaption.getMeasuredHeight(), shortCaptionHeight);

        // Expand animates the full caption from the short height up to longCaptionHeight, collapse
        // goes back down; both animations last 500 ms so the caption and published strip move
        // together.
        Animation expandAnimation = new ExpandCaptionAnimation(isExpand, longCaption, longCaptionHeight );
        expandAnimation.setDuration(500);
        // The listener only acts after a collapse, when it brings the short caption back.
        expandAnimation.setAnimationListener(new ExpandCaptionAnimationListener(isExpand, shortCaption, longCaption));

        Animation publishedAnimation = new ExpandCaptionPublishedAnimation(isExpand, publishedView);
        publishedAnimation.setDuration(500);

        final Handler handler = new Handler();
        // A Handler created here posts to this thread's looper, so the swap runs in a later
        // message, after the current click and the clearAnimation() calls have been handled.
        handler.post(new ExpandCaptionRunnable(shortCaption, longCaption, isExpand,
                longCaptionHeight, expandAnimation, publishedView, publishedAnimation));
    }

    /**
     * Holds what the deferred swap needs; shortCaptionHeight is read from the outer view when it
     * runs, not when this object is created.
     */
    public class ExpandCaptionRunnable implements Runnable {
        private final View shortView;
        private final View longView;
        private final boolean expand;
        private final int longCaptionHeight;
        private final Animation animation;
        private final MypagePublishedView publishedView;
        private final Animation publishedAnimation;

        public ExpandCaptionRunnable(View shortView, View longView, boolean expand, int longCaptionHeight, Animation animation, MypagePublishedView publishedView, Animation publishedAnimation) {
            this.shortView = shortView;
            this.longView = longView;
            this.expand = expand;
            this.longCaptionHeight = longCaptionHeight;
            this.animation = animation;
            this.publishedView = publishedView;
            this.publishedAnimation = publishedAnimation;
        }

        @Override
        public void run() {
            // The short caption is hidden in both directions; after a collapse,
            // ExpandCaptionAnimationListener shows it again when the animation ends.
            shortView.setVisibility(View.GONE);

            // The starting height matches the animation's first frame: the short height for an
            // expand, the full height for a collapse, so the full caption appears at the size the
            // animation starts from.
            longView.getLayoutParams().height = (expand) ? shortCaptionHeight : longCaptionHeight;
            longView.requestLayout();
            longView.setVisibility(View.VISIBLE);

            longView.startAnimation(animation);

            // The strip animates only when the profile has published entries; otherwise it keeps
            // its current height.
            if (publishedView.getOpendProfileCount() > 0) {
                publishedView.requestLayout();
                publishedView.startAnimation(publishedAnimation);
            }
        }
    }


    private boolean isMypage() {
        // Compares the stored account id with the shown profile's view user id, so profile must
        // already be set by setProfileData().
        boolean isMypage = (Preferences.getAccountId(getContext()) == profile.getViewUserId());
        return isMypage;
    }

    /**
     * マイページを表示していてログイン済みの場合、もしくは他人のプロフィールを表示している場合にTrueを返します。
     */
    private boolean isMyPageLoggedInOrOtherUsers() {

        boolean result = false;
        Context context = getContext();

        // Inside MypageActivity the result is true only when logged in and the profile's view user
        // id equals the API access key's; in any other context it is true regardless of login.
        if (context instanceof MypageActivity) {
            // マイページを表示している場合

            PrcmContextWrapper contextWrapper = ((MypageActivity) context).getPrcmContext();
            boolean isLoggedIn = contextWrapper.isLoggedIn();
            boolean isMyPage = (profile.getViewUserId() == contextWrapper.getApiAccessKey().viewUserId);

            result = (isLoggedIn && isMyPage);
        } else {
            // 他のページを表示している場合
            result = true;
        }

        return result;
    }

    /**
     * プロフィールを更新する
     */
    public void updateProfile() {
        try {
            // When reading the profile throws ApiResultReducedException, rendering stops where it
            // was and loadedProfile stays false, so a later call can still render.
            this.updateProfileInner();
        }
        catch (ApiResultReducedException e) {
            Log.printStackTrace(e);

            final Handler handler = new Handler();
            // The task is given a handler bound to the calling thread's looper and queued at low
            // priority; it shows the loading overlay once queued.
            ProfileGetApiChannelTask task = new ProfileGetApiChannelTask(handler);
            Channel.getApiRequestChannel().putRequest(task, Channel.Priority.LOW);
        }
    }

    /**
     * プロフィールを更新する
     */
    @SuppressLint("WrongViewCast")
    private void updateProfileInner() throws ApiResultReducedException {
        // Renders at most once per load: while loadedProfile is set, calls return here until
        // prepareForReload() clears it, even when setProfileData() has switched to new data.
        if (loadedProfile) return;

        PrcmMultilineEllipsizeTextView caption = (PrcmMultilineEllipsizeTextView) findViewById(R.id.profile_caption);  // キャプション
        TextView captionFull = (TextView) findViewById(R.id.profile_caption_full);

        // Read once so the description listener and the caption branch below use the same string.
        String descriptionReplacedTalkUrl = profile.getDescriptionReplacedTalkUrl();

        if (null != profileDescriptionLoadListener) {
            profileDescriptionLoadListener.onLoad( StringUtils.isNotEmpty(descriptionReplacedTalkUrl));
        }

        // caption beforeupdate
        caption.setClickable(false);
        // Cleared before deciding again, so a caption made tappable for an earlier rendering loses
        // the read-more icon; the published check below or the ellipsize listener turns it back
        // on.
        caption.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        // recent use tags
        DetailTagsLayout recentUseTagsView = (DetailTagsLayout) findViewById(R.id.recent_use_tags);
        // Cleared first so chips from an earlier rendering do not pile up.
        recentUseTagsView.removeAllViews();

        // タグを表示
        for (String tag : profile.getRecentUseTags()) {
            // The label is shown only when there is at least one tag.
            findViewById(R.id.recent_use_tags_label).setVisibility(View.VISIBLE);
            recentUseTagsView.addTag(tag, new RecentUseTagOnClickListener(tag));
        }

        // published after update
        MypagePublishedView publishedView = (MypagePublishedView) findViewById(R.id.mypage_published);
        // setInfo() fills the strip, and the count of published entries it reports decides caption
        // tappability and the strip animation.
        publishedView.setInfo(profile);

        // offset 公開
        if (publishedView.getOpendProfileCount() > 0) {
            // With published entries the caption is tappable with the read-more icon even when its
            // text fits, because the strip only opens together with an expanded caption.
            caption.setClickable(true);
            caption.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ico_readmore);
            caption.setOnClickListener(captionExpandListener);
        }
        // Dropped because the caption text is replaced below.
        shortCaptionHeight = -1;
        // In MypageActivity the description shows only when logged in on one's own profile;
        // otherwise, and for an empty description, both captions show the not-set message in gray.
        if(isMyPageLoggedInOrOtherUsers() && StringUtils.isNotEmpty(descriptionReplacedTalkUrl)) {
            {
                // The mypage category is attached so link taps in the description can be tracked;
                // the context must implement AnalyticsUtils.Interface or the cast throws
                // ClassCastException.
                final AnalyticsUtils.EventTrackData eventTrackData = new AnalyticsUtils.EventTrackData(((AnalyticsUtils.Interface) getContext()));
                eventTrackData.setCategory("mypage");

                PrcmSpannableStringBuilder strBuilder = new PrcmSpannableStringBuilder(getContext(), descriptionReplacedTalkUrl);
                strBuilder.setEventTrackData(eventTrackData);
                // The short caption gets the builder's talk-link variant and the full caption the
                // builder itself; LinkMovementMethod makes the links in both respond to taps.
                caption.setText(strBuilder.getReplacedTalkLink());
                captionFull.setText(strBuilder);

                caption.setMovementMethod(LinkMovementMethod.getInstance());
                captionFull.setMovementMethod(LinkMovementMethod.getInstance());

                caption.setTextColor(getResources().getColor(R.color.v2_font_color));
                captionFull.setTextColor(getResources().getColor(R.color.v2_font_color));
            }
        } else {
            caption.setText("自己紹介文が設定されていません。");
            captionFull.setText("自己紹介文が設定されていません。");
            caption.setTextColor(0xffababa0);
            captionFull.setTextColor(0xffababa0);
        }

        // caption afterupdate
        TextView captionLabel = caption;
        // Heights go back to WRAP_CONTENT because expand and collapse animations leave fixed pixel
        // heights in the layout params.
        captionLabel.getLayoutParams().height = LayoutParams.WRAP_CONTENT;

        TextView captionFullLabel = captionFull;
        captionFullLabel.getLayoutParams().height = LayoutParams.WRAP_CONTENT;


        // defaultExpandFlag picks the starting state: the full caption with the strip at
        // publishedHeight, or the short caption with the strip at 0.
        if (defaultExpandFlag) {
            captionLabel.setVisibility(View.GONE);
            captionFullLabel.setVisibility(View.VISIBLE);
            publishedView.getLayoutParams().height = publishedHeight;
        } else {
            captionLabel.setVisibility(View.VISIBLE);
            captionFullLabel.setVisibility(View.GONE);
            publishedView.getLayoutParams().height = 0;
        }

        // icon loading
        ImageView profileThumbnailImageView = (ImageView) findViewById(R.id.profile_image);

        profile.getThumbnail(getContext());

        try {
            // Glide.with() throws IllegalArgumentException for an activity that is already
            // destroyed; it is logged here so the counts and button below are still filled.
            PictureView bgImage = (CarouselPictureView) findViewById(R.id.profile_bg_image);

            // Images load only in the same cases that show the description; otherwise the
            // background shows the cover drawable and the icon keeps its earlier image.
            if (this.isMyPageLoggedInOrOtherUsers()) {
                RequestBuilder<Bitmap> request = Glide.with(getContext())
                        .asBitmap();

                String profileThumbnailUrl = profile.getThumbnail(getContext()).getUrl();

                request = request.load(profileThumbnailUrl);

                // requestOptions supplies the placeholder and error drawable; setResource is
                // overridden so the bitmap is shown rounded through PrcmViewUtil.roundedBitmap
                // instead of as delivered.
                request.apply(requestOptions)
                        .into(new ImageViewTarget<Bitmap>(profileThumbnailImageView) {
                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                super.onLoadFailed(errorDrawable);
                                // After the default handling, the error drawable is set on the
                                // icon view directly.
                                profileThumbnailImageView.setImageDrawable(errorDrawable);
                            }

                            @Override
                            public void setResource(Bitmap _resource) {
                                Bitmap resource = _resource;
                                ((ImageView) this.getView()).setImageDrawable(PrcmViewUtil.roundedBitmap(ProfileBgImageLayout.this.getContext(), resource));
                            }
                        });

                // A background picture that fails falls back to the cover drawable.
                bgImage.setErrorListener(new PictureView.ErrorListener() {
                    @Override
                    public void onError(ImageView imageView) {
                        imageView.setImageResource(R.drawable.bg_mypage_cover);
                    }
                });
                bgImage.setImagePrcmThumbnail(profile.getBackground());
            } else {
                bgImage.setImageResource(R.drawable.bg_mypage_cover);
            }
        } catch (IllegalArgumentException e) {
            Log.printStackTrace(e);
        }

        // For this one fixed view user id the badge_officialtalk drawable is added over the
        // profile image; each rendering for that id adds another badge view.
        if (profile.getViewUserId() == 290581054) {
            this.showProfileSubIcon(R.drawable.badge_officialtalk);
        }

        TextView followCountLabel = (TextView) findViewById(R.id.follow_count);
        // Follow and follower counts are written on every rendering that reaches here, while the
        // album count is written only when above zero.
        followCountLabel.setText(String.format("%d", profile.getScores().getFollow())); // Follow count表示

        TextView followerCountLabel = (TextView) findViewById(R.id.follower_count);    // Follower
        followerCountLabel.setText(String.format("%d", profile.getScores().getFollower()));

        TextView albumFollowerCountLabel = (TextView) findViewById(R.id.album_follower_count);    // Album follower
        if (profile.getScores().getAlbumFollower() > 0) {
            albumFollowerCountLabel.setText(String.format("%d", profile.getScores().getAlbumFollower()));
        }

        // フォロー状態ボタンの表示決定と更新
        if (findViewById(R.id.profile_action_btn) instanceof UserFollowStateImageButton) {
            UserFollowStateImageButton actionBtn = (UserFollowStateImageButton) findViewById(R.id.profile_action_btn);

            if (profile.isUserFollowable(getContext())) {
                actionBtn.setVisibility(VISIBLE);
                actionBtn.setTargetProfile(profile);
            } else {
                actionBtn.setVisibility(INVISIBLE);
            }
        }

        // Hidden only at the end, so an exception thrown earlier leaves the overlay as it was.
        findViewById(R.id.profile_bg_loading).setVisibility(View.GONE);

        loadedProfile = true;
    }

    /*
     * model update handler
     */
    @Override
    public void onUpdateApiResultCache(final ProfileApiResult newData) {
        // Updates are dropped once the activity is missing or destroyed; otherwise
        // setProfileData() runs through the UI-thread handler with isForceUpdate false, so equal
        // data only hides the overlay.
        if ((contextWrapper.getActivity() != null) && (!contextWrapper.getActivity().isDestroyed())) {
            contextWrapper.getUiThreadHandler().post(new Runnable() {
                @Override
                public void run() {
                    setProfileData(newData, false);
                }
            });
        }
    }

    public void prepareForReload() {
        // Lets the next updateProfileInner() render again; setProfileData() alone does not
        // re-render once a profile has been shown.
        loadedProfile = false;
    }

    /**
     * このViewで使用している全てのListenerを削除する
     */
    public void removeListener() {
        // Removes this view from ProfileApiResult.cache's listeners and drops the description
        // listener.
        ProfileApiResult.cache.removeListener(this);
        this.profileDescriptionLoadListener = null;
    }

    /**
     * プロフィール情報を画面に表示して更新する
     */
    public void setProfileData(ProfileApiResult newData, boolean isForceUpdate) {
        // Work goes ahead for null data, a forced update or data not equal to the current profile;
        // equal data only hides the loading overlay and returns before the notice checks.
        if (newData == null || isForceUpdate || !newData.equals(this.profile)) {
            // 以前のデータのリスナーを解除
            if (this.profile != null) {
                // Only one cache registration is kept: the one for the earlier profile is removed
                // before registering for the new one.
                ProfileApiResult.cache.removeListener(this);
            }

            // The cache's newer copy from getNewerNoCheck() replaces the passed data, and this
            // view registers for that copy.
            this.profile = ProfileApiResult.cache.getNewerNoCheck(newData);
            ProfileApiResult.cache.addListener(this.profile, this);

            // The notice checks below run after the render attempt, even when updateProfile() only
            // queued a reload.
            this.updateProfile();
        } else {
            findViewById(R.id.profile_bg_loading).setVisibility(View.GONE);
            return;
        }

        // 18歳未満の場合、追加警告メッセージの表示
        if (profile.getAge() < 18 && FirebaseUtils.getRemoteConfigShowMypageFilteringServiceNotification() == 1) {
            // Under 18 with the remote-config value 1, only the filtering notice shows and the
            // message and warning checks are skipped.
            mMypageAbWarningView.setVisibility(View.GONE);
            mypageMessageNotificationView.setVisibility(View.GONE);
            mypageFilteringServiceNotificationView.setVisibility(View.VISIBLE);

            return; // 以下の処理を実行しない
        } else {
            // Otherwise the filtering notice is hidden before the own-page checks.
            mypageFilteringServiceNotificationView.setVisibility(View.GONE);
        }

        // ログインユーザのマイページ閲覧時のみ警告文言・通知文言表示
        if(isMypage()) {
            try {
                // メッセージマークの場合、新着メッセージ通知文言表示
                if (profile.getFlags().isReceivedMessage()) {
                    mypageMessageNotificationView.setVisibility(View.VISIBLE);
                }
                else {
                    mypageMessageNotificationView.setVisibility(View.GONE);

                    // メッセージマークではない場合、AB警告文言表示
                    if (profile.getFlags().isWarning()) {
                        WarningApi.AsyncRunner.getWarningInfo(
                                this.contextWrapper.getApiAccessKey(),
                                new WarningInfoResultRequestListener()
                        );
                    }
                }
            } catch (ApiResultReducedException e) {
                Log.printStackTrace(e);
            }
        }
    }

    /**
     * On success the result goes to the warning view; on failure only a log line is written and
     * the view keeps its earlier content.
     */
    public class WarningInfoResultRequestListener implements WarningApi.AsyncRunner.RequestListener<WarningInfoResult> {
        private WarningInfoResultRequestListener() {}

        @Override
        public void onError() {
            Log.e("WarningApi.AsyncRunner.getWarningInfo() Failed.");
        }

        @Override
        public void onComplete(WarningInfoResult warningInfoResult) {
            mMypageAbWarningView.setAbWarningInfo(warningInfoResult);
            Log.d("WarningApi.AsyncRunner.getWarningInfo() Success.");
        }
    }

    /**
     * Low-priority re-fetch of the shown profile, queued by updateProfile() after a reduced
     * result; doTask() discards the value returned by ProfileApi.get().
     */
    public class ProfileGetApiChannelTask extends ApiChannelTask<Void> {
        public ProfileGetApiChannelTask(Handler handler) {
            super(handler);
        }

        @Override
        public String getKey() {
            // Every instance returns the same constant key.
            return "ProfileBgImageLayout.updateProfile";
        }

        @Override
        public Void doTask() throws Channel.RetryTaskDelayedSignal, Exception {
            // profile is read when the task runs, so the fetch targets whichever profile is shown
            // at that moment.
            ProfileApi.get(ProfileBgImageLayout.this.contextWrapper.getApiAccessKey(), ProfileBgImageLayout.this.profile.getViewUserId());

            return null;
        }

        @Override
        public void onAuthorizationRequired(AuthorizationRequiredException e) {
            // Authorization failures take the same path as any other exception.
            this.onException(e);
        }

        @Override
        public void onException(Exception e) {
            // The overlay is hidden first; the error dialog needs a PrcmActivityInterfaceV2
            // context, and any other context turns the failure into a RuntimeException.
            ProfileBgImageLayout.this.findViewById(R.id.profile_bg_loading).setVisibility(View.GONE);

            if (ProfileBgImageLayout.this.getContext() instanceof PrcmActivityInterfaceV2) {
                PrcmActivityInterfaceV2 activity = (PrcmActivityInterfaceV2) ProfileBgImageLayout.this.getContext();
                activity.showErrorAlertDialog(e);
            }
            else {
                throw new RuntimeException(e);
            }
        }

        @Override
        public void onQueued() {
            super.onQueued();

            // The overlay appears as soon as the task is queued and stays until an exception or a
            // later rendering hides it.
            ProfileBgImageLayout.this.findViewById(R.id.profile_bg_loading).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Changes the full caption's height on each frame toward the target; willChangeBounds()
     * returning true tells the framework the animation changes layout.
     */
    public class ExpandCaptionAnimation extends Animation {
        int newHeight;
        final int targetHeight;
        private final boolean expand;
        private final View longView;

        public ExpandCaptionAnimation(boolean expand, View longView, int longCaptionHeight) {
            this.expand = expand;
            this.longView = longView;
            // Expand goes from shortCaptionHeight to longCaptionHeight and collapse the other way;
            // shortCaptionHeight is read here, after expandCaption() has filled it.
            this.targetHeight = (expand) ? longCaptionHeight : shortCaptionHeight;
            this.newHeight = (expand) ? shortCaptionHeight : longCaptionHeight;
        }

        @Override
        public void applyTransformation(float interpolatedTime, Transformation transformation) {
            // Each frame moves newHeight by the interpolated fraction of the gap left from the
            // previous frame's value, then writes it into the layout params and requests a layout.
            if (expand) {
                if (newHeight < targetHeight) {
                    newHeight = (int) (newHeight + (targetHeight - newHeight) * interpolatedTime);
                }
                longView.getLayoutParams().height = newHeight;
                longView.requestLayout();
            } else {
                if (newHeight > targetHeight) {
                    newHeight = (int) (newHeight - (newHeight - targetHeight) * interpolatedTime);
                }
                longView.getLayoutParams().height = newHeight;
                longView.requestLayout();
            }

        }

        @Override
        public boolean willChangeBounds() {
            return true;
        }
    }

    /**
     * Animates the published strip linearly: an expand from 0 up to the outer publishedHeight, a
     * collapse from the strip's current height down to 0.
     */
    public class ExpandCaptionPublishedAnimation extends Animation {
        private final MypagePublishedView publishedView;
        int startHeight;
        int addtionalHeight;

        public ExpandCaptionPublishedAnimation(boolean expand, MypagePublishedView publishedView) {
            this.publishedView = publishedView;

            // This local holds the strip's height on screen now and shadows the outer field, which
            // is reached as ProfileBgImageLayout.this.publishedHeight.
            int publishedHeight = publishedView.getHeight();
            this.startHeight = expand ? 0 : publishedHeight;
            this.addtionalHeight = expand ? ProfileBgImageLayout.this.publishedHeight : (0 - publishedHeight);
        }

        @Override
        public void applyTransformation(float interpolatedTime, Transformation transformation) {
            // E.g. expanding to 117 pixels, halfway gives 0 + 117 × 0.5 = 58.5, stored as 58;
            // collapsing from 117, halfway gives 117 − 58.5 = 58.5, also 58.
            final float height = startHeight + addtionalHeight * interpolatedTime;
            publishedView.getLayoutParams().height = (int) height;
            publishedView.requestLayout();
        }

        @Override
        public boolean willChangeBounds() {
            return true;
        }
    }

    public static class ExpandCaptionAnimationListener implements Animation.AnimationListener {
        private final boolean expand;
        private final View shortView;
        private final View longView;

        public ExpandCaptionAnimationListener(boolean expand, View shortView, View longView) {
            this.expand = expand;
            this.shortView = shortView;
            this.longView = longView;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // After a collapse the short caption returns and the full one hides; after an expand
            // nothing changes, leaving the full caption shown.
            if (!expand) {
                shortView.setVisibility(View.VISIBLE);
                longView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationStart(Animation animation) {

        }
    }

}
