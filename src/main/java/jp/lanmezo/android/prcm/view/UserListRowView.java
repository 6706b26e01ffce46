/*
 * Renders one profile row in a user list, with a layout picked at inflate time from a design
 * string read through FirebaseUtils. setUserDetail binds a ProfileApiResult, swaps in the cache's
 * newer copy and subscribes to cache updates. onUpdateApiResultCache posts a redraw to the row's
 * Handler, and updateUserInfoInner then fills the picture, nickname, follow button, description
 * and, for score designs, the follower and post counts. showDescription and hideDescription switch
 * RelativeLayout rules so that a row reused for another profile ends in a consistent layout.
 * Tapping the row sends tracking events and opens the profile screen.
 */
package jp.lanmezo.android.prcm.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityLauncher;
import jp.lanmezo.android.prcm.activity.basic.PrcmContextWrapper;
import jp.lanmezo.android.prcm.api.ApiFieldParameterLimiter;
import jp.lanmezo.android.prcm.api.data.ProfileApiResult;
import jp.lanmezo.android.prcm.cache.ApiResultCache;
import jp.lanmezo.android.prcm.exception.AnonymousDataException;
import jp.lanmezo.android.prcm.exception.ApiResultReducedException;
import jp.lanmezo.android.prcm.util.FirebaseUtils;
import jp.lanmezo.android.prcm.util.FollowButtonPlace;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.util.StringUtils;
import jp.lanmezo.android.prcm.util.TreasureDataUtils;
import jp.lanmezo.android.prcm.util.UserSearchResultSortType;
import jp.lanmezo.android.prcm.view.buttons.UserFollowStateImageButton;

/**
 * Implements the cache listener so the cache can push a fresher ProfileApiResult for the bound
 * user.
 */
public class UserListRowView
        extends RelativeLayout
        implements ApiResultCache.ApiResultCacheListener<ProfileApiResult> {

  /**
   * Design values compared with FirebaseUtils.getAbUserListDesign(); a value that matches none of
   * them selects the default user_list_row layout.
   */
  private static String AB_USER_LIST_DESIGN_BIG = "big";
  private static String AB_USER_LIST_DESIGN_BIG_SCORE = "big_score";
  private static String AB_USER_LIST_DESIGN_SMALL_SCORE = "small_score";

  @BindView(R.id.line_top)
  View lineTop;

  @BindView(R.id.line_bottom)
  View lineBottom;

  @BindView(R.id.image)
  PictureView pictureView;

  @BindView(R.id.nickname)
  PrcmMultilineEllipsizeTextView nickname;

  @BindView(R.id.description)
  PrcmMultilineEllipsizeTextView description;

  @BindView(R.id.loading_message)
  TextView loadingMessage;

  @BindView(R.id.loading)
  RelativeLayout loading;

  /**
   * Null until setUserDetail binds a profile, and null again after it is called with null;
   * performClick and updateUserInfoInner return early while it is null.
   */
  @Nullable
  ProfileApiResult user;

  /**
   * Starts as UNKNOWN, so the first setUserDetail with any other sort type pushes a place to the
   * follow button.
   */
  private UserSearchResultSortType sortType;
  /**
   * Set by inflate before ButterKnife binding; isUserListDesignWithScore reads it, so it is only
   * valid once init has run.
   */
  private String abUserListDesign;

  final PrcmContextWrapper contextWrapper;

  /**
   * Created on the constructing thread's Looper; cache redraws are posted here, and getHandler
   * returns it in place of the View's own.
   */
  private Handler handler;

  public UserListRowView(final Context context) {
    super(context);
    this.user = null;
    this.sortType = UserSearchResultSortType.UNKNOWN;
    this.contextWrapper = new PrcmContextWrapper(context);
    // Must be set before setUserDetail registers this row with the cache, because
    // onUpdateApiResultCache posts through it.
    this.handler = new Handler();
    this.init();
  }

  public UserListRowView(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    this.user = null;
    this.sortType = UserSearchResultSortType.UNKNOWN;
    this.contextWrapper = new PrcmContextWrapper(context);
    this.handler = new Handler();
    this.init();
  }

  public UserListRowView(final Context context, final AttributeSet attrs, final int defStyle) {
    super(context, attrs, defStyle);
    this.user = null;
    this.sortType = UserSearchResultSortType.UNKNOWN;
    this.contextWrapper = new PrcmContextWrapper(context);
    this.handler = new Handler();
    this.init();
  }

  /**
   * Adds the API fields this row reads: the base profile fields, two high-density image sizes,
   * flags, description and timestamps. Post and follower scores are added only for score designs.
   * Being static, it reads the design string itself rather than a row's abUserListDesign.
   */
  public static void addRequiredApiFieldParameters(ApiFieldParameterLimiter limiter) {
    ProfileApiResult.addRequiredApiFieldParameters(limiter, true);
    limiter.get("image_url").addAll("xhdpi");
    limiter.get("image_url").addAll("xxhdpi");
    limiter.addAll("flags");
    limiter.addAll("description");
    limiter.addAll("created_at");
    limiter.addAll("updated_at");
    String abUserListDesign = FirebaseUtils.getAbUserListDesign();
    // Same test as isUserListDesignWithScore, so scores are requested only when
    // updateUserInfoInner will display them.
    if (abUserListDesign.equals(AB_USER_LIST_DESIGN_SMALL_SCORE)
        || abUserListDesign.equals(AB_USER_LIST_DESIGN_BIG_SCORE)) {
      limiter.get("scores").addAll("posts");
      limiter.get("scores").addAll("follower");
    }
  }

  /**
   * Maps the list's sort type to the place the follow button records; sort types with no case,
   * including UNKNOWN, give FollowButtonPlace.UNKNOWN.
   */
  private FollowButtonPlace getFollowButtonPlace(UserSearchResultSortType sortType) {
    FollowButtonPlace place = FollowButtonPlace.UNKNOWN;
    switch (sortType) {
      case LATEST:
        place = FollowButtonPlace.USER_SEARCH_ORDER_BY_LATEST;
        break;
      case FIRST_POST:
        place = FollowButtonPlace.USER_SEARCH_ORDER_BY_FIRST_POST;
        break;
      case PROFILE_RECOMMEND_USER:
        place = FollowButtonPlace.PROFILE_RECOMMEND_USER;
        break;
      default: {
        place = FollowButtonPlace.UNKNOWN;
        break;
      }
    }
    return place;
  }

  /**
   * Picks the tracking event name sent when a row is tapped; unmatched sort types return an empty
   * string, which is still passed to uploadEventsToActivity.
   */
  private String getTdEventShowProfile(UserSearchResultSortType sortType) {
    String tdEvent = "";
    switch (sortType) {
      case LATEST:
        tdEvent = "user_search_to_prof";
        break;
      case FIRST_POST:
        tdEvent = "user_search_first_post_to_prof";
        break;
      case PROFILE_RECOMMEND_USER:
        tdEvent = "prof_recommend_to_prof";
        break;
      default: {
        break;
      }
    }
    return tdEvent;
  }

  /**
   * This must mirror showDescription exactly. Rows are reused, and each method undoes the other's
   * rule changes. Score designs move the top_content block; other
   * designs move the nickname.
   */
  private void hideDescription() {
    description.setVisibility(View.GONE);
    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) pictureView.getLayoutParams();
    // With no description the picture is centred in the row; showDescription removes this rule
    // again.
    params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
    pictureView.setLayoutParams(params);
    if (isUserListDesignWithScore()) {
      RelativeLayout layout = (RelativeLayout) findViewById(R.id.top_content);
      RelativeLayout.LayoutParams movedViewParams =
          (RelativeLayout.LayoutParams) layout.getLayoutParams();
      // ALIGN_TOP and CENTER_IN_PARENT are swapped as a pair, so the block is centred instead of
      // pinned to the picture's top.
      movedViewParams.removeRule(RelativeLayout.ALIGN_TOP);
      movedViewParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
      layout.setLayoutParams(movedViewParams);
    } else {
      RelativeLayout.LayoutParams movedViewParams =
          (RelativeLayout.LayoutParams) nickname.getLayoutParams();
      movedViewParams.removeRule(RelativeLayout.ALIGN_TOP);
      movedViewParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
      nickname.setLayoutParams(movedViewParams);
    }
  }

  /**
   * Inflation must come first: it sets abUserListDesign and adds the child views that ButterKnife
   * binds, and binding throws if a required id is missing from the chosen layout.
   */
  private void init() {
    inflate();
    ButterKnife.bind(this, this);
    nickname.setIncludeFontPadding(false);
    description.setIncludeFontPadding(false);

    // Taps reach performClick, which opens the profile, only when the row is clickable.
    this.setClickable(true);
  }

  /**
   * True for the two score designs; only in these designs do the score branches look up
   * top_content and number_content by id.
   */
  private boolean isUserListDesignWithScore() {
    return abUserListDesign.equals(AB_USER_LIST_DESIGN_SMALL_SCORE)
        || abUserListDesign.equals(AB_USER_LIST_DESIGN_BIG_SCORE);
  }

  /**
   * Reverses hideDescription by un-centring the picture and pinning the moved block's top to the
   * image, so a reused row that last hid its description lays out normally again.
   */
  private void showDescription() {
    description.setVisibility(View.VISIBLE);
    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) pictureView.getLayoutParams();
    params.removeRule(RelativeLayout.CENTER_IN_PARENT);
    pictureView.setLayoutParams(params);
    if (isUserListDesignWithScore()) {
      RelativeLayout layout = (RelativeLayout) findViewById(R.id.top_content);
      RelativeLayout.LayoutParams movedViewParams =
          (RelativeLayout.LayoutParams) layout.getLayoutParams();
      // Changed rules take effect only after setLayoutParams requests a new layout pass.
      movedViewParams.addRule(RelativeLayout.ALIGN_TOP, R.id.image);
      movedViewParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
      layout.setLayoutParams(movedViewParams);
    } else {
      RelativeLayout.LayoutParams movedViewParams =
          (RelativeLayout.LayoutParams) nickname.getLayoutParams();
      movedViewParams.addRule(RelativeLayout.ALIGN_TOP, R.id.image);
      movedViewParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
      nickname.setLayoutParams(movedViewParams);
    }
  }

  /**
   * Returns this row's own handler, which exists even before the view is attached, when
   * View.getHandler would give null.
   */
  @Override
  public Handler getHandler() {
    return handler;
  }

  public void hideBottomLine() {
    lineBottom.setVisibility(View.GONE);
  }

  public void hideTopLine() {
    lineTop.setVisibility(View.GONE);
  }

  /**
   * Chooses the layout from the design string, stores that string in abUserListDesign and inflates
   * the layout into this row. For example, big_score gives user_list_big_score_row, and an unknown
   * value keeps user_list_row. The string must be non-null, since equals is called on it.
   */
  public View inflate() {
    int listDesign = R.layout.user_list_row;
    abUserListDesign = FirebaseUtils.getAbUserListDesign();
    if (abUserListDesign.equals(AB_USER_LIST_DESIGN_BIG)) {
      listDesign = R.layout.user_list_big_row;
    } else if (abUserListDesign.equals(AB_USER_LIST_DESIGN_SMALL_SCORE)) {
      listDesign = R.layout.user_list_score_row;
    } else if (abUserListDesign.equals(AB_USER_LIST_DESIGN_BIG_SCORE)) {
      listDesign = R.layout.user_list_big_score_row;
    }
    return View.inflate(new PrcmContextWrapper(getContext()), listDesign, this);
  }

  @Override
  public boolean performClick() {
    // A registered OnClickListener that handles the tap takes precedence over opening the profile.
    if (super.performClick() == true) {
      return true;
    }

    if (user == null) {
      return false;
    }

    // With a bound user, the tap is logged and the profile screen is started, and the method still
    // returns false.
    final PrcmActivityLauncher loader = new PrcmActivityLauncher(getContext());
    try {
      if (user != null) {
        TreasureDataUtils.getInstance(getContext())
            .uploadEventsToActivity(getTdEventShowProfile(sortType));
        Intent i = loader.getProfileActivityIntent(user, sortType, true);
        getContext().startActivity(i);
      }
    } catch (AnonymousDataException e) {
      Log.printStackTrace(e);
    }

    FirebaseUtils.logEvent(getContext(), "tap_user_search_list");

    return false;
  }

  /**
   * Rebinds the row. The sort type is applied first, so the follow button's place updates even
   * when the same user is bound again, and in that case the method returns without redrawing.
   */
  public void setUserDetail(ProfileApiResult user, UserSearchResultSortType sortType) {
    if (this.sortType != sortType) {
      UserFollowStateImageButton followButton = findViewById(R.id.imageViewFollowBtn);
      followButton.setFollowButtonPlace(getFollowButtonPlace(sortType));
      this.sortType = sortType;
    }

    // Sameness is decided by equals, so an equal profile keeps the existing cached copy and
    // listener.
    if (this.user != null && this.user.equals(user) == true) {
      return;
    }

    ApiResultCache<ProfileApiResult> prvCache = ProfileApiResult.cache;
    // Drops the listener for whichever profile was bound before, so a reused row stops receiving
    // updates for it.
    prvCache.removeListener(this);

    if (user == null) {
      this.user = null;
      this.updateUserInfoLoading();
    } else {
      // Takes the cache's newer copy of the profile, then listens on that copy so later cache
      // changes reach onUpdateApiResultCache.
      this.user = prvCache.getNewerNoCheck(user);
      prvCache.addListener(this.user, this);
      this.updateUserInfoInner();
    }
  }

  public void showTopLine() {
    lineTop.setVisibility(View.VISIBLE);
  }

  /**
   * Fills every part of the row from user. It runs after each bind and again on each cache update,
   * so it sets both shown and hidden states rather than relying on the previous profile's layout.
   */
  public void updateUserInfoInner() {
    if (user == null) {
      return;
    }

    try {
      // When a reduced result lacks the thumbnail, the error is only logged and the picture keeps
      // what it showed before.
      final String url = user.getThumbnail(getContext()).getUrl();
      pictureView.setRoundedImagePrcmThumbnail(url);
    } catch (ApiResultReducedException e) {
      Log.printStackTrace(e);
    }

    final String name = user.getNickName();
    nickname.setText(name);

    UserFollowStateImageButton followButton = findViewById(R.id.imageViewFollowBtn);
    // The button starts hidden and is shown only when the row's user differs from the viewUserId
    // of the API access key.
    followButton.setVisibility(View.INVISIBLE);

    if (user.getViewUserId() != contextWrapper.getApiAccessKey().viewUserId) {
      followButton.setVisibility(View.VISIBLE);
      followButton.setTargetProfile(user);
      followButton.setFollowButtonPlace(getFollowButtonPlace(sortType));
    }

    // The description is shown first and hidden only when the cleaned text is empty or missing, so
    // the layout rules always end in one of the two states.
    showDescription();
    try {
      // The text is trimmed, repeated spaces are collapsed, and newlines are then turned into
      // spaces; because newlines are replaced last, the spaces they produce are not collapsed
      // again.
      String desc = user.getDescription().trim();
      desc = StringUtils.replaceMultiSpaceWithSingleSpace(desc);
      desc = StringUtils.replaceNewLinesWithSpace(desc);
      if (StringUtils.isNotEmpty(desc)) {
        description.setText(desc);
      } else {
        hideDescription();
      }
    } catch (ApiResultReducedException e) {
      hideDescription();
    }

    // number_content is made visible on each redraw; if a reduced result lacks scores, the counts
    // keep their earlier text.
    if (isUserListDesignWithScore()) {
      LinearLayout layout = findViewById(R.id.number_content);
      layout.setVisibility(View.VISIBLE);
      try {
        TextView followerCount = findViewById(R.id.follower_count);
        TextView postCount = findViewById(R.id.post_count);

        int follower = user.getScores().getFollower();
        int posts = user.getScores().getPosts();
        followerCount.setText(String.valueOf(follower));
        postCount.setText(String.valueOf(posts));
      } catch (ApiResultReducedException e) {
        Log.printStackTrace(e);
      }
    }
  }

  /**
   * The picture, follow button and counts keep their previous state while the placeholder is
   * shown.
   */
  public void updateUserInfoLoading() {
    nickname.setText("読み込み中");
    description.setText("");
  }

  /**
   * Called by the cache; the redraw is posted to the handler's thread. cacheAfter becomes
   * this.user, and the redraw uses it.
   */
  @Override
  public void onUpdateApiResultCache(final ProfileApiResult cacheAfter) {
    handler.post(new Runnable() {
      public void run() {
        // A row rebound to another profile meanwhile keeps that profile.
        if (user != null && user.getApiResultCacheKey() == cacheAfter.getApiResultCacheKey()) {
          user = cacheAfter;
        }
        // The redraw runs even when the keys differ, using whichever profile the row now holds.
        updateUserInfoInner();
      }
    });
  }
}
