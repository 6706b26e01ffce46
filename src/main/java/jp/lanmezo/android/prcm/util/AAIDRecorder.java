/*
 * Reads the device advertising ID on a background thread and reports it as query parameters of a
 * request to a recording URL. The parameters are the previous ID, user ID, package name,
 * ad-tracking consent and debug flag. A report goes out only if the ID is new or changed, the last
 * successful report is over seven days old, or the user ID differs from the stored one. After HTTP
 * 200 the ID, user ID and time are saved in private preferences, and the time is cached in a
 * static field shared by all instances. Each static record call starts a new task.
 */
package jp.lanmezo.android.prcm.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 広告ID(AAID)をアドテク側のシステムに送信し、記録するためのクラス。
 * そのままあるいはユーザIDを含めて送信できる
 *
 */
public class AAIDRecorder extends AsyncTask<Void, Void, Void> {

    private static final String GMOM_AAID = "GMOM_AAID";
    private static final String GMOM_AAID_RECORDED_AT = "GMOM_AAID_RECORDED_AT";
    private static final String GMOM_AAID_USER_ID = "GMOM_AAID_USER_ID";

    /**
     * Time of the last successful report in milliseconds, shared across instances in the process.
     * A value of 0 means it is not loaded yet, so hasExpired reads preferences instead.
     */
    private static long recordedAt = 0;

    private final boolean isDebug;
    private final Context context;
    private final String userId;

    private AAIDRecorder(@NonNull Context context, boolean isDebug, @Nullable String userId) {
        this.context = context;
        // A null user ID becomes "", the same default used when reading the stored user ID. A
        // guest with nothing stored therefore never counts as a changed user.
        this.userId = userId == null ? "" : userId;
        this.isDebug = isDebug;
    }

    private boolean hasExpired(SharedPreferences preferences) {
        // staticに保持した値があればそれを使い、なければPreferenceから取得する
        long prefRecordedAt = recordedAt > 0 ? recordedAt : preferences.getLong(GMOM_AAID_RECORDED_AT, 0);
        recordedAt = prefRecordedAt;

        // 7*24*3600*1000 = 604,800,000 ms, which still fits in an int. A stored time of 0 means no
        // report ever succeeded, and that counts as expired.
        return prefRecordedAt == 0
                || System.currentTimeMillis() - recordedAt > 7 * 24 * 3600 * 1000;
    }

    private HttpURLConnection prepareConnection(String aaid, String previousId, boolean enableAdt) throws IOException {
        String adt = enableAdt ? "true" : "false";
        String debug = isDebug ? "true" : "false";
        // The enabled and debug values are literal "true"/"false" strings, so only the other
        // values need URL encoding.
        String paramsStr = String.format("id=%s&old=%s&userId=%s&enabled=%s&package=%s&debug=%s",
                urlEncode(aaid), urlEncode(previousId), urlEncode(userId), adt, urlEncode(context.getPackageName()), debug);
        String urlStr = "https://adtech.example/record.html?".concat(paramsStr);
        URL url = new URL(urlStr);
        return (HttpURLConnection) url.openConnection();
    }

    /**
     * @param isDebug 今回の取得及び記録はデバッグか否か
     */
    public static void record(@NonNull Context context, boolean isDebug) {
        record(context, null, isDebug);
    }

    private void saveResult(String aaid, SharedPreferences preferences) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(GMOM_AAID, aaid);
        editor.putString(GMOM_AAID_USER_ID, userId);
        // The assignment also refreshes the static cache, so later expiry checks in this process
        // skip preferences.
        editor.putLong(GMOM_AAID_RECORDED_AT, recordedAt = System.currentTimeMillis());
        editor.apply();
    }

    private void send(String aaid, String previousId, boolean enableAdt, SharedPreferences preferences) {
        HttpURLConnection conn = null;
        try {
            conn = prepareConnection(aaid, previousId, enableAdt);
            conn.connect();
            // Only HTTP 200 saves anything. Any other status, or an IOException, leaves the stored
            // ID, user ID and time unchanged.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                saveResult(aaid, preferences);
            }
        } catch (IOException e) {
            Log.printStackTrace(e);
        } finally {
            try {
                if (conn != null) conn.disconnect();
            } catch (Exception e) {
                Log.printStackTrace(e);
            }
        }
    }

    private boolean shouldSend(String aaid, SharedPreferences preferences, String previousId) {
        // Receives the stored ID, not the blanked value, so the first two conditions hold only
        // when nothing was stored or the current ID differs from it.
        return previousId.isEmpty() // 新しいaaid保存
                || !aaid.equals(previousId) // 新しいaaid保存
                || hasExpired(preferences) // 有効期限切れ
                || userIdHasChanged(preferences); // ユーザIDが変わった
    }

    private String urlEncode(String s) throws UnsupportedEncodingException {
        return URLEncoder.encode(s, "UTF-8");
    }

    private boolean userIdHasChanged(SharedPreferences preferences) {
        return !preferences.getString(GMOM_AAID_USER_ID, "").equals(userId);
    }

    /**
     * AAIDを記録用のページに送る
     *
     * @param userId            ユーザのID。未登録またはゲストであれば null
     * @param isDebug           今回の取得及び記録はデバッグか否か
     */
    public static void record(@NonNull Context context, @Nullable String userId, boolean isDebug) {
        // Each call creates and executes a new task instance, and the instance holds the context
        // for its lifetime.
        new AAIDRecorder(context, isDebug, userId).execute();
    }

    @Override
    public Void doInBackground(Void... params) {
        try {
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            String aaid = adInfo.getId();

            SharedPreferences sp = context.getSharedPreferences("AAIDRecorder", Context.MODE_PRIVATE);
            String previousId = sp.getString(GMOM_AAID, "");
            // Only the "old" parameter is blanked. Example: stored "X" and current "X" send old=""
            // and are sent only if expired or the user changed. Stored "X" and current "Y" send
            // old="X".
            if (aaid.equals(previousId)) {
                // 以前と同じAAIDだった場合は前回IDを空で送る
                previousId = "";
            }

            // An empty advertising ID is never sent or saved.
            if (!aaid.isEmpty() && shouldSend(aaid, sp, sp.getString(GMOM_AAID, ""))) {
                // Consent is the inverse of the limit-ad-tracking setting.
                boolean enableAdt = !adInfo.isLimitAdTrackingEnabled();
                send(aaid, previousId, enableAdt, sp);
            }
        } catch (Exception e) {
            // Any failure, including the advertising ID lookup, is logged, and the task ends
            // without sending.
            Log.printStackTrace(e);
        }
        return null;
    }
}
