/*
 * Retries picture uploads that failed earlier and were saved in Preferences. Each intent loads the
 * saved post parameters and retry counts, both keyed by picture ID, and clears both lists. It then
 * calls postPicturePhase2 for every saved entry. A failed entry is written back with its count
 * raised by one, unless that count reaches RETRY_MAX_COUNT, in which case the entry is dropped.
 */
package jp.lanmezo.android.prcm.service;

import android.app.IntentService;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

import jp.lanmezo.android.prcm.api.PictureApi;
import jp.lanmezo.android.prcm.api.data.ApiAccessKeyForAccount;
import jp.lanmezo.android.prcm.api.data.PictureMultiPostParams;
import jp.lanmezo.android.prcm.preferences.Preferences;
import jp.lanmezo.android.prcm.util.Log;

public class RetryImageUploadMultiService extends IntentService {

    private static final int RETRY_MAX_COUNT = 5;

    public RetryImageUploadMultiService() {
        super("画像投稿リトライサービス");
    }

    @Override
    public void onHandleIntent(Intent intent) {
        //リトライ投稿の準備
        HashMap<Long, PictureMultiPostParams> pictureMultiPostHashList = Preferences.getImageUploadErrorList(getApplicationContext());
        HashMap<Long, Integer> pictureMultiPostHashRetryCountList = Preferences.getImageUploadErrorCountList(getApplicationContext());

        //Preferences内に退避していたリストをクリア
        Preferences.setImageUploadErrorList(getApplicationContext(), new HashMap<Long, PictureMultiPostParams>());
        Preferences.setImageUploadErrorCountList(getApplicationContext(), new HashMap<Long, Integer>());

        //リトライ投稿
        ApiAccessKeyForAccount apiAccessKey = Preferences.getApiAccessKeyForAccount(getApplicationContext());
        for (Map.Entry<Long, PictureMultiPostParams> entry : pictureMultiPostHashList.entrySet()) {
            long pictureId = entry.getKey();
            PictureMultiPostParams paramsMulti = entry.getValue();

            // A picture with no saved count starts at 0.
            int retryCount = 0;
            if (pictureMultiPostHashRetryCountList.containsKey(pictureId)) {
                retryCount = pictureMultiPostHashRetryCountList.get(pictureId);
            }

            try {
                PictureApi.postPicturePhase2(apiAccessKey, pictureId, paramsMulti);
            } catch (Exception e) {
                //画像投稿エラー時
                Log.printStackTrace(e);

                ++retryCount;

                // For example, a saved count of 4 that fails again becomes 5, which is not below
                // 5, so the picture is dropped after its fifth failed attempt.
                if (retryCount < RETRY_MAX_COUNT) {
                    Preferences.setImageUploadErrorList(getApplicationContext(), pictureId, paramsMulti);
                    Preferences.setImageUploadErrorCountList(getApplicationContext(), pictureId, retryCount);
                }
            }
        }
    }
}
