/*
 * Names the screens and spots where a follow button can be pressed and maps each one to event-name
 * strings for follow and unfollow actions. followTdEventName and unfollowTdEventName use parallel
 * switches, so a constant added here needs a case in both; otherwise it falls through to the
 * default names, which UNKNOWN also uses.
 */
package jp.lanmezo.android.prcm.util;

/**
 * フォローボタンの説置箇所
 *
 */
public enum FollowButtonPlace {
    /** ユーザー検索：新規さん順 */
    USER_SEARCH_ORDER_BY_LATEST,
    /** ユーザー検索：おすすめ順 */
    USER_SEARCH_ORDER_BY_FIRST_POST,
    /** ユーザー検索（検索結果0件の時） */
    USER_SEARCH_ZERO,
    /** タイムライン：おすすめユーザー */
    TIMELINE_RECOMMEND_USER,
    /** プロフィール：おすすめユーザー */
    PROFILE_RECOMMEND_USER,
    /** タイムライン：詳細画面*/
    TIMELINE_DETAIL,
    /** タイムライン(0件)*/
    TIMELINE_EMPTY,
    /** 画像フリック */
    FLICK,
    /** 画像詳細: プロフィール画像 */
    IMAGE_DETAIL_PROF_ICON,
    /** 画像詳細: コメント */
    IMAGE_DETAIL_COMMENT,
    /** トークコンテンツ */
    TALK_CONTENT,

    /** お知らせ */
    NOTIFICATION_LIST,
    /**アルバム詳細: フォロワーリスト */
    ALBUM_DETAIL_FOLLOWER,
    /**アルバム詳細: コメント */
    ALBUM_DETAIL_COMMENT,
    /** その他 */
    UNKNOWN,

    /** 検索結果トップ画面のおすすめユーザー候補 */
    SEARCH_GRID_RECOMMEND_USER,
    /** タイムライン結果トップ画面のおすすめユーザー候補 */
    TIMELINE_GRID_RECOMMEND_USER,

    /** like application users　*/
    LIKE_RECOMMEND_USER,

    /** like history - comment　*/
    GAZO_RES_HISTORY_COMMENT,
    /** like history - like　*/
    GAZO_RES_HISTORY_LIKE;

    /**
     * Returns the follow event name for this place; each listed case returns a fixed string, e.g.
     * FLICK gives "img_flick_follow_button".
     */
    public String followTdEventName() {
        // Names are returned exactly as written, so editing a string here changes the event name
        // every caller records.
        switch (this) {
            case USER_SEARCH_ORDER_BY_LATEST:
                return "user_search_follow";
            case USER_SEARCH_ORDER_BY_FIRST_POST:
                return "user_search_first_post_follow";
            case USER_SEARCH_ZERO:
                return "user_search_empty_recommend_follow";
            case TIMELINE_RECOMMEND_USER:
                return "timeline_recommend_follow";
            case PROFILE_RECOMMEND_USER:
                return "prof_recommend_follow";
            case TIMELINE_DETAIL:
                return "timeline_like_img_follow";
            case TIMELINE_EMPTY:
                return "timeline_empty_recommend_follow";
            case FLICK:
                return "img_flick_follow_button";
            case IMAGE_DETAIL_PROF_ICON:
                return "image_detail_follow";
            case IMAGE_DETAIL_COMMENT:
                return "image_detail_comment_follow";
            case TALK_CONTENT:
                return "talk_content_click_follow";
            case NOTIFICATION_LIST:
                return "notification_click_follow";
            case ALBUM_DETAIL_FOLLOWER:
                return "album_detail_follower_folllow";
            case ALBUM_DETAIL_COMMENT:
                return "album_detail_comment_folllow";
            case SEARCH_GRID_RECOMMEND_USER:
                return "search_grid_recommend_user_follow";
            case TIMELINE_GRID_RECOMMEND_USER:
                return "timeline_grid_recommend_user_follow";
            case LIKE_RECOMMEND_USER:
                return "like_recommend_follow";
            case GAZO_RES_HISTORY_LIKE:
                return "like_history_follow";
            case GAZO_RES_HISTORY_COMMENT:
                return "comment_history_follow";
            // Reached by UNKNOWN and by any constant without its own case.
            default:
                return "app_user_follow";
        }
    }

    /**
     * Unfollow counterpart of followTdEventName, with the same cases in the same order, e.g.
     * TALK_CONTENT gives "talk_content_click_unfollow".
     */
    public String unfollowTdEventName() {
        switch (this) {
            case USER_SEARCH_ORDER_BY_LATEST:
                return "user_search_unfollow";
            case USER_SEARCH_ORDER_BY_FIRST_POST:
                return "user_search_first_post_unfollow";
            case USER_SEARCH_ZERO:
                return "user_search_empty_recommend_unfollow";
            case TIMELINE_RECOMMEND_USER:
                return "timeline_recommend_unfollow";
            case PROFILE_RECOMMEND_USER:
                return "prof_recommend_unfollow";
            case TIMELINE_DETAIL:
                return "timeline_like_img_unfollow";
            case TIMELINE_EMPTY:
                return "timeline_empty_recommend_unfollow";
            case FLICK:
                return "img_flick_unfollow_button";
            case IMAGE_DETAIL_PROF_ICON:
                return "image_detail_unfollow";
            case IMAGE_DETAIL_COMMENT:
                return "image_detail_comment_unfollow";
            case TALK_CONTENT:
                return "talk_content_click_unfollow";
            case NOTIFICATION_LIST:
                return "notification_click_unfollow";
            case ALBUM_DETAIL_FOLLOWER:
                return "album_detail_follower_unfolllow";
            case ALBUM_DETAIL_COMMENT:
                return "album_detail_comment_unfolllow";
            case SEARCH_GRID_RECOMMEND_USER:
                return "search_grid_recommend_user_unfollow";
            case TIMELINE_GRID_RECOMMEND_USER:
                return "timeline_grid_recommend_user_unfollow";
            case LIKE_RECOMMEND_USER:
                return "like_recommend_unfollow";
            case GAZO_RES_HISTORY_LIKE:
                return "like_history_unfollow";
            case GAZO_RES_HISTORY_COMMENT:
                return "comment_history_unfollow";
            // Reached by UNKNOWN and by any constant without its own case.
            default:
                return "app_user_unfollow";
        }
    }
}
