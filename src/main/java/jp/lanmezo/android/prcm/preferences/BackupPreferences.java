/*
 * Static helpers over one SharedPreferences file, "pref_key_app_info", that store int values such
 * as the app-installed flag. Every read and write goes through _getPreferences, which opens the
 * file once and reuses it. setAppInstalled stores 1 or 0 and then asks DataBackupAgent to schedule
 * a backup.
 */
package jp.lanmezo.android.prcm.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import jp.lanmezo.android.prcm.util.Log;

/**
 * Backup 対象の Preference データを扱うクラス
 */
public class BackupPreferences {

    /**
     * Cached on first use for the life of the process, so later calls ignore the context they
     * pass.
     */
    private static SharedPreferences instance = null;

    /**
     * Preference の SharedPreferences を取得する
     */
    public static SharedPreferences _getPreferences(Context context) {
        if (instance == null) {
            instance = context.getSharedPreferences("pref_key_app_info", Context.MODE_PRIVATE);
        }
        return instance;
    }

    /**
     * intデータをPreferenceに追加
     *
     * @param key   key
     * @param value value
     */
    public static void addInt(Context context, String key, Integer value) {
        SharedPreferences.Editor editor = _getPreferences(context).edit();
        editor.putInt(key, value);
        // commit writes synchronously and blocks until the value is saved.
        editor.commit();
    }

    /**
     * intデータを取得
     *
     * @param key key
     * @return value (取得できない場合は 0を返す)
     */
    public static Integer getInt(Context context, String key) {
        Integer retValue = 0;
        try {
            // A missing key yields 0. A stored value that is not an int throws, and the exception
            // is logged while 0 is still returned.
            retValue = _getPreferences(context).getInt(key, 0);
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
        return retValue;
    }

    /**
     * @return true:アプリインストール済み(1(true))
     * 未インストール(0(false))
     */
    public static boolean getAppInstalled(Context context) {
        boolean retFlg = false;
        Integer intData = getInt(context, "pref_first_app_installed");
        if (intData != 0) {
            retFlg = true; //0以外が入っていた場合はtrue(インストール済み)
        }
        return retFlg;
    }

    /**
     * @param installed true:アプリインストール済みにする(1(true))
     *                  false:未インストール状態にする(0(false))
     */
    public static void setAppInstalled(Context context, boolean installed) {
        int intData = 0;
        if (installed) {
            intData = 1;
        }
        addInt(context, "pref_first_app_installed", intData);
        DataBackupAgent.requestBackup(context);
    }
}
