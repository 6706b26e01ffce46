package jp.co.cyberagent.android.sdk.sharaku.profitxsdk.common.utils;

import android.webkit.URLUtil;

public class PFXURLUtil {

    /**
     * 任意の文字列が，ネットワーク接続が必要なURLかを判定する。
     *
     * @param pUrl 判定対象の文字列
     * @return ネットワーク接続が必要な場合はtrue，それ以外でfalse．
     */
    public static boolean isHttpOrHttpsUrl(String pUrl){
        return URLUtil.isHttpUrl(pUrl) || URLUtil.isHttpsUrl(pUrl);
    }

}
