/*
 * Shows the details of one talk and lets the user share it, open its menu, join it and browse its
 * categories and tags. A talk arrives either as a parcelable TalkDetailResult in the intent, which
 * is checked against TalkDetailResult.cache for a newer copy, or as a bare id, which is fetched by
 * a TalkDetailResultApiChannelTask queued on the shared API channel. Every path stores the result
 * in the field `detail`, and updateTalkInfoInner rebuilds the whole screen from that field. The
 * activity registers with the cache so later updates to the same talk are posted back through
 * `handler` and re-rendered. The caption has a collapsed, ellipsized view and a full view that are
 * swapped with a height animation.
 */
package jp.lanmezo.android.prcm.activity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.appbar.AppBarLayout;

import java.io.UnsupportedEncodingException;
import java.security.InvalidParameterException;
import java.text.NumberFormat;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityLauncher;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityMainV2;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityV2;
import jp.lanmezo.android.prcm.activity.basic.PrcmDisplay;
import jp.lanmezo.android.prcm.activity.basic.PrcmToast;
import jp.lanmezo.android.prcm.activity.interfaces.PrcmTalkActivityInterface;
import jp.lanmezo.android.prcm.api.ProfileApi;
import jp.lanmezo.android.prcm.api.TalkApi;
import jp.lanmezo.android.prcm.api.data.ProfileApiResult;
import jp.lanmezo.android.prcm.api.data.TalkDetailResult;
import jp.lanmezo.android.prcm.cache.ApiResultCache;
import jp.lanmezo.android.prcm.exception.ApiResultReducedException;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.util.AnalyticsUtils;
import jp.lanmezo.android.prcm.util.CrashlyticsUtils;
import jp.lanmezo.android.prcm.util.DateUtil;
import jp.lanmezo.android.prcm.util.FirebaseUtils;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.util.ShareUtilV2;
import jp.lanmezo.android.prcm.util.TreasureDataUtils;
import jp.lanmezo.android.prcm.view.DetailTagsLayout;
import jp.lanmezo.android.prcm.view.PictureView;
import jp.lanmezo.android.prcm.view.PrcmMultilineEllipsizeTextView;
import jp.lanmezo.android.prcm.view.PrcmSpannableStringBuilder;
import jp.lanmezo.android.prcm.view.TalkDetailCategoriesLayout;
import jp.lanmezo.android.prcm.view.buttons.TalkJoinImageButton;
import jp.lanmezo.android.prcm.view.buttons.TalkMenuTitlebarIconView;
import jp.lanmezo.android.prcm.view.fragment.TalkDetailMemberListFragment;
import jp.lanmezo.android.prcm.worker.ApiChannelTask;
import jp.lanmezo.android.prcm.worker.Channel;

/**
 * Implementing the cache listener lets TalkDetailResult.cache call onUpdateApiResultCache for a
 * result registered with addListener; the EventBus subscription below is the other outside trigger
 * for a reload.
 */
public class TalkDetailActivity extends PrcmActivityMainV2 implements PrcmTalkActivityInterface, ApiResultCache.ApiResultCacheListener<TalkDetailResult> {

    @Override
    public String getAnalyticsScreenName() {
        return "Talk Detail";
    }

    /**
     * Fetches one talk by id through the request channel: onQueued covers the screen, doTask does
     * the blocking API call, and onFinish stores and renders the result.
     */
    public class TalkDetailResultApiChannelTask extends ApiChannelTask<TalkDetailResult> {

        private final long talkId;

        public TalkDetailResultApiChannelTask(Handler handler, long gazoId) {
            super(handler);
            this.talkId = gazoId;
        }

        @Override
        public String getKey() {
            // The key is built only from the talk id, so talk 42 always gives
            // "TalkDetailActivity.reloadTalkInfo.42" however many times it is queued.
            return String.format("TalkDetailActivity.reloadTalkInfo.%s", Long.toString(talkId));
        }

        @Override
        public void onAuthorizationRequired(AuthorizationRequiredException ex) {
            // The login check is started for a result, but the activity finishes on the next line
            // right after launching it.
            startActivityForResult(getActivityLauncher().showLoginCheckActivityIntent(), REQUEST_CODE_LOGIN_CHECK);
            finish();
        }

        @Override
        public void onException(Exception ex) {
            showErrorAlertDialogAndFinish(ex);
        }

        @Override
        public void onQueued() {
            super.onQueued();
            // Uses the overload that takes a layout id, so it does not go through this class's
            // no-argument override that hides the content view.
            showOverlapContentLoadingView(R.id.loading_layout);
        }

        @Override
        public TalkDetailResult doTask() throws Channel.RetryTaskDelayedSignal, Exception {
            return TalkApi.get(getApiAccessKey(), talkId, null);
        }

        @Override
        public void onFinish(TalkDetailResult talkDetail) throws Channel.RetryTaskDelayedSignal {
            super.onFinish(talkDetail);

            // The field must be set before updateTalkInfo runs, since rendering reads `detail` and
            // not the argument; registering the new result with the cache makes later cache
            // updates for this talk re-render the screen.
            detail = talkDetail;
            TalkDetailResult.cache.addListener(detail, TalkDetailActivity.this);
            updateTalkInfo();

            // The overridden version also makes the main content visible again, which onCreate
            // left invisible.
            hideOverlappedContentLoadingView();
        }

    }

    /**
     * Loads the viewer's own profile so the follower share can check the follower count before
     * opening the follower picker.
     */
    public class ProfileApiResultApiChannelTask extends ApiChannelTask<ProfileApiResult> {
        public ProfileApiResultApiChannelTask(Handler handler) {
            super(handler);
        }

        @Override
        public String getKey() {
            // The key comes from the viewer's user id, e.g. viewUserId 7 gives "TalkShare
            // ProfileLoadTask.7", and does not depend on the talk.
            return String.format("TalkShare ProfileLoadTask.%d", getApiAccessKey().viewUserId);
        }

        @Override
        public void onAuthorizationRequired(AuthorizationRequiredException ex) {
            // Routes into onException, whose AuthorizationRequiredException branch opens the login
            // check without finishing, unlike the detail task.
            onException(ex);
        }

        @Override
        public void onException(Exception ex) {
            if (ex instanceof AuthorizationRequiredException) {
                startActivity(getActivityLauncher().showLoginCheckActivityIntent());
            } else {
                Log.e(ex);
                showErrorAlertDialogAndFinish(ex);
            }
        }

        @Override
        public void onQueued() {
            super.onQueued();
            showOverlapContentLoadingView(R.id.loading_layout);
        }

        @Override
        public ProfileApiResult doTask() throws Channel.RetryTaskDelayedSignal, Exception {
            return ProfileApi.get(
                    getApiAccessKey(),
                    getApiAccessKey().viewUserId);
        }

        @Override
        public void onFinish(ProfileApiResult profileApiResult) throws Channel.RetryTaskDelayedSignal {
            super.onFinish(profileApiResult);

            // The overlay is hidden before the profile is inspected, so the screen is visible
            // again even when getScores throws below.
            hideOverlappedContentLoadingView();

            try {
                // getScores can throw ApiResultReducedException; that is only logged, so no dialog
                // and no navigation follow.
                if (profileApiResult.getScores().getFollower() == 0) {
                    // フォロワーが0人の場合
                    showOkDialog("フォロワーがいません。");
                } else {
                    // Passes both the current talk and the freshly loaded profile; `detail` was
                    // already used when the follower button was clicked.
                    startActivity(getActivityLauncher().showTalkShareUserFollowerActivityIntent(detail, profileApiResult));
                    overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
                }
            } catch (ApiResultReducedException e) {
                Log.e(e);
            }
        }
    }

    private static final String FRAGMENT_TAG_MEMBER_LIST = "memberList";
    /**
     * Both request codes are generated once when the class loads and are only compared in
     * onActivityResult.
     */
    private static final int REQUEST_CODE_TALK_UPDATE             = PrcmActivityV2.generateViewId();
    private static final int REQUEST_CODE_LOGIN_CHECK = PrcmActivityV2.generateViewId();

    /**
     * This key is also reused as the saved-state key in onSaveInstanceState and onCreate.
     */
    public static final String INTENT_EXTRA_TALK_DETAIL = "talk_detail";
    /**
     * Carries a long talk id; onNewIntent uses it only when no full TalkDetailResult extra is
     * present.
     */
    public static final String INTENT_EXTRA_TALK_ID = "gazo_id";

    /**
     * Created with the activity, so it posts to the main looper; onUpdateApiResultCache uses it to
     * render on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Stays null until the first load; the share, menu and reload handlers dereference it and
     * assume a talk has been loaded.
     */
    private TalkDetailResult detail = null;
    /**
     * The activity is registered on this bus only between onResume and onPause.
     */
    private final EventBus eventBus = EventBus.getDefault();

    @Override
    public TalkDetailResult getCurrentTalk() {
        return detail;
    }

    private TalkMenuTitlebarIconView talkMenuIconView = null;
    private AppBarLayout appBarLayout;

    // Main content
    private View getContentView() {
        return findViewById(R.id.main_content_scroll);
    }

    // caption expand handling
    private int shortCaptionHeight = -1;

    /**
     * Animates the height of the full caption view between the collapsed height and the full
     * height, writing the new height into its layout params each frame.
     */
    public class ExpandCaptionAnimation extends Animation {

        private final boolean expand;
        final  int targetHeight;
        int newHeight;
        private final View longView;

        public ExpandCaptionAnimation(boolean expand, View captionFullView, int captionFullHeight) {
            this.expand = expand;
            this.longView = captionFullView;
            // The direction picks the start and end: expanding goes from shortCaptionHeight to the
            // full height and collapsing goes back; expandCaption measures shortCaptionHeight
            // before building this object.
            this.targetHeight = expand ? captionFullHeight : shortCaptionHeight;
            this.newHeight = expand ? shortCaptionHeight : captionFullHeight;
        }

        @Override
        public void applyTransformation(float interpolatedTime, Transformation t) {
            if (expand) {
                // newHeight is overwritten every frame, so each step interpolates the remaining
                // gap rather than the original span: from 100 to 300, t=0.5 gives 200, then t=0.6
                // gives (300-200)*0.6+200=260. At t=1 the result is exactly targetHeight, and once
                // reached the guard leaves it there.
                if (newHeight < targetHeight) {
                    newHeight = (int) ((targetHeight - newHeight) * interpolatedTime + newHeight);
                }
                longView.getLayoutParams().height = newHeight;
                longView.requestLayout();
            } else {
                if (newHeight > targetHeight) {
                    // The same cumulative scheme shrinking: from 300 to 100, t=0.5 gives
                    // 300-(200*0.5)=200, and t=1 lands exactly on 100.
                    newHeight = (int) (newHeight - ((newHeight - targetHeight) * interpolatedTime));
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
     * Restores the collapsed state only at the end of a collapse; after an expand the full view
     * stays visible at its full height.
     */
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
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (! expand) {
                shortView.setVisibility(View.VISIBLE);
                longView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * Switches between the collapsed and full caption with a height animation. Running animations
     * are cleared first so an earlier one does not keep writing heights into the full view during
     * the new one.
     */
    private void expandCaption(final boolean expand, int animationDuration) {
        // 既存のアニメーションをすべて停止
        final View shortView = findViewById(R.id.talk_caption);
        final View longView = findViewById(R.id.talk_caption_full);

        shortView.clearAnimation();
        longView.clearAnimation();

        // 折りたたんでいるときの長さ
        if (shortCaptionHeight < 0) {
            // Measures at the collapsed view's current width with unbounded height, which yields
            // its natural height for caching.
            shortView.measure(View.MeasureSpec.makeMeasureSpec(shortView.getMeasuredWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            shortCaptionHeight = shortView.getMeasuredHeight();
        }

        // 展開後の長さ
        longView.measure(View.MeasureSpec.makeMeasureSpec(shortView.getMeasuredWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // The full caption is measured at the collapsed view's width so both wrap the same way;
        // Math.max keeps the full height from being below the collapsed one, so an expand never
        // shrinks the view.
        final int longCaptionHeight = Math.max(longView.getMeasuredHeight(), shortCaptionHeight);

        // アニメーション
        final Animation animation = new ExpandCaptionAnimation(expand, longView, longCaptionHeight);
        animation.setDuration(animationDuration);
        animation.setAnimationListener(new ExpandCaptionAnimationListener(expand, shortView, longView));

        // Posted so the swap runs after the current click handling. The full view's height is set
        // to the start value before it becomes visible, so it does not flash at the wrong size
        // before the first frame, and the collapsed view is hidden for the whole animation in both
        // directions.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                shortView.setVisibility(View.GONE);

                ViewGroup.LayoutParams layoutParams = longView.getLayoutParams();
                layoutParams.height = expand ? shortCaptionHeight : longCaptionHeight;
                longView.requestLayout();

                longView.setVisibility(View.VISIBLE);

                longView.startAnimation(animation);
            }
        });
    }

    /**
     * Does nothing while an icon exists; updateTalkInfoInner removes and nulls the icon first to
     * force a new one.
     */
    private void initTitlebarIcon() {
        if (talkMenuIconView == null) {
            talkMenuIconView = new TalkMenuTitlebarIconView(getContext());
            talkMenuIconView.setOnClickListener(new TalkMenuIconViewOnClickListener());
            talkMenuIconView.setId(generateViewId());
            addTitlebarIconRight(talkMenuIconView, (ViewGroup) findViewById(R.id.root_layout));
        }
    }

    /**
     * Rebuilds the screen from `detail`. It throws ApiResultReducedException when there is no
     * talk, and closes the activity for a blocked talk before touching any view.
     */
    private void updateTalkInfoInner() throws ApiResultReducedException {
        if (detail == null) {
            throw new ApiResultReducedException("TalkDetailResult is Null.");
        }

        // TalkFlagsから閲覧可否を判断する
        if (detail.getFlags().isBlocked()) {
            // The toast is skipped when the activity is already finishing, but finish is still
            // called.
            if (isFinishing() == false) {
                PrcmToast.showLong(getContext(), "このトークは閲覧できません。");
            }
            finish();
            return;
        }

        // Calls this class's no-argument setContentView, which re-adds the caption views and wires
        // the title tap.
        setContentView();

        try {
            // If removal throws IllegalStateException the field is not nulled, so the
            // initTitlebarIcon call below keeps the existing icon rather than adding a second one.
            removeTitlebarIcon(talkMenuIconView, (ViewGroup) findViewById(R.id.root_layout));
            talkMenuIconView = null;
        } catch (IllegalStateException e) {
            Log.printStackTrace(e);
        }
        initTitlebarIcon();

        // set title
        setTitle(detail.getTitle());

        // join button
        TalkJoinImageButton talkJoinImageButton = (TalkJoinImageButton) _findViewById(R.id.talk_join_btn);
        TextView talkMemberStatusView = (TextView) _findViewById(R.id.talk_member_status);

        // The membership label replaces the join button only for a logged-in member; a logged-out
        // user always sees the join button.
        if (getContext().isLoggedIn() == true && detail.getFlags().isMember()) {
            talkJoinImageButton.setVisibility(View.GONE);
            talkMemberStatusView.setVisibility(View.VISIBLE);
        } else {
            talkJoinImageButton.setVisibility(View.VISIBLE);
            talkMemberStatusView.setVisibility(View.GONE);
        }

        PictureView talkImagePreview = (PictureView) _findViewById(R.id.talk_image_preview);
        talkImagePreview.setImagePrcmThumbnail(detail.getImageThumbnail());

        TextView talkTitleView = (TextView) _findViewById(R.id.talk_title);
        talkTitleView.setText(detail.getTitle());

        TextView commentCountView = (TextView) _findViewById(R.id.comment_count);
        // Formatted with the default locale's number grouping, e.g. 12345 shows as "12,345" in an
        // English locale.
        commentCountView.setText(NumberFormat.getInstance().format(detail.getScores().getComment()));

        TextView lastCommentedAtView = (TextView) findViewById(R.id.last_commented_at);
        // With no last comment date, both the value and its label are hidden rather than left
        // blank.
        if (detail.getLastCommentedAt() != null) {
            lastCommentedAtView.setText(DateUtil.toScreen(detail.getLastCommentedAt(), getContext()));
        } else {
            lastCommentedAtView.setVisibility(View.GONE);
            findViewById(R.id.last_commented_at_label).setVisibility(View.GONE);
        }

        // caption
        TextView talkCaptionView = (TextView) _findViewById(R.id.talk_caption);
        // The collapsed and full captions get the same text, but each gets its own tracking data
        // and builder instance.
        AnalyticsUtils.EventTrackData trackData = new AnalyticsUtils.EventTrackData((AnalyticsUtils.Interface) this);
        trackData.setCategory("talk");
        trackData.setLabel("talk_detail");
        PrcmSpannableStringBuilder ssb = new PrcmSpannableStringBuilder(this, detail.getCaptionReplacedTalkUrl());
        ssb.setEventTrackData(trackData);
        talkCaptionView.setText(ssb.getReplacedTalkLink());
        talkCaptionView.setMovementMethod(LinkMovementMethod.getInstance());

        TextView talkCaptionFullView = (TextView) _findViewById(R.id.talk_caption_full);
        trackData = new AnalyticsUtils.EventTrackData((AnalyticsUtils.Interface) this);
        trackData.setCategory("talk");
        trackData.setLabel("talk_detail");
        ssb = new PrcmSpannableStringBuilder(this, detail.getCaptionReplacedTalkUrl());
        ssb.setEventTrackData(trackData);
        talkCaptionFullView.setText(ssb.getReplacedTalkLink());
        talkCaptionFullView.setMovementMethod(LinkMovementMethod.getInstance());

        // categories
        TalkDetailCategoriesLayout detailCategories = (TalkDetailCategoriesLayout) _findViewById(R.id.detail_categories);
        // Cleared first because this method runs again on each reload, and the categories would
        // otherwise be appended twice.
        detailCategories.removeAllViews();
        for (String category : detail.getCategories()) {
            TalkCategoryOnClickListener clickListener = new TalkCategoryOnClickListener(category);
            detailCategories.addCategory(category, clickListener);
        }

        // detail_tags
        DetailTagsLayout tagLayout = (DetailTagsLayout) _findViewById(R.id.detail_tags);
        // Cleared for the same reason as the categories, so re-rendering does not duplicate tags.
        tagLayout.removeAllViews();
        for (String tag : detail.getTags()) {
            TalkTagOnClickListener clickListener = new TalkTagOnClickListener(tag);
            tagLayout.addTag(tag, clickListener);
        }

        TextView memberCountView = (TextView) findViewById(R.id.member_count);
        // Wrapped in parentheses after formatting, e.g. 1500 members shows "(1,500)".
        memberCountView.setText(String.format("(%s)", NumberFormat.getInstance().format(detail.getScores().getMember())));

        TalkDetailMemberListFragment fragmentOld = (TalkDetailMemberListFragment) findFragmentByTag(FRAGMENT_TAG_MEMBER_LIST);
        // The existing member list is reused only when it shows the same talk id; any other talk
        // gets a fresh fragment.
        if (fragmentOld != null && fragmentOld.getTalkDetailResultArgument().getTalkId() == detail.getTalkId()) {
            fragmentOld.reload();
        } else {
            // 念のため既存のフラグメントを削除
            FrameLayout frameLayout = (FrameLayout) _findViewById(R.id.talk_detail_member_list_layout);
            frameLayout.removeAllViews();
            TalkDetailMemberListFragment fragment = new TalkDetailMemberListFragment();
            fragment.setTalkDetailResultArgument(detail);

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.talk_detail_member_list_layout, fragment, FRAGMENT_TAG_MEMBER_LIST);
            try {
                // commitAllowingStateLoss lets the commit go through after state has been saved,
                // at the cost of losing it on restore; any IllegalStateException is logged and the
                // member list is left as is.
                fragmentTransaction.commitAllowingStateLoss();
            } catch (IllegalStateException e) {
                Log.printStackTrace(e);
            }
        }
    }

    /**
     * Expands the caption and then hands the full view's clicks to the collapse listener, so the
     * two listeners toggle each other.
     */
    public class CaptionExpandOnClickListener implements View.OnClickListener {

        private CaptionExpandOnClickListener() {
        }

        @Override
        public void onClick(View v) {
            final TextView captionFullView = (TextView) findViewById(R.id.talk_caption_full);
            captionFullView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ico_readmore_close);

            expandCaption(true, 500);

            captionFullView.setOnClickListener(captionCollapseListener);
        }
    }

    public class CaptionCollapseOnClickListener implements View.OnClickListener {

        private CaptionCollapseOnClickListener() {
        }

        @Override
        public void onClick(View v) {

            final TextView captionFullView = (TextView) findViewById(R.id.talk_caption_full);
            captionFullView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ico_readmore);

            expandCaption(false, 500);

            captionFullView.setOnClickListener(captionExpandListener);
        }
    }

    /**
     * Both listeners are field-initialized at construction, so each exists by the time the other's
     * onClick reads it.
     */
    private View.OnClickListener captionExpandListener = new CaptionExpandOnClickListener();
    private View.OnClickListener captionCollapseListener = new CaptionCollapseOnClickListener();

    public class TalkMenuIconViewOnClickListener implements View.OnClickListener {
        private TalkMenuIconViewOnClickListener() {
        }

        @Override
        public void onClick(View v) {
            // The menu is blocked while the loading overlay is shown; its result comes back under
            // REQUEST_CODE_TALK_UPDATE.
            if (isShownOverlapContentLoadingView() == false) {
                startActivityForResult(
                        getActivityLauncher().showTalkMenuActivityIntent(detail),
                        REQUEST_CODE_TALK_UPDATE);
            }
        }
    }

    public class TalkCategoryOnClickListener implements View.OnClickListener {

        private final String category;

        public TalkCategoryOnClickListener(String category) {
            super();
            this.category = category;
        }

        @Override
        public void onClick(View v) {
            // Opens the talk search grid for the tapped category, then logs the click to both
            // analytics back ends.
            PrcmActivityLauncher activityLauncher = new PrcmActivityLauncher(getContext());
            getContext().startActivity(
                    activityLauncher.showSearchTalkGridActivityIntent(category, true));
            FirebaseUtils.logEvent(getContext(), "talk_click_talk_detail_category");
            AnalyticsUtils.getInstance(getContext()).trackEvent(getActivity(), "talk", "click_talk_detail_category", category, null);
        }
    }

    public class TalkTagOnClickListener implements View.OnClickListener {

        private final String tag;

        public TalkTagOnClickListener(String tag) {
            super();
            this.tag = tag;
        }

        @Override
        public void onClick(View v) {
            // Same flow as the category listener, searching by the tapped tag.
            PrcmActivityLauncher activityLauncher = new PrcmActivityLauncher(getContext());
            getContext().startActivity(
                    activityLauncher.showSearchTalkGridActivityIntent(tag, true));
            FirebaseUtils.logEvent(getContext(), "talk_click_talk_detail_tag");
            AnalyticsUtils.getInstance(getContext()).trackEvent(getActivity(), "talk", "click_talk_detail_tag", tag, null);
        }
    }

    public class TitlebarOnClickListener implements View.OnClickListener {

        private TitlebarOnClickListener() {
        }

        @Override
        public void onClick(View v) {
            // Tapping the title fully expands the app bar without animation.
            appBarLayout.setExpanded(true, false);
        }
    }

    /**
     * Called when the collapsed caption gets truncated; only then does it become clickable and
     * show the read-more icon, so a short caption stays plain.
     */
    public class CaptionOnEllipsizeTextListener implements PrcmMultilineEllipsizeTextView.OnEllipsizeTextListener {

        private CaptionOnEllipsizeTextListener() {
        }

        @Override
        public void OnEllipsizeText(
                PrcmMultilineEllipsizeTextView view,
                CharSequence text,
                CharSequence replacedText) {
            view.setClickable(true);
            view.setOnClickListener(captionExpandListener);

            view.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ico_readmore);
            // Padding is 5 scaled by relative density, e.g. a density of 2.0 gives 10 pixels.
            view.setCompoundDrawablePadding((int) (5 * PrcmDisplay.getRelativeDensity(getContext())));
        }
    }

    /**
     * Builds the collapsed caption: at most 4 lines, ending in "..." when cut, placed below
     * R.id.mypage_published. It starts non-clickable until the ellipsize listener enables it.
     */
    public void initializeCaption() {
        FrameLayout descriptionLayout = (FrameLayout)_findViewById(R.id.description_layout);

        PrcmMultilineEllipsizeTextView captionTextView = new PrcmMultilineEllipsizeTextView(getContext());
        captionTextView.setId(R.id.talk_caption);
        captionTextView.setTextColor(getResources().getColor(R.color.v2_font_color));
        captionTextView.setEllipsizeReplaceText("...");
        captionTextView.setMaxLines(4);
        captionTextView.setText("");
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.BELOW, R.id.mypage_published);
        descriptionLayout.addView(captionTextView, layoutParams);
        captionTextView.setClickable(false);
        captionTextView.setOnClickListener(null);
        captionTextView.setEllipsizeTextListener(new CaptionOnEllipsizeTextListener());
    }

    /**
     * Builds the full caption in the same spot, hidden at first, with the close icon and the
     * collapse listener already attached.
     */
    public void initializeCaptionFull() {
        FrameLayout descriptionLayout = (FrameLayout)_findViewById(R.id.description_layout);

        TextView captionTextView = new TextView(getContext());
        captionTextView.setId(R.id.talk_caption_full);
        captionTextView.setTextColor(getResources().getColor(R.color.v2_font_color));
        captionTextView.setText("");
        captionTextView.setVisibility(View.GONE);
        captionTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ico_readmore_close);
        captionTextView.setCompoundDrawablePadding((int) (5 * PrcmDisplay.getRelativeDensity(getContext())));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.BELOW, R.id.mypage_published);
        descriptionLayout.addView(captionTextView, layoutParams);
        captionTextView.setClickable(true);
        captionTextView.setOnClickListener(captionCollapseListener);
    }

    /**
     * Runs on each render from updateTalkInfoInner, after the layout set in onCreate, and adds the
     * caption views that later findViewById calls look up.
     */
    public void setContentView() {
        findViewById(R.id.titlebar_text).setClickable(true);
        findViewById(R.id.titlebar_text).setOnClickListener(new TitlebarOnClickListener());
        initTitlebarIcon();
        initializeCaption();
        initializeCaptionFull();
    }

    public void reloadTalkInfo() {
        // Needs a loaded talk, since the id comes from `detail`.
        reloadTalkInfo(detail.getTalkId());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_TALK_UPDATE) {
            // A reload from either the update or the menu activity refetches the talk, and a
            // deletion closes this screen; both return without calling super.
            if (resultCode == TalkUpdateActivity.RESULT_RELOAD || resultCode == TalkMenuActivity.RESULT_RELOAD) {
                reloadTalkInfo();
                return;
            } else if (resultCode == TalkUpdateActivity.RESULT_DELETED) {
                finish();
                return;
            }
        } else if (requestCode == REQUEST_CODE_LOGIN_CHECK) {
            // A login check that does not return RESULT_OK reloads the talk; RESULT_OK finishes
            // and then still passes the result on to super.
            if (resultCode != RESULT_OK) {
                // failed login
                reloadTalkInfo();
                return;
            } else {
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.v2_talk_detail);

        // Without the scroll container nothing can be shown, so the missing view is recorded as a
        // NullPointerException and the activity closes.
        if (getContentView() == null) {
            Exception ex = new NullPointerException();
            CrashlyticsUtils.recordException(ex);
            Log.printStackTrace(ex);
            finish();
            return;
        }

        // The content stays invisible until a load finishes and hideOverlappedContentLoadingView
        // shows it.
        getContentView().setVisibility(View.INVISIBLE);

        appBarLayout = findViewById(R.id.appbar_layout);

        // A fresh start goes through the same intent handling as onNewIntent; a restore rebuilds
        // from the saved talk instead.
        if (savedInstanceState == null) {
            onNewIntent(getIntent());
        } else {
            // 以前の詳細を破棄
            TalkDetailResult.cache.removeListener(this);

            // 再取得して画面を更新してみる
            detail = savedInstanceState.getParcelable(INTENT_EXTRA_TALK_DETAIL);

            TalkDetailResult.cache.addListener(detail, this);

            try {
                // getNewer may swap in a newer cached copy; when it throws
                // ApiResultCacheInvalidatedException, the content is replaced by an empty view and
                // the talk is fetched again.
                detail = TalkDetailResult.cache.getNewer(detail);
                updateTalkInfo();
            } catch (ApiResultCache.ApiResultCacheInvalidatedException e) {
                Log.i(e);
                super.setContentView(new View(getContext()));

                reloadTalkInfo();
            }
        }

        // Treasure Data 実行
        TreasureDataUtils.getInstance(getContext()).uploadEventsToActivity("app_view_talk_detail");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the register call in onResume, so join-button events only arrive while the
        // screen is in the foreground.
        eventBus.unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        eventBus.register(this);
    }

    @Subscribe
    public void onEvent(TalkJoinImageButton.TalkJoinButtonClickedEvent event) {
        // Each join-button click event triggers a full refetch of the current talk.
        reloadTalkInfo();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A full TalkDetailResult in the intent is preferred; it is rendered right away, and if
        // the cache has invalidated it or rendering fails, the talk is fetched again by its id.
        if (intent.hasExtra(INTENT_EXTRA_TALK_DETAIL)) {
            // 以前の詳細を破棄
            TalkDetailResult.cache.removeListener(this);

            // 再取得して画面を更新してみる
            detail = intent.getParcelableExtra(INTENT_EXTRA_TALK_DETAIL);

            TalkDetailResult.cache.addListener(detail, this);

            try {
                detail = TalkDetailResult.cache.getNewer(detail);
                updateTalkInfoInner();
            } catch (ApiResultCache.ApiResultCacheInvalidatedException | ApiResultReducedException e) {
                Log.i(e);
                reloadTalkInfo(detail.getTalkId());
            }
        } else if (intent.hasExtra(INTENT_EXTRA_TALK_ID)) {
            // hasExtra was checked just above, so the default of 0 is not used when the extra
            // holds a long.
            long talkId = intent.getLongExtra(INTENT_EXTRA_TALK_ID, 0);
            reloadTalkInfo(talkId);
        } else {
            // An intent with neither extra is rejected with an exception.
            throw new InvalidParameterException();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets onCreate rebuild the screen from this talk on restore instead of starting from the
        // intent.
        outState.putParcelable(INTENT_EXTRA_TALK_DETAIL, detail);
    }

    @Override
    public void onUpdateApiResultCache(final TalkDetailResult detail) {
        // The update is applied on the handler's main-thread looper, and the field is only written
        // inside the posted task; a render failure shows an error and closes the screen.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    TalkDetailActivity.this.detail = detail;
                    updateTalkInfoInner();
                } catch (ApiResultReducedException e) {
                    Log.printStackTrace(e);
                    showErrorAlertDialogAndFinish(e);
                }
            }
        });
    }

    /**
     * Renders and recovers from ApiResultReducedException: with no talk it reruns the intent
     * handling, otherwise it refetches the current talk.
     */
    public void updateTalkInfo() {
        try {
            updateTalkInfoInner();
        } catch (ApiResultReducedException e) {
            Log.i(e);
            if (detail == null) {
                onNewIntent(getIntent());
            } else {
                reloadTalkInfo();
            }
        }
    }

    @Override
    public PrcmActivityMainV2.ContentLoadingFragment showOverlapContentLoadingView() {
        // The no-argument overload hides the content view before showing the overlay; the API
        // tasks call the overload that takes a layout id instead.
        getContentView().setVisibility(View.INVISIBLE);
        return super.showOverlapContentLoadingView(R.id.loading_layout);
    }

    @Override
    public void hideOverlappedContentLoadingView() {
        super.hideOverlappedContentLoadingView();

    // Guarded because the content view may be absent, which is the case where onCreate finishes
    // early.
    if (getContentView() != null) {
      getContentView().setVisibility(View.VISIBLE);
    }
    }

    public void reloadTalkInfo(long talkId) {
        // A new Handler per reload, bound to the calling thread's looper, is handed to the task
        // for its callbacks.
        Handler handler = new Handler();
        TalkDetailResultApiChannelTask talkDetailResultApiChannelTask = new TalkDetailResultApiChannelTask(handler, talkId);
        // Queued with high priority on the shared API request channel; the task's onQueued then
        // shows the loading overlay.
        Channel.getApiRequestChannel().putRequest(talkDetailResultApiChannelTask, Channel.Priority.HIGH);
    }


    //////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // LINE
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public void onClickLine(View view) {
        // The share is logged before the app check, so it is counted even when the app is missing.
        FirebaseUtils.logEvent(getContext(), "talk_share_talk_detail_line");
        AnalyticsUtils.getInstance(this).trackEvent(this, "talk", "share", "talk_detail_LINE", detail.getTalkId());
        if (ShareUtilV2.isLineApplicationInstalled(getContext())) {
            try {
                // An UnsupportedEncodingException from building the share intent becomes a generic
                // error dialog.
                startActivity(ShareUtilV2.shareTalkByLine(detail));
            } catch (UnsupportedEncodingException e) {
                Log.printStackTrace(e);
                showOkDialog("予期せぬエラーが発生しました。");
            }
        } else {
            showOkDialog("LINEアプリがインストールされていません。");
        }
    }


    //////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Twitter
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public void onClickTweet(View view) {
        // Same flow as the LINE share: log first, check the app, then build the share intent.
        FirebaseUtils.logEvent(getContext(), "talk_share_talk_detail_Twitter");
        AnalyticsUtils.getInstance(this).trackEvent(this, "talk", "share", "talk_detail_Twitter", detail.getTalkId());
        if (ShareUtilV2.isTwitterApplicationInstalled(getContext())) {
            try {
                startActivity(ShareUtilV2.shareTalkByTwitter(detail));
            } catch (UnsupportedEncodingException e) {
                Log.printStackTrace(e);
                showOkDialog("予期せぬエラーが発生しました。");
            }
        } else {
            showOkDialog("Twitterアプリがインストールされていません。");
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Copy Link
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public void onClickCopyLink(View view) {
        FirebaseUtils.logEvent(getContext(), "talk_share_talk_detail_url");
        AnalyticsUtils.getInstance(this).trackEvent(this, "talk", "share", "talk_detail_url", detail.getTalkId());
        // The talk's web URL is passed to a separate activity that handles the copying.
        startActivity(getActivityLauncher().showTalkShareCopyUrlActivityIntent(detail.getWebUrlDetail()));
    }


    //////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Look content
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public void onClickLookTalkContent(View view) {
        // Opens the talk's content screen by id only.
        startActivity(getActivityLauncher().showTalkContentActivityIntent(detail.getTalkId()));
    }


    //////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Follower
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public void onClickFollower(View view) {
        FirebaseUtils.logEvent(getContext(), "talk_share_talk_detail_follower");
        AnalyticsUtils.getInstance(this).trackEvent(this, "talk", "share", "talk_detail_follower", detail.getTalkId());

        // A logged-in user first gets a profile fetch, which checks the follower count before
        // opening the follower picker; a logged-out user is sent to the registration guidance with
        // a fade-in.
        if (getContext().isLoggedIn() == true) {
            // ログイン状態

            // 自分のユーザーIDを取得し、かつ最新のProfileApiResultを取得するためにProfileApiを利用する
            Handler handler = new Handler();
            ProfileApiResultApiChannelTask profileApiResultApiChannelTask = new ProfileApiResultApiChannelTask(handler);
            Channel.getApiRequestChannel().putRequest(profileApiResultApiChannelTask, Channel.Priority.HIGH);
        } else {
            startActivity(getActivityLauncher().showTutorialRegisterGuidanceActivityIntent("ログインが必要です！", "チュートリアル - トークシェア", "talk_share_follower"));
            overridePendingTransition(R.anim.fadein, R.anim.fixed);
        }
    }

}
