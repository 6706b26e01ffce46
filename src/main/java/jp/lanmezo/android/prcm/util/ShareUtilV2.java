/*
 * Builds ACTION_VIEW intents that pass URL-encoded text to LINE or Twitter through their URL
 * schemes. It also checks whether a package is installed and enabled on the device. To share a
 * talk, the code first composes a two-line text from the talk's title and web URL, and if encoding
 * that text throws, it falls back to the URL alone. The QA check chooses between the release and
 * debug QA package names based on the application's build mode.
 */
package jp.lanmezo.android.prcm.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import jp.lanmezo.android.prcm.PrcmApplication;
import jp.lanmezo.android.prcm.api.data.TalkDetailResult;

public abstract class ShareUtilV2 {
    public static final String LINE_PACKAGE_NAME = "jp.naver.line.android";
    public static final String TWITTER_PACKAGE_NAME = "com.twitter.android";
    public static final String QA_PACKAGE_NAME = "jp.lanmezo.prcmqa";
    public static final String QA_DEBUG_PACKAGE_NAME = "jp.lanmezo.prcmqa.debug";


    /**
     * トークのタイトルとURLから共有用の本文を作成します。
     */
    private static StringBuilder getShareTalkString(TalkDetailResult talk) {
        // With title T and URL U the text is "『T』プリキャントーク 共通の話題で盛り上がろう！" followed by a newline,
        // then U and a trailing newline.
        final StringBuilder sb = new StringBuilder();
        sb.append(String.format("『%s』プリキャントーク 共通の話題で盛り上がろう！\n", talk.getTitle()));
        sb.append(String.format("%s\n", talk.getWebUrlDetail()));

        return sb;
    }

    /**
     * アプリがインストールされているかどうか調べ、インストールされていればtrueを返します。
     *
     * @param applicationId パッケージ名("jp.lanmezo.android.prcm"など)
     * @return アプリがインストールされているかどうか
     */
    public static boolean isApplicationInstalled(Context context, String applicationId) {
        // The result is false in two cases: the package is not found (the exception is logged), or
        // it is installed but disabled. Otherwise it is true.
        try {
            ApplicationInfo ai = context.
                    getPackageManager().
                    getApplicationInfo(applicationId, PackageManager.GET_META_DATA);
            if (!ai.enabled) {
                return false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.printStackTrace(e);
            return false;
        }
        return true;
    }


    /**
     * ラインアプリがインストールされているかどうかを調べます。
     */
    public static boolean isLineApplicationInstalled(Context context) {
        return isApplicationInstalled(context, LINE_PACKAGE_NAME);
    }

    /**
     * 検証用アプリがインストールされているかどうかを検査する
     */
    public static boolean isQaApplicationInstalled(Context context) {

        // In production and development-production modes the release QA package is checked; in
        // every other mode the debug package is checked.
        if (PrcmApplication.isProductionMode() || PrcmApplication.isDevelopmentProductionMode()) {
            return isApplicationInstalled(context, QA_PACKAGE_NAME);
        } else {
            return isApplicationInstalled(context, QA_DEBUG_PACKAGE_NAME);
        }
    }

    /**
     * ツイッターアプリがインストールされているかどうかを調べます。
     */
    public static boolean isTwitterApplicationInstalled(Context context) {
        return isApplicationInstalled(context, TWITTER_PACKAGE_NAME);
    }


    /**
     * @param talk 共有するトーク
     * @return LINEでトークを共有するIntent
     * @throws UnsupportedEncodingException
     */
    public static Intent shareTalkByLine(TalkDetailResult talk) throws UnsupportedEncodingException {
        StringBuilder sb = getShareTalkString(talk);

        // The fallback shares only the talk's web URL instead of the composed text.
        try {
            return shareTextByLine(sb.toString());
        } catch (UnsupportedEncodingException ex) {
            Log.printStackTrace(ex);
            return shareTextByLine(talk.getWebUrlDetail());
        }
    }

    /**
     * @param talk 共有するトーク
     * @return Twitterでトークを共有するIntent
     * @throws UnsupportedEncodingException
     */
    public static Intent shareTalkByTwitter(TalkDetailResult talk)
            throws UnsupportedEncodingException {
        StringBuilder sb = getShareTalkString(talk);

        try {
            return shareTextByTwitter(sb.toString());
        } catch (UnsupportedEncodingException ex) {
            Log.printStackTrace(ex);
            return shareTextByTwitter(talk.getWebUrlDetail());
        }

    }

    /**
     * @param text 共有する文字列
     * @return LINEで共有するIntent
     * @throws UnsupportedEncodingException
     */
    public static Intent shareTextByLine(String text) throws UnsupportedEncodingException {
        String lineUrl = String.format("line://msg/text/%s",
                URLEncoder.encode(text, "UTF-8"));

        return new Intent(Intent.ACTION_VIEW, Uri.parse(lineUrl));
    }

    /**
     * @param text 共有する文字列
     * @return Twitterで共有するIntent
     * @throws UnsupportedEncodingException
     */
    public static Intent shareTextByTwitter(String text) throws UnsupportedEncodingException {
        String lineUrl = String.format("twitter://post?message=%s",
                URLEncoder.encode(text, "UTF-8"));

        return new Intent(Intent.ACTION_VIEW, Uri.parse(lineUrl));
    }
}
