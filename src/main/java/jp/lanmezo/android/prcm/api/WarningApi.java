/*
 * Fetches the signed-in user's warning information and parses it with Gson. The call can be made
 * directly and blocks while it runs, or through AsyncRunner. AsyncRunner wraps it in a channel
 * task queued at high priority. The task reports a result or an error to an optional listener.
 */
package jp.lanmezo.android.prcm.api;

import android.os.Handler;
import android.text.TextUtils;

import jp.lanmezo.android.prcm.api.data.ApiAccessKey;
import jp.lanmezo.android.prcm.api.data.WarningInfoResult;
import jp.lanmezo.android.prcm.exception.ApiAccessException;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.exception.PrcmException;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.worker.ApiChannelTask;
import jp.lanmezo.android.prcm.worker.Channel;

import com.google.gson.Gson;

public class WarningApi extends ApiAuth {
    /**
     * 警告情報取得
     *
     * @param accessKey アクセスキー
     * @return 警告情報
     * @throws AuthorizationRequiredException 認証出来なかった場合
     * @throws PrcmException                  通信中のなんらかの例外
     */
    public static WarningInfoResult getWarningInfo(ApiAccessKey accessKey) throws AuthorizationRequiredException, ApiAccessException, PrcmException {
        final PrcmApiHttp.Get http = new PrcmApiHttp.Get();
        http.setUrl("/apis-v2/user/warnings");

        // defaultEmpty is called before the fields are added, so the request asks only for the
        // fields listed in this block. For "scores" only its nested "count" is asked for.
        final ApiFieldParameterLimiter fields = new ApiFieldParameterLimiter();
        fields.defaultEmpty();
        {
            fields.addAll("view_user_id");
            fields.addAll("message");
            fields.addAll("url");
            fields.get("scores").addAll("count");
            fields.addAll("flags");
            fields.addAll("updated_at");
            fields.addAll("release_at");
        }
        http.addGetParameter("fields", fields.toString());

        setApiAuthHeader(http, accessKey);

        final String json = doRequestJsonString(http);
        // TextUtils.isEmpty covers both a null and an empty reply, and either one gives null
        // instead of a parse attempt.
        if (!TextUtils.isEmpty(json)) {
            return new Gson().fromJson(json, WarningInfoResult.class);
        } else {
            return null;
        }
    }

    public static class AsyncRunner {
        public static void getWarningInfo(ApiAccessKey accessKey, RequestListener<WarningInfoResult> listener) {
            // The no-argument Android Handler binds to the calling thread's Looper, so this must
            // be called from a thread that has one.
            final Handler handler = new Handler();
            final WarningGetAbWarningInfoApiChannelTask task = new WarningGetAbWarningInfoApiChannelTask(handler, accessKey, listener);
            Channel.getApiRequestChannel().putRequest(task, Channel.Priority.HIGH);
        }

        /**
         * onComplete may receive null when the server sent an empty body; onError carries no
         * details, because the exception is only logged.
         */
        public static interface RequestListener<T> {
            public void onComplete(T o);

            public void onError();
        }

        /**
         * The task holds the key and the listener. The channel runs doTask, and its result goes to
         * onFinish. Authorization failures go to onAuthorizationRequired, and other exceptions go
         * to onException.
         */
        public static class WarningGetAbWarningInfoApiChannelTask extends ApiChannelTask<WarningInfoResult> {
            private final ApiAccessKey apiKey;
            private final RequestListener<WarningInfoResult> listener;

            public WarningGetAbWarningInfoApiChannelTask(Handler handler, ApiAccessKey apiKey, RequestListener<WarningInfoResult> listener) {
                super(handler);
                this.apiKey = apiKey;
                this.listener = listener;
            }

            @Override
            public void onAuthorizationRequired(AuthorizationRequiredException e) {
                Log.printStackTrace(e);
                // The listener may be null, and in that case the failure is only logged.
                if (this.listener != null) {
                    this.listener.onError();
                }
            }

            @Override
            public void onException(Exception e) {
                Log.printStackTrace(e);
                if (this.listener != null) {
                    this.listener.onError();
                }
            }

            @Override
            public WarningInfoResult doTask() throws Channel.RetryTaskDelayedSignal, Exception {
                // These three exceptions are logged and rethrown so the task's error callbacks run.
                // getWarningInfo returns null for an empty body.
                try {
                    return WarningApi.getWarningInfo(apiKey);
                } catch (AuthorizationRequiredException e) {
                    Log.printStackTrace(e);
                    throw e;
                } catch (ApiAccessException e) {
                    Log.printStackTrace(e);
                    throw e;
                } catch (PrcmException e) {
                    Log.printStackTrace(e);
                    throw e;
                }
            }

            @Override
            public void onFinish(WarningInfoResult rv) throws Channel.RetryTaskDelayedSignal {
                // rv may be null after an empty response, and it is passed on
                // unchanged.
                if (this.listener != null) {
                    this.listener.onComplete(rv);
                }
            }

            @Override
            public String getKey() {
                // Every instance returns the same fixed key.
                return "WarningApi.AsyncRunner.getWarningInfo";
            }
        }

    }
}
