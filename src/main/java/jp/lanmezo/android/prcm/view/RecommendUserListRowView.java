/*
 * Builds one row of a suggested-user list: it inflates the row layout, then fills it with a user's
 * avatar, nickname, follow button and up to four album thumbnails, or with a loading placeholder
 * when the user is null. The constructor and the public three-argument initialize set the same
 * three fields and take the same branch, so an existing row can be refilled with another user
 * without inflating again. Taps on the avatar, the name or the thumbnail strip all go to one
 * listener, which opens the profile screen. The type of the hosting activity decides the follow
 * button's place, the analytics event and the sort type passed to the profile screen.
 */
package jp.lanmezo.android.prcm.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.FavoriteTimelineActivity;
import jp.lanmezo.android.prcm.activity.SearchPicsScrollActivity;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityLauncher;
import jp.lanmezo.android.prcm.api.data.AlbumPicturesResult;
import jp.lanmezo.android.prcm.api.data.ProfileApiResult;
import jp.lanmezo.android.prcm.api.data.UserFollowSuggestApiResult;
import jp.lanmezo.android.prcm.exception.AnonymousDataException;
import jp.lanmezo.android.prcm.exception.ApiResultReducedException;
import jp.lanmezo.android.prcm.util.FollowButtonPlace;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.util.TreasureDataUtils;
import jp.lanmezo.android.prcm.util.UserSearchResultSortType;
import jp.lanmezo.android.prcm.view.buttons.UserFollowStateImageButton;
import jp.lanmezo.android.prcm.view.fragment.pics.recycle.GridPictureView;

public class RecommendUserListRowView extends LinearLayout {

    private UserFollowSuggestApiResult user;
    /**
     * Album pictures keyed by user sys id; setAlbumDetail calls get on this map, so it must be
     * non-null whenever a non-null user is shown.
     */
    private HashMap<Integer, AlbumPicturesResult> pictures;
    /**
     * When true, the divider line under the row is hidden.
     */
    private boolean isLast;
    /**
     * One listener instance is shared by the avatar, the name and the thumbnail strip.
     */
    private final View.OnClickListener showProfileListener = new RecommendUserListRowViewOnClickListener();
    /**
     * Field initializers run after super(context), so getContext() already returns the
     * constructor's context here.
     */
    private final PrcmActivityLauncher launcher = new PrcmActivityLauncher(RecommendUserListRowView.this.getContext());

    public RecommendUserListRowView(Context context, UserFollowSuggestApiResult user, HashMap<Integer, AlbumPicturesResult> pictures, boolean isLast) {
        super(context);
        this.user = user;
        this.pictures = pictures;
        this.isLast = isLast;

        LayoutInflater vi = LayoutInflater.from(context);
        vi.inflate(R.layout.v2_recommend_user_list_row, this);

        // Hidden straight after inflation so a loading row never shows the button; initialize
        // shows it again only for a followable profile.
        findViewById(R.id.imageViewFollowBtn).setVisibility(View.GONE);

        if (this.user != null) {
            initialize();
        } else {
            initializeLoading();
        }
    }

    private void initialize() {
        findViewById(R.id.imageViewUser).setVisibility(View.VISIBLE);
        findViewById(R.id.imageViewFollowBtn).setVisibility(View.VISIBLE);

        // Both setters accept a null profile and show fallbacks, so a user without a profile still
        // gets a row.
        setUserThumbnail(user.getProfile());
        setUserName(user.getProfile());

        // Listeners are attached only on this path; they stay attached if the row is later
        // refilled with a null user, which is why onClick checks user again.
        findViewById(R.id.imageViewUser).setOnClickListener(showProfileListener);
        findViewById(R.id.textViewUserName).setOnClickListener(showProfileListener);
        findViewById(R.id.suggest_user_images).setOnClickListener(showProfileListener);

        // A button that is not followable is hidden in the else branch, undoing the VISIBLE set
        // above.
        if (user.getProfile() != null && user.getProfile().isUserFollowable(RecommendUserListRowView.this.getContext())) {
            UserFollowStateImageButton btn = (UserFollowStateImageButton) findViewById(R.id.imageViewFollowBtn);
            btn.setTargetProfile(user.getProfile());

            // 表示
            btn.setVisibility(View.VISIBLE);

            // In any other host activity the button's follow place is not set here.
            if (getContext() instanceof SearchPicsScrollActivity) {
                btn.setFollowButtonPlace(FollowButtonPlace.SEARCH_GRID_RECOMMEND_USER);
            } else if (getContext() instanceof FavoriteTimelineActivity) {
                btn.setFollowButtonPlace(FollowButtonPlace.TIMELINE_GRID_RECOMMEND_USER);
            }

        } else {
            findViewById(R.id.imageViewFollowBtn).setVisibility(View.GONE);
        }

        setAlbumDetail(user);

        // Both branches set the visibility explicitly because a reused row may carry the other
        // state from its previous user.
        if (isLast) {
            findViewById(R.id.line).setVisibility(View.GONE);
        } else {
            findViewById(R.id.line).setVisibility(View.VISIBLE);
        }
    }

    public class RecommendUserListRowViewOnClickListener implements OnClickListener {
        private RecommendUserListRowViewOnClickListener() {}

        @Override
        public void onClick(View v) {

            // UNKNOWN stays the sort type, and no event is uploaded, when the host is neither of
            // the two activities below.
            UserSearchResultSortType sortType = UserSearchResultSortType.UNKNOWN;

            if (RecommendUserListRowView.this.getContext() instanceof SearchPicsScrollActivity) {
                sortType = UserSearchResultSortType.SEARCH_GRID_RECOMMEND;
                TreasureDataUtils.getInstance(RecommendUserListRowView.this.getContext()).uploadEventsToActivity("search_grid_recommend_user_to_prof");
            } else if (RecommendUserListRowView.this.getContext() instanceof FavoriteTimelineActivity) {
                sortType = UserSearchResultSortType.TIMELINE_GRID_RECOMMEND;
                TreasureDataUtils.getInstance(RecommendUserListRowView.this.getContext()).uploadEventsToActivity("timeline_grid_recommend_user_to_prof");
            }

            // Needed because the listener survives a refill with a null user or a user without a
            // profile; in that case a tap does nothing.
            if (user != null && user.getProfile() != null) {
                try {
                    RecommendUserListRowView.this.getContext().startActivity(launcher.getProfileActivityIntent(user.getProfile(), sortType, false));
                } catch (AnonymousDataException e) {
                    Log.printStackTrace(e);
                }
            }
        }
    };

    /**
     * Only the avatar, the name text and the follow button are changed; thumbnails and the divider
     * keep whatever they showed before.
     */
    private void initializeLoading() {
        findViewById(R.id.imageViewUser).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.textViewUserName)).setText("読み込み中");
        findViewById(R.id.imageViewFollowBtn).setVisibility(View.GONE);
    }

    public void setAlbumDetail(UserFollowSuggestApiResult user) {
        // Four slots, filled in order with picture positions 0 to 3.
        int[] thumbnailIds = {R.id.thumbnail1, R.id.thumbnail2, R.id.thumbnail3, R.id.thumbnail4};
        // A user with no entry in the map gets null, and setPictures then returns without touching
        // the thumbnails.
        AlbumPicturesResult albumPictures = pictures.get(user.getSysId());
        this.setPictures(thumbnailIds, albumPictures);
    }

    public void setPictures(int[] thumbnailIds, final AlbumPicturesResult thumbnails) {
        if (thumbnails == null) {
            return;
        }

        // The loop index is both the slot and the picture position, e.g. j = 2 loads picture 2
        // into thumbnail3.
        for (int j = 0; j < thumbnailIds.length; j++) {
            GridPictureView thumbnail = (GridPictureView) findViewById(thumbnailIds[j]);
            PrcmViewUtil.loadImageWithResizing(getContext(), thumbnails, j, thumbnail);
        }
    }

    public void setUserName(ProfileApiResult user) {
        TextView userName = (TextView) findViewById(R.id.textViewUserName);
        userName.setText(user != null ? user.getNickName() : "登録していないユーザー");
    }

    public void setUserThumbnail(ProfileApiResult user) {
        ImageView imageViewUser = (ImageView) findViewById(R.id.imageViewUser);
        try {
            // A null profile passes a null URL to setProfileImage.
            PrcmViewUtil.setProfileImage(getContext(), imageViewUser, user != null ? user.getThumbnail(getContext()).getUrl() : null);
        } catch (ApiResultReducedException e) {
            // A reduced API result has no usable thumbnail, so the bundled default icon is shown
            // instead.
            imageViewUser.setImageResource(R.drawable.ic_user_default);
            Log.printStackTrace(e);
        }
    }

    /**
     * Reuses the already inflated views; unlike the constructor it does not hide the follow button
     * first, so the loading branch hides it itself.
     */
    public void initialize(UserFollowSuggestApiResult user, HashMap<Integer, AlbumPicturesResult> pictures, boolean isLast) {
        this.user = user;
        this.pictures = pictures;
        this.isLast = isLast;
        if (this.user != null) {
            initialize();
        } else {
            initializeLoading();
        }
    }
}
