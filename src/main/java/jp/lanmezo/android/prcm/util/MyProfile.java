/*
 * Fetches the current account's profile through ProfileApi and reduces the API worker's four
 * callbacks to one completion callback.
 */
package jp.lanmezo.android.prcm.util;

import android.content.Context;

import jp.lanmezo.android.prcm.api.data.ProfileApiResult;
import jp.lanmezo.android.prcm.api.ok.ApiWorker;
import jp.lanmezo.android.prcm.api.ok.ProfileApi;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.preferences.Preferences;

public class MyProfile {
    public interface Callback {
        void onComplete(ProfileApiResult result);
    }

    /**
     * Uses the account id stored in Preferences. The callback receives the result on success and
     * null on any failure, so callers must check for null.
     */
    public static void get(Context context, final Callback callback) {
        ProfileApi.get(Preferences.getAccountId(context), new ApiWorker.Callback<ProfileApiResult>() {
            @Override
            public void onQueued() {

            }

            @Override
            public void onFinish(ProfileApiResult result) {
                callback.onComplete(result);
            }

            @Override
            public void onAuthorizationRequired(AuthorizationRequiredException e) {
                // Authorization failures take the same path as other exceptions and also report
                // null.
                onException(e);
            }

            @Override
            public void onException(Exception e) {
                callback.onComplete(null);
            }
        });
    }
}
