/*
 * Builds the Intents that open each screen of the app; none of these methods starts an activity,
 * so callers launch the Intent themselves. Most methods pack their arguments into a Bundle under
 * the keys the target screen reads, then pass it to generateActivityIntent. That helper checks the
 * target class and the stored auth key, and when login is needed it hides the real Intent inside a
 * PendingIntent carried by an Intent for LoginCheckAndLoginActivityV2. Registration Intents carry
 * a redirect the same way. The Context given to the constructor is the only state, and it serves
 * both Intent construction and Preferences lookups.
 */
package jp.lanmezo.android.prcm.activity.basic;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.lanmezo.android.prcm.activity.AlbumCreateActivity;
import jp.lanmezo.android.prcm.activity.AlbumDetailActivity;
import jp.lanmezo.android.prcm.activity.AlbumPicsFlickActivity;
import jp.lanmezo.android.prcm.activity.BlockedUserListActivity;
import jp.lanmezo.android.prcm.activity.FavoritePicsFlickActivity;
import jp.lanmezo.android.prcm.activity.FavoriteTimelineActivity;
import jp.lanmezo.android.prcm.activity.FollowAlbumListActivity;
import jp.lanmezo.android.prcm.activity.GazoResHistoryActivity;
import jp.lanmezo.android.prcm.activity.ImageExpandActivity;
import jp.lanmezo.android.prcm.activity.ImageGalleryActivity;
import jp.lanmezo.android.prcm.activity.ImageUploadActivity;
import jp.lanmezo.android.prcm.activity.ImageUploadEditActivity;
import jp.lanmezo.android.prcm.activity.InviteGiftCodeActivity;
import jp.lanmezo.android.prcm.activity.InviteTwitterActivity;
import jp.lanmezo.android.prcm.activity.InviteTwitterDmSendActivity;
import jp.lanmezo.android.prcm.activity.ImageUploadAlbumSelectActivity;
import jp.lanmezo.android.prcm.activity.ImageUploadMultiActivity;
import jp.lanmezo.android.prcm.activity.ImageUploadTagEditActivity;
import jp.lanmezo.android.prcm.activity.ImageUploadTagEditNoticeModalActivity;
import jp.lanmezo.android.prcm.activity.InformationListActivity;
import jp.lanmezo.android.prcm.activity.InformationMenuActivity;
import jp.lanmezo.android.prcm.activity.LikeListActivity;
import jp.lanmezo.android.prcm.activity.LoginCheckAndLoginActivityV2;
import jp.lanmezo.android.prcm.activity.MyAlbumDetailActivity;
import jp.lanmezo.android.prcm.activity.MyAlbumEditActivity;
import jp.lanmezo.android.prcm.activity.MyColleMenuActivity;
import jp.lanmezo.android.prcm.activity.MyColleSaveActivity;
import jp.lanmezo.android.prcm.activity.MyCollectionArrangementActivity;
import jp.lanmezo.android.prcm.activity.MyCollectionDetailActivity;
import jp.lanmezo.android.prcm.activity.MyCollectionPicsFlickActivity;
import jp.lanmezo.android.prcm.activity.MyCollectionSelectListActivity;
import jp.lanmezo.android.prcm.activity.MypageActivity;
import jp.lanmezo.android.prcm.activity.NotificationListActivityV2;
import jp.lanmezo.android.prcm.activity.NotificationSettingsActivityV2;
import jp.lanmezo.android.prcm.activity.NovelWebViewActivity;
import jp.lanmezo.android.prcm.activity.PicDetailActivity;
import jp.lanmezo.android.prcm.activity.PicInfoEditActivity;
import jp.lanmezo.android.prcm.activity.ProfileActivity;
import jp.lanmezo.android.prcm.activity.ProfileSettingActivity;
import jp.lanmezo.android.prcm.activity.RecommendUserListModalActivity;
import jp.lanmezo.android.prcm.activity.SearchActivity;
import jp.lanmezo.android.prcm.activity.SearchPicsFlickActivity;
import jp.lanmezo.android.prcm.activity.SearchPicsScrollActivity;
import jp.lanmezo.android.prcm.activity.SettingsMenuActivity;
import jp.lanmezo.android.prcm.activity.SettingsMenuNonLoginActivity;
import jp.lanmezo.android.prcm.activity.SimpleWebBrowseActivity;
import jp.lanmezo.android.prcm.activity.TabHomeActivity;
import jp.lanmezo.android.prcm.activity.TalkCategoryTopActivity;
import jp.lanmezo.android.prcm.activity.TalkContentActivity;
import jp.lanmezo.android.prcm.activity.TalkCreateActivity;
import jp.lanmezo.android.prcm.activity.TalkDetailActivity;
import jp.lanmezo.android.prcm.activity.TalkDetailModalActivity;
import jp.lanmezo.android.prcm.activity.TalkInfoCategoryEditActivity;
import jp.lanmezo.android.prcm.activity.TalkInfoEditActivity;
import jp.lanmezo.android.prcm.activity.TalkInfoTagEditActivity;
import jp.lanmezo.android.prcm.activity.TalkJoinDialogActivity;
import jp.lanmezo.android.prcm.activity.TalkMemberBlockedListActivity;
import jp.lanmezo.android.prcm.activity.TalkMemberListActivity;
import jp.lanmezo.android.prcm.activity.TalkMenuActivity;
import jp.lanmezo.android.prcm.activity.TalkNotificationSettingsActivity;
import jp.lanmezo.android.prcm.activity.TalkPostedPicSingleFlickActivity;
import jp.lanmezo.android.prcm.activity.TalkShareActivity;
import jp.lanmezo.android.prcm.activity.TalkShareCopyUrlActivity;
import jp.lanmezo.android.prcm.activity.TalkShareUserFollowerActivity;
import jp.lanmezo.android.prcm.activity.TalkTopActivity;
import jp.lanmezo.android.prcm.activity.TalkUpdateActivity;
import jp.lanmezo.android.prcm.activity.TopicsGridActivity;
import jp.lanmezo.android.prcm.activity.TopicsPopularPicsFlickActivity;
import jp.lanmezo.android.prcm.activity.TopicsSearchPicsFlickActivity;
import jp.lanmezo.android.prcm.activity.TutorialAlbumFollowModalActivity;
import jp.lanmezo.android.prcm.activity.TutorialFlickActivity;
import jp.lanmezo.android.prcm.activity.TutorialFollowModalActivity;
import jp.lanmezo.android.prcm.activity.TutorialGridTooltipActivity;
import jp.lanmezo.android.prcm.activity.TutorialImgPostModalActivity;
import jp.lanmezo.android.prcm.activity.TutorialLikeModalActivity;
import jp.lanmezo.android.prcm.activity.TutorialProfileModalActivity;
import jp.lanmezo.android.prcm.activity.TutorialSearchLaunchModalActivity;
import jp.lanmezo.android.prcm.activity.TutorialTimelineModalActivity;
import jp.lanmezo.android.prcm.activity.UserFolloweeActivity;
import jp.lanmezo.android.prcm.activity.UserFollowerActivity;
import jp.lanmezo.android.prcm.activity.UserPostedPicsFlickActivity;
import jp.lanmezo.android.prcm.activity.WebAccountSettingActivity;
import jp.lanmezo.android.prcm.activity.WebFaqActivity;
import jp.lanmezo.android.prcm.activity.WebGuidelinesActivity;
import jp.lanmezo.android.prcm.activity.WebInformationActivity;
import jp.lanmezo.android.prcm.activity.WebInquiryActivity;
import jp.lanmezo.android.prcm.activity.WebNewsDetailActivity;
import jp.lanmezo.android.prcm.activity.WebNewsTopActivity;
import jp.lanmezo.android.prcm.activity.WebPrivacyActivity;
import jp.lanmezo.android.prcm.activity.WebQaActivity;
import jp.lanmezo.android.prcm.activity.WebRegisterActivity;
import jp.lanmezo.android.prcm.activity.WebRulesActivity;
import jp.lanmezo.android.prcm.api.data.AlbumDetailResult;
import jp.lanmezo.android.prcm.api.data.AlbumPicturesResult;
import jp.lanmezo.android.prcm.api.data.MyCollectionResult;
import jp.lanmezo.android.prcm.api.data.NewsDetailResult;
import jp.lanmezo.android.prcm.api.data.PictureDetailResult;
import jp.lanmezo.android.prcm.api.data.ProfileApiResult;
import jp.lanmezo.android.prcm.api.data.TalkCategoryResult;
import jp.lanmezo.android.prcm.api.data.TalkDetailResult;
import jp.lanmezo.android.prcm.api.data.list.AlbumPicsResultV2;
import jp.lanmezo.android.prcm.api.data.list.FavoritePicsResultV2;
import jp.lanmezo.android.prcm.api.data.list.ImageGallerySelectedList;
import jp.lanmezo.android.prcm.api.data.list.LikeListResultV2;
import jp.lanmezo.android.prcm.api.data.list.MyCollectionListResult;
import jp.lanmezo.android.prcm.api.data.list.MyCollectionPicsResultV2;
import jp.lanmezo.android.prcm.api.data.list.SearchPicsResultV2;
import jp.lanmezo.android.prcm.api.data.list.TopicsPopularPicsResultV2;
import jp.lanmezo.android.prcm.api.data.list.UserPostedPicsResultV2;
import jp.lanmezo.android.prcm.exception.AnonymousDataException;
import jp.lanmezo.android.prcm.exception.ApiResultReducedException;
import jp.lanmezo.android.prcm.hometopics.data.AllTopicsResult;
import jp.lanmezo.android.prcm.imagedecoration.ImageDecorationActivity;
import jp.lanmezo.android.prcm.preferences.Preferences;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.util.UserSearchResultSortType;
import jp.lanmezo.imagedecoration.model.TreasureDecorate;

import twitter4j.Twitter;
import twitter4j.User;

/**
 * 各activityの遷移時に必要な処理を行う。
 * ログインが必要な場合は、ログインチェック用Activityを経由させる。
 */
public class PrcmActivityLauncher {

    /**
     * Context used for every Intent built by the instance methods and for the Preferences reads
     * that decide login and account identity; it is held for the launcher's whole lifetime.
     */
    Context mContext;

    /**
     * Stores the context as given; every instance method depends on it being non-null.
     */
    public PrcmActivityLauncher(Context context) {
        this.mContext = context;
    }

    /**
     * isNeedLogin works in three states. True always wraps the target in a login check. False
     * never wraps. Null lets the target class decide. For example, with null, a class that
     * declares ActivityNeedLogin and no stored auth key turns into a login-check Intent, while the
     * same class with a stored key is returned as a plain Intent.
     */
    private static Intent generateActivityIntent(Context context, Boolean isNeedLogin, Class<? extends Activity> cls, Bundle bundle) {
        Intent intent = new Intent(context, cls);

        //implements ActivityNeedLogin かつ未ログインなら自動的にlogin_checkへ行くようにする。
        if (isNeedLogin == null) {
            // Only interfaces declared directly on cls are inspected, because Class.getInterfaces
            // does not return those inherited through a superclass.
            for (Class anInterface : cls.getInterfaces()) {
                // When the auth key exists, the matching interface leaves isNeedLogin at null, so
                // the loop never forces a login for an already authenticated user.
                if (anInterface.equals(ActivityNeedLogin.class) && !Preferences.hasAuthApiKey(context)) {
                    isNeedLogin = true;
                    break;
                }
            }
        }

        // Extras are attached before any wrapping, so they travel with the target Intent inside
        // the PendingIntent rather than landing on the login screen's Intent.
        if (bundle != null) {
            intent.putExtras(bundle);
        }

        // The null test comes first because unboxing a null Boolean would throw a
        // NullPointerException.
        if (isNeedLogin != null && isNeedLogin) {
            // The caller receives the login-check Intent with the login form requested, not the
            // target Intent; the target is reached only through the redirect.
            intent = generateLoginCheckActivityIntent(context, true, intent);
        }

        return intent;
    }

    /**
     * Always passes null for the login flag, so every instance method that goes through here lets
     * the target's declared interfaces and the auth key decide.
     */
    public Intent generateActivityIntent(Class<? extends Activity> cls, Bundle bundle) {
        return generateActivityIntent(mContext, null, cls, bundle);
    }

    /**
     * ログインチェックを経由する場合、このメソッドでIntentを作成してください。
     */
    public static Intent generateLoginCheckActivityIntent(Context context, boolean showLoginForm, Intent redirectTargetIntent) {
        // The returned Intent always targets LoginCheckAndLoginActivityV2. redirectTargetIntent is
        // optional, and when it is null the login screen gets no follow-up destination.
        Intent intent = new Intent(context, LoginCheckAndLoginActivityV2.class);

        if (redirectTargetIntent != null) {

            // 遷移先の結果を呼び出し元へ転送させるため、以下をセットする
            redirectTargetIntent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);

            // PendingIntents are matched by request code plus Intent.filterEquals, which ignores
            // extras. With the fixed code 0 and FLAG_UPDATE_CURRENT, two redirects to the same
            // activity class share one PendingIntent, and the later call's extras overwrite the
            // earlier ones. FLAG_IMMUTABLE stops the receiver from filling in the Intent further.
            final PendingIntent redirectPendingIntent =
                    PendingIntent.getActivity(context,
                            0,              // requestCode
                            redirectTargetIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // The login screen reads the deferred target from this extra once the login finishes.
            intent.putExtra("redirect_intent", redirectPendingIntent);
        }

        // When showLoginForm is false the extra is simply absent rather than stored as false.
        if (showLoginForm) {
            intent.putExtra("show_login_form", true);
        }
        return intent;
    }


    /**
     * Registration with no follow-up screen; the returned Intent carries no redirect_intent.
     */
    public static Intent generateRegisterActivityIntent(Context context) {
        return generateRegisterActivityIntent(context, null);
    }

    /**
     * 会員登録画面へのIntentを作成する。
     * redirectTargetIntentがあれば、登録後の遷移先として引き継ぐ。
     */
    public static Intent generateRegisterActivityIntent(Context context, Intent redirectTargetIntent) {
        // The registration screen never gets the show_login_form extra, whichever redirect branch
        // is taken below.
        Intent intent = new Intent(context, WebRegisterActivity.class);

        if (redirectTargetIntent != null) {
            // ログインチェックを経由してきた場合は、generateLoginCheckActivityIntent() で指定された
            // redirect_intent をそのまま転送したい
            // 遷移先のコンポーネント名でログインチェックを経由してきたかを判別する
            boolean is_after_login_check = false;
            // getComponent is null for an implicit Intent. Such an Intent falls into the else
            // branch and is wrapped as a fresh redirect.
            ComponentName toRedirectComponentName = redirectTargetIntent.getComponent();
            // The check compares fully qualified class names. For example, an Intent built by
            // generateLoginCheckActivityIntent names LoginCheckAndLoginActivityV2, so its existing
            // redirect is carried over instead of nesting the login screen inside the registration
            // redirect.
            if (toRedirectComponentName != null && LoginCheckAndLoginActivityV2.class.getName().equals(toRedirectComponentName.getClassName())) {
                is_after_login_check = true;
            }
            if (is_after_login_check) {
                // The redirect already attached to the login-check Intent is moved onto the
                // registration Intent, so after registering the user reaches the original target
                // and not the login screen.
                LoginCheckAndLoginActivityV2.copyRedirectIntent(redirectTargetIntent, intent);
            } else {
                // 遷移先の結果を呼び出し元へ転送させるため、以下をセットする
                redirectTargetIntent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);

                // This repeats the login-check wrapping, with the same shared request code 0 and
                // the same extras overwrite through FLAG_UPDATE_CURRENT.
                final PendingIntent redirectPendingIntent =
                        PendingIntent.getActivity(context,
                                0,              // requestCode
                                redirectTargetIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                intent.putExtra("redirect_intent", redirectPendingIntent);
            }
        }

        return intent;
    }


    /**
     * No extras; a login wrap happens only if the modal class declares ActivityNeedLogin.
     */
    public Intent getImageUploadTagEditNoticeModalActivityIntent() {
        return generateActivityIntent(ImageUploadTagEditNoticeModalActivity.class, null);
    }

    /**
     * The URL is passed through unchecked under the "url" key.
     */
    public Intent getNovelWebViewActivityIntent(String url) {
        final Bundle extras = new Bundle();
        extras.putString("url", url);
        return generateActivityIntent(NovelWebViewActivity.class, extras);
    }

    /**
     * Three outcomes, checked in order. An anonymous result throws before the account id is read.
     * A result for the signed-in account opens the user's own page. Any other result opens
     * ProfileActivity. For example, a non-anonymous result whose view user id equals the stored
     * account id returns the Mypage Intent with only from_user_search set, and fromSearchType is
     * dropped.
     */
    public Intent getProfileActivityIntent(final ProfileApiResult result, final UserSearchResultSortType fromSearchType, final boolean isFromUserSearch) throws AnonymousDataException {
        if (result.getFlags().isAnonymous()) {
            // 匿名のユーザーはプロフィール画面を表示しない
            throw new AnonymousDataException();
        } else if (Preferences.getAccountId(mContext) == result.getViewUserId()) {
            // 自分のユーザーIDを指定された場合はマイページを表示する
            return showMypageActivityIntent(isFromUserSearch);
        } else {
            final Bundle extras = new Bundle();
            extras.putParcelable("profile", result);
            // Only the enum's position is stored, so the receiver has to map it back through the
            // enum's values(). Reordering the UserSearchResultSortType constants would change what
            // existing values mean, and a null fromSearchType throws a NullPointerException here.
            extras.putInt("from_search_type", fromSearchType.ordinal());
            extras.putBoolean("from_user_search", isFromUserSearch);
            return generateActivityIntent(ProfileActivity.class, extras);
        }
    }

    /**
     * No extras, and the normal login rule applies.
     */
    public Intent getRecommendUserListModalActivity() {
        return generateActivityIntent(RecommendUserListModalActivity.class, null);
    }

    /**
     * Settings for users who are not logged in; it goes through the same interface-based login
     * check as every other target.
     */
    public Intent getSettingsMenuNonLoginActivityIntent() {
        return generateActivityIntent(SettingsMenuNonLoginActivity.class, null);
    }

    /**
     * No extras.
     */
    public Intent getTutorialAlbumFollowModalActivity() {
        return generateActivityIntent(TutorialAlbumFollowModalActivity.class, null);
    }

    /**
     * No extras.
     */
    public Intent getTutorialFlickActivityIntent() {
        return generateActivityIntent(TutorialFlickActivity.class, null);
    }

    /**
     * No extras.
     */
    public Intent getTutorialFollowModalActivity() {
        return generateActivityIntent(TutorialFollowModalActivity.class, null);
    }

    /**
     * Measurements are forwarded as raw ints, with no conversion here, for the tooltip to position
     * its cut-out. headerLayoutParams must be non-null because its top and bottom margins are read
     * directly.
     */
    public Intent getTutorialGridTooltipActivityIntent(int headerHeight, int holeHeight, int novelBannerTopMarginValue, int novelBannerHeight, LinearLayout.LayoutParams headerLayoutParams) {
        Bundle extras = new Bundle();
        extras.putInt("guide_1_hole_header_height", headerHeight);
        extras.putInt("guide_1_hole_hole_height", holeHeight);
        extras.putInt("guide_1_hole_top_margin", headerLayoutParams.topMargin);
        extras.putInt("guide_1_hole_bottom_margin", headerLayoutParams.bottomMargin);
        extras.putInt("guide_1_hole_novel_banner_top_margin", novelBannerTopMarginValue);
        extras.putInt("guide_1_hole_novel_banner_height", novelBannerHeight);
        return generateActivityIntent(TutorialGridTooltipActivity.class, extras);
    }

    /**
     * No extras.
     */
    public Intent getTutorialImgPostModalActivityIntent() {
        return generateActivityIntent(TutorialImgPostModalActivity.class, null);
    }

    /**
     * The key is upper case, unlike most keys in this class, and the receiver must use the same
     * spelling.
     */
    public Intent getTutorialLikeModalActivityIntent(int screenType) {
        Bundle extras = new Bundle();
        extras.putInt("SCREEN_TYPE", screenType);
        return generateActivityIntent(TutorialLikeModalActivity.class, extras);
    }

    /**
     * No extras.
     */
    public Intent getTutorialProfileModalActivity() {
        return generateActivityIntent(TutorialProfileModalActivity.class, null);
    }

    /**
     * No extras.
     */
    public Intent getTutorialSearchLaunchModalActivity() {
        return generateActivityIntent(TutorialSearchLaunchModalActivity.class, null);
    }

    /**
     * No extras.
     */
    public Intent getTutorialTimelineModalActivity() {
        return generateActivityIntent(TutorialTimelineModalActivity.class, null);
    }

    /**
     * Both results are passed whole as Parcelables, so their size counts toward the Intent's
     * transaction limit.
     */
    public Intent getUserRecommendGridModalActivityIntent(ProfileApiResult profile, AlbumPicturesResult pictures) {
        Bundle extras = new Bundle();
        extras.putParcelable("profile", profile);
        extras.putParcelable("pictures", pictures);
        return generateActivityIntent(UserRecommendGridModalActivity.class, extras);
    }

    /**
     * No extras.
     */
    public Intent showAccountSettingActivityIntent() {
        return generateActivityIntent(WebAccountSettingActivity.class, null);
    }

    /**
     * No extras.
     */
    public Intent showAlbumCreateIntent() {
        return generateActivityIntent(AlbumCreateActivity.class, null);
    }

    /**
     * Opens an album by id alone. Unlike the result overload, it does no owner check, so it never
     * switches to the owner's album screen.
     */
    public Intent showAlbumDetailIntent(int id) {
        Bundle e = new Bundle();
        e.putInt("sys_id", id);
        return generateActivityIntent(AlbumDetailActivity.class, e);
    }

    public Intent showAlbumDetailIntent(AlbumDetailResult result) {
        // Same as the two-argument form with no origin screen recorded.
        return showAlbumDetailIntent(result, null);
    }

    /**
     * When the result's flags say the current user owns the album, this returns the owner's album
     * detail screen, and fromScreen is not forwarded on that path.
     */
    public Intent showAlbumDetailIntent(AlbumDetailResult result, AlbumDetailActivity.FromScreen fromScreen) {
        try {
            // 自分のアルバムならマイアルバム詳細を表示する
            if (result.getFlags().isOwner()) {
                return showMyAlbumDetailActivityIntent(result);
            }
        } catch (ApiResultReducedException e) {
            // If the flags cannot be read from a reduced API result, the exception is only logged
            // and the method falls through to the ordinary album detail screen.
            Log.printStackTrace(e);
        }
        Bundle extras = new Bundle();
        extras.putParcelable("album_detail", result);
        // from_screen is left out when null, so the receiver must treat a missing key as no
        // origin.
        if (fromScreen != null) {
            extras.putSerializable("from_screen", fromScreen);
        }
        return generateActivityIntent(AlbumDetailActivity.class, extras);
    }

    /**
     * The list and the start index travel together; the index is not checked against the list size
     * here.
     */
    public Intent showAlbumPicsFlickActivityIntent(AlbumPicsResultV2 resultList, int position) {
        Bundle extras = new Bundle();
        extras.putParcelable("result_list", resultList);
        extras.putInt("position", position);
        return generateActivityIntent(AlbumPicsFlickActivity.class, extras);
    }

    /**
     * No extras.
     */
    public Intent showAlbumSelectorIntent() {
        return generateActivityIntent(ImageUploadAlbumSelectActivity.class, null);
    }

    /**
     * No extras.
     */
    public Intent showBlockedUserListActivityIntent() {
        return generateActivityIntent(BlockedUserListActivity.class, null);
    }

    /**
     * Same key layout as the other flick screens: result_list plus position.
     */
    public Intent showFavoriteFlickActivityIntent(FavoritePicsResultV2 resultList, int position) {
        final Bundle extras = new Bundle();
        extras.putParcelable("result_list", resultList);
        extras.putInt("position", position);
        return generateActivityIntent(FavoritePicsFlickActivity.class, extras);
    }

    /**
     * Reopens the tab last recorded under pref_last_show_timeline_tab_index. What an unset
     * preference yields is up to Preferences.getInt.
     */
    public Intent showFavoriteTimelineActivityIntent() {
        final int showTab = Preferences.getInt(mContext, "pref_last_show_timeline_tab_index");
        return showFavoriteTimelineActivityIntent(showTab);
    }

    /**
     * Lets a caller choose the tab explicitly instead of restoring the saved one.
     */
    public Intent showFavoriteTimelineActivityIntent(final int showTab) {
        final Bundle extras = new Bundle();
        extras.putInt("show_tab", showTab);
        return generateActivityIntent(FavoriteTimelineActivity.class, extras);
    }

    /**
     * No extras.
     */
    public Intent showFollowAlbumListActivity() {
        return generateActivityIntent(FollowAlbumListActivity.class, null);
    }

    /**
     * No extras.
     */
    public Intent showGazoResHistoryActivity() {
        return generateActivityIntent(GazoResHistoryActivity.class, null);
    }

    /**
     * Caller extras are merged after the selected list, so a caller key named
     * image_gallery_selected_list would replace the list put in just before.
     */
    public Intent showImageDecorationActivityIntent(final ImageGallerySelectedList selectedList, Bundle extras) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("image_gallery_selected_list", selectedList);
        if (extras != null) bundle.putAll(extras);
        return generateActivityIntent(ImageDecorationActivity.class, bundle);
    }

    /**
     * The picture result is passed under image_detail, a different key from the picture_detail
     * used by the detail screens.
     */
    public Intent showImageExpandActivityIntent(PictureDetailResult result) {
        final Bundle extras = new Bundle();
        extras.putParcelable("image_detail", result);
        return generateActivityIntent(ImageExpandActivity.class, extras);
    }

    /**
     * Copies the caller's Bundle into a new one. A null argument still yields an empty Bundle,
     * whereas the no-argument overload passes no Bundle at all.
     */
    public Intent showImageGalleryActivityIntent(Bundle extras) {
        Bundle bundle = new Bundle();
        if (extras != null) bundle.putAll(extras);
        return generateActivityIntent(ImageGalleryActivity.class, bundle);
    }

    /**
     * No extras.
     */
    public Intent showImageGalleryActivityIntent() {
        return generateActivityIntent(ImageGalleryActivity.class, null);
    }

    /**
     * treasure_data_list is present only when a list is given. Caller extras are merged last, so
     * they can override the two flags and the selected list set just above.
     */
    public Intent showImageUploadMultiActivityIntent(final ImageGallerySelectedList selectedList, final ArrayList<TreasureDecorate> treasureList, Bundle extras, boolean needLoadFromPreference, boolean onImageDecoration) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("image_gallery_selected_list", selectedList);
        bundle.putBoolean("flag_need_load_from_preference", needLoadFromPreference);
        bundle.putBoolean("flag_image_decorate", onImageDecoration);
        if (treasureList != null) {
            bundle.putParcelableArrayList("treasure_data_list", treasureList);
        }
        if (extras != null) bundle.putAll(extras);
        return generateActivityIntent(ImageUploadMultiActivity.class, bundle);
    }

    /**
     * The parameter names differ from the keys: the topics name goes under editText and the index
     * under sysId.
     */
    public Intent showImageUploadTagEditActivityIntent(String topicsName, Uri selectedPicture, int index) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("selectedPicture", selectedPicture);
        bundle.putString("editText", topicsName);
        bundle.putInt("sysId", index);
        return generateActivityIntent(ImageUploadTagEditActivity.class, bundle);
    }

    /**
     * viewType selects the title (1) or explanation (2) editor; the text comes back as "editText".
     */
    public Intent showImageUploadEditActivityIntent(String editText, int viewType, Uri selectedPicture) {
        Bundle bundle = new Bundle();
        // The keys are constants of the target class, so the sender and the receiver share a
        // single definition of each name.
        bundle.putParcelable(ImageUploadEditActivity.INTENT_EXTRA_SELECTED_PICTURE_PARAM, selectedPicture);
        bundle.putString(ImageUploadEditActivity.INTENT_EXTRA_PICTURE_EDIT_TEXT_PARAM, editText);
        bundle.putInt(ImageUploadEditActivity.INTENT_EXTRA_VIEW_TYPE_PARAM, viewType);
        return generateActivityIntent(ImageUploadEditActivity.class, bundle);
    }

    /**
     * selectFrom is one of ImageUploadActivity.SHOW_SELECT_FROM, SELECT_FROM_GALLERY, SELECT_FROM_CAMERA.
     */
    public Intent showImageUploadActivityIntent(int selectFrom) {
        // The int is stored under the target's own constant key, with no range check here.
        Bundle bundle = new Bundle();
        bundle.putInt(ImageUploadActivity.INTENT_EXTRA_SELECT_FROM, selectFrom);
        return generateActivityIntent(ImageUploadActivity.class, bundle);
    }

    public Intent showInviteGiftCodeActivityIntent() {
        return generateActivityIntent(InviteGiftCodeActivity.class, null);
    }

    /**
     * Both strings are stored under the target's constant keys and may be null.
     */
    public Intent showInviteTwitterActivityIntent(String inviteUrlTwitter, String twitterScreenName) {
        Bundle extras = new Bundle();
        extras.putString(InviteTwitterActivity.INTENT_EXTRA_INVITE_URL_TWITTER, inviteUrlTwitter);
        extras.putString(InviteTwitterActivity.INTENT_EXTRA_TWITTER_SCREEN_NAME, twitterScreenName);
        return generateActivityIntent(InviteTwitterActivity.class, extras);
    }

    /**
     * dmSendList is copied, so the intent holds a serializable map in the caller's order.
     */
    public Intent showInviteTwitterDmSendActivityIntent(Twitter twitter, Map<Long, User> dmSendList, String inviteUrlTwitter) {
        // The Twitter client itself is placed in the Bundle as a Serializable and is written out
        // when the Intent is delivered.
        Bundle extras = new Bundle();
        extras.putSerializable(InviteTwitterDmSendActivity.INTENT_EXTRA_TWITTER, twitter);
        extras.putSerializable(InviteTwitterDmSendActivity.INTENT_EXTRA_DM_SEND_LIST, new LinkedHashMap<Long, User>(dmSendList));
        extras.putString(InviteTwitterDmSendActivity.INTENT_EXTRA_INVITE_URL_TWITTER, inviteUrlTwitter);
        return generateActivityIntent(InviteTwitterDmSendActivity.class, extras);
    }

    /**
     * No extras.
     */
    public Intent showInformationListActivityIntent() {
        return generateActivityIntent(InformationListActivity.class, null);
    }

    /**
     * No extras.
     */
    public Intent showInformationMenuActivityIntent() {
        return generateActivityIntent(InformationMenuActivity.class, null);
    }

    /**
     * Sends only the picture; the receiver loads the likes itself when likes_list is missing.
     */
    public Intent showLikeListActivity(PictureDetailResult picture) {
        final Bundle extras = new Bundle();
        extras.putParcelable("picture", picture);
        return generateActivityIntent(LikeListActivity.class, extras);
    }

    /**
     * Passes a likes list the caller already has, together with the picture.
     */
    public Intent showLikeListActivity(LikeListResultV2 likesList, PictureDetailResult picture) {
        final Bundle extras = new Bundle();
        extras.putParcelable("likes_list", likesList);
        extras.putParcelable("picture", picture);
        return generateActivityIntent(LikeListActivity.class, extras);
    }

    /**
     * No extras.
     */
    public Intent showLineV2ErrorActivityIntent() {
        return generateActivityIntent(LineV2ErrorActivity.class, null);
    }

    /**
     * No follow-up target, and no login form requested.
     */
    public Intent showLoginCheckActivityIntent() {
        return showLoginCheckActivityIntent(null);
    }

    /**
     * show_login_form is left out here, unlike showLoginCheckAndLoginActivityIntent, which always
     * sets it.
     */
    public Intent showLoginCheckActivityIntent(Intent intentAfterFinish) {
        return generateLoginCheckActivityIntent(this.mContext, false, intentAfterFinish);
    }

    /**
     * These OpenID values go through generateActivityIntent, so they are ordinary extras on the
     * login-check screen and not a redirect, and they are subject to the usual interface check.
     */
    public Intent showLoginCheckActivityIntentForOpenId(String openidPid, String openidT, String openidS) {
        Bundle extras = new Bundle();
        extras.putBoolean("openid", true);
        extras.putString("openid_pid", openidPid);
        extras.putString("openid_t", openidT);
        extras.putString("openid_s", openidS);
        return generateActivityIntent(LoginCheckAndLoginActivityV2.class, extras);
    }

    /**
     * Requests the login form with no follow-up target.
     */
    public Intent showLoginCheckAndLoginActivityIntent() {
        return showLoginCheckAndLoginActivityIntent(null);
    }

    /**
     * Same as showLoginCheckActivityIntent except that the login form is requested.
     */
    public Intent showLoginCheckAndLoginActivityIntent(Intent intentAfterFinish) {
        return generateLoginCheckActivityIntent(this.mContext, true, intentAfterFinish);
    }

    /**
     * Reuses the login-check screen; only the logout extra marks this as a logout request.
     */
    public Intent showLogoutActivityIntent() {
        Bundle extras = new Bundle();
        extras.putBoolean("logout", true);
        return generateActivityIntent(LoginCheckAndLoginActivityV2.class, extras);
    }

    /**
     * The finish time is forwarded as a string exactly as received.
     */
    public Intent showMaintenanceActivityIntent(String finishTime) {
        Bundle e = new Bundle();
        e.putString("maintenance_finish_time", finishTime);
        return generateActivityIntent(MaintenanceActivity.class, e);
    }

    /**
     * The owner's album screen, opened by id only.
     */
    public Intent showMyAlbumDetailActivityIntent(int sysId) {
        Bundle e = new Bundle();
        e.putInt("sys_id", sysId);
        return generateActivityIntent(MyAlbumDetailActivity.class, e);
    }

    /**
     * The same screen, given a result already loaded and passed under album_detail.
     */
    public Intent showMyAlbumDetailActivityIntent(AlbumDetailResult result) {
        Bundle e = new Bundle();
        e.putParcelable("album_detail", result);
        return generateActivityIntent(MyAlbumDetailActivity.class, e);
    }

    /**
     * The editor receives the whole album result under the same album_detail key.
     */
    public Intent showMyAlbumEditActivityIntent(AlbumDetailResult result) {
        Bundle e = new Bundle();
        e.putParcelable("album_detail", result);
        return generateActivityIntent(MyAlbumEditActivity.class, e);
    }

    /**
     * The id is stored as a string, not an int, so the receiver reads collection_id with
     * getString. The target is the same screen as showMyColleSaveActivityIntent, told apart only
     * by these extras.
     */
    public Intent showMyColleEditIntent(int collectionId, String title, String caption) {
        Bundle e = new Bundle();
        e.putString("collection_id", String.valueOf(collectionId));
        e.putString("title", title);
        e.putString("caption", caption);
        return generateActivityIntent(MyColleSaveActivity.class, e);
    }

    /**
     * The picture id is stored as a long under gazo_id.
     */
    public Intent showMyColleMenuActivityIntent(long gazoId) {
        Bundle extras = new Bundle();
        extras.putLong("gazo_id", gazoId);
        return generateActivityIntent(MyColleMenuActivity.class, extras);
    }

    /**
     * The save screen with no extras.
     */
    public Intent showMyColleSaveActivityIntent() {
        return generateActivityIntent(MyColleSaveActivity.class, null);
    }

    /**
     * The arrangement screen gets the collection result under collection_arrangement.
     */
    public Intent showMyCollectionArrangementActivityIntent(MyCollectionResult result) {
        Bundle extras = new Bundle();
        extras.putParcelable("collection_arrangement", result);
        return generateActivityIntent(MyCollectionArrangementActivity.class, extras);
    }

    /**
     * The detail screen gets the same result type under collection.
     */
    public Intent showMyCollectionDetailActivityIntent(MyCollectionResult result) {
        Bundle extras = new Bundle();
        extras.putParcelable("collection", result);
        return generateActivityIntent(MyCollectionDetailActivity.class, extras);
    }

    /**
     * Follows the result_list plus position layout.
     */
    public Intent showMyCollectionPicsFlickActivityIntent(MyCollectionPicsResultV2 resultList, int position) {
        Bundle extras = new Bundle();
        extras.putParcelable("result_list", resultList);
        extras.putInt("position", position);
        return generateActivityIntent(MyCollectionPicsFlickActivity.class, extras);
    }

    /**
     * Only the list from getObjects is sent, not the wrapping result. The method relies on
     * getObjects returning an ArrayList of Parcelables.
     */
    public Intent showMyCollectionSelectListActivity(MyCollectionListResult result) {
        Bundle e = new Bundle();
        e.putParcelableArrayList("my_collection", result.getObjects());
        return generateActivityIntent(MyCollectionSelectListActivity.class, e);
    }

    /**
     * The user's own page with no extras.
     */
    public Intent showMypageActivityIntent() {
        return generateActivityIntent(MypageActivity.class, null);
    }

    /**
     * current_item selects the initial page; the value is not checked here.
     */
    public Intent showMypageActivityIntent(int currentItem) {
        Bundle extras = new Bundle();
        extras.putInt("current_item", currentItem);
        return generateActivityIntent(MypageActivity.class, extras);
    }

    /**
     * The only Mypage Intent that carries from_user_search; getProfileActivityIntent routes the
     * user's own profile here.
     */
    public Intent showMypageActivityIntent(boolean isFromUserSearch) {
        Bundle extras = new Bundle();
        extras.putBoolean("from_user_search", isFromUserSearch);
        return generateActivityIntent(MypageActivity.class, extras);
    }

    public Intent showNotificationListActivityIntent() {
        return generateActivityIntent(NotificationListActivityV2.class, null);
    }

    public Intent showNotificationSettingsActivityIntent() {
        return generateActivityIntent(NotificationSettingsActivityV2.class, null);
    }

    /**
     * The four PicDetail overloads each use a different key: picture_detail, gazo_id or
     * picture_id. The receiver has to check which one is present.
     */
    public Intent showPicDetailActivityIntent(PictureDetailResult result) {
        Bundle extras = new Bundle();
        extras.putParcelable("picture_detail", result);
        return generateActivityIntent(PicDetailActivity.class, extras);
    }

    public Intent showPicDetailActivityIntent(long gazoId) {
        Bundle extras = new Bundle();
        extras.putLong("gazo_id", gazoId);
        return generateActivityIntent(PicDetailActivity.class, extras);
    }

    public Intent showPicDetailActivityIntent(final String pictureId) {
        Bundle extras = new Bundle();
        extras.putString("picture_id", pictureId);
        return generateActivityIntent(PicDetailActivity.class, extras);
    }

    /**
     * The search words ride along under INTENT_EXTRA_KEYWORD, next to the same picture_detail key.
     */
    public Intent showPicDetailActivityIntent(PictureDetailResult pictureDetail, String searchWords) {
        Bundle extras = new Bundle();
        extras.putParcelable("picture_detail", pictureDetail);
        extras.putString("INTENT_EXTRA_KEYWORD", searchWords);
        return generateActivityIntent(PicDetailActivity.class, extras);
    }

    /**
     * The editor receives the full picture result.
     */
    public Intent showPicInfoEditActivityIntent(PictureDetailResult picture) {
        Bundle extras = new Bundle();
        extras.putParcelable("picture_detail", picture);
        return generateActivityIntent(PicInfoEditActivity.class, extras);
    }

    /**
     * Ids of zero or below are rejected before any Preferences read. For example, 0 throws
     * AnonymousDataException, the stored account id opens Mypage with no extras, and any other
     * positive id opens ProfileActivity by id alone.
     */
    public Intent showProfileActivityIntent(int viewUserId) throws AnonymousDataException {
        if (viewUserId <= 0) {
            // 有効なユーザーIDでなければプロフィール画面を表示しない
            throw new AnonymousDataException();
        } else if (Preferences.getAccountId(mContext) == viewUserId) {
            // 自分のユーザーIDを指定された場合はマイページを表示する
            return showMypageActivityIntent();
        } else {
            Bundle extras = new Bundle();
            extras.putInt("view_user_id", viewUserId);
            return generateActivityIntent(ProfileActivity.class, extras);
        }
    }
    /**
     * Delegates with the UNKNOWN sort type and from_user_search false, so it follows the same
     * anonymous, self and other branches.
     */
    public Intent showProfileActivityIntent(ProfileApiResult result) throws AnonymousDataException {
        return getProfileActivityIntent(result,UserSearchResultSortType.UNKNOWN,false);
    }

    /**
     * The profile result is sent under profile_api_result, unlike the profile key used by the
     * profile screens.
     */
    public Intent showProfileSettingActivityIntent(ProfileApiResult result) {
        Bundle extras = new Bundle();
        extras.putParcelable("profile_api_result", result);
        return generateActivityIntent(ProfileSettingActivity.class, extras);
    }

    /**
     * Defaults to not coming from the tutorial tooltip.
     */
    public Intent showSearchActivityIntent() {
        return showSearchActivityIntent(false);
    }

    public Intent showSearchActivityIntent(final boolean isFromTutorialSearchTooltip) {
        final Bundle extras = new Bundle();
        extras.putBoolean("is_from_tutorial_search_tooltip", isFromTutorialSearchTooltip);
        return generateActivityIntent(SearchActivity.class, extras);
    }

    /**
     * from_type is left out when null. search_word is always stored, even when words is null.
     */
    public Intent showSearchFlickActivityIntent(SearchPicsResultV2 resultList, int position, SearchPicsFlickActivity.FromType type, String words) {
        Bundle extras = new Bundle();
        extras.putParcelable("result_list", resultList);
        extras.putInt("position", position);
        extras.putString("search_word", words);
        if (type != null) {
            extras.putSerializable("from_type", type);
        }
        return generateActivityIntent(SearchPicsFlickActivity.class, extras);
    }

    /**
     * The shorter overloads all end in the five-argument one. For example, "cat" becomes ("cat",
     * false, false), which becomes ("cat", false, false, false, 0).
     */
    public Intent showSearchGridActivityIntent(String query) {
        return showSearchGridActivityIntent(query, false, false);
    }

    public Intent showSearchGridActivityIntent(String words, boolean isFromHotWord) {
        return showSearchGridActivityIntent(words, isFromHotWord, false);
    }

    /**
     * This overload always sets isFromRelatedWord to false and only forwards the tapped time.
     */
    public Intent showSearchGridActivityIntent(String words, boolean isFromHotWord, long tappedTime) {
        return showSearchGridActivityIntent(words, isFromHotWord, false, false, tappedTime);
    }

    /**
     * Defaults both the grid-recommend flag and the tapped time to 0 or false.
     */
    public Intent showSearchGridActivityIntent(String words, boolean isFromHotWord, boolean isFromRelatedWord) {
        return showSearchGridActivityIntent(words, isFromHotWord, isFromRelatedWord, false, 0);
    }

    public Intent showSearchGridActivityIntent(String words, boolean isFromHotWord, boolean isFromRelatedWord, boolean isFromGridRecommendWord, long tappedTime) {
        // The Intent is built first with no extras, and the search fields are then set directly on
        // whatever Intent generateActivityIntent returns.
        Intent postGridSearchActivityIntent = generateActivityIntent(SearchPicsScrollActivity.class, null);
        // ACTION_SEARCH together with SearchManager.QUERY is the standard Android search hand-off,
        // so the target can read the query in the usual way.
        postGridSearchActivityIntent.setAction(Intent.ACTION_SEARCH);
        postGridSearchActivityIntent.putExtra(SearchManager.QUERY, words);
        postGridSearchActivityIntent.putExtra("post_on", isFromHotWord);
        postGridSearchActivityIntent.putExtra("INTENT_EXTRA_IS_RELATED_WORD", isFromRelatedWord);
        postGridSearchActivityIntent.putExtra("INTENT_EXTRA_IS_GRID_RECOMMEND_WORD", isFromGridRecommendWord);
        postGridSearchActivityIntent.putExtra("INTENT_EXTRA_TAPPED_TIME", tappedTime);

        return postGridSearchActivityIntent;
    }

    public Intent showSearchTalkGridActivityIntent(String words, boolean isFromGridRecommendWord) {
        // The same search Intent, with show_tab set to 2 and the hot-word flag forced to false.
        Intent intent = showSearchGridActivityIntent(words, false, isFromGridRecommendWord);
        intent.putExtra("show_tab", 2);
        return intent;
    }

    public Intent showSearchUserGridActivityIntent(String words, boolean isFromGridRecommendWord) {
        // The same search Intent, with show_tab set to 1.
        Intent intent = showSearchGridActivityIntent(words, false, isFromGridRecommendWord);
        intent.putExtra("show_tab", 1);
        return intent;
    }


    /**
     * Shares the profile_api_result key with the profile settings screen.
     */
    public Intent showSettingsMenuActivityIntent(final ProfileApiResult result) {
        Bundle extras = new Bundle();
        extras.putParcelable("profile_api_result", result);
        return generateActivityIntent(SettingsMenuActivity.class, extras);
    }

    /**
     * The title and URL are forwarded unchecked.
     */
    public Intent showSimpleWebBrowseActivityIntent(final String url, final String title) {
        Bundle extras = new Bundle();
        extras.putString("url", url);
        extras.putString("title", title);
        return generateActivityIntent(SimpleWebBrowseActivity.class, extras);
    }

    /**
     * Built directly rather than through generateActivityIntent, so it never gets a login wrap.
     * FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing TabHomeActivity in the
     * task and returns to it.
     */
    public Intent showTabHomeActivityIntent() {
        Intent i = new Intent(mContext, TabHomeActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return i;
    }

    /**
     * A subcategory of 0 means none, so talk_sub_category_id is left out.
     */
    public Intent showTalkCategoryTopActivityIntent(final int categoryId) {
        return showTalkCategoryTopActivityIntent(categoryId, 0);
    }

    /**
     * The receiver should treat a missing talk_sub_category_id as no subcategory, because 0 is
     * never stored.
     */
    public Intent showTalkCategoryTopActivityIntent(int categoryId, int subCategoryId) {
        final Bundle extras = new Bundle();
        if (subCategoryId != 0) {
            extras.putInt("talk_sub_category_id", subCategoryId);
        }
        extras.putInt("talk_category_id", categoryId);
        return generateActivityIntent(TalkCategoryTopActivity.class, extras);
    }

    /**
     * Opens a talk by id with no from_talk_create extra.
     */
    public Intent showTalkContentActivityIntent(long talkId) {
        final Bundle extras = new Bundle();
        extras.putLong("talk_id", talkId);
        return generateActivityIntent(TalkContentActivity.class, extras);
    }

    /**
     * Adds from_talk_create so the receiver can tell a newly created talk apart.
     */
    public Intent showTalkContentActivityIntent(long talkId, boolean fromTalkCreate) {
        final Bundle extras = new Bundle();
        extras.putLong("talk_id", talkId);
        extras.putBoolean("from_talk_create", fromTalkCreate);
        return generateActivityIntent(TalkContentActivity.class, extras);
    }

    /**
     * The create screen with no extras.
     */
    public Intent showTalkCreateActivityIntent() {
        return generateActivityIntent(TalkCreateActivity.class, null);
    }

    /**
     * Pre-fills the keyword; a null keyword is stored as given.
     */
    public Intent showTalkCreateActivityIntent(String keyword) {
        final Bundle extras = new Bundle();
        extras.putString("keyword", keyword);
        return generateActivityIntent(TalkCreateActivity.class, extras);
    }

    /**
     * Opens the talk detail by picture id under gazo_id.
     */
    public Intent showTalkDetailActivityIntent(long gazoId) {
        final Bundle extras = new Bundle();
        extras.putLong("gazo_id", gazoId);
        return generateActivityIntent(TalkDetailActivity.class, extras);
    }

    /**
     * The modal receives the loaded talk result.
     */
    public Intent showTalkDetailModalActivityIntent(TalkDetailResult result) {
        final Bundle extras = new Bundle();
        extras.putParcelable("talk_detail", result);
        return generateActivityIntent(TalkDetailModalActivity.class, extras);
    }

    /**
     * Both lists are stored as they are, so the category ids and the category results must line up
     * for the receiver.
     */
    public Intent showTalkInfoCategoryEditActivityIntent(ArrayList<String> selectedIds, ArrayList<TalkCategoryResult> categoryApiResultList) {
        Bundle extras = new Bundle();
        extras.putStringArrayList("selected_categories", selectedIds);
        extras.putParcelableArrayList("talk_category_result_list", categoryApiResultList);
        return generateActivityIntent(TalkInfoCategoryEditActivity.class, extras);
    }

    /**
     * Uses the same editText and viewType keys as the tag editor below; only the target class
     * differs.
     */
    public Intent showTalkInfoEditActivityIntent(String talkInfoText, int viewType) {
        Bundle extras = new Bundle();
        extras.putString("editText", talkInfoText);
        extras.putInt("viewType", viewType);
        return generateActivityIntent(TalkInfoEditActivity.class, extras);
    }

    public Intent showTalkInfoTagEditActivityIntent(String talkInfoText, int viewType) {
        Bundle extras = new Bundle();
        extras.putString("editText", talkInfoText);
        extras.putInt("viewType", viewType);
        return generateActivityIntent(TalkInfoTagEditActivity.class, extras);
    }

    /**
     * The join dialog gets the talk result under talk_detail.
     */
    public Intent showTalkJoinDialogActivityIntent(TalkDetailResult result) {
        final Bundle extras = new Bundle();
        extras.putParcelable("talk_detail", result);
        return generateActivityIntent(TalkJoinDialogActivity.class, extras);
    }

    /**
     * This and the member list use the camel-case key talkDetail, unlike the talk_detail key used
     * by the modal and share screens.
     */
    public Intent showTalkMemberBlockedListActivityIntent(TalkDetailResult talkDetail) {
        Bundle extras = new Bundle();
        extras.putParcelable("talkDetail", talkDetail);
        return generateActivityIntent(TalkMemberBlockedListActivity.class, extras);
    }

    public Intent showTalkMemberListActivityIntent(TalkDetailResult talkDetail) {
        Bundle extras = new Bundle();
        extras.putParcelable("talkDetail", talkDetail);
        return generateActivityIntent(TalkMemberListActivity.class, extras);
    }

    /**
     * Also keyed talkDetail.
     */
    public Intent showTalkMenuActivityIntent(TalkDetailResult result) {
        Bundle extras = new Bundle();
        extras.putParcelable("talkDetail", result);
        return generateActivityIntent(TalkMenuActivity.class, extras);
    }

    /**
     * The talk id is stored as a long.
     */
    public Intent showTalkNotificationSettingsActivityIntent(long talkId) {
        final Bundle extras = new Bundle();
        extras.putLong("talk_id", talkId);
        return generateActivityIntent(TalkNotificationSettingsActivity.class, extras);
    }

    /**
     * A single picture is sent under picture_detail, with no list or position.
     */
    public Intent showTalkPostedPicSingleFlickActivityIntent(final PictureDetailResult result) {
        Bundle extras = new Bundle();
        extras.putParcelable("picture_detail", result);
        return generateActivityIntent(TalkPostedPicSingleFlickActivity.class, extras);
    }

    /**
     * The share screen gets the talk under talk_detail.
     */
    public Intent showTalkShareActivityIntent(TalkDetailResult talkDetail) {
        Bundle extras = new Bundle();
        extras.putParcelable("talk_detail", talkDetail);
        return generateActivityIntent(TalkShareActivity.class, extras);
    }

    /**
     * The URL is stored under talkWebUrl.
     */
    public Intent showTalkShareCopyUrlActivityIntent(final String talkWebUrl) {
        final Bundle extras = new Bundle();
        extras.putString("talkWebUrl", talkWebUrl);
        return generateActivityIntent(TalkShareCopyUrlActivity.class, extras);
    }

    /**
     * The talk result goes under detail and the profile under profile.
     */
    public Intent showTalkShareUserFollowerActivityIntent(TalkDetailResult talkDetail, ProfileApiResult profile) {
        Bundle extras = new Bundle();
        extras.putParcelable("detail", talkDetail);
        extras.putParcelable("profile", profile);
        return generateActivityIntent(TalkShareUserFollowerActivity.class, extras);
    }

    /**
     * Built directly with no extras and no flags, so it skips the login check in
     * generateActivityIntent.
     */
    public Intent showTalkTopActivityIntent() {
        return new Intent(mContext, TalkTopActivity.class);
    }

    public Intent showTalkUpdateActivityIntent(TalkDetailResult talkDetail) {
        Bundle extras = new Bundle();
        extras.putParcelable("talkDetail", talkDetail);
        return generateActivityIntent(TalkUpdateActivity.class, extras);
    }

    /**
     * Opens by topics id with no preloaded result.
     */
    public Intent showTopicsGridActivityIntent(final int id) {
        return showTopicsGridActivityIntent(null, id);
    }

    /**
     * INTENT_EXTRA_TOPICS_API_RESULT is present only when a result is supplied, while the topics
     * id is always stored.
     */
    public Intent showTopicsGridActivityIntent(AllTopicsResult result, final int topicsId) {
        final Bundle extras = new Bundle();
        if (result != null) {
            extras.putParcelable("INTENT_EXTRA_TOPICS_API_RESULT", result);
        }
        extras.putInt("INTENT_EXTRA_TOPICS_ID", topicsId);
        return generateActivityIntent(TopicsGridActivity.class, extras);
    }

    /**
     * topics must be non-null because its tag_string is copied into search_word as well as the
     * topics itself being stored.
     */
    public Intent showTopicsPopularPicsFlickActivityIntent(TopicsPopularPicsResultV2 resultList, int position, AllTopicsResult.Topics topics) {
        Bundle extras = new Bundle();
        extras.putParcelable("result_list", resultList);
        extras.putInt("position", position);
        extras.putParcelable("INTENT_EXTRA_TOPICS", topics);
        extras.putString("search_word", topics.tag_string);
        return generateActivityIntent(TopicsPopularPicsFlickActivity.class, extras);
    }

    /**
     * Same layout as the popular-pictures flick, with a search result list in place of the popular
     * list.
     */
    public Intent showTopicsSearchFlickActivityIntent(SearchPicsResultV2 resultList, int position, AllTopicsResult.Topics topics) {
        Bundle extras = new Bundle();
        extras.putParcelable("result_list", resultList);
        extras.putInt("position", position);
        extras.putParcelable("INTENT_EXTRA_TOPICS", topics);
        extras.putString("search_word", topics.tag_string);
        return generateActivityIntent(TopicsSearchPicsFlickActivity.class, extras);
    }

    /**
     * No extras.
     */
    public Intent showTutorialProfileToolTipActivityIntent() {
        return generateActivityIntent(TutorialProfileTooltipActivity.class, null);
    }

    /**
     * Fills in the origin screen for the four-argument overload.
     */
    public Intent showTutorialRegisterGuidanceActivityIntent(String title, String screenName, String eventLabel) {
        return showTutorialRegisterGuidanceActivityIntent(title, screenName, eventLabel, "");
    }

    /**
     * Without an analytics event label.
     */
    public Intent showTutorialRegisterGuidanceActivityIntent(String title, String screenName) {
        return showTutorialRegisterGuidanceActivityIntent(title, screenName, "");
    }

    /**
     * Every overload arrives here, so all four keys are always present, each holding a caller
     * value or a default from a shorter overload.
     */
    public Intent showTutorialRegisterGuidanceActivityIntent(String title, String screenName, String eventLabel, String fromScreen) {
        Bundle extras = new Bundle();
        extras.putString("TITLE", title);
        extras.putString("ANALYTICS_SCREEN_NAME", screenName);
        extras.putString("ANALYTICS_EVENT_LABEL", eventLabel);
        extras.putString("from_screen", fromScreen);
        return generateActivityIntent(TutorialRegistGuidanceActivity.class, extras);
    }

    /**
     * Adds FROM_SEARCH after the Intent is built, on top of the three-argument guidance Intent.
     */
    public Intent showTutorialRegisterGuidanceFromSearchActivityIntent(String title, String screenName, String eventLabel) {
        final Intent i = showTutorialRegisterGuidanceActivityIntent(title, screenName, eventLabel);
        i.putExtra("FROM_SEARCH", true);
        return i;
    }

    /**
     * No extras.
     */
    public Intent showTutorialSearchToolTipActivityIntent() {
        return generateActivityIntent(TutorialSearchTooltipActivity.class, null);
    }

    /**
     * The followee and follower screens both read the user from the profile key.
     */
    public Intent showUserFolloweeActivityIntent(ProfileApiResult result) {
        Bundle extras = new Bundle();
        extras.putParcelable("profile", result);
        return generateActivityIntent(UserFolloweeActivity.class, extras);
    }

    public Intent showUserFollowerActivityIntent(ProfileApiResult result) {
        Bundle extras = new Bundle();
        extras.putParcelable("profile", result);
        return generateActivityIntent(UserFollowerActivity.class, extras);
    }

    /**
     * Follows the result_list plus position layout.
     */
    public Intent showUserPostedPicsFlickActivityIntent(UserPostedPicsResultV2 resultList, int position) {
        Bundle extras = new Bundle();
        extras.putParcelable("result_list", resultList);
        extras.putInt("position", position);
        return generateActivityIntent(UserPostedPicsFlickActivity.class, extras);
    }

    /**
     * No extras.
     */
    public Intent showWebFaqActivityIntent() {
        return generateActivityIntent(WebFaqActivity.class, null);
    }

    public Intent showWebGuidelinesActivityIntent() {
        return generateActivityIntent(WebGuidelinesActivity.class, null);
    }

    /**
     * Same url and title keys as the simple browser, but a different target class.
     */
    public Intent showWebInformationActivityIntent(String url, String title) {
        Bundle extras = new Bundle();
        extras.putString("url", url);
        extras.putString("title", title);
        return generateActivityIntent(WebInformationActivity.class, extras);
    }

    /**
     * The consultation id is stored under the target's own constant key.
     */
    public Intent showWebQaActivityIntent(int consultationId) {
        Bundle extras = new Bundle();
        extras.putInt(WebQaActivity.INTENT_EXTRA_CONSULTATION_ID, consultationId);
        return generateActivityIntent(WebQaActivity.class, extras);
    }

    public Intent showWebInquiryActivityIntent() {
        return generateActivityIntent(WebInquiryActivity.class, null);
    }

    /**
     * The three WebNewsDetail overloads use different keys (picture_detail, title with url and
     * isFromPush, or news_detail), so the receiver must check which ones are present.
     */
    public Intent showWebNewsDetailActivityIntent(PictureDetailResult pictureDetail) {
        Bundle extras = new Bundle();
        extras.putParcelable("picture_detail", pictureDetail);
        return generateActivityIntent(WebNewsDetailActivity.class, extras);
    }

    /**
     * isFromPush is always stored, so its absence cannot mark an Intent from this overload.
     */
    public Intent showWebNewsDetailActivityIntent(String title, String url, boolean isFromPush) {
        Bundle extras = new Bundle();
        extras.putString("title", title);
        extras.putString("url", url);
        extras.putBoolean("isFromPush", isFromPush);
        return generateActivityIntent(WebNewsDetailActivity.class, extras);
    }

    public Intent showWebNewsDetailActivityIntent(NewsDetailResult detail) {
        Bundle extras = new Bundle();
        extras.putParcelable("news_detail", detail);
        return generateActivityIntent(WebNewsDetailActivity.class, extras);
    }

    /**
     * No extras.
     */
    public Intent showWebNewsTopActivityIntent() {
        return generateActivityIntent(WebNewsTopActivity.class, null);
    }

    public Intent showWebPrivacyActivityIntent() {
        return generateActivityIntent(WebPrivacyActivity.class, null);
    }

    /**
     * No extras; like every target built through generateActivityIntent, it is wrapped only if the
     * class declares ActivityNeedLogin and no auth key is stored.
     */
    public Intent showWebRulesActivityIntent() {
        return generateActivityIntent(WebRulesActivity.class, null);
    }

}
