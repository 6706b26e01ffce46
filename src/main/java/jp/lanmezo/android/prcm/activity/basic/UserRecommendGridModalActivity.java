/*
 * Shows a modal that recommends following a user: it reads a profile and an album picture list
 * from the launching intent. It fills a header with the user's avatar, nickname and follow button,
 * and lays the pictures into a three-row grid. Header taps open the profile and grid taps open the
 * album. Close taps, or leaving the foreground, finish the activity with a fade-out. The static
 * showIfNeeded runs the gate checks and callback-driven fetches that decide whether to launch it.
 */
package jp.lanmezo.android.prcm.activity.basic;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.api.data.AlbumPicturesResult;
import jp.lanmezo.android.prcm.api.data.PictureDetailResult;
import jp.lanmezo.android.prcm.api.data.ProfileApiResult;
import jp.lanmezo.android.prcm.exception.AnonymousDataException;
import jp.lanmezo.android.prcm.exception.ApiResultReducedException;
import jp.lanmezo.android.prcm.json.PrcmOnlineThumbnail;
import jp.lanmezo.android.prcm.preferences.Preferences;
import jp.lanmezo.android.prcm.util.AlbumPictures;
import jp.lanmezo.android.prcm.util.FirebaseUtils;
import jp.lanmezo.android.prcm.util.FollowButtonPlace;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.util.MyProfile;
import jp.lanmezo.android.prcm.util.TreasureDataUtils;
import jp.lanmezo.android.prcm.view.PictureView;
import jp.lanmezo.android.prcm.view.buttons.UserFollowStateImageButton;

public class UserRecommendGridModalActivity extends PrcmActivityMainV2 {

    /**
     * The grid holds nine tiles, three per row as PICTURE_ROW_COUNT sets. The two limits below are
     * read once, when the class is first initialized, so later changes to the remote values are
     * not picked up while the class stays loaded.
     */
    public static int PICTURE_COUNT_LIMIT = 9;
    public static int LIKE_COUNT_LIMIT = FirebaseUtils.getRemoteConfigLikeRecommendLikeCountLimit();
    public static int FOLLOW_COUNT_LIMIT = FirebaseUtils.getRemoteConfigLikeRecommendFollowCountLimit();

    private static int PICTURE_ROW_COUNT = 3;

    public static final String INTENT_EXTRA_PROFILE = "profile";
    public static final String INTENT_EXTRA_PICTURES = "pictures";

    @BindView(R.id.LinearLayoutImageViewsTop)
    LinearLayout topLayout;
    @BindView(R.id.LinearLayoutImageViewsCenter)
    LinearLayout centerLayout;
    @BindView(R.id.LinearLayoutImageViewsBottom)
    LinearLayout bottomLayout;
    @BindView(R.id.textViewUserName)
    TextView userNameTextView;
    @BindView(R.id.imageViewFollowBtn)
    UserFollowStateImageButton followButton;

    private ProfileApiResult profile;
    private AlbumPicturesResult pictures;

    /**
     * Fills up to PICTURE_COUNT_LIMIT tiles from pictures. It needs the content view already set,
     * because it looks the tiles up by id.
     */
    private void setupPictures() {

        if (pictures == null) {
            return;
        }

        for (int index = 0; index < PICTURE_COUNT_LIMIT; index++) {

            // The grid image views are named imageViewGazo1, imageViewGazo2, ... in the layout
            final int id = getResources().getIdentifier("imageViewGazo" + (index + 1), "id", getContext().getPackageName());
            PictureView imageView = findViewById(id);
            // Every tile opens the same album, whichever picture was tapped.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAlbumDetail();
                }
            });

            // Slots past the end of the list become INVISIBLE rather than GONE, so the remaining
            // tiles keep their grid positions. A picture whose data throws
            // ApiResultReducedException is hidden the same way. A picture with no middle thumbnail
            // stays visible with no image set.
            if (pictures.getCount() > index) {
                try {
                    PrcmOnlineThumbnail thumbnail = pictures.getAt(index).getThumbnails().middle;
                    if (thumbnail != null) {
                        imageView.setImagePrcmThumbnail(thumbnail);
                    }
                    imageView.setVisibility(View.VISIBLE);
                } catch (ApiResultReducedException e) {
                    Log.printStackTrace(e);
                    imageView.setVisibility(View.INVISIBLE);
                }
            } else {
                imageView.setVisibility(View.INVISIBLE);
            }
        }

        // Whole rows are then collapsed: a count of 2 hides the center and bottom rows, a count of
        // 5 hides only the bottom row, and 7 or more keeps all three rows.
        if (pictures.getCount() <= PICTURE_ROW_COUNT) {
            centerLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
        } else if (pictures.getCount() <= PICTURE_ROW_COUNT * 2) {
            bottomLayout.setVisibility(View.GONE);
        }
    }

    /**
     * A failed avatar lookup is only logged; the name and follow button are still set.
     */
    private void setupProfile() {
        if (profile == null) {
            return;
        }

        PictureView imageViewUser = findViewById(R.id.imageViewUser);
        try {
            imageViewUser.setRoundedImagePrcmThumbnail(profile.getThumbnail(getContext()).getUrl());
        } catch (ApiResultReducedException e) {
            Log.printStackTrace(e);
        }

        userNameTextView.setText(profile.getNickName());

        followButton.setFollowButtonPlace(FollowButtonPlace.LIKE_RECOMMEND_USER);
        // When the profile's view user id equals the logged-in key's, the button is hidden but
        // keeps its space, so users are not offered to follow themselves. Only otherwise does it
        // receive the target profile.
        if (profile.getViewUserId() == getContext().getApiAccessKey().viewUserId) {
            followButton.setVisibility(View.INVISIBLE);
        } else {
            followButton.setVisibility(View.VISIBLE);
            followButton.setTargetProfile(profile);
        }
    }

    @OnClick
    @Optional
    public void onClickProfile() {
        if (profile == null) {
            return;
        }
        // If AnonymousDataException is thrown here, the profile screen is not opened and the error
        // is only logged.
        try {
            TreasureDataUtils.getInstance(getContext()).uploadEventsToActivity("like_recommend_to_prof");
            getContext().startActivity(activityLauncher.showProfileActivityIntent(profile));
        } catch (AnonymousDataException e) {
            Log.printStackTrace(e);
        }
    }

    @OnClick
    @Optional
    public void onClickClose(View view) {
        TreasureDataUtils.getInstance(getContext()).uploadEventsToActivity("close_like_recommend");
        finish();
    }

    /**
     * Opens the album taken from the first picture in the list. It does nothing when there are no
     * pictures, and an ApiResultReducedException is only logged.
     */
    private void showAlbumDetail() {
        if (pictures == null) {
            return;
        }
        try {
            TreasureDataUtils.getInstance(getContext()).uploadEventsToActivity("like_recommend_to_album");
            Intent intent = activityLauncher.showAlbumDetailIntent(pictures.getAt(0).getAlbum());
            getContext().startActivity(intent);
        } catch (ApiResultReducedException e) {
            Log.printStackTrace(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_user_recommend_grid_modal);
        ButterKnife.bind(this);

        // The layout must be set and bound before setupProfile and setupPictures run, because both
        // read the bound fields. A missing extra leaves its field null, and the matching setup
        // method then returns without touching its views.
        if (getIntent().hasExtra(INTENT_EXTRA_PROFILE)) {
            profile = getIntent().getParcelableExtra(INTENT_EXTRA_PROFILE);
        }
        if (getIntent().hasExtra(INTENT_EXTRA_PICTURES)) {
            pictures = getIntent().getParcelableExtra(INTENT_EXTRA_PICTURES);
        }

        setupProfile();
        setupPictures();

        Preferences.addInt(getContext(), "pref_like_count", 0);

        TreasureDataUtils.getInstance(getContext()).uploadImpEvent("like_recommend");
    }

    @Override
    public void finish() {
        // Every close path comes through here, including onPause, so each exit uses the fade-out
        // animation instead of the default transition.
        super.finish();
        overridePendingTransition(R.anim.fixed, R.anim.fadeout);
    }

    @Override
    public String getAnalyticsScreenName() {
        return "いいね後レコメンド";
    }

    // The modal is closed as soon as it leaves the foreground
    @Override
    public void onPause() {
        super.onPause();
        // The isFinishing check keeps a close tap, which has already finished the activity, from
        // calling finish again when the resulting pause arrives.
        if (!isFinishing()) {
            finish();
        }
    }

    /**
     * Launches the modal only after all gates pass; each failed gate returns silently. The gates
     * are: logged in, a stored like count of at least LIKE_COUNT_LIMIT, and a liked user who is
     * followable and not yet followed. The last two run in callbacks: own follow count of at most
     * FOLLOW_COUNT_LIMIT, then at least PICTURE_COUNT_LIMIT album pictures. For example, with a
     * like limit of 5, a count of 5 passes, but an album returning 8 pictures still stops the
     * launch.
     */
    public static void showIfNeeded(final PrcmContextWrapper context, final PictureDetailResult picture) {
        if (context.isLoggedIn()) {
            if (Preferences.getLikeCount(context) >= LIKE_COUNT_LIMIT) {
                try {
                    // If reading the liked user's profile throws ApiResultReducedException, the
                    // error is logged and this gate counts as passed.
                    if (!picture.getProfile().isUserFollowable(context) || picture.getProfile().getFlags().isFollow()) {
                        return;
                    }
                } catch (ApiResultReducedException e) {
                    Log.printStackTrace(e);
                }

                MyProfile.get(context, new MyProfile.Callback() {
                    @Override
                    public void onComplete(ProfileApiResult myProfile) {
                        try {
                            boolean withinFollowLimit;
                            if (myProfile != null) {
                                withinFollowLimit = myProfile.getScores().getFollow() <= FOLLOW_COUNT_LIMIT;
                            } else {
                                // Without own profile data the follow limit counts as exceeded, so
                                // nothing is shown.
                                withinFollowLimit = false;
                            }
                            if (!withinFollowLimit) {
                                return;
                            }
                            AlbumPictures.get(picture.getAlbum().getSysId(), new AlbumPictures.Callback() {
                                @Override
                                public void onComplete(AlbumPicturesResult albumPicturesResult) {
                                    // Requiring at least nine pictures means no grid rows are
                                    // collapsed when the modal is opened from here.
                                    if (albumPicturesResult == null || albumPicturesResult.getCount() < UserRecommendGridModalActivity.PICTURE_COUNT_LIMIT) {
                                        return;
                                    }

                                    PrcmActivityLauncher activityLauncher = new PrcmActivityLauncher(context);
                                    Intent intent = activityLauncher.getUserRecommendGridModalActivityIntent(picture.getProfile(), albumPicturesResult);
                                    context.startActivity(intent);
                                }
                            });
                        } catch (ApiResultReducedException e) {
                            Log.printStackTrace(e);
                        }
                    }
                });
            }
        }
    }
}
