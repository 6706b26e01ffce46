/*
 * Stores maps, lists and integers in named private SharedPreferences files. Maps and lists are
 * serialised as JSON strings and parsed back on read. Every method opens the file through the
 * application context, and writes use apply, which commits asynchronously. The map and list
 * getters return null for a missing or empty value, while the integer getter returns 0.
 */
package jp.co.cyberagent.android.sdk.sharaku.profitxsdk.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PFXSharedPreferencesUtil {

    // Nativeadユーティリティ向け
    public static final String PREF_NAME_NATIVEAD                   = "jp.co.cyberagent.android.sdk.sharaku.profitxsdk.nativead";
    /**
     * Preference file name and key names for the stored ad positions and interval.
     */
    public static final String PREF_KEY_NATIVEAD_AD_POSITIONS       = "jp.co.cyberagent.android.sdk.sharaku.profitxsdk.nativead.adpositions.key";
    public static final String PREF_KEY_NATIVEAD_INTERVAL           = "jp.co.cyberagent.android.sdk.sharaku.profitxsdk.nativead.interval.key";

    public static <K, V> void remove(Context context, String prefName, String key) {
        SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences(prefName, Context.MODE_PRIVATE).edit();
        // Removing a key that is absent leaves the file unchanged.
        editor.remove(key).apply();
    }

    /**
     * 任意のSharedPreferencesにHashMapを値として追加する支援を行う. </br>
     *
     * @param context アプリケーションコンテキストを渡してください。
     * @param notifiedCvList 追加するhashMap
     * @param prefName SharedPreferencesのname
     * @param Key SharedPreferencesのkey
     * @param <K> key
     * @param <V> value
     */
    public static <K, V> void setHashMap(Context context, HashMap<K, V> notifiedCvList, String prefName, String Key) {

        // JSONObject serialises the map. The stored text replaces any earlier value under the same
        // key.
        final JSONObject json = new JSONObject(notifiedCvList);
        // SharedPreferencesへ書き込み
        SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences(prefName, Context.MODE_PRIVATE).edit();
        editor.putString(Key, json.toString());
        editor.apply();
    }

    /**
     * 任意のSharedPreferencesから、HashMapを取得する支援を行う. </br>
     * 取得時に例外が発生する可能性があるので注意してください。
     *
     * @param context アプリケーションコンテキストを渡してください。
     * @param prefName SharedPreferencesのname
     * @param Key SharedPreferencesのkey
     * @param <K> Key
     * @param <V> Value
     * @return 取得できたHashMap
     * @throws JSONException
     */
    public static <K, V> HashMap<K, V> getHashMap(Context context, String prefName, String Key) throws JSONException {
        // SharedPreferencesからの読み込み
        SharedPreferences pref = context.getApplicationContext().getSharedPreferences(prefName, Context.MODE_PRIVATE);
        String stringList = pref.getString(Key, "");

        HashMap<K, V> returnList;
        // A missing key and a stored empty string both return null. Malformed text makes
        // JSONObject throw JSONException to the caller.
        if (TextUtils.isEmpty(stringList)) {
            returnList = null;
        } else {
            // Conversion back to a map is delegated to PFXJSONUtil.toMap.
            final JSONObject json = new JSONObject(stringList);
            returnList = PFXJSONUtil.toMap(json);
        }

        return returnList;
    }

    /**
     * StringかIntergerに対応。
     * 任意のSharedPreferencesにArrayListを値として追加する支援を行う。</br>
     *
     * @param context アプリケーションコンテキストを渡してください。
     * @param List 追加するArrayList
     * @param prefName SharedPreferencesのname
     * @param key SharedPreferencesのkey
     * @param <T> 格納する型
     */
    public static <T> void setArrayList(Context context, ArrayList<T> List, String prefName, String key) {
        JSONArray array = new JSONArray();
        // Each element goes in at its own index, so order is kept. A JSONException from one
        // element is printed and the loop moves on to the next.
        final int length = List.size();
        for (int i = 0; i < length; i++) {
            try {
                array.put(i, List.get(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // SharedPreferencesへ書き込み
        SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences(prefName, Context.MODE_PRIVATE).edit();
        editor.putString(key, array.toString());
        editor.apply();
    }

    /**
     * 任意のSharedPreferencesから、ArrayListを取得する支援を行う. </br>
     * 取得時に例外が発生する可能性があるので注意してください。
     *
     * @param context アプリケーションコンテキストを渡してください。
     * @param prefName SharedPreferencesのname
     * @param key SharedPreferencesのkey
     * @return 取得できたArrayList
     */
    public static ArrayList getArrayList(Context context, String prefName, String key) throws JSONException {
        // SharedPreferencesからの読み込み
        SharedPreferences pref = context.getApplicationContext().getSharedPreferences(prefName, Context.MODE_PRIVATE);
        String stringList = pref.getString(key, "");

        ArrayList returnList;
        if (TextUtils.isEmpty(stringList)) {
            returnList = null;
        } else {
            //先頭要素の型で判定。StringでもIntegerでもなければ空のリストを返す
            JSONArray checkForArray = new JSONArray(stringList);
            // The first element decides the type. "[\"a\",\"b\"]" takes the String path and
            // "[3,5]" the Integer path, while "[1.5]" parses as a Double and yields an empty list.
            // A stored "[]" has no element 0, so get(0) throws JSONException.
            if (checkForArray.get(0).getClass() == String.class) {
                returnList = PFXJSONUtil.toList(new JSONArray(stringList));
            } else if (checkForArray.get(0).getClass() == Integer.class) {
                returnList = new ArrayList<Integer>();
                for (int i = 0; i < checkForArray.length(); i++) {
                    // Later elements are cast without a check, so an array that starts with an
                    // integer and later holds a string throws ClassCastException.
                    returnList.add(((Integer)checkForArray.get(i)));
                }
            } else {
                returnList = new ArrayList<>();
            }
        }
        return returnList;
    }

    /**
     * 任意のSharedPreferencesに、intを追加する支援を行う. </br>
     * defaultは、0である。
     *
     * @param context アプリケーションコンテキストを渡してください。
     * @param integer 追加するinteger
     * @param prefName SharedPreferencesのname
     * @param key SharedPreferencesのkey
     */
    public static void setInteger(Context context, Integer integer, String prefName, String key) {
        // SharedPreferencesへ書き込み
        SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences(prefName, Context.MODE_PRIVATE).edit();
        // A null Integer cannot be unboxed for putInt and throws NullPointerException.
        editor.putInt(key, integer);
        editor.apply();
    }

    /**
     * 任意のSharedPreferencesから、integerを取得する支援を行う.</br>
     *
     * @param context アプリケーションコンテキストを渡してください。
     * @param prefName SharedPreferencesのname
     * @param key SharedPreferencesのkey
     * @return 取得できたInteger、ない場合は、0が返る
     */
    public static Integer getInteger(Context context, String prefName, String key) {
        // SharedPreferencesからの読み込み
        SharedPreferences pref = context.getApplicationContext().getSharedPreferences(prefName, Context.MODE_PRIVATE);
        // A missing key gives 0, the same as a stored 0, so the two cases cannot be told apart.
        return pref.getInt(key, 0);
    }
}
