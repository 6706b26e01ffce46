/*
 * Holds the app's fixed values in one place. These include SharedPreferences key names, production
 * hosts and test host templates, URL paths, Remote Config parameter names, analytics event names
 * and a few numeric thresholds. The nested final classes group event names by screen and are
 * reached statically, for example Constants.TimelineEvent.showGrid. Every String field here is a
 * compile-time constant, so its value is copied into each class that uses it, and a change only
 * takes effect once those classes are recompiled. Intervals carry their unit in their comments: 60
 * * 60 * 72 is 259200 seconds, and 864000000 milliseconds is 864000 seconds, or 10 days.
 */
package jp.lanmezo.android.prcm.constants;

/**
 * 定数を一元管理するクラス
 */
public final class Constants {
	/*
	 * オフィシャルトークIDは290581054で固定
	 */
	public static final int OFFICIAL_TALK_UID = 290581054;
	/*
	 * APIのホスト
	 */
	public static final String API_HOST = "api.picsite.example";
	public static final String LAGACY_API_HOST = "http://legacy-api.picsite.example";
	/*
	 * APIキーの名前(アカウント向け)
	 */
	public static final String PREF_API_KEY_ACCOUNT = "pref_api_key_account";
	/*
	 * アルバム(ログイン関連)
	 */ 
	public static final String PRCM_ALBUM_USER_INFO = "pref_key_user_info";
	/**
	 * This is the key for a second preference entry alongside PRCM_ALBUM_USER_INFO, and like it
	 * uses the "pref_key_" prefix. These strings are the stored keys themselves, so renaming one
	 * orphans any value already saved under the old name.
	 */
	public static final String PRCM_APP_INFO = "pref_key_app_info";
	/*
	 * APIキーの名前(自分以外をみる時用APIキー保存環境)
	 */
	public static final String PREF_API_KEY_VIEW_USER = "pref_api_key_view_user";
	/*
	 * アカウント情報のpreference
	 */
	public static final String PREF_ACCOUNT_MEMBER = "pref_account_member";
	/**
	 * PREF_ACCOUNT_MEMBER and the four keys that follow are separate preference keys for the
	 * account fields. Each field is stored and read under its own entry.
	 */
	public static final String PREF_ACCOUNT_PASSWORD = "pref_account_password";
	/**
	 * This key is distinct from PREF_ACCOUNT_ID, so the e-mail and the account id are saved as
	 * separate preference values.
	 */
	public static final String PREF_ACCOUNT_EMAIL = "pref_account_email";
	/**
	 * This is a key for the account's album value, and it is separate from the
	 * PRCM_ALBUM_USER_INFO key above.
	 */
	public static final String PREF_ACCOUNT_ALBUM = "pref_account_album";
	/**
	 * This is the last of the account keys. Keeping the key strings stable is what lets values
	 * written by an earlier install of the app still be found.
	 */
	public static final String PREF_ACCOUNT_ID = "pref_account_id";
	/**
	 * アプリを再インストールしたときの処理に使うpreference
	 */
	public static final String PREF_FIRST_APP_INSTALLED = "pref_first_app_installed";
	/**
	 * アプリが既に起動されたかの判断に使うpreference
	 */
	public static final String PREF_FIRST_APP_STARTED = "pref_first_app_started";
	/**
	 * 初回アプリ起動時の時間のタイムスタンプを保存するpreference
	 */
	public static final String PREF_FIRST_APP_STARTED_TIMESTAMP = "pref_first_app_started_timestamp";
	/**
	 * バックアップキー用preference
	 */
	public static final String PREF_BACKUP_KEY = "pref_backup_key";
		/**
	 * ユーザー特有のユニークIDを保存する
	 */
	public static final String PREF_UUID = "uuid";
	/*
	 * クラッシュ発生フラグ
	 */
	public static final String PREF_CRASH_FLAG = "pref_crash_frag";
	/**
	 * ツイッター連携設定
	 */
	public static final String PREF_TWITTER_LINK = "pref_twitter_link";
	/**
	 * アプリバージョン名
	 */
	public static final String PREF_VERSION = "pref_version";
	/**
	 * アプリバージョンコード
	 */
	public static final String PREF_VERSION_CODE = "pref_version_code";
	/**
	 * 現在みているユーザーの保存
	 */
	public static final String PREF_VIEW_USER_ID = "pref_view_user_id";
	/**
	 * Webのホスト
	 */
	public static final String WEB_HOST = "picsite.example";
	/**
	 * クラッシュ発生時のタイムスタンプを保存する
	 */
	public static final String PREF_CRASH_TIMESTAMP = "pref_crash_timestamp";
	/**
	 * セキュアのホスト
	 */
	public static final String SECURE_HOST ="secure.picsite.example";
	/**
	 * セキュアのホスト(テスト環境)
	 */
	public static final String SECURE_HOST_TEST = "%stsecure%s.picsite.example"; 
	/**
	 * Webのホスト(テスト環境)
	 */
	public static final String WEB_HOST_TEST = "%st%s.picsite.example"; 
	/**
	 * APIホスト(テスト環境)
	 */
	public static final String API_HOST_TEST = "%stapi%s.picsite.example"; 
	/**
	 * レガシーAPIホスト(テスト環境)
	 */
	public static final String LAGACY_API_HOST_TEST = "http://tlegacy-api%s.picsite.example"; 
	/**
	 * アカウント登録のURL
	 */
	public static final String REGISTER_PATH = "/register?mode=app";
	/**
	 * 認証画面への遷移用URL
	 */
	public static final String AUTHENTICATE_PATH = "/register/authenticate?mode=app&record=account&re=true";
	/**
	 * 退会完了時のリダイレクト先URL
	 */
	public static final String WITHDRAW_COMPLETED_PATH = "/account/withdraw?withdraw-status=finish";
	/**
	 * ヘルプ(FAQ)
	 */
	public static final String FAQ_PATH = "/pics/faq?mode=app";
	/**
	 * 問い合わせ画面へのリンク
	 */
	public static final String INQUIRY_FORM_PATH = "/inquiry/form?mode=app&about=9&app-crash=1";
	/**
	 * 問い合わせ TOP
	 */
	public static final String INQUIRY_PATH = "/inquiry/top?mode=app";
	/**
	 * LINEログイン時の問い合わせURL
	 */
	public static final String LINE_LOGIN_INQUIRY_FORM_PATH = "/inquiry/form?mode=app&about=9";
	/**
	 * ニュースTOPのパス
	 */
	public static final String NEWS_TOP_PATH = "/news?utm_source=picsite-android&utm_medium=examplemedia&utm_campaign=webview";
	/**
	 * キャンペーンURL 
	 */
	public static final String CAMPAIGN_PATH_FORMAT = "?utm_source=picsite-android&utm_medium=%s&utm_campaign=%s";
	/**
	 * ユーザー検索リリースキャンペーン
	 */
	public static final String USER_SEARCH_RELEASE_CAMPAIGN_PATH = "/campaign/search-user?mode=app";
	/**
	 * ユーザー利用規約
	 */
	public static final String RULES_PATH = "/tos?mode=app";
	/**
	 * ユーザーガイドライン
	 */
	public static final String GUIDELINES_PATH ="http://picsite.example/guideline?mode=app";
	/**
	 * プライバシーポリシー
	 */
	public static final String PRIVACY_PATH = "/privacy?mode=app";
	/**
	 * EMAの歩き方
	 */
	public static final String EMA_ARUKIKATA_PATH = "http://ema-edu.jp/";
	/**
	 * PreIDのクライアントID
	 */
	public static final String PREID_CLIENT_ID = "pics.apps.picsite.example";
	/**
	 * 環境
	 */
	public static final String ST_ENVIROMENT = "s";  
	/**
	 * This String and the next one are compile-time constants, so code that reads them gets the
	 * literal inlined at compile time.
	 */
	public static final String  T_HOST_DEFAULT ="";
	/**
	 * This is declared with the same shape as T_HOST_DEFAULT directly above it.
	 */
	public static final String  T_SECURE_DEFAULT ="";

	/**
	 * The leading dot makes a domain that spans picsite.example and its subdomains. That covers
	 * the api, secure, novel and test hosts defined in this class.
	 */
	public static final String COOKIE_DOMAIN = ".picsite.example";

	/**
	 * 画像ダウンロード用サービスのクラス
	 */
	public static final String IMAGE_DOWNLOAD_SERVICE = "jp.lanmezo.android.prcm.service.ImageDownloadService";
	/**
	 * ダウンロード確認を表示しない設定
	 */
	public static final String PREF_NO_DOWNLOAD_CONFIRM = "pref_no_download_confirm";
	/**
	 * 前回プッシュ通知されたニュースのタイトルを保存する
	 */
	public static final String PREF_PUSHED_NEWS_TITLE_KEY = "pref_pushed_news_title_key";
	/**
	 * 前回プッシュ通知されたニュースのURLを保存する
	 */
	public static final String PREF_PUSHED_NEWS_URL_KEY = "pref_pushed_news_url_key";

	/**
	 * shared preferenceで使うカウント用キー
	 */
	public static final String PREF_FOLLOW_COUNT = "pref_follow_count_in_profile";
	/**
	 * いいね数のカウント用キー
	 */
	public static final String PREF_LIKE_COUNT = "pref_like_count";
	/**
	 * 画像ギャラリーで選択中の画像リスト
	 */
	public static final String PREF_IMAGE_GALLERY_SELECTED_IMAGE_LIST = "pref_image_gallery_selected_image_list";
	/**
	 * 画像アップロードのエラー管理
	 */
	public static final String PREF_IMAGE_UPLOAD_ERROR_COUNT_LIST = "pref_image_upload_error_count_list";
	/**
	 * This key sits beside PREF_IMAGE_UPLOAD_ERROR_COUNT_LIST but under a different string, so the
	 * error list and the error count list are stored as two independent preference values.
	 */
	public static final String PREF_IMAGE_UPLOAD_ERROR_LIST = "pref_image_upload_error_list";
	/**
	 * GCMのレギストレーションIDをDBでも保存しているかのフラグ
	 */
	public static final String PREF_GCM_DEVICE_ID_REGIST_IN_DB = "pref_gcm_device_id_regist_in_db";
	/**
	 * GCMのレギストレーションIDをDBに登録する間隔
	 * 72時間(秒)
	 */
	public static final long GCM_DEVICE_ID_REGIST_INTERVAL = 60 * 60 * 72;

	/**
	 * タイムラインの通知チェックに利用
	 */
	public static final String PREF_LAST_SHOW_TIMELINE_TIMESTAMP = "pref_last_show_timeline_timestamp";
	/**
	 * This key is stored next to PREF_LAST_SHOW_TIMELINE_TIMESTAMP. The timestamp and the tab
	 * index are kept in separate entries.
	 */
	public static final String PREF_LAST_SHOW_TIMELINE_TAB_INDEX = "pref_last_show_timeline_tab_index"; 
	/**
	 * This key holds the badge flag for the timeline notification check, under its own key.
	 */
	public static final String PREF_TIMELINE_NOTIFICATION_BADGE_FLAG = "pref_timeline_notification_badge_flag";
	/**
	 * 一時画像のチェック間隔
	 */
	public static final long CHECK_GAZO_TEMPORARY_INTERVAL = 1000;
	/**
	 * 画像アップロード時のツイッター連携パス
	 */
	public static final String IMAGE_UPLOAD_TWITTER_CONNECT_PATH =  "/link-in-twitter/redirect?mode=app&redirect=picsapp://picsapp.example/back";
	/**
	 * ツイッター連携パス
	 */
	public static final String TWITTER_CONNECT_PATH = "/link-in-twitter/redirect?mode=app";
	/**
	 * ツイッターSDKログインのパス
	 */
	public static final String TWITTER_SDK_LOGIN_PATH = "/sign-in-twitter/callback-app-sdk";
	/**
	 * 通知設定のvibrate
	 */
	public static final String PREF_USE_NOTIFICATION_VIBRATE = "pref_use_notification_vibrate";
	/**
	 * 通知設定のsound
	 */
	public static final String PREF_USE_NOTIFICATION_SOUND = "pref_use_notification_sound";

	/**
	 * This key and the next two keep comment, like and upload tallies separate from
	 * PREF_LIKE_COUNT and the other plain counters. Because the key strings differ, each tally
	 * holds its own value in the store.
	 */
	public static final String PREF_COMMENT_COUNT_FOR_FIREBASE_USER_LIST = "pref_comment_count_for_firebase_user_list";
	/**
	 * This is the like tally in the Firebase user list group. It does not share storage with
	 * PREF_LIKE_COUNT.
	 */
	public static final String PREF_LIKE_COUNT_FOR_FIREBASE_USER_LIST = "pref_like_count_for_firebase_user_list";
	/**
	 * This is the upload tally that completes the comment, like and upload trio.
	 */
	public static final String PREF_UPLOAD_COUNT_FOR_FIREBASE_USER_LIST = "pref_upload_count_for_firebase_user_list";

	/**
	 * LINEのチャネルID
	 */
	public static final String LINE_CHANNEL_ID = "LINE_CHANNEL_ID_PLACEHOLDER";
	/**
	 * This is the development counterpart of LINE_CHANNEL_ID, kept as a separate constant so the
	 * two environments each have their own channel id string.
	 */
	public static final String LINE_CHANNEL_ID_DEV = "LINE_CHANNEL_ID_DEV_PLACEHOLDER";
	/**
	 * This is a path starting with "/", meant to be appended to a host rather than used as a full
	 * URL.
	 */
	public static final String LINE_BROWSER_LOGIN_PATH = "/line-auth-callback-app";
	/**
	 * Unlike the bare callback path above, this path carries the "mode=app" query parameter used
	 * by many of the app paths in this class.
	 */
	public static final String LINE_BROWSER_LOGIN_CALLBACK_PATH = "/sign-in-line?mode=app";
	/**
	 * This is the name of a user property. The next two constants are the values it can be set to.
	 */
	public static final String USER_PROPERTY_LOGIN_STATUS_KEY = "login_status";
	/**
	 * This value pairs with USER_PROPERTY_NON_LOGIN below, forming the logged-in and logged-out
	 * values for the login_status property.
	 */
	public static final String USER_PROPERTY_LOGIN = "login";
	/**
	 * This is the logged-out value for the login_status property.
	 */
	public static final String USER_PROPERTY_NON_LOGIN = "non_login";
	/**
	 * The like, comment, upload and search "active" names mirror the four RC_ACTIVE_CONDITION_*
	 * Remote Config keys further down.
	 */
	public static final String USER_PROPERTY_LIKE_ACTIVE = "like_active";
	/**
	 * This is the comment member of the four activity property names.
	 */
	public static final String USER_PROPERTY_COMMENT_ACTIVE = "comment_active";
	/**
	 * This is the upload member of the four activity property names.
	 */
	public static final String USER_PROPERTY_UPLOAD_ACTIVE = "upload_active";
	/**
	 * This is the search member of the four activity property names.
	 */
	public static final String USER_PROPERTY_SEARCH_ACTIVE = "search_active";
	/**
	 * ブラウザ経由のツイッター連携パス
	 */
	public static final String TWITTER_BROWSER_CONNECT_PATH = "/sign-in-signature?mode=app&pid=%s&t=%s&s=%s&r=%s";
	/**
	 * フィルタリングサービスのお知らせURL
	 */
	public static final String FILTERING_SERVICE_NOTIFICATION_URL = "https://picsite.example/information/359?mode=app";
	/**
	 * 通知が拒否されたかのフラグ
	 */
	public static final String PREF_DENIED_NOTIFICATION = "pref_denied_notification";
	/**
	 * プッシュ通知登録済みフラグ
	 */
	public static final String PREF_PUSH_NOTIFICATION_REGISTERED = "pref_push_notification_registered";
	/**
	 * タグの使い方のインフォメーションURL
	 */
	public static final String INFORMATION_HOW_TO_USE_TAG_URL = "http://picsite.example/information/240?mode=app";
	/**
	 * Unlike most keys here, this string has no "pref_" prefix. The prefix is only a naming habit,
	 * so what matters is that the exact string stays unchanged.
	 */
	public static final String PREF_DATA_TRANSFER_COMPLETED_EVENT = "data_transfer_completed_event";
	/**
	 * This key holds a flag about posting on Twitter.
	 */
	public static final String PREF_POSTING_ON_TWITTER_FLAG = "pref_posting_on_twitter_flag";
	/**
	 * クラッシュ問い合わせダイアログの表示間隔(ミリ秒)
	 */
	public static final long PREF_SHOW_CRASH_INQUIRY_DIALOG_INTERVAL = 864000000L;
	/**
	 * This key holds a flag for skipping the confirmation before all notifications are marked
	 * read.
	 */
	public static final String PREF_SKIP_CONFIRMATION_TO_READ_ALL_NOTIFICATIONS = "pref_skip_confirmation_to_read_all_notifications";
	/**
	 * This key and PREF_SEARCH_WORD_HISTORY below are two separate preference values related to
	 * saved search words.
	 */
	public static final String PREF_ALREADY_SAVE_SEARCH_WORD = "pref_already_save_search_word";
	/**
	 * This key holds the search word history as a single preference value.
	 */
	public static final String PREF_SEARCH_WORD_HISTORY = "pref_search_word_history";
	/**
	 * PREF_SEARCH_COUNT and the two keys after it keep three independent search counters. One of
	 * them can change without touching the others.
	 */
	public static final String PREF_SEARCH_COUNT = "pref_search_count";
	/**
	 * This is the search counter in the Firebase user list family, alongside the comment, like and
	 * upload counters above.
	 */
	public static final String PREF_SEARCH_COUNT_FOR_FIREBASE_USER_LIST = "pref_search_count_for_firebase_user_list";
	/**
	 * This is a separate search counter kept for the search launch modal.
	 */
	public static final String PREF_SEARCH_COUNT_FOR_SEARCH_LAUNCH_MODAL = "pref_search_count_for_search_launch_modal";
	/**
	 * PREF_SHOWN_TUTORIAL_* keys each record that one tutorial screen was shown. Each tutorial has
	 * its own key, so they are tracked independently.
	 */
	public static final String PREF_SHOWN_TUTORIAL_SEARCH_LAUNCH_MODAL = "pref_shown_tutorial_search_launch_modal";
	/**
	 * This key records that the search tutorial was shown.
	 */
	public static final String PREF_SHOWN_TUTORIAL_SEARCH = "pref_shown_tutorial_search";
	/**
	 * The profile tutorial has two keys, one for the modal and one for the tooltip on the next
	 * line, so the two are tracked separately.
	 */
	public static final String PREF_SHOWN_TUTORIAL_PROFILE_MODAL = "pref_shown_tutorial_profile_modal";
	/**
	 * This is the tooltip half of the profile tutorial pair.
	 */
	public static final String PREF_SHOWN_TUTORIAL_PROFILE_TOOLTIP = "pref_shown_tutorial_profile_tooltip";
	/**
	 * This key records that the flick tutorial was shown.
	 */
	public static final String PREF_SHOWN_TUTORIAL_FLICK = "pref_shown_tutorial_flick";
	/**
	 * This key records that the grid tooltip tutorial was shown.
	 */
	public static final String PREF_SHOWN_TUTORIAL_GRID_TOOLTIP = "pref_shown_tutorial_grid_tooltip";
	/**
	 * This key records that the album follow tutorial modal was shown.
	 */
	public static final String PREF_SHOWN_TUTORIAL_ALBUM_FOLLOW_MODAL = "pref_shown_tutorial_album_follow_modal";
	/**
	 * 画像アップロード時のタグ付け説明モーダルの表示フラグ
	 */
	public static final String PREF_SHOW_IMAGE_UPLOAD_TAG_EDIT_NOTICE_MODAL = "pref_show_image_upload_tag_edit_notice_modal";

	/**
	 * ノベルアプリ関連のconfig
	 */
	public static final String NOVEL_HOST = "novel.picsite.example";
	/**
	 * Unlike the other test hosts, this one is a complete host name with no %s slots, so it needs
	 * no String.format call.
	 */
	public static final String NOVEL_HOST_TEST = "novel-dev2.picsite.example";
	/**
	 * This is a package name rather than a host or key. It identifies the separate novel app.
	 */
	public static final String NOVEL_APP_PACKAGE_NAME = "media.gmo.prcmnovel";
	/**
	 * This is the package name with a ".debug" suffix. It keeps the debug package name distinct
	 * from the release one.
	 */
	public static final String NOVEL_APP_PACKAGE_NAME_DEBUG = "media.gmo.prcmnovel.debug";
	/**
	 * This key holds a flag recording that the novel app install modal was shown.
	 */
	public static final String PREF_SHOWN_NOVEL_APP_INSTALL_MODAL = "pref_shown_novel_app_install_modal";

	/**
	 * データ引き継ぎ・誘導モーダル関連の定数
	 */
	public static final String PREF_DATA_TRANSFER_TYPE = "data_transfer_type";
	/**
	 * Like PREF_DATA_TRANSFER_TYPE, these strings have no "pref_" prefix even though the constants
	 * are named PREF_.
	 */
	public static final String PREF_SHOW_DATA_TRANSFER_DIALOG = "show_data_transfer_dialog";
	/**
	 * This key holds the flag for the my collection info dialog.
	 */
	public static final String PREF_SHOW_MY_COLLECTION_INFO_DIALOG = "show_my_collection_info_dialog";
	/**
	 * This key holds a flag recording that the induction modal was shown.
	 */
	public static final String PREF_SHOWN_POINTTOWN_INDUCTION_MODAL = "pref_shown_pointtown_induction_modal";

	/**
	 * This key holds a flag recording that the talk comment modal was shown.
	 */
	public static final String PREF_TALK_COMMENT_MODAL_SHOWN = "talk_comment_modal_shown";

	/**
	 * 通知タップによるモーダル表示フラグ管理
	 */
	public static final String PREF_SHOW_TALK_DETAIL_MODAL_LIST = "pref_show_talk_detail_modal_list";
	/**
	 * This is an int, not a key string. It is paired by name with PREF_SHOW_TALK_DETAIL_MODAL_LIST
	 * directly above, and its value is 1000.
	 */
	public static final int PREF_SHOW_TALK_DETAIL_MODAL_LIST_MAX = 1000;

	// Remote Config関連の定数
	public static final String RC_ACTIVE_CONDITION_COMMENT = "active_condition_comment";
	/**
	 * Each RC_* production key from here down to 351 has a twin whose string ends in "_dev" and
	 * whose constant ends in _TEST. Both parameters must exist in Remote Config for the two
	 * environments to resolve.
	 */
	public static final String RC_ACTIVE_CONDITION_LIKE = "active_condition_like";
	/**
	 * This is the search member of the active condition keys.
	 */
	public static final String RC_ACTIVE_CONDITION_SEARCH = "active_condition_search";
	/**
	 * This is the upload member of the active condition keys.
	 */
	public static final String RC_ACTIVE_CONDITION_UPLOAD = "active_condition_upload";
	/**
	 * This is the _TEST twin of RC_ACTIVE_CONDITION_COMMENT, its string ending in "_dev".
	 */
	public static final String RC_ACTIVE_CONDITION_COMMENT_TEST = "active_condition_comment_dev";
	/**
	 * This is the _TEST twin of RC_ACTIVE_CONDITION_LIKE.
	 */
	public static final String RC_ACTIVE_CONDITION_LIKE_TEST = "active_condition_like_dev";
	/**
	 * This is the _TEST twin of RC_ACTIVE_CONDITION_SEARCH.
	 */
	public static final String RC_ACTIVE_CONDITION_SEARCH_TEST = "active_condition_search_dev";
	/**
	 * This is the _TEST twin of RC_ACTIVE_CONDITION_UPLOAD.
	 */
	public static final String RC_ACTIVE_CONDITION_UPLOAD_TEST = "active_condition_upload_dev";
	/**
	 * This is a Remote Config parameter name, not a preference key. The ad rate parameters here
	 * follow the same production and "_dev" pairing.
	 */
	public static final String RC_IMAGE_DOWNLOAD_FIVE_RATE_VALUE = "image_download_view_five_rate";
	/**
	 * This is the _TEST twin of RC_IMAGE_DOWNLOAD_FIVE_RATE_VALUE.
	 */
	public static final String RC_IMAGE_DOWNLOAD_FIVE_RATE_VALUE_TEST = "image_download_view_five_rate_dev";
	/**
	 * This is the Remote Config name for the rate of the close button on the image download ad.
	 */
	public static final String RC_IMAGE_DOWNLOAD_AD_CLOSE_BTN_RATE_VALUE = "image_download_ad_close_btn_rate";
	/**
	 * This is the _TEST twin of the close button rate key.
	 */
	public static final String RC_IMAGE_DOWNLOAD_AD_CLOSE_BTN_RATE_VALUE_TEST = "image_download_ad_close_btn_rate_dev";
	/**
	 * As the name states, this parameter's value is in milliseconds.
	 */
	public static final String RC_IMAGE_DOWNLOAD_AD_CLOSE_BTN_SHOW_MILLISECONDS_VALUE = "image_download_ad_close_btn_show_milliseconds";
	/**
	 * This is the _TEST twin of the milliseconds parameter.
	 */
	public static final String RC_IMAGE_DOWNLOAD_AD_CLOSE_BTN_SHOW_MILLISECONDS_VALUE_TEST = "image_download_ad_close_btn_show_milliseconds_dev";
	/**
	 * ホームのFive広告待ち時間
	 */
	public static final String RC_HOME_FIVE_WAIT_TIME_VALUE = "five_ads_wait_time";
	/**
	 * This is the "_dev" twin of RC_HOME_FIVE_WAIT_TIME_VALUE.
	 */
	public static final String RC_HOME_FIVE_WAIT_TIME_VALUE_TEST = "five_ads_wait_time_dev";
	/**
	 * ユーザーリストのデザインをA/Bテストするためのフラグ
	 */
	public static final String RC_AB_USER_LIST_DESIGN = "ab_user_list_design";
	/**
	 * This is the "_dev" twin of RC_AB_USER_LIST_DESIGN.
	 */
	public static final String RC_AB_USER_LIST_DESIGN_TEST = "ab_user_list_design_dev";

	/**
	 * This is a Remote Config parameter name for the image download ad type.
	 */
	public static final String RC_IMAGE_DOWNLOAD_AD_TYPE = "image_download_ad_type";
	/**
	 * いいねチュートリアル用定数
	 */
	public static final String RC_LIKE_TUTORIAL_MODAL_TYPE = "like_tutorial_modal_type";
	/**
	 * These three are plain values rather than key names, used for the button type of the tutorial
	 * modal. String equality on them is case-sensitive, so "twitter" does not match "Twitter".
	 */
	public static final String TUTORIAL_MODAL_BUTTON_TYPE_TWITTER = "twitter";
	/**
	 * This is the LINE button type value.
	 */
	public static final String TUTORIAL_MODAL_BUTTON_TYPE_LINE = "line";
	/**
	 * This is the mail button type value.
	 */
	public static final String TUTORIAL_MODAL_BUTTON_TYPE_MAIL = "mail";
	/**
	 * This is a Remote Config key. The age threshold that shares its name is the int 18 two lines
	 * down.
	 */
	public static final String RC_SHOW_MYPAGE_FILTERING_SERVICE_NOTIFICATION = "show_mypage_filtering_service_notification";
	/**
	 * This is a Remote Config key whose "_dev" twin is declared two lines below, after the age
	 * constant.
	 */
	public static final String RC_COLLECTION_COUNT_TO_DISPLAY_DATA_TRANSFER_MODAL = "collection_count_to_display_data_transfer_modal";
	/**
	 * This is a plain int threshold of 18 rather than a key name.
	 */
	public static final int SHOW_MYPAGE_FILTERING_SERVICE_NOTIFICATION_AGE = 18;
	/**
	 * This is the _TEST twin of RC_COLLECTION_COUNT_TO_DISPLAY_DATA_TRANSFER_MODAL.
	 */
	public static final String RC_COLLECTION_COUNT_TO_DISPLAY_DATA_TRANSFER_MODAL_TEST = "collection_count_to_display_data_transfer_modal_dev";
	/**
	 * This and the next two are action names for the activity log. First start and reinstall start
	 * are separate values.
	 */
	public static final String ACTIVITY_LOG_ACTION_FIRST_APP_START = "first_app_start";
	/**
	 * This is the action name for an app start after reinstalling.
	 */
	public static final String ACTIVITY_LOG_ACTION_APP_REINSTALL_APP_START = "reinstall_app_start";
	/**
	 * This is the action name for logging in from the like modal.
	 */
	public static final String ACTIVITY_LOG_ACTION_LIKE_MODAL_LOGIN = "like_modal_login";
	/**
	 * This pair uses a _DEV suffix on the constant name instead of _TEST, though the string still
	 * ends in "_dev" like the other twins.
	 */
	public static final String RC_GRID_LIKE_ENABLE = "grid_like_enable";
	/**
	 * This is the development twin of RC_GRID_LIKE_ENABLE.
	 */
	public static final String RC_GRID_LIKE_ENABLE_DEV = "grid_like_enable_dev";

	/**
	 * 検索サジェスト関連
	 */
	public static final String RC_SEARCH_SUGGEST_TARGET_VALUE = "search_suggest_target_value";
	/**
	 * This is the "_dev" twin of the search suggest target key.
	 */
	public static final String RC_SEARCH_SUGGEST_TARGET_VALUE_TEST = "search_suggest_target_value_dev";
	/**
	 * This is the Remote Config key for the search suggest wait value.
	 */
	public static final String RC_SEARCH_SUGGEST_WAIT_VALUE = "search_suggest_wait_value";
	/**
	 * This is the "_dev" twin of the wait key.
	 */
	public static final String RC_SEARCH_SUGGEST_WAIT_VALUE_TEST = "search_suggest_wait_value_dev";

	/**
	 * 広告タイプ
	 */
	public static final String RC_HOME_LIST_AD_TYPE = "home_list_ad_type";
	/**
	 * This is the ad type parameter for the image flick screen. It is separate from the rectangle
	 * ad type on the next line.
	 */
	public static final String RC_IMAGE_FLICK_AD_TYPE = "image_flick_ad_type";
	/**
	 * This is the ad type parameter for the rectangle ad on the image flick screen.
	 */
	public static final String RC_IMAGE_FLICK_RECTANGLE_AD_TYPE = "image_flick_rectangle_ad_type";

	/**
	 * 広告ブレンド比率
	 */
	public static final String RC_IMAGE_GRID_AD_BLEND_RATIO = "image_grid_ad_blend_ratio";
	/**
	 * Blend ratios are configured separately for the grid and the flick screens.
	 */
	public static final String RC_IMAGE_FLICK_AD_BLEND_RATIO = "image_flick_ad_blend_ratio";

	/**
	 * フッターFive広告エラー時のリトライ回数
	 */
	public static final String RC_FOOTER_AD_FIVE_ERROR_RETRY_COUNT = "footer_ad_five_error_retry_count";

	/**
	 * おすすめユーザーリスト表示関連RemoteConfigキー
	 */
	public static final String RC_SHOW_SEARCH_GRID_RECOMMEND_USER_FOLLOW_COUNT = "show_search_grid_recommend_user_follow_count";
	/**
	 * This is a preference key, not a Remote Config key, even though it is grouped with the
	 * recommend user RC key above.
	 */
	public static final String PREF_SEARCH_GRID_RECOMMEND_USER_VIEW_CLOSED = "pref_search_grid_recommend_user_view_closed";

	/**
	 * This key and the next one hold follow and like count limits as two independent Remote Config
	 * parameters.
	 */
	public static final String RC_LIKE_RECOMMEND_FOLLOW_COUNT_LIMIT = "like_recommend_follow_count_limit";
	/**
	 * This is the like count limit.
	 */
	public static final String RC_LIKE_RECOMMEND_LIKE_COUNT_LIMIT = "like_recommend_like_count_limit";

	/**
	 * タイムラインイベント定数
	 */
	public final class TimelineEvent {
		/**
		 * The constant names are lowerCamelCase, unlike the outer class. This is an inner,
		 * non-static class, so before Java 16 it may only declare static fields that are
		 * compile-time constants, as these are.
		 */
		public static final String showGrid = "timeline_grid";
		/**
		 * This event is for tapping a profile image in the timeline.
		 */
		public static final String tapProfImage = "timeline_prof";
		/**
		 * A single post image and a multi-image album post log different events.
		 */
		public static final String tapPostImage = "timeline_post_img";
		/**
		 * This is the event for tapping an image in an album post.
		 */
		public static final String tapMultiPostImage = "timeline_post_img_album";
		/**
		 * This is the event for tapping the like image.
		 */
		public static final String tapLikeImage = "timeline_like_img";
		/**
		 * This is the event for tapping the comment image.
		 */
		public static final String tapCommentImage = "timeline_comment_img";
		/**
		 * This event name starts with "app_notification" rather than the "timeline_" prefix used
		 * by its siblings.
		 */
		public static final String tapNotificationList = "app_notification_timeline";
		/**
		 * This is the event for showing the timeline detail.
		 */
		public static final String showDetail = "timeline_detail";
		/**
		 * This is the event for showing an empty timeline.
		 */
		public static final String showEmpty = "timeline_empty";
		/**
		 * This and the next two events come from the recommended users shown on an empty timeline.
		 */
		public static final String tapRecommendUser = "timeline_empty_recommend_to_prof";
		/**
		 * This is the follow event from the empty timeline recommendations.
		 */
		public static final String followEmpty = "timeline_empty_recommend_follow";
		/**
		 * This is the unfollow event from the empty timeline recommendations.
		 */
		public static final String unfollowEmpty = "timeline_empty_recommend_unfollow";
		/**
		 * These follow and unfollow events come from the like image rather than the empty
		 * timeline.
		 */
		public static final String followLike = "timeline_like_img_follow";
		/**
		 * This is the unfollow event from the like image.
		 */
		public static final String unfollowLike = "timeline_like_img_unfollow";
		/**
		 * These two values tell apart where a like was made in the timeline detail.
		 */
		public static final String likePlaceLike = "timeline_detail_like";
		/**
		 * This is the post variant of the like place values.
		 */
		public static final String likePlacePost = "timeline_detail_post";
	}

	/**
	 * おすすめユーザーリストのインプレッション・タップイベントログ
	 */
	public final class RecommendUserListTdEvent {
		/**
		 * Each event string here begins with "search_grid_recommend_user". The TimelineGrid group
		 * below uses the matching "timeline_grid_" prefix.
		 */
		public final class SearchGrid {
			/**
			 * This is the event for showing the search grid recommend user list.
			 */
			public static final String show = "search_grid_recommend_user";
			/**
			 * This is the event for going to a profile from the list.
			 */
			public static final String toProf = "search_grid_recommend_user_to_prof";
			/**
			 * This is the event for going to a profile and following.
			 */
			public static final String toProfAndFollow = "search_grid_recommend_user_to_prof_follow";
			/**
			 * This is the follow event from the search grid list.
			 */
			public static final String follow = "search_grid_recommend_user_follow";
			/**
			 * This is the unfollow event from the search grid list.
			 */
			public static final String unFollow = "search_grid_recommend_user_unfollow";
			/**
			 * This is the event for clicking the close button.
			 */
			public static final String clickCloseBtn = "search_grid_recommend_user_click_close_btn";
		}
		/**
		 * This group mirrors SearchGrid's show, profile, follow and unfollow names, but has no
		 * close-button event.
		 */
		public final class TimelineGrid {
			/**
			 * This is the event for showing the timeline grid recommend user list.
			 */
			public static final String show = "timeline_grid_recommend_user";
			/**
			 * This is the event for going to a profile from the timeline grid list.
			 */
			public static final String toProf = "timeline_grid_recommend_user_to_prof";
			/**
			 * This is the event for going to a profile and following from the timeline grid list.
			 */
			public static final String toProfAndFollow = "timeline_grid_recommend_user_to_prof_follow";
			/**
			 * This is the follow event from the timeline grid list.
			 */
			public static final String follow = "timeline_grid_recommend_user_follow";
			/**
			 * This is the unfollow event from the timeline grid list.
			 */
			public static final String unFollow = "timeline_grid_recommend_user_unfollow";
		}
	}

	/**
	 * ユーザー検索イベントログ
	 */
	public final class UserSearchTdEvent {
		/**
		 * This search event sits directly in UserSearchTdEvent. The three nested groups hold the
		 * result-list events.
		 */
		public static final String search = "grid_user_search";
		/**
		 * Latest and FirstPost share the same five event names but use different strings, so the
		 * two result lists are logged apart.
		 */
		public final class Latest {
			/**
			 * This is the event for showing the latest results list.
			 */
			public static final String show = "view_grid_user_search";
			/**
			 * This is the event for going to a profile from the latest results.
			 */
			public static final String toProf = "user_search_to_prof";
			/**
			 * This is the event for going to a profile and following from the latest results.
			 */
			public static final String toProfAndFollow = "user_search_to_prof_follow";
			/**
			 * This is the follow event from the latest results.
			 */
			public static final String follow = "user_search_follow";
			/**
			 * This is the unfollow event from the latest results.
			 */
			public static final String unFollow = "user_search_unfollow";
		}
		/**
		 * Each string here adds "first_post" to the matching Latest event.
		 */
		public final class FirstPost {
			/**
			 * This is the event for showing the first post results list.
			 */
			public static final String show = "view_grid_user_search_first_post";
			/**
			 * This is the event for going to a profile from the first post results.
			 */
			public static final String toProf = "user_search_first_post_to_prof";
			/**
			 * This is the event for going to a profile and following from the first post results.
			 */
			public static final String toProfAndFollow = "user_search_first_post_to_prof_follow";
			/**
			 * This is the follow event from the first post results.
			 */
			public static final String follow = "user_search_first_post_follow";
			/**
			 * This is the unfollow event from the first post results.
			 */
			public static final String unFollow = "user_search_first_post_unfollow";
		}
		/**
		 * These are the events for an empty search result, where recommended users are shown
		 * instead.
		 */
		public final class Zero {
			/**
			 * This is the event for showing the empty search result.
			 */
			public static final String show = "view_user_search_empty";
			/**
			 * This is the event for clicking a recommended user on the empty result.
			 */
			public static final String tapRecommendUser = "user_search_empty_recommend_click";
			/**
			 * This is the follow event from the empty result recommendations.
			 */
			public static final String follow = "user_search_empty_recommend_follow";
			/**
			 * This is the unfollow event from the empty result recommendations.
			 */
			public static final String unFollow = "user_search_empty_recommend_unfollow";
		}
	}

	/**
	 * This is a Remote Config parameter name for the novel banner click URL.
	 */
	public static final String RC_GRID_FILLER_NOVEL_BANNER_CLICK_URL = "grid_filler_novel_banner_click_url";
	/**
	 * This key and RC_AB_GRID_FILLER_NOVEL_BANNER are two distinct A/B parameters.
	 */
	public static final String RC_AB_GRID_NOVEL_BANNER = "ab_grid_novel_banner";
	/**
	 * This is a Realm name rather than a preference or Remote Config key.
	 */
	public static final String REALM_NAME_MAINTENANCE_INQUIRY_MESSAGE = "maintenance_inquiry_message";
	/**
	 * This is a Realm name for search prediction words with their counts.
	 */
	public static final String REALM_NAME_SEARCH_PREDICTION_WORD_WITH_COUNT = "search_prediction_word_with_count";
	/**
	 * This is the filler variant of the grid novel banner A/B key.
	 */
	public static final String RC_AB_GRID_FILLER_NOVEL_BANNER = "ab_grid_filler_novel_banner";
	/**
	 * The private constructor keeps the outer class from being instantiated. The trailing
	 * semicolon is an allowed empty member declaration.
	 */
	private Constants(){};
}
