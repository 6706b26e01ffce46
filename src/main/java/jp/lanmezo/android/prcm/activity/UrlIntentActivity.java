/*
 * Turns a URL received as intent data into an Intent for the matching app screen, then starts it
 * and closes itself. onCreate and onNewIntent both go through processURL, which recognises two
 * custom schemes: for the app's own scheme, the first path segment picks a branch in
 * processAppSchemeURL and the query string becomes name-value pairs; the QA scheme goes to the QA
 * app or its store page. A null result or an exception leads to a toast and the home tab. Incoming
 * extras mark push-notification launches, which change some branches for logged-out users.
 */
package jp.lanmezo.android.prcm.activity;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.lanmezo.android.prcm.PrcmApplication;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityLauncher;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityV2;
import jp.lanmezo.android.prcm.activity.basic.PrcmContextWrapper;
import jp.lanmezo.android.prcm.activity.basic.PrcmToast;
import jp.lanmezo.android.prcm.exception.AnonymousDataException;
import jp.lanmezo.android.prcm.preferences.Preferences;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.util.ShareUtilV2;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * プレピスアプリのURLをインテントに変換するActivity
 */
public class UrlIntentActivity extends PrcmActivityV2 {

    /**
     * Boolean extra key: read from incoming extras to detect a push launch, and set on the
     * tutorial guidance intents made for logged-out push taps.
     */
    public static final String INTENT_EXTRA_FROM_PUSH_PARAM = "fromPush";

    /**
     * Returns the value of the first pair with a matching name, or null when none matches; since
     * parseQueriesParameter yields each name once, first and last match are the same.
     */
    private static String getQueriesParameter(String parameterName, List<NameValuePair> queries) {
        String value = null;
        for (NameValuePair param : queries) {
            if (parameterName.equals(param.getName())) {
                value = param.getValue();
                break;
            }
        }

        return value;
    }

    private static List<NameValuePair> parseQueriesParameter(URI uri) {
        List<NameValuePair> queries = new ArrayList<>();
        // The URI is re-parsed as an Android Uri to use its query helpers. getQueryParameterNames
        // gives each distinct name once and getQueryParameter returns the decoded first value, so
        // "?k=a&k=b" becomes the single pair k=a.
        Uri uriObj = Uri.parse(uri.toString());
        Set<String> queryNames = uriObj.getQueryParameterNames();
        for (String queryName : queryNames) {
            String decodeName = queryName;
            String decodeValue = uriObj.getQueryParameter(queryName);
            queries.add(new BasicNameValuePair(decodeName, decodeValue));
        }

        return queries;
    }

    /**
     * Maps the first path segment to a screen Intent. Returns null for an unknown segment, or when
     * a required parameter is missing or fails a parse caught here; uncaught number parsing throws
     * NumberFormatException to the caller.
     */
    private static Intent processAppSchemeURL(Context context, URI uri, String pathSegment0, Bundle extras) {
        //パス取得
        String rootPath = pathSegment0;
        Intent tmpIntent = null;

        PrcmActivityLauncher launcher = new PrcmActivityLauncher(context);
        PrcmContextWrapper contextWrapper = new PrcmContextWrapper(context);
        List<NameValuePair> queries = parseQueriesParameter(uri);

        // Without extras, as through the two-argument processURL, a link never counts as coming
        // from a push.
        boolean isFromPush = false;
        if (extras != null) {
            isFromPush = extras.getBoolean(INTENT_EXTRA_FROM_PUSH_PARAM, false);
        }

        // rootPath is null when the URL has nothing after the host, because the path group in
        // processURL is optional.
        if (rootPath == null || rootPath.equals("")) {
            //パスが指定されていない場合はホーム画面へ遷移する
            tmpIntent = launcher.showTabHomeActivityIntent();
        } else if (rootPath.equals("list")) {
            //検索キーワードの取得
            String keyword = null;
            // Search needs the k parameter; without it the method returns null and the caller
            // falls back to the home tab.
            for (NameValuePair param : queries) {
                if (param.getName().equals("k")) {
                    keyword = param.getValue();
                }
            }
            if (keyword == null) {
                return null;
            }

            tmpIntent = launcher.showSearchGridActivityIntent(keyword);
        } else if (rootPath.equals("timeline") || rootPath.equals("timeline-detail")) {
            // Only a logged-out user arriving from a push sees the registration guidance; anyone
            // else gets the timeline, on the grid tab for "timeline" and the detail tab for
            // "timeline-detail".
            if (! contextWrapper.isLoggedIn() && isFromPush) {
                //ログインしていないならば
                String title = "タイムラインでチェック！";
                String footer = "チュートリアル - タイムライン";
                String pageName = "timeline";
                tmpIntent = launcher.showTutorialRegisterGuidanceActivityIntent(title, footer, pageName);
                tmpIntent.putExtra(INTENT_EXTRA_FROM_PUSH_PARAM, true);
            } else {
                //タイムライン
                tmpIntent = launcher.showFavoriteTimelineActivityIntent(rootPath.equals("timeline") ? FavoriteTimelineActivity.TAB_GRID : FavoriteTimelineActivity.TAB_DETAIL);
            }
        } else if (rootPath.equals("favorite")) {
            //タイムライン
            tmpIntent = launcher.showFavoriteTimelineActivityIntent();
        } else if (rootPath.equals("upload")) {
            if (! contextWrapper.isLoggedIn() && isFromPush) {
                //ログインしていないならば
                String title = "画像投稿はここから！";
                String footer = "チュートリアル - 画像投稿";
                String pageName = "post";
                tmpIntent = launcher.showTutorialRegisterGuidanceActivityIntent(title, footer, pageName);
                tmpIntent.putExtra(INTENT_EXTRA_FROM_PUSH_PARAM, true);
            } else {
                //画像投稿へ遷移する
                tmpIntent = launcher.showImageGalleryActivityIntent();
            }
        } else if (rootPath.equals("upload-gallery")) {
            // Same guidance and destination as upload; both paths open the image gallery.
            if (! contextWrapper.isLoggedIn() && isFromPush) {
                //ログインしていないならば
                String title = "画像投稿はここから！";
                String footer = "チュートリアル - 画像投稿";
                String pageName = "post";
                tmpIntent = launcher.showTutorialRegisterGuidanceActivityIntent(title, footer, pageName);
                tmpIntent.putExtra(INTENT_EXTRA_FROM_PUSH_PARAM, true);
            } else {
                //画像投稿へ遷移する
                tmpIntent = launcher.showImageGalleryActivityIntent();
            }
        } else if (rootPath.equals("pic")) {
            // Without picture_id the detail screen gets a bare explicit Intent carrying no id.
            String pictureId = getQueriesParameter("picture_id", queries);
            if (pictureId != null) {
                tmpIntent = launcher.showPicDetailActivityIntent(pictureId);
            } else {
                tmpIntent = new Intent(context, PicDetailActivity.class);
            }
        } else if (rootPath.equals("mypage")) {
            //title : プロフィールを作ろう！
            //footer : チュートリアル - マイページ
            //page : mypage
            if (! contextWrapper.isLoggedIn() && isFromPush) {
                //ログインしていないならば
                String title = "プロフィールを作ろう！";
                String footer = "チュートリアル - マイページ";
                String pageName = "mypage";
                tmpIntent = launcher.showTutorialRegisterGuidanceActivityIntent(title, footer, pageName);
                tmpIntent.putExtra(INTENT_EXTRA_FROM_PUSH_PARAM, true);
            } else {
                //マイページへ遷移する
                tmpIntent = launcher.showMypageActivityIntent();
            }
        } else if (rootPath.equals("my-albums")) {
            //マイページへ遷移する
            tmpIntent = launcher.showMypageActivityIntent();
        } else if (rootPath.equals("account")) {
            //マイページへ遷移する
            tmpIntent = launcher.showMypageActivityIntent();
        } else if (rootPath.equals("inner-browser")) {
            //アプリ内ブラウザ
            tmpIntent = new Intent(context, WebBrowserActivity.class);
        } else if (rootPath.equals("authenticate")) {
            //アプリ内ブラウザ
            tmpIntent = new Intent(context, WebAuthenticateActivity.class);
            // The code value is set here, so the final copy loop skips the code key.
            for (NameValuePair param : queries) {
                if ("code".equals(param.getName())) {
                    tmpIntent.putExtra("code", param.getValue());
                }
            }
        } else if (rootPath.equals("search")) {
            //検索タブ
            tmpIntent = launcher.showSearchActivityIntent();
        } else if (rootPath.equals("pic-detail")) {
            // A missing gazo_id leaves 0; a non-numeric value makes Long.parseLong throw, uncaught
            // here, so onNewIntent logs it and falls back to home. Example: gazo_id=123 opens
            // picture 123.
            long gazoId = 0;
            for (NameValuePair param : queries) {
                if (param.getName().equals("gazo_id")) {
                    gazoId = Long.parseLong(param.getValue());
                }
            }

            tmpIntent = launcher.showPicDetailActivityIntent(gazoId);
        } else if (rootPath.equals("album-detail")) {
            // As with gazo_id, a missing sys_id defaults to 0 and a non-numeric one throws out of
            // this method.
            int sysId = 0;
            for (NameValuePair param : queries) {
                if (param.getName().equals("sys_id")) {
                    sysId = Integer.parseInt(param.getValue());
                }
            }

            tmpIntent = launcher.showAlbumDetailIntent(sysId);
        } else if (rootPath.equals("profile")) {
            int viewUserId = 0;
            for (NameValuePair param : queries) {
                if (param.getName().equals("view_user_id")) {
                    viewUserId = Integer.parseInt(param.getValue());
                }
            }

            // An AnonymousDataException from the launcher is logged and turned into a null result.
            try {
                tmpIntent = launcher.showProfileActivityIntent(viewUserId);
            } catch (AnonymousDataException e) {
                Log.printStackTrace(e);
                return null;
            }
        } else if (rootPath.equals("new-pics")) {
            //ホーム画面へ
            tmpIntent = launcher.showTabHomeActivityIntent();
        } else if (rootPath.equals("new-comments")) {
            tmpIntent = launcher.showTabHomeActivityIntent();
        } else if (rootPath.equals("my-collection")) {
            //みんなのコレクション
            tmpIntent = launcher.showTabHomeActivityIntent();
        } else if ("sign-in".equals(rootPath)) {
            // pid, t and s are passed to the OpenID login-check intent; any of them may stay null
            // when absent from the query.
            String redirect = null;
            String pid = null;
            String t = null;
            String s = null;

            for (NameValuePair param : queries) {
                if ("pid".equals(param.getName())) {
                    pid = param.getValue();
                }

                if ("t".equals(param.getName())) {
                    t = param.getValue();
                }

                if ("s".equals(param.getName())) {
                    s = param.getValue();
                }

                if ("redirect".equals(param.getName())) {
                    redirect = param.getValue();
                }
            }

            //ログインとcodeの取得
            tmpIntent =  launcher.showLoginCheckActivityIntentForOpenId(pid, t, s);
            if (redirect != null) {
                // The redirect URL is wrapped in an Intent back to this activity, so firing the
                // PendingIntent routes the redirect through processURL again. FLAG_IMMUTABLE
                // exists only from API 23 (M), so older versions pass 0.
                Intent intent = new Intent(context, UrlIntentActivity.class);
                intent.setData(Uri.parse(redirect));
                int flags = 0;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    flags = PendingIntent.FLAG_IMMUTABLE;
                }

                tmpIntent.putExtra("redirect_intent", PendingIntent.getActivity(context, 0, intent, flags));
            }

            // logout is put regardless of redirect, and the final copy loop will not replace it
            // with a query value of the same name.
            tmpIntent.putExtra("logout", true);
        } else if ("sign-in-line".equals(rootPath) || "link-in-line".equals(rootPath)) {
            String redirect = null;
            for (NameValuePair param : queries) {
                if ("redirect".equals(param.getName())) {
                    redirect = param.getValue();
                }
            }

            // Both paths open the login check with show_login_line set, and link-in-line adds
            // link-in-mode; redirect handling matches sign-in.
            tmpIntent = launcher.showLoginCheckActivityIntent();
            tmpIntent.putExtra("show_login_line", true);
            if ("link-in-line".equals(rootPath)) {
                tmpIntent.putExtra("link-in-mode", true);
            }

            if (redirect != null) {
                Intent intent = new Intent(context, UrlIntentActivity.class);
                intent.setData(Uri.parse(redirect));
                int flags = 0;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    flags = PendingIntent.FLAG_IMMUTABLE;
                }

                tmpIntent.putExtra("redirect_intent", PendingIntent.getActivity(context, 0, intent, flags));
            }
        } else if ("topic-list".equals(rootPath)) {
            String topicId = null;
            for (NameValuePair param : queries) {
                if ("topic_id".equals(param.getName())) {
                    topicId = param.getValue();
                }
            }

            // A missing topic_id leaves tmpIntent null, so the final return yields null; a
            // non-numeric one returns null explicitly.
            if (topicId != null) {
                try {
                    tmpIntent = launcher.showTopicsGridActivityIntent(Integer.parseInt(topicId));
                } catch (NumberFormatException e) {
                    return null;
                }
            }
        } else if ("home".equals(rootPath)) {
            tmpIntent = launcher.showTabHomeActivityIntent();
        } else if ("web_info_detail".equals(rootPath)) {
            if (isFromPush) {
                //プッシュ通知からの場合
                return null;
            } else {
                //お知らせ詳細
                String infoId = getQueriesParameter("information_id", queries);
                if (infoId == null) {
                    return null;
                }

                tmpIntent = launcher.showWebInformationActivityIntent(String.format("http://%s%s", PrcmApplication.getWebHost(), "/information") + "/" + infoId + "?mode=app", "お知らせ詳細");
            }
        } else if ("login".equals(rootPath)) {
            //共通ログイン
            tmpIntent = PrcmActivityLauncher.generateLoginCheckActivityIntent(context, true, null);
        } else if ("regi_mail".equals(rootPath)) {
            //メール登録
            tmpIntent = PrcmActivityLauncher.generateRegisterActivityIntent(context);
        } else if ("talk_list".equals(rootPath)) {
            //検索キーワードの取得
            String keyword = null;
            for (NameValuePair param : queries) {
                if (param.getName().equals("k")) {
                    keyword = param.getValue();
                }
            }
            if (keyword == null) {
                return null;
            }

            tmpIntent = launcher.showSearchTalkGridActivityIntent(keyword, false);
        } else if ("talk_content".equals(rootPath)) {
            // talk_id is parsed base 10 by Long.valueOf; a missing id returns null, a non-numeric
            // one throws NumberFormatException out of this method.
            String talkId = getQueriesParameter("talk_id", queries);
            if (talkId == null) {
                return null;
            }

            tmpIntent = launcher.showTalkContentActivityIntent(Long.valueOf(talkId, 10));
        } else if ("talk_detail".equals(rootPath)) {
            String talkId = getQueriesParameter("talk_id", queries);
            if (talkId == null) {
                return null;
            }

            tmpIntent = launcher.showTalkDetailActivityIntent(Long.valueOf(talkId, 10));
        } else if ("talk_top".equals(rootPath)) {
            tmpIntent = launcher.showTalkTopActivityIntent();
        } else if ("talk_create".equals(rootPath)) {
            //カテゴリ名の取得
            String categoryName = null;
            for (NameValuePair param : queries) {
                if (param.getName().equals("k")) {
                    categoryName = param.getValue();
                }
            }

            // k is optional here: without it the create screen opens with no preset category.
            if (categoryName == null) {
                tmpIntent = launcher.showTalkCreateActivityIntent();
            } else {
                tmpIntent = launcher.showTalkCreateActivityIntent(categoryName);
            }
        } else if ("home_talk_category".equals(rootPath)) {
            int categoryId = 0;
            int subCategoryId = 0;

            // Each id defaults to 0 when absent and is parsed with Integer.parseInt, which throws
            // on non-numeric input.
            for (NameValuePair param : queries) {
                if ("category_id".equals(param.getName())) {
                    categoryId = Integer.parseInt(param.getValue());
                }

                if ("sub_category_id".equals(param.getName())) {
                    subCategoryId = Integer.parseInt(param.getValue());
                }
            }
            tmpIntent = launcher.showTalkCategoryTopActivityIntent(categoryId, subCategoryId);
        } else if ("back".equals(rootPath)) {
            // The Twitter-link preference is set before opening the multi-image upload screen;
            // FLAG_ACTIVITY_CLEAR_TOP closes activities above an existing instance of that screen
            // in the task.
            Preferences.setTwitterLinkForAccount(context, true);
            tmpIntent = launcher.showImageUploadMultiActivityIntent(null, null, null, true, false);
            tmpIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else if (rootPath.equals("notification-list")) {
            tmpIntent = launcher.showNotificationListActivityIntent();
        } else if ("user_list".equals(rootPath)) {
            //検索キーワードの取得
            String keyword = null;
            for (NameValuePair param : queries) {
                if (param.getName().equals("k")) {
                    keyword = param.getValue();
                }
            }
            // A user search without k returns null, like list and talk_list.
            if (keyword == null) {
                return null;
            }

            tmpIntent = launcher.showSearchUserGridActivityIntent(keyword, false);
        } else {
            //未対応のパス
            return null;
        }

        // Each query pair is copied as a String extra unless the branch already put that key, so
        // extras such as logout or code are never overwritten. Example: authenticate?code=x&src=y
        // keeps the code set above and adds src="y".
        if (tmpIntent != null) {
            //ここでパラメータを追加していく
            for (NameValuePair param : queries) {
                if (! tmpIntent.hasExtra(param.getName())) {
                    tmpIntent.putExtra(param.getName(), param.getValue());
                }
            }
        }

        return tmpIntent;
    }

    public static Intent processURL(Context context, String url) throws URISyntaxException {
        // Passes no extras, so push-only branches treat the link as not from a push.
        return processURL(context, url, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Handles the launching intent through the same path as intents delivered later to
        // onNewIntent.
        onNewIntent(getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Both outcomes finish this activity, so it never stays on screen; a missing data string
        // counts as unreadable.
        Intent tmpIntent = null;
        if (intent != null) {
            String inputURL = intent.getDataString();
            if (inputURL != null) {
                try {
                    // Any exception, including URISyntaxException and NumberFormatException from
                    // parameter parsing, is logged and handled like an unreadable URL.
                    tmpIntent = processURL(UrlIntentActivity.this, inputURL, intent.getExtras());
                } catch (Exception e) {
                    Log.printStackTrace(e);
                }
            }
        }

        if (tmpIntent != null) {
            startActivity(tmpIntent);
            finish();
        } else {
            //URLが読み取れなかった場合
            PrcmToast.showLong(getContext(), "URLが読み取れませんでした");
            startActivity(getActivityLauncher().showTabHomeActivityIntent());
            finish();
        }
    }

    public static Intent processURL(Context context, String urlString, Bundle bundle) throws URISyntaxException {
        Intent tmpIntent = null;

        //プレピス独自のURLスキーム判定
        // - ルートのパス
        //   - プレピスイベントコードごとの部分
        // - queryNameValue
        Pattern prcmScheme = Pattern.compile("^prepics://prepics.com(?:/([^/\\?]+))?");
        // The ^ anchor makes find match only at the start. Group 1 is the first path segment,
        // ending at the next slash or question mark, so a path of /pic?picture_id=5 gives "pic"
        // and a bare host leaves the group null.
        Matcher matcher = prcmScheme.matcher(urlString);
        if (matcher.find()) {
            // Spaces become %20 because java.net.URI throws URISyntaxException on a raw space.
            URI uri = new URI(urlString.replace(" ", "%20"));
            String pathSegment0 = matcher.group(1);
            tmpIntent = processAppSchemeURL(context, uri, pathSegment0, bundle);
        } else {
            // The QA scheme needs a host part and may have one path segment; any other URL leaves
            // tmpIntent null.
            prcmScheme = Pattern.compile("^prcmqa://([^/\\?]+)(?:/([^/\\?]+))?");
            matcher = prcmScheme.matcher(urlString);
            Uri uri = Uri.parse(urlString.replace(" ", "%20"));
            if (matcher.find()) {
                if (ShareUtilV2.isQaApplicationInstalled(context)) {
                    tmpIntent = new Intent(Intent.ACTION_VIEW);
                    tmpIntent.setData(uri);
                } else {
                    String query = uri.getQuery();
                    tmpIntent = new Intent(Intent.ACTION_VIEW);
                    tmpIntent.setData(Uri.parse("market://details?id=jp.lanmezo.prcmqa&" + query));
                }
            }
        }

        return tmpIntent;
    }

    @Override
    public final String getAnalyticsScreenName() {
        // Final, so subclasses cannot change this screen name.
        return "Url Intent Proxy";
    }

}
