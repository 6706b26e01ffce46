/*
 * A list row for a suggested user. If a user is given it shows the thumbnail, nickname, up to four
 * album thumbnails and, when followable, a follow button; otherwise it shows a loading placeholder
 * until initialize(user, pictures) fills it in. Tapping the avatar, name or image area opens the
 * profile and, in empty-result mode, also sends a tracking event. After the follow button
 * finishes, the row forwards the click to the activity if the activity is a click listener. When
 * there is no activity, it counts follows and sometimes opens a recommendation modal.
 */
package jp.lanmezo.android.prcm.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.HashMap;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.FavoriteTimelineActivity;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityLauncher;
import jp.lanmezo.android.prcm.activity.basic.PrcmContextWrapper;
import jp.lanmezo.android.prcm.api.data.AlbumPicturesResult;
import jp.lanmezo.android.prcm.api.data.ProfileApiResult;
import jp.lanmezo.android.prcm.api.data.UserFollowSuggestApiResult;
import jp.lanmezo.android.prcm.exception.AnonymousDataException;
import jp.lanmezo.android.prcm.exception.ApiResultReducedException;
import jp.lanmezo.android.prcm.preferences.Preferences;
import jp.lanmezo.android.prcm.util.FollowButtonPlace;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.util.TreasureDataUtils;
import jp.lanmezo.android.prcm.view.buttons.UserFollowStateImageButton;
import jp.lanmezo.android.prcm.view.fragment.pics.recycle.GridPictureView;

public class UserFollowSuggestRowView extends LinearLayout {

    private final PrcmContextWrapper contextWrapper;
    private final PrcmActivityLauncher launcher;
    private UserFollowSuggestApiResult user;

    /**
     * Album thumbnails keyed by user sys id; it must be non-null whenever initialize runs, because
     * setAlbumDetail reads from it.
     */
    private HashMap<Integer, AlbumPicturesResult> pictures;
    private FragmentActivity activity;

    private final View.OnClickListener showProfileListener;
    /**
     * Set to the activity itself when that activity implements OnClickListener, else null; it is
     * also type-checked to tell the favorite timeline apart from user search.
     */
    private final View.OnClickListener checkAlbumFollowCountListener;

    /**
     * True when the row appears in an empty search or timeline result; this turns on the
     * follow-place tagging and the tracking event.
     */
    private final boolean isInNoUserSearchResult;

    public UserFollowSuggestRowView(Context context, FragmentActivity activity, UserFollowSuggestApiResult user,
                                    HashMap<Integer, AlbumPicturesResult> pictures, boolean isTimeLine,
                                    boolean isInNoUserSearchResult) {
        super(context);

        this.contextWrapper = new PrcmContextWrapper(context);
        this.launcher = new PrcmActivityLauncher(getContext());

        this.user = user;
        this.pictures = pictures;
        this.activity = activity;
        showProfileListener = new UserFollowSuggestRowViewOnClickListener();
        if (this.activity instanceof View.OnClickListener) {
            checkAlbumFollowCountListener = (View.OnClickListener)this.activity;
        } else {
            checkAlbumFollowCountListener = null;
        }
        this.isInNoUserSearchResult = isInNoUserSearchResult;


        LayoutInflater.from(context).inflate(R.layout.v2_user_follow_suggest_list_row, this);

        // Hidden by default; initialize shows it again only for a followable profile.
        findViewById(R.id.imageViewFollowBtn).setVisibility(GONE);
        if (this.user != null) {
            initialize();
        } else {
            initializeLoading();
        }

        // Timeline rows drop the dashed separator line.
        if (isTimeLine) {
            findViewById(R.id.dashLineView1).setVisibility(GONE);
        }
    }

    private void initialize() {
        findViewById(R.id.imageViewUser).setVisibility(VISIBLE);
        findViewById(R.id.imageViewFollowBtn).setVisibility(VISIBLE);
        setUserThumbnail(user.getProfile());
        setUserName(user.getProfile());
        findViewById(R.id.imageViewUser).setOnClickListener(showProfileListener);
        findViewById(R.id.textViewUserName).setOnClickListener(showProfileListener);
        findViewById(R.id.suggest_user_images).setOnClickListener(showProfileListener);
        // The follow button needs a non-null profile that reports itself followable for the
        // current context; otherwise it stays hidden.
        if (user.getProfile() != null && user.getProfile().isUserFollowable(getContext())) {
            UserFollowStateImageButton followButton =
                    (UserFollowStateImageButton) findViewById(R.id.imageViewFollowBtn);


            followButton.setTargetProfile(user.getProfile());// ここがフォローボタン
            followButton.setVisibility(VISIBLE);
            if (isInNoUserSearchResult) {
                FollowButtonPlace place;
                // A FavoriteTimelineActivity host marks the button as the empty-timeline place;
                // any other host, including none, uses the zero-result user search place.
                if (checkAlbumFollowCountListener instanceof FavoriteTimelineActivity) {
                    place = FollowButtonPlace.TIMELINE_EMPTY;
                } else {
                    place = FollowButtonPlace.USER_SEARCH_ZERO;
                }
                followButton.setFollowButtonPlace(place);
            }
        } else {
            findViewById(R.id.imageViewFollowBtn).setVisibility(GONE);
        }

        setAlbumDetail(user);


        UserFollowStateImageButton imageButton =
                (UserFollowStateImageButton) findViewById(R.id.imageViewFollowBtn);
        // The post-click listener is attached even when the button is hidden, so reinitializing
        // with a followable user needs no further setup.
        imageButton.setOnPostExecuteClickListener(new UserFollowBtnOnClickListener());


    }

    private void initializeLoading() {
        findViewById(R.id.imageViewUser).setVisibility(GONE);
        TextView textView = (TextView) findViewById(R.id.textViewUserName);
        // Placeholder text shown while user is null; the avatar and follow button stay hidden.
        textView.setText("読み込み中");
        findViewById(R.id.imageViewFollowBtn).setVisibility(GONE);
    }

    /**
     * アルバムの詳細を事前のデータから設定する
     */
    public void setAlbumDetail(UserFollowSuggestApiResult userFollowRecommendApiResult) {

        int[] ids = {
                R.id.ufs_album_thumbnail_1,
                R.id.ufs_album_thumbnail_2,
                R.id.ufs_album_thumbnail_3,
                R.id.ufs_album_thumbnail_4
        };

        // A user without an entry in the map gives null, so setPictures leaves the four thumbnail
        // views untouched.
        AlbumPicturesResult thumbnails = pictures.get(userFollowRecommendApiResult.getSysId());
        setPictures(ids, thumbnails);
    }

    public void setPictures(int[] ids, AlbumPicturesResult picturesResult) {
        if (picturesResult == null) return;

        // Slot i loads picture index i, so the four ids request pictures 0 to 3 from the result.
        for (int i = 0; i < ids.length; i++) {
            GridPictureView imageView = (GridPictureView) findViewById(ids[i]);
            PrcmViewUtil.loadImageWithResizing(getContext(), picturesResult, i, imageView);
        }
    }
    /**
     * ユーザー名をセットするメソッド
     *
     * @param profileApiResult 名前をセットしたいユーザーのプロフィールオブジェクト。
     *                         {@code null} の場合は未登録ユーザーとして表示する
     */
    public void setUserName(ProfileApiResult profileApiResult) {
        TextView textUserName = (TextView) findViewById(R.id.textViewUserName);
        // A null profile shows the fixed "unregistered user" label instead of a nickname.
        textUserName.setText(profileApiResult != null ? profileApiResult.getNickName()
                : "登録していないユーザー");
    }

    public void setUserThumbnail(ProfileApiResult profileApiResult) {
        ImageView profileImage = (ImageView) findViewById(R.id.imageViewUser);

        try {
            // A null profile passes a null URL to setProfileImage; an ApiResultReducedException
            // while reading the thumbnail falls back to the default user icon.
            String url = profileApiResult != null ?
                    profileApiResult.getThumbnail(getContext()).getUrl() : null;
            PrcmViewUtil.setProfileImage(getContext(), profileImage, url);
        } catch (ApiResultReducedException e) {
            profileImage.setImageResource(R.drawable.ic_user_default);
            Log.printStackTrace(e);
        }
    }

    /**
     * フォローボタンの処理後に呼ばれるリスナー。
     * 変更のあったStateImageButtonを渡す。
     */
    public class UserFollowBtnOnClickListener implements View.OnClickListener{

        private UserFollowBtnOnClickListener() {}

        @Override
        public void onClick(View v) {
            // The host activity is told about each follow-button result before any local counting.
            if (checkAlbumFollowCountListener != null) {
                checkAlbumFollowCountListener.onClick(v);
            }

            // Follow counting and the modal happen only when the row was built with a null
            // activity, and only when the button is now in its done state.
            if (activity == null) {
                if( ((UserFollowStateImageButton) v).isStateDone()) {
                    Preferences.incrementFollowCount(getContext());
                    int count = Preferences.getFollowCount(getContext());
                    // The modal opens on the first follow and on every multiple of three: counts
                    // 1, 3, 6, 9 open it, while 2, 4 and 5 do not.
                    if (count == 1 || count % 3 == 0) {
                        Intent intent = launcher.getRecommendUserListModalActivity();
                        getContext().startActivity(intent);
                    }
                }
            }

        }
    }

    public class UserFollowSuggestRowViewOnClickListener implements View.OnClickListener {

        private UserFollowSuggestRowViewOnClickListener() {}

        @Override
        public void onClick(View v) {
            // The tracking event is sent before the null-user check, so taps on a loading row are
            // also recorded.
            if (isInNoUserSearchResult) {
                TreasureDataUtils instance = TreasureDataUtils.getInstance(getContext());
                String event = "user_search_empty_recommend_click";
                if (checkAlbumFollowCountListener instanceof FavoriteTimelineActivity) {
                    event = "timeline_empty_recommend_to_prof";
                }
                // The event name is "user_search_empty_recommend_click" unless the host is the
                // favorite timeline, which uses "timeline_empty_recommend_to_prof".
                instance.uploadEventsToActivity(event);
            }

            if (user == null) {
                return;
            }
            if (user.getProfile() != null) {
                try {
                    // An AnonymousDataException from building the profile intent is only logged,
                    // so the tap opens nothing.
                    getContext().startActivity(launcher.showProfileActivityIntent(user.getProfile()));
                } catch (AnonymousDataException e) {
                    Log.printStackTrace(e);

                }
            }
        }
    }

    /**
     * Replaces the user and picture map and reruns the setup, making a loading row visible; user
     * and pictures must be non-null, since initialize dereferences both.
     */
    public void initialize(UserFollowSuggestApiResult user, HashMap<Integer, AlbumPicturesResult> pictures) {
        this.user = user;
        this.pictures = pictures;
        initialize();
    }


}
