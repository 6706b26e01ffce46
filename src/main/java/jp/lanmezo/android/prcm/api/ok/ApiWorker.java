/*
 * Holds the app's one shared Api instance and adapts its raw callbacks to typed results delivered
 * on a Handler's thread. Each request gets a ResponseCallback, which parses a successful JSON root
 * with the supplied Parser on the network thread. It then posts onQueued, onFinish, onException or
 * onAuthorizationRequired to its Handler. cancel and cancelAll forward to the shared Api, so tags
 * set by any API class can be cancelled here.
 */
package jp.lanmezo.android.prcm.api.ok;

import android.os.Handler;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.databind.JsonNode;

import jp.lanmezo.android.prcm.exception.ApiIllegalMessageFormatException;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.exception.PrcmException;
import jp.lanmezo.android.prcm.util.StringUtils;

/**
 * por-ap通信クラス.
 */
public class ApiWorker {
    /**
     * Created lazily by instance() and kept from then on.
     */
    private static Api api;

    /**
     * 渡されたTAGに紐づくAPI通信をキャンセルします.
     *
     * @param TAG
     */
    public static void cancel(String TAG) {
        instance().cancel(TAG);
    }

    /**
     * 実行中の全ての通信をキャンセルします.
     *
     */
    public static void cancelAll() {
        instance().cancelAll();
    }

    /**
     * Apiインスタンスを生成、取得します.
     *
     * @return
     */
    public static synchronized Api instance() {
        // synchronized stops two threads from each creating an Api; cancel and cancelAll reach
        // only the calls of the client that sent them.
        if (api == null) {
            api = new Api();
        }

        return api;
    }

    public interface Callback<T> {
        /**
         * キューに入った時に呼ばれます.
         *
         */
        void onQueued();

        /**
         * 通信に失敗した時に呼ばれます.
         *
         * @param e
         */
        void onException(Exception e);

        /**
         * 認証が必要な時にcallされます.
         *
         * @param e
         */
        void onAuthorizationRequired(AuthorizationRequiredException e);

        /**
         * 通信に成功した時に呼ばれます.
         *
         * @param data
         */
        void onFinish(T data);
    }

    public interface Parser<T> {
        /**
         * 通信レスポンスのパース用コールバック.
         *
         * @param jsonRootNode
         * @return
         */
        T parse(JsonNode jsonRootNode) throws ApiIllegalMessageFormatException;
    }

    public static class ResponseCallback<T> implements Api.Callback {
        private Handler uiHanlder = null;
        private ApiWorker.Callback<T> callback;
        private Parser<T> parser;

        /**
         * コンストラスタ.
         *
         * @param callback
         * @param parser
         */
        public ResponseCallback(@NonNull ApiWorker.Callback<T> callback, @NonNull Parser<T> parser) {
            // new Handler() binds to the constructing thread's Looper, so a ResponseCallback must
            // be created on a thread that has one, usually the main thread, and every callback
            // then runs there.
            this.uiHanlder = new Handler();

            this.callback = callback;
            this.parser = parser;

            this.uiHanlder = new Handler();
        }

        /**
         * 通信で失敗した時に呼ばれます.
         *
         * @param responseCode
         * @param errorMessage
         * @param e
         */
        @Override
        public void onFail(int responseCode, final String errorMessage, final Exception e) {
            this.uiHanlder.post(new Runnable() {
                @Override
                public void run() {
                    // An authorization failure goes only to onAuthorizationRequired and never
                    // reaches onException.
                    if (e instanceof AuthorizationRequiredException) {
                        ResponseCallback.this.callback.onAuthorizationRequired((AuthorizationRequiredException)e);
                        return;
                    }

                    // A non-empty message replaces the exception: a 503 with a finish time, for
                    // example, arrives as a PrcmException carrying that time and e's cause, not as
                    // the original exception.
                    if (StringUtils.isNotEmpty(errorMessage)) {
                        PrcmException e2 = new PrcmException(errorMessage, e.getCause());
                        ResponseCallback.this.callback.onException(e2);
                    } else if (e instanceof Exception) {
                        // An exception that came with an empty message is passed on as it is.
                        ResponseCallback.this.callback.onException(e);
                    } else {
                        ResponseCallback.this.callback.onException(new Exception(e));
                    }
                }
            });
        }

        /**
         * queueに入った時にcallされます.
         */
        @Override
        public void onQueued() {
            this.uiHanlder.post(new Runnable() {
                @Override
                public void run() {
                    ResponseCallback.this.callback.onQueued();
                }
            });
        }

        /**
         * 通信に成功した時にcallされます.
         *
         * @param responseCode
         * @param jsonRootNode
         */
        @Override
        public void onSuccess(int responseCode, JsonNode jsonRootNode) {
            try {
                // Parsing runs on the OkHttp worker thread before anything is posted, so the
                // Handler's thread only receives the finished object.
                final T data = this.parser.parse(jsonRootNode);
                this.uiHanlder.post(new Runnable() {
                    @Override
                    public void run() {
                        ResponseCallback.this.callback.onFinish(data);
                    }
                });
            } catch (final ApiIllegalMessageFormatException e) {
                // A reply the parser rejects goes to onException instead of onFinish.
                this.uiHanlder.post(new Runnable() {
                    @Override
                    public void run() {
                        ResponseCallback.this.callback.onException(e);
                    }
                });
            }
        }
    }
}
