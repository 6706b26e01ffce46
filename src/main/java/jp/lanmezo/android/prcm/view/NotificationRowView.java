/*
 * Binds one notification from the list API into a row with a message, a relative date, an optional
 * user avatar with a follow button, and an optional thumbnail on the right, and handles taps on
 * it. setNotification stores the data and the read flag, then calls initialize. initialize resets
 * the shared widgets, sets the message, date and background, and dispatches on the notification
 * type to a per-type initializer; that initializer casts the data, fills the images and installs a
 * matching click listener. Every listener except the warn and message ones extends
 * CommonClickListener, whose onClick queues a mark-read request and re-renders the row before the
 * subclass navigates and logs analytics. Each initialize pass first hides the optional widgets, so
 * nothing from an earlier binding of the same row carries over.
 */
package jp.lanmezo.android.prcm.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import com.bumptech.glide.Glide;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityLauncher;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityV2;
import jp.lanmezo.android.prcm.activity.basic.PrcmContextWrapper;
import jp.lanmezo.android.prcm.api.NotificationApi;
import jp.lanmezo.android.prcm.api.data.NotificationApiResult;
import jp.lanmezo.android.prcm.api.data.NotificationApiResult.NotificationApiResultAlbumFeedPosted;
import jp.lanmezo.android.prcm.api.data.NotificationApiResult.NotificationApiResultAlbumFolowed;
import jp.lanmezo.android.prcm.api.data.NotificationApiResult.NotificationApiResultCollectionRecommend;
import jp.lanmezo.android.prcm.api.data.NotificationApiResult.NotificationApiResultComment;
import jp.lanmezo.android.prcm.api.data.NotificationApiResult.NotificationApiResultCommentReplied;
import jp.lanmezo.android.prcm.api.data.NotificationApiResult.NotificationApiResultFollowed;
import jp.lanmezo.android.prcm.api.data.NotificationApiResult.NotificationApiResultInfo;
import jp.lanmezo.android.prcm.api.data.NotificationApiResult.NotificationApiResultInquiryReply;
import jp.lanmezo.android.prcm.api.data.NotificationApiResult.NotificationApiResultLiked;
import jp.lanmezo.android.prcm.api.data.NotificationApiResult.NotificationApiResultMessage;
import jp.lanmezo.android.prcm.api.data.NotificationApiResult.NotificationApiResultNewsCommentReply;
import jp.lanmezo.android.prcm.api.data.NotificationApiResult.NotificationApiResultNewsGoodBad;
import jp.lanmezo.android.prcm.api.data.NotificationApiResult.NotificationApiResultNovel;
import jp.lanmezo.android.prcm.api.data.NotificationApiResult.NotificationApiResultQa;
import jp.lanmezo.android.prcm.api.data.NotificationApiResult.NotificationApiResultSearch;
import jp.lanmezo.android.prcm.api.data.NotificationApiResult.NotificationApiResultTalkComment;
import jp.lanmezo.android.prcm.api.data.NotificationApiResult.NotificationApiResultTalkCommentReplied;
import jp.lanmezo.android.prcm.api.data.NotificationApiResult.NotificationApiResultTalkShare;
import jp.lanmezo.android.prcm.api.data.NotificationApiResult.NotificationApiResultTimelineUpdated;
import jp.lanmezo.android.prcm.api.data.NotificationApiResult.NotificationApiResultWarn;
import jp.lanmezo.android.prcm.api.data.PictureDetailResult;
import jp.lanmezo.android.prcm.api.data.ProfileApiResult;
import jp.lanmezo.android.prcm.api.data.TalkDetailResult;
import jp.lanmezo.android.prcm.api.ok.ApiWorker;
import jp.lanmezo.android.prcm.api.ok.MessageApi;
import jp.lanmezo.android.prcm.constants.PrcmUrl;
import jp.lanmezo.android.prcm.exception.AnonymousDataException;
import jp.lanmezo.android.prcm.exception.ApiResultReducedException;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.service.NotificationIntentMarkReadActivity;
import jp.lanmezo.android.prcm.util.AnalyticsUtils;
import jp.lanmezo.android.prcm.util.DateUtil;
import jp.lanmezo.android.prcm.util.FirebaseUtils;
import jp.lanmezo.android.prcm.util.FollowButtonPlace;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.util.TreasureDataUtils;
import jp.lanmezo.android.prcm.view.buttons.UserFollowStateImageButton;
import jp.lanmezo.android.prcm.worker.ApiChannelTask;
import jp.lanmezo.android.prcm.worker.Channel;

import com.bumptech.glide.request.RequestOptions;

/**
 * お知らせリストの行部分のView
 */

public class NotificationRowView extends RelativeLayout {

    /**
     * Titles passed to browse; a non-empty title makes browse open an in-app web screen with that
     * title instead of a plain ACTION_VIEW intent.
     */
    static final String QA_TITLE = "pricanQA";
    static final String NOVEL_TITLE = "プリ小説";
    static final String NEWS_TITLE = "ニュース詳細";
    static final String WARN_TITLE = "ペナルティ警告通知";
    static final String INFO_TITLE = "お知らせ詳細";
    static final String INQUERY_REPLY_TITLE = "事務局からのメッセージ";
    static final String MESSAGE_TITLE = "メッセージ";

    /**
     * Wraps the construction context and supplies the login state, the API access key for
     * mark-read calls and the hosting activity for error dialogs.
     */
    private final PrcmContextWrapper contextWrapper;
    /**
     * Builds the intents the click listeners start; browse also uses it for the in-app web
     * screens.
     */
    private final PrcmActivityLauncher launcher;
    /**
     * Notification currently bound by setNotification; initialize reads it and each per-type
     * initializer casts it to the subclass for its type, so the type field and the runtime class
     * must agree or the cast fails.
     */
    private NotificationApiResult notification;
    /**
     * Read state actually shown; starts from the server flag, may be forced to false for
     * logged-out users, and becomes true when a tap triggers mark-read.
     */
    private boolean isRead = false;

    /**
     * Layout-inflation constructor: inflates the row layout into this view and hides the avatar,
     * follow button and right thumbnail until a notification is bound.
     */
    public NotificationRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.contextWrapper = new PrcmContextWrapper(context);
        this.launcher = new PrcmActivityLauncher(context);

        LayoutInflater inflar = LayoutInflater.from(context);
        inflar.inflate(R.layout.v2_alert_list_row, this);

        findViewById(R.id.imageViewUser).setVisibility(GONE);
        findViewById(R.id.follow_button).setVisibility(GONE);
        findViewById(R.id.imageViewAlert).setVisibility(GONE);
    }

    /**
     * Code constructor doing the same setup as the attribute constructor; the two must stay in
     * step because rows may be created either way.
     */
    public NotificationRowView(Context context) {
        super(context);
        this.contextWrapper = new PrcmContextWrapper(context);
        this.launcher = new PrcmActivityLauncher(context);

        LayoutInflater inflar = LayoutInflater.from(context);
        inflar.inflate(R.layout.v2_alert_list_row, this);

        findViewById(R.id.imageViewUser).setVisibility(GONE);
        findViewById(R.id.follow_button).setVisibility(GONE);
        findViewById(R.id.imageViewAlert).setVisibility(GONE);
    }


    /**
     * Opens a URL in the web information screen when a title is given, otherwise as a plain
     * ACTION_VIEW intent.
     */
    private void browse(String browseUrl, String title) {
        browse(browseUrl, title, false);
    }

    /**
     * Chooses where a URL opens. Example: a novel-domain URL goes to the novel web view whatever
     * the title; any other URL with a null title opens as ACTION_VIEW; with a title and
     * simpleBrowse false it opens the web information screen; with simpleBrowse true it opens the
     * simple browse screen.
     */
    private void browse(String browseUrl, String title, boolean simpleBrowse) {

        // A null or empty URL makes the tap do nothing here, although CommonClickListener may
        // already have marked the notification read.
        if (TextUtils.isEmpty(browseUrl)) {
            return;
        }

        // Novel URLs ignore both title and simpleBrowse and use a launcher built from the current
        // view context.
        if (PrcmUrl.isNovelDomain(browseUrl)) {
            PrcmActivityLauncher launcher = new PrcmActivityLauncher(getContext());
            getContext().startActivity(launcher.getNovelWebViewActivityIntent(browseUrl));
        } else {
            Intent intent;

            // The default intent hands the URL to whatever app handles ACTION_VIEW; it is replaced
            // below only when a title exists.
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(browseUrl));

            if (!TextUtils.isEmpty(title)) {
                if (simpleBrowse) {
                    intent = launcher.showSimpleWebBrowseActivityIntent(browseUrl, title);
                } else {
                    intent = launcher.showWebInformationActivityIntent(browseUrl, title);
                }
            }

            getContext().startActivity(intent);
        }
    }

    /**
     * Renders the bound notification. It is called from setNotification and again after each
     * mark-read so the background follows isRead, and it requires notification to be non-null.
     */
    private void initialize() {
        findViewById(R.id.imageViewUser).setVisibility(GONE);
        findViewById(R.id.follow_button).setVisibility(GONE);
        findViewById(R.id.imageViewAlert).setVisibility(GONE);
        findViewById(R.id.textViewDate).setVisibility(VISIBLE);
        setMessage(notification.message);
        // The Date constructor treats createdAt as milliseconds since the epoch.
        setDate(new Date(notification.createdAt));

        //メッセージの種類によって背景色を変える
        switch (notification.type) {
            // For types not listed, the background changes only for logged-in users. For a
            // logged-out user no color is set here, so the row keeps whatever background it
            // already had.
            default:
                if (contextWrapper.isLoggedIn()) {
                    setBackgroundColor(isRead ? Color.WHITE : 0xFFF0F1F1);
                }
                break;
            // Info rows of logged-out users are always white, even though setNotification forced
            // isRead to false for them.
            case INFO:
                if (contextWrapper.isLoggedIn()) {
                    setBackgroundColor(isRead ? Color.WHITE : 0xFFF0F1F1);
                } else {
                    setBackgroundColor(Color.WHITE);
                }
                break;
            // Message rows follow isRead whatever the login state, matching setNotification, which
            // keeps their server read flag even when logged out.
            case MESSAGE:
                setBackgroundColor(isRead ? Color.WHITE : 0xFFF0F1F1);
                break;
            // Inquiry replies use one fixed color whether read or not.
            case INQUIRY_REPLY:
                setBackgroundColor(0xFFFFE8E8);
                break;
        }

        // Each branch installs a new click listener, replacing the one from the previous pass, and
        // shows only the widgets its type needs.
        switch (notification.type) {
            case LIKED:
                initializeLiked();
                break;
            case FOLLOWED:
                initializeFollowed();
                break;
            case ALBUM_FOLLOWED:
                initializeAlbumFolowed();
                break;
            case COMMENT:
                initializeCommented();
                break;
            case ALBUM_FEED_POSTED:
                initializeAlbumFeedPosted();
                break;
            case COMMENT_REPLIED:
                initializeCommentReplied();
                break;
            case QA:
                initializeQa();
                break;
            case NOVEL:
                initializeNovel();
                break;
            case WARN:
                initializeWarn();
                break;
            case INFO:
                initializeInfo();
                break;
            case MESSAGE:
                initializeMessage();
                break;
            case TIMELINE_UPDATED:
                initializeTimelineUpdated();
                break;
            case TALK_SHARE:
                initializeTalkShared();
                break;
            case TALK_COMMENT:
                initializeTalkCommented();
                break;
            case TALK_COMMENT_REPLIED:
                initializeTalkCommentReplied();
                break;
            case NEWS_GOOD_BAD:
                initializeNewsGoodBad();
                break;
            case NEWS_COMMENT_REPLY:
                initializeNewsCommentReply();
                break;
            case INQUIRY_REPLY:
                initializeInquiryReply();
                break;
            case COLLECTION_RECOMMEND:
                initializeCollectionRecommend();
                break;
            case SEARCH:
                initializeSearch();
                break;
            // A type without an initializer fails the bind with IllegalArgumentException rather
            // than leaving a half-filled row.
            default:
                throw new IllegalArgumentException();
        }//switch
    }

    /**
     * Search rows load a server icon URL into the avatar slot, using the info drawable as
     * placeholder and error image, and show the result picture on the right; unlike
     * setLeftThumbnail, no follow button appears.
     */
    private void initializeSearch() {
        NotificationApiResultSearch notification = (NotificationApiResultSearch) this.notification;
        ImageView imageViewNotificationIcon = (ImageView) findViewById(R.id.imageViewUser);
        imageViewNotificationIcon.setVisibility(VISIBLE);
        Glide.with(getContext())
                .load(notification.xxhdpi)
                .apply(new RequestOptions().centerCrop().placeholder(R.drawable.ic_notice_info).error(R.drawable.ic_notice_info))
                .into(imageViewNotificationIcon);
        setRightThumbnail(notification.picture);
        setOnClickListener(new SearchCommonClickListener(notification));
    }

    /**
     * Recommendation rows show the recommended user, with a follow button if followable, plus a
     * picture.
     */
    private void initializeCollectionRecommend() {
        NotificationApiResultCollectionRecommend notification = (NotificationApiResultCollectionRecommend) this.notification;
        setLeftThumbnail(notification.user);
        setRightThumbnail(notification.picture);
        setOnClickListener(new CollectionRecommendCommonClickListener(notification));
    }

    /**
     * Inquiry replies show a fixed letter icon in the avatar slot and no right thumbnail.
     */
    private void initializeInquiryReply() {
        NotificationApiResultInquiryReply notification = (NotificationApiResultInquiryReply) this.notification;
        ImageView imageViewNotificationIcon = (ImageView) findViewById(R.id.imageViewUser);
        imageViewNotificationIcon.setVisibility(VISIBLE);
        imageViewNotificationIcon.setImageResource(R.drawable.ic_notice_letter);
        setOnClickListener(new InquiryReplyCommonClickListener(notification));

    }

    /**
     * News rows show a fixed news icon on the left. The article image URL is loaded straight into
     * the PictureView's inner ImageView with Glide, bypassing setRightThumbnail and its prcm
     * thumbnail handling.
     */
    private void initializeNewsGoodBad() {
        NotificationApiResultNewsGoodBad notification = (NotificationApiResultNewsGoodBad) this.notification;

        ImageView imageViewNotificationIcon = (ImageView) findViewById(R.id.imageViewUser);
        imageViewNotificationIcon.setVisibility(VISIBLE);
        imageViewNotificationIcon.setImageResource(R.drawable.ic_notice_news);
        PictureView pictureView = (PictureView) findViewById(R.id.imageViewAlert);
        Glide.with(getContext())
                .load(notification.mNewsImageUrl)
                .apply(new RequestOptions().centerCrop())
                .into(pictureView.imageView);
        pictureView.setVisibility(VISIBLE);

        setOnClickListener(new NewsGoodBadClickListener(notification));

    }

    /**
     * Same layout as the news rating row; only the click listener differs.
     */
    private void initializeNewsCommentReply() {
        NotificationApiResultNewsCommentReply notification = (NotificationApiResultNewsCommentReply) this.notification;

        ImageView imageViewNotificationIcon = (ImageView) findViewById(R.id.imageViewUser);
        imageViewNotificationIcon.setVisibility(VISIBLE);
        imageViewNotificationIcon.setImageResource(R.drawable.ic_notice_news);
        PictureView pictureView = (PictureView) findViewById(R.id.imageViewAlert);
        Glide.with(getContext())
                .load(notification.mNewsImageUrl)
                .apply(new RequestOptions().centerCrop())
                .into(pictureView.imageView);
        pictureView.setVisibility(VISIBLE);

        setOnClickListener(new NewsCommentReplyClickListener(notification));
    }

    /**
     * Timeline, talk, comment, like and album rows share one pattern: user avatar with a follow
     * button on the left, and the related picture or talk image on the right.
     */
    private void initializeTimelineUpdated() {
        NotificationApiResultTimelineUpdated notification = (NotificationApiResultTimelineUpdated) this.notification;
        setLeftThumbnail(notification.user);
        setRightThumbnail(notification.picture);
        setOnClickListener(new TimelineUpdatedClickListener(notification));
    }

    /**
     * Talk rows use the TalkDetailResult overload, which reads the talk's image thumbnail instead
     * of a picture thumbnail.
     */
    private void initializeTalkCommentReplied() {
        NotificationApiResultTalkCommentReplied notification = (NotificationApiResultTalkCommentReplied) this.notification;
        setLeftThumbnail(notification.user);
        setRightThumbnail(notification.talk);
        setOnClickListener(new TalkCommentRepliedCommonClickListener(notification));
    }

    private void initializeTalkCommented() {
        NotificationApiResultTalkComment notification = (NotificationApiResultTalkComment) this.notification;
        setLeftThumbnail(notification.user);
        setRightThumbnail(notification.talk);
        setOnClickListener(new TalkCommentedCommonClickListener(notification));
    }

    private void initializeTalkShared() {
        NotificationApiResultTalkShare notification = (NotificationApiResultTalkShare) this.notification;
        setLeftThumbnail(notification.user);
        setRightThumbnail(notification.talk);
        setOnClickListener(new TalkSharedCommonClickListener(notification));
    }

    private void initializeAlbumFeedPosted() {
        NotificationApiResultAlbumFeedPosted notification = (NotificationApiResultAlbumFeedPosted) this.notification;
        // The avatar comes from the posted picture's own profile, not from a separate user field.
        setLeftThumbnail(notification.picture.getProfile());
        setRightThumbnail(notification.picture);
        setOnClickListener(new AlbumFeedPostedCommonClickListener(notification));
    }

    /**
     * アルバムフォローのお知らせを初期化する.
     */
    private void initializeAlbumFolowed() {
        NotificationApiResultAlbumFolowed notification = (NotificationApiResultAlbumFolowed) this.notification;
        setLeftThumbnail(notification.user);
        setRightThumbnail(notification.picture);
        setOnClickListener(new AlbumFolowedCommonClickListener(notification));
    }

    private void initializeCommentReplied() {
        NotificationApiResultCommentReplied notification = (NotificationApiResultCommentReplied) this.notification;

        setLeftThumbnail(notification.user);
        setRightThumbnail(notification.picture);
        setOnClickListener(new CommentRepliedCommonClickListener(notification));
    }

    private void initializeCommented() {
        NotificationApiResultComment notification = (NotificationApiResultComment) this.notification;
        setLeftThumbnail(notification.user);
        setRightThumbnail(notification.picture);
        setOnClickListener(new CommentedCommonClickListener(notification));
    }

    /**
     * Follow rows show only the follower; initialize already hid the right thumbnail, so it stays
     * hidden.
     */
    private void initializeFollowed() {
        NotificationApiResultFollowed notification = (NotificationApiResultFollowed) this.notification;
        setLeftThumbnail(notification.user);

        setOnClickListener(new FollowedCommonClickListener(notification));
    }

    /**
     * Info rows load a server-provided icon URL with the info drawable as placeholder and error
     * image; the follow button stays hidden as initialize left it.
     */
    private void initializeInfo() {
        NotificationApiResultInfo notification = (NotificationApiResultInfo) this.notification;
        ImageView imageViewNotificationIcon = (ImageView) findViewById(R.id.imageViewUser);
        imageViewNotificationIcon.setVisibility(VISIBLE);
        Glide.with(getContext())
                .load(notification.mXxhdpi)
                .apply(new RequestOptions().centerCrop().placeholder(R.drawable.ic_notice_info).error(R.drawable.ic_notice_info))
                .into(imageViewNotificationIcon);

        setOnClickListener(new InfoCommonClickListener(notification));
    }

    /**
     * Warn rows hide the date text. initialize() shows it again when the row is bound anew.
     */
    private void initializeWarn() {
        NotificationApiResultWarn notification = (NotificationApiResultWarn) this.notification;
        ImageView imageViewNotificationIcon = (ImageView) findViewById(R.id.imageViewUser);
        imageViewNotificationIcon.setVisibility(VISIBLE);
        ((TextView) findViewById(R.id.textViewDate)).setVisibility(GONE);
        // The warning drawable serves as both placeholder and error image, so a failed icon load
        // still shows a warning icon.
        Glide.with(getContext())
                .load(notification.mXxhdpi)
                .apply(new RequestOptions().centerCrop().placeholder(R.drawable.ic_dialog_warning).error(R.drawable.ic_dialog_warning))
                .into(imageViewNotificationIcon);
        setOnClickListener(new WarnClickListener(notification));
    }

    /**
     * Novel rows load their icon the same way as info rows; their tap passes no title to browse.
     */
    private void initializeNovel() {
        NotificationApiResultNovel notification = (NotificationApiResultNovel) this.notification;
        ImageView imageViewNotificationIcon = (ImageView) findViewById(R.id.imageViewUser);
        imageViewNotificationIcon.setVisibility(VISIBLE);
        Glide.with(getContext())
                .load(notification.xxhdpi)
                .apply(new RequestOptions().centerCrop().placeholder(R.drawable.ic_notice_info).error(R.drawable.ic_notice_info))
                .into(imageViewNotificationIcon);

        setOnClickListener(new NovelCommonClickListener(notification));
    }

    /**
     * Q&A rows show only the poster's avatar and follow button; no right thumbnail.
     */
    private void initializeQa() {
        NotificationApiResultQa notification = (NotificationApiResultQa) this.notification;

        setLeftThumbnail(notification.user);

        setOnClickListener(new QaClickListener(notification));
    }

    /**
     * Message rows load a server icon URL with the info drawable as fallback, and their tap uses a
     * separate mark-read path.
     */
    private void initializeMessage() {

        NotificationApiResultMessage notification = (NotificationApiResultMessage) this.notification;
        ImageView imageViewNotificationIcon = (ImageView) findViewById(R.id.imageViewUser);
        imageViewNotificationIcon.setVisibility(VISIBLE);
        Glide.with(getContext())
                .load(notification.xxhdpi)
                .apply(new RequestOptions().centerCrop().placeholder(R.drawable.ic_notice_info).error(R.drawable.ic_notice_info))
                .into(imageViewNotificationIcon);

        setOnClickListener(new MessageCommonClickListener(notification));
    }

    /**
     * Like rows show the user who liked and the liked picture.
     */
    private void initializeLiked() {
        NotificationApiResultLiked notification = (NotificationApiResultLiked) this.notification;
        setLeftThumbnail(notification.user);
        setRightThumbnail(notification.picture);
        setOnClickListener(new LikedCommonClickListener(notification));
    }

    /**
     * Right thumbnail from a picture. Null leaves the slot hidden as initialize set it. Otherwise
     * the slot is shown before loading, so if the thumbnail data throws ApiResultReducedException
     * the slot is visible but gets no new image, and the error is only logged.
     */
    public void setRightThumbnail(PictureDetailResult picture) {
        if (picture == null) {
            return;
        }

        PictureView pictureView = (PictureView) findViewById(R.id.imageViewAlert);
        pictureView.setVisibility(VISIBLE);

        try {
            pictureView.setImagePrcmThumbnail(picture.getThumbnails().middle);
        } catch (ApiResultReducedException ex) {
            Log.printStackTrace(ex);
        }
    }

    /**
     * Talk variant with the same null handling and exception handling, reading the talk's image
     * thumbnail.
     */
    public void setRightThumbnail(TalkDetailResult talk) {
        if (talk == null) {
            return;
        }

        PictureView pictureView = (PictureView) findViewById(R.id.imageViewAlert);
        pictureView.setVisibility(VISIBLE);

        try {
            pictureView.setImagePrcmThumbnail(talk.getImageThumbnail());
        } catch (ApiResultReducedException ex) {
            Log.printStackTrace(ex);
        }
    }

    /**
     * Defaults the follow button place to NOTIFICATION_LIST.
     */
    public void setLeftThumbnail(ProfileApiResult profile) {
        setLeftThumbnail(profile, FollowButtonPlace.NOTIFICATION_LIST);
    }

    /**
     * Shows the avatar and, for followable users, the follow button. The avatar is made visible
     * before the null check, so a null profile leaves a visible avatar holding its previous image
     * and no follow button (initialize hid it).
     */
    public void setLeftThumbnail(ProfileApiResult profile, FollowButtonPlace followButtonPlace) {
        ImageView imageViewUser = (ImageView) findViewById(R.id.imageViewUser);
        imageViewUser.setVisibility(VISIBLE);

        if (profile == null) {
            return;
        }

        UserFollowStateImageButton followButton = (UserFollowStateImageButton) findViewById(R.id.follow_button);
        // Follow on and off images are set on every bind, before deciding whether the button is
        // visible.
        followButton.setDoneImageResourceId(R.drawable.btn_s_follow_on);
        followButton.setNotDoneImageResourceId(R.drawable.btn_s_follow_off);

        // The target profile is set only for followable users; a hidden button keeps any profile
        // from an earlier binding but is not shown.
        if (profile.isUserFollowable(getContext())) {
            followButton.setTargetProfile(profile);
            followButton.setVisibility(VISIBLE);
            followButton.setFollowButtonPlace(followButtonPlace);
        } else {
            followButton.setVisibility(GONE);
        }

        // Reduced API data for the thumbnail makes the row show the default user icon instead of
        // leaving the old image.
        try {
            String profileThumbnailUrl = profile.getThumbnail(getContext()).getUrl();
            PrcmViewUtil.setProfileImage(getContext(), imageViewUser, profileThumbnailUrl);
        } catch (ApiResultReducedException e) {
            imageViewUser.setImageResource(R.drawable.ic_user_default);
            Log.printStackTrace(e);
        }//try
    }

    /**
     * Takes a CharSequence so formatted text can be passed to the HtmlTextView.
     */
    public void setMessage(CharSequence message) {
        ((HtmlTextView) findViewById(R.id.textViewUserAction)).setText(message);
    }

    /**
     * Parses a date string with DateUtil; an unparsable string blanks the date text instead of
     * leaving a stale value.
     */
    public void setDate(String date) {
        try {
            setDate(DateUtil.toDate(date));
        } catch (ParseException e) {
            ((TextView) findViewById(R.id.textViewDate)).setText("");
        }
    }

    /**
     * Formats the date relative to now, passing a one-week threshold to DateUtil.toScreen.
     */
    public void setDate(Date date) {
        TextView textViewDate = (TextView) findViewById(R.id.textViewDate);
        try {
            // 604800000 ms = one week
            textViewDate.setText(DateUtil.toScreen(date, 604800000L, getContext()));
        } catch (IllegalArgumentException e) {
            Log.printStackTrace(e);
            // If DateUtil rejects the date, the absolute date is shown as a four-digit year,
            // two-digit month and two-digit day separated by slashes, using the device locale.
            textViewDate.setText(new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(date));
        }
    }

    /**
     * Binds new data and must be called before the row is shown, since initialize dereferences
     * notification. Example: a logged-out user with a read LIKED notification gets isRead false; a
     * read MESSAGE notification keeps true.
     */
    public void setNotification(NotificationApiResult notification) {
        this.notification = notification;
        isRead = notification.flags.read;

        //ログインしていないユーザのメッセージを強制的に未読にする
        if (contextWrapper.isLoggedIn() == false && notification.type != NotificationApiResult.TYPE.MESSAGE) {
            // CommonClickListener skips mark-read for logged-out users on non-message types, so
            // the server flag is ignored here and these rows are treated as unread.
            isRead = false;
        }//if

        // initialize runs only after isRead is final, so the background uses the adjusted value.
        initialize();
    }

    /**
     * Base for most tap handlers; each subclass calls onClick(notification) first, then navigates.
     */
    public abstract class CommonClickListener implements OnClickListener {
        /**
         * The private constructor limits subclasses to classes nested in this view.
         */
        private CommonClickListener() {
        }

        /**
         * Shared mark-read step. Only for a logged-in user, or for a message notification, is a
         * low-priority request queued and the row re-rendered as read at once, without waiting for
         * the server. In every other case nothing happens and the row stays unread.
         */
        public void onClick(NotificationApiResult notification) {
            NotificationMarkReadApiChannelTask task = new NotificationMarkReadApiChannelTask(notification);

            if (contextWrapper.isLoggedIn() || notification.type == NotificationApiResult.TYPE.MESSAGE) {
                Channel.getApiRequestChannel().putRequest(task, Channel.Priority.LOW);
                isRead = true;
                // initialize rebinds from the view's current notification and installs a fresh
                // listener, replacing this one.
                initialize();
            }//if
        }

        /**
         * Background request that marks one notification read on the server with the current
         * access key.
         */
        public class NotificationMarkReadApiChannelTask extends ApiChannelTask<Void> {
            private final NotificationApiResult notification;

            public NotificationMarkReadApiChannelTask(NotificationApiResult notification) {
                this.notification = notification;
            }

            @Override
            public String getKey() {
                // The key joins a fixed prefix and the notification id; id 42 gives
                // NotificationRowView.onClick.42.
                return String.format("NotificationRowView.onClick.%s", notification.id);
            }

            @Override
            public void onException(Exception e) {
                // Failures are only logged; the row already shows as read and is not reverted.
                Log.printStackTrace(e);
            }

            @Override
            public void onAuthorizationRequired(AuthorizationRequiredException e) {
                // なにもしない
            }

            @Override
            public Void doTask() throws Channel.RetryTaskDelayedSignal, Exception {
                NotificationApi.markRead(contextWrapper.getApiAccessKey(), notification);
                return null;
            }
        }
    }

    /**
     * Q&A taps open the URL in the web information screen titled QA_TITLE.
     */
    public class QaClickListener extends CommonClickListener {
        private final NotificationApiResultQa notification;

        public QaClickListener(NotificationApiResultQa notification) {
            this.notification = notification;
        }

        @Override
        public void onClick(View v) {
            super.onClick(notification);

            browse(notification.url, QA_TITLE);
        }

    }

    /**
     * Novel taps pass no title, so browse opens a novel-domain URL in the novel web view and any
     * other URL with ACTION_VIEW.
     */
    public class NovelCommonClickListener extends CommonClickListener {
        private final NotificationApiResultNovel notification;

        public NovelCommonClickListener(NotificationApiResultNovel notification) {
            this.notification = notification;
        }

        @Override
        public void onClick(View v) {
            super.onClick(notification);

            browse(notification.url, null);
        }

    }

    /**
     * Warn taps open the warning page but do not extend CommonClickListener, so no mark-read
     * request is queued and the row's read state stays as it was.
     */
    public class WarnClickListener implements OnClickListener {
        private final NotificationApiResultWarn notification;

        public WarnClickListener(NotificationApiResultWarn notification) {
            this.notification = notification;
        }

        @Override
        public void onClick(View v) {
            browse(notification.mUrl, NotificationRowView.WARN_TITLE);
        }

    }

    /**
     * Info taps mark the notification read, then open its URL in the web information screen.
     */
    public class InfoCommonClickListener extends CommonClickListener {
        private final NotificationApiResultInfo notification;

        public InfoCommonClickListener(NotificationApiResultInfo notification) {
            this.notification = notification;
        }

        @Override
        public void onClick(View v) {
            super.onClick(notification);

            browse(notification.mUrl, INFO_TITLE);
        }
    }

    /**
     * Inquiry reply taps mark the notification read, then open its URL in the web information
     * screen.
     */
    public class InquiryReplyCommonClickListener extends CommonClickListener {
        private final NotificationApiResultInquiryReply notification;

        public InquiryReplyCommonClickListener(NotificationApiResultInquiryReply notification) {
            this.notification = notification;
        }

        @Override
        public void onClick(View v) {
            super.onClick(notification);

            browse(notification.mUrl, INQUERY_REPLY_TITLE);
        }
    }

    /**
     * Message taps use their own mark-read path instead of CommonClickListener. They open the URL
     * in the simple browse screen, ask MessageApi to mark the message read, and re-render the row
     * as read only once that call finishes.
     */
    public class MessageCommonClickListener implements OnClickListener {
        private final NotificationApiResultMessage notification;

        public MessageCommonClickListener(NotificationApiResultMessage notification) {
            this.notification = notification;
        }

        @Override
        public void onClick(View v) {
            browse(notification.url, MESSAGE_TITLE, true);

            // Mark-read runs only when the host activity is a PrcmActivityV2, because the error
            // callbacks need that activity to show dialogs; in any other host the row stays
            // unread.
            if (contextWrapper.getActivity() instanceof PrcmActivityV2) {
                final PrcmActivityV2 activity = (PrcmActivityV2) contextWrapper.getActivity();

                // The request tag ends with the listener's simple class name, giving
                // NotificationRowView.MessageCommonClickListener.
                MessageApi.markRead(String.format("NotificationRowView.%s", getClass().getSimpleName()),
                        notification.id, new ApiWorker.Callback<Void>() {
                    @Override
                    public void onFinish(Void result) {
                        // On success the app's notification count is refreshed and the row
                        // re-rendered as read.
                        NotificationIntentMarkReadActivity.updateNotificationCountInBackground();
                        isRead = true;
                        initialize();
                    }

                    @Override
                    public void onQueued() {

                    }

                    @Override
                    public void onAuthorizationRequired(AuthorizationRequiredException ex) {
                        // Authorization and other failures are both shown as an error dialog; the
                        // row stays unread.
                        activity.showErrorAlertDialog(ex);
                    }

                    @Override
                    public void onException(Exception ex) {
                        activity.showErrorAlertDialog(ex);
                    }
                });
            }

            // This event is uploaded on every tap, whether or not mark-read ran.
            TreasureDataUtils.getInstance().uploadEventsToActivity("app_notification_message");
        }
    }

    /**
     * News rating taps mark the notification read, then open the article in the web information
     * screen titled NEWS_TITLE.
     */
    public class NewsGoodBadClickListener extends CommonClickListener {
        private final NotificationApiResultNewsGoodBad notification;

        public NewsGoodBadClickListener(NotificationApiResultNewsGoodBad notification) {
            this.notification = notification;
        }

        @Override
        public void onClick(View v) {
            super.onClick(notification);

            browse(notification.mUrl, NEWS_TITLE);
        }
    }

    /**
     * News comment reply taps behave like news rating taps.
     */
    public class NewsCommentReplyClickListener extends CommonClickListener {
        private final NotificationApiResultNewsCommentReply notification;

        public NewsCommentReplyClickListener(NotificationApiResultNewsCommentReply notification) {
            this.notification = notification;
        }

        @Override
        public void onClick(View v) {
            super.onClick(notification);

            browse(notification.mUrl, NEWS_TITLE);
        }
    }

    /**
     * Like taps open the picture detail screen and log a Firebase event plus an analytics event
     * labelled with the picture id.
     */
    public class LikedCommonClickListener extends CommonClickListener {
        private final NotificationApiResultLiked notification;

        public LikedCommonClickListener(NotificationApiResultLiked notification) {
            this.notification = notification;
        }

        @Override
        public void onClick(View v) {
            // Mark-read comes first, so the row is re-rendered as read before the new screen
            // starts.
            super.onClick(notification);

            getContext().startActivity(launcher.showPicDetailActivityIntent(notification.picture));
            FirebaseUtils.logEvent(getContext(), "notice_click_like");
            AnalyticsUtils.getInstance(getContext()).trackEvent(v.getContext(), null, "notice", "click_like", notification.picture.getPictureId(), null);
        }

    }

    /**
     * Follow taps open the follower's profile. If building the intent throws
     * AnonymousDataException, navigation and both tracking calls are skipped, but the notification
     * was already marked read.
     */
    public class FollowedCommonClickListener extends CommonClickListener {
        private final NotificationApiResultFollowed notification;

        public FollowedCommonClickListener(NotificationApiResultFollowed notification) {
            this.notification = notification;
        }

        @Override
        public void onClick(View v) {
            super.onClick(notification);

            try {
                getContext().startActivity(launcher.showProfileActivityIntent(notification.user));
                FirebaseUtils.logEvent(getContext(), "notice_click_follow");
                AnalyticsUtils.getInstance(getContext()).trackEvent(v.getContext(), null, "notice", "click_follow", Integer.toString(notification.user.getViewUserId()), null);
            } catch (AnonymousDataException e) {
                Log.printStackTrace(e);
            }
        }

    }

    /**
     * Album-follow taps open the followed album's detail with a page extra of 0 and log events
     * labelled with the album id.
     */
    public class AlbumFolowedCommonClickListener extends CommonClickListener {
        private final NotificationApiResultAlbumFolowed notification;

        public AlbumFolowedCommonClickListener(NotificationApiResultAlbumFolowed notification) {
            this.notification = notification;
        }

        @Override
        public void onClick(View v) {
            super.onClick(notification);

            Intent intent = launcher.showMyAlbumDetailActivityIntent(notification.album);
            intent.putExtra("page", 0);
            getContext().startActivity(intent);

            FirebaseUtils.logEvent(getContext(), "notice_click_album_follow");
            AnalyticsUtils.getInstance(getContext()).trackEvent(v.getContext(), null, "notice", "click_album_follow", notification.album.getAlbumId(), null);
        }

    }

    /**
     * Album feed taps open the album detail screen and log album-update events labelled with the
     * album id.
     */
    public class AlbumFeedPostedCommonClickListener extends CommonClickListener {
        private final NotificationApiResultAlbumFeedPosted notification;

        public AlbumFeedPostedCommonClickListener(NotificationApiResultAlbumFeedPosted notification) {
            this.notification = notification;
        }

        @Override
        public void onClick(View v) {
            super.onClick(notification);

            getContext().startActivity(launcher.showAlbumDetailIntent(notification.album));

            FirebaseUtils.logEvent(getContext(), "notice_click_album_update");
            AnalyticsUtils.getInstance(getContext()).trackEvent(v.getContext(), null, "notice", "click_album_update", notification.album.getAlbumId(), null);
        }
    }

    /**
     * Comment reply taps open the picture detail screen and log events labelled with the picture
     * id.
     */
    public class CommentRepliedCommonClickListener extends CommonClickListener {
        private final NotificationApiResultCommentReplied notification;

        public CommentRepliedCommonClickListener(NotificationApiResultCommentReplied notification) {
            this.notification = notification;
        }

        @Override
        public void onClick(View v) {
            super.onClick(notification);

            getContext().startActivity(launcher.showPicDetailActivityIntent(notification.picture));

            FirebaseUtils.logEvent(getContext(), "notice_click_comment_res");
            AnalyticsUtils.getInstance(getContext()).trackEvent(v.getContext(), null, "notice", "click_comment_res", notification.picture.getPictureId(), null);
        }
    }

    /**
     * Comment taps open the picture detail screen and log events labelled with the picture id.
     */
    public class CommentedCommonClickListener extends CommonClickListener {

        private final NotificationApiResultComment notification;

        public CommentedCommonClickListener(NotificationApiResultComment notification) {
            this.notification = notification;
        }

        @Override
        public void onClick(View v) {
            super.onClick(notification);

            getContext().startActivity(launcher.showPicDetailActivityIntent(notification.picture));

            FirebaseUtils.logEvent(getContext(), "notice_click_comment");
            AnalyticsUtils.getInstance(getContext()).trackEvent(v.getContext(), null, "notice", "click_comment", notification.picture.getPictureId(), null);
        }
    }

    /**
     * Recommendation taps open the recommended user's profile; an anonymous profile is only
     * logged, and no analytics event is sent in either case.
     */
    public class CollectionRecommendCommonClickListener extends CommonClickListener {
        private final NotificationApiResultCollectionRecommend notification;

        public CollectionRecommendCommonClickListener(NotificationApiResultCollectionRecommend notification) {
            this.notification = notification;
        }

        @Override
        public void onClick(View v) {
            super.onClick(notification);

            try {
                getContext().startActivity(launcher.showProfileActivityIntent(notification.user));
            } catch (AnonymousDataException e) {
                Log.printStackTrace(e);
            }

        }
    }

    /**
     * Timeline taps open the favorite timeline screen with argument 1 and send events to three
     * trackers, the last labelled with the picture id.
     */
    public class TimelineUpdatedClickListener extends CommonClickListener {
        private final NotificationApiResultTimelineUpdated notification;

        public TimelineUpdatedClickListener(NotificationApiResultTimelineUpdated notification) {
            this.notification = notification;
        }

        @Override
        public void onClick(View v) {
            super.onClick(notification);

            getContext().startActivity(launcher.showFavoriteTimelineActivityIntent(1));
            TreasureDataUtils.getInstance(v.getContext()).uploadEventsToActivity("app_notification_timeline");
            FirebaseUtils.logEvent(getContext(), "Constants.TimelineEvent.tapNotificationList");
            AnalyticsUtils.getInstance(getContext()).trackEvent(v.getContext(), null, "notice", "app_notification_timeline", notification.picture.getPictureId(), null);
        }
    }

    /**
     * Search taps open the search grid for the stored keyword and send events to three trackers,
     * the last labelled with the picture id.
     */
    public class SearchCommonClickListener extends CommonClickListener {
        private final NotificationApiResultSearch notification;

        public SearchCommonClickListener(NotificationApiResultSearch notification) {
            this.notification = notification;
        }

        @Override
        public void onClick(View v) {
            super.onClick(notification);

            getContext().startActivity(launcher.showSearchGridActivityIntent(notification.keyword));
            TreasureDataUtils.getInstance(v.getContext()).uploadEventsToActivity("app_notification_search_history");
            FirebaseUtils.logEvent(getContext(), "app_notification_search_history");
            AnalyticsUtils.getInstance(getContext()).trackEvent(v.getContext(), null, "notice", "click_app_notification_search_history", notification.picture.getPictureId(), null);
        }
    }

    /**
     * Talk comment taps open the talk content screen by talk id; the analytics label is that id as
     * a decimal string.
     */
    public class TalkCommentedCommonClickListener extends CommonClickListener {
        private final NotificationApiResultTalkComment notification;

        public TalkCommentedCommonClickListener(NotificationApiResultTalkComment notification) {
            this.notification = notification;
        }

        @Override
        public void onClick(View v) {
            super.onClick(notification);

            getContext().startActivity(launcher.showTalkContentActivityIntent(notification.talk.getTalkId()));

            FirebaseUtils.logEvent(getContext(), "notice_click_talk_comment");

            AnalyticsUtils.getInstance(getContext()).trackEvent(v.getContext(), null, "notice", "click_talk_comment", Long.toString(notification.talk.getTalkId()), null);
        }

    }

    /**
     * Talk comment reply taps open the same talk content screen as comment taps and log under a
     * separate event name.
     */
    public class TalkCommentRepliedCommonClickListener extends CommonClickListener {

        private final NotificationApiResultTalkCommentReplied notification;

        public TalkCommentRepliedCommonClickListener(NotificationApiResultTalkCommentReplied notification) {
            this.notification = notification;
        }

        @Override
        public void onClick(View v) {
            super.onClick(notification);

            getContext().startActivity(launcher.showTalkContentActivityIntent(notification.talk.getTalkId()));
            FirebaseUtils.logEvent(getContext(), "notice_click_talk_comment_res");
            AnalyticsUtils.getInstance(getContext()).trackEvent(v.getContext(), null, "notice", "click_talk_comment_res", Long.toString(notification.talk.getTalkId()), null);
        }

    }

    /**
     * Share taps open the talk detail screen, not the talk content screen used by comment taps.
     */
    public class TalkSharedCommonClickListener extends CommonClickListener {
        private final NotificationApiResultTalkShare notification;

        public TalkSharedCommonClickListener(NotificationApiResultTalkShare notification) {
            this.notification = notification;
        }

        @Override
        public void onClick(View v) {
            super.onClick(notification);

            getContext().startActivity(launcher.showTalkDetailActivityIntent(notification.talk.getTalkId()));

            FirebaseUtils.logEvent(getContext(), "notice_click_talk_share");

            AnalyticsUtils.getInstance(getContext()).trackEvent(v.getContext(), null, "notice", "click_talk_share", Long.toString(notification.talk.getTalkId()), null);
        }
    }


}
