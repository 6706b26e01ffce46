/*
 * Sends HTTP requests to the API host through one cached OkHttp client and reports each outcome to
 * an Api.Callback. The public get, post, put and delete methods build a URL from the scheme, host
 * and sub-path, and attach the common headers, including a freshly built X-WSSE value. Each tags
 * the request with the caller's TAG, calls onQueued and then enqueues it. OkHttpCallBack runs when
 * the call completes and maps the HTTP status either to onSuccess with the parsed JSON root or to
 * onFail with a code, message and exception. postExecute is the blocking variant that returns the
 * raw Response, and cancel and cancelAll act through the client's dispatcher.
 */
package jp.lanmezo.android.prcm.api.ok;

import android.os.Build;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import jp.lanmezo.android.prcm.PrcmApplication;
import jp.lanmezo.android.prcm.exception.ApiAccessException;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.exception.LineV2Exception;
import jp.lanmezo.android.prcm.exception.MaintenanceException;
import jp.lanmezo.android.prcm.util.Log;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.Util;

import android.text.TextUtils;

/**
 * por-ap通信クラス
 */

public class Api {
    /**
     * Bridges OkHttp's completion callbacks to an Api.Callback; its methods run on an OkHttp
     * worker thread, not on the thread that sent the request.
     */
    public static class OkHttpCallBack implements okhttp3.Callback {
        private Callback apiCallback;

        /**
         * コンストラクタ.
         *
         * @param apiCallback
         */
        public OkHttpCallBack(Callback apiCallback) {
            super();
            this.apiCallback = apiCallback;
        }

        /**
         * 通信失敗時にcallされます.
         *
         * @param call
         * @param e
         */
        @Override
        public void onFailure(Call call, IOException e) {
            // A call stopped through cancel or cancelAll ends here with no onFail, so the
            // Api.Callback hears nothing more after onQueued.
            if (call.isCanceled()) {
                return;
            }

            // -1 marks a failure with no HTTP status, such as a lost connection or a timeout.
            this.apiCallback.onFail(-1, "", e);
        }

        /**
         * 通信成功時にcallされます.
         *
         * @param call
         * @param response
         * @throws IOException
         */
        @Override
        public void onResponse(Call call, Response response) throws IOException {
            if (call.isCanceled()) {
                // The dropped response is still closed, because an OkHttp body holds its
                // connection until it is closed.
                response.close();
                return;
            }

            try {
                int statusCode = response.code();
                ResponseBody responsBody = response.body();

                // Only 200 counts as success; other 2xx codes fall through to the last branch and
                // reach onFail with ApiAccessException.
                if (200 == statusCode) {
                    JsonNode rootNode = new ObjectMapper().readTree(responsBody.string());
                    this.apiCallback.onSuccess(statusCode, rootNode);
                }else if (401 == statusCode) {
                    JsonNode rootNode = new ObjectMapper().readTree(responsBody.string());
                    // The body is expected to be a JSON object; a missing "message" field leaves
                    // the text empty.
                    JsonNode jsonNode = rootNode.get("message");
                    String errorMessage = "";
                    if(jsonNode!=null) {
                        errorMessage = jsonNode.asText();
                    }
                    // Both branches report AuthorizationRequiredException; only the message
                    // differs, and it is empty when the field is absent or blank.
                    if(!TextUtils.isEmpty(errorMessage)) {
                        this.apiCallback.onFail(statusCode, errorMessage, new AuthorizationRequiredException());
                    }else {
                        this.apiCallback.onFail(statusCode, "", new AuthorizationRequiredException());
                    }
                }else if (503 == statusCode) {
                    JsonNode rootNode = new ObjectMapper().readTree(responsBody.string());
                    // For a 503, a body such as {"maintenance_finish_time":"..."} gives
                    // onFail(503, that time, MaintenanceException); without the field it is
                    // reported as a plain ApiAccessException.
                    JsonNode jsonNode = rootNode.get("maintenance_finish_time");
                    String maintenanceFinishTime = "";
                    if(jsonNode!=null) {
                        maintenanceFinishTime = jsonNode.asText();
                    }
                    if(!TextUtils.isEmpty(maintenanceFinishTime)) {
                        this.apiCallback.onFail(statusCode, maintenanceFinishTime, new MaintenanceException(maintenanceFinishTime));
                    }else {
                        this.apiCallback.onFail(statusCode, "", new ApiAccessException());
                    }
                }else if (412 == statusCode) {
                    // The 412 body is never read, so the response is closed here before
                    // LineV2Exception is reported.
                    response.close();
                    this.apiCallback.onFail(statusCode, "", new LineV2Exception());
                }else {
                    // Any other status, for example 404 or 500, reports the server's "message"
                    // text when present.
                    JsonNode rootNode = new ObjectMapper().readTree(responsBody.string());
                    JsonNode jsonNode = rootNode.get("message");
                    String errorMessage = "";
                    if(jsonNode!=null) {
                        errorMessage = jsonNode.asText();
                    }
                    if(!TextUtils.isEmpty(errorMessage)) {
                        this.apiCallback.onFail(statusCode, errorMessage, new ApiAccessException());
                    }else {
                        this.apiCallback.onFail(statusCode, "", new ApiAccessException());
                    }
                }
            } catch (JsonProcessingException e) {

                // A body that is not valid JSON lands here; this catch must stay ahead of the
                // IOException one because JsonProcessingException is a subclass of IOException.
                Log.printStackTrace(e);

                if(PrcmApplication.isDebuggable()){
                    Log.df("JsonProcessingException: %s", e.getMessage());
                }

                // Reported with code -1 and the fixed text "json parse error", not with the HTTP
                // status that came back.
                this.apiCallback.onFail(-1, "json parse error", e);
            } catch (IOException e) {

                // Reading the body failed, so the IOException is wrapped and the callback receives
                // an ApiAccessException for it.
                this.apiCallback.onFail(-1, "", new ApiAccessException(e));
            }
        }
    }

    /**
     * 通信に関するコールバックインターフェース.
     */
    public interface Callback {
        /**
         * 通信待ちに入った時にcallされます.
         */
        void onQueued();

        /**
         * 通信に成功した時にcallされます.
         *
         * @param responseCode
         * @param jsonRootNode
         */
        void onSuccess(int responseCode, JsonNode jsonRootNode);

        /**
         * 通信に失敗した時にcallされます.
         *
         * @param responseCode
         * @param errorMessage
         * @param ex
         */
        void onFail(int responseCode, String errorMessage, Exception ex);
    }

    /**
     * レスポンスキャッシュ付きのHttpClient.
     */
    private final OkHttpClient client;

    /**
     * レスポンスキャッシュサイズ固定値設定.
     */
    private static final long CACHE_SIZE = 2 * 1024 * 1024; // 2 MiB

    /**
     * コンストラクタ.
     *
     */
    public Api() {
        super();

        // Responses are cached in a "response" folder under the app's cache directory, capped at
        // CACHE_SIZE; OkHttp evicts older entries beyond that size.
        File cacheDir = new File(PrcmApplication.getInstance().getApplicationContext().getCacheDir().getPath() + "/response");
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.cache(new Cache(cacheDir, CACHE_SIZE));
        // The interceptor forwards each request unchanged and returns the response as it is.
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request originalRequest = chain.request();
                return chain.proceed(originalRequest);
            }
        });
        // Every request this Api sends uses this one client, so all of them share its cache,
        // connection pool and dispatcher.
        client = builder.build();
    }

    /**
     * httpClientのgetterです.
     *
     * @return
     */
    private OkHttpClient client() {
        return client;
    }

    /**
     * 生成済みのUrlBuilderにqueryParameterを追加したHttpUrlを生成します.
     *
     * @param subPath
     * @param host
     * @param queryParameters
     * @return
     */
    private HttpUrl buildHttpUrlWithQueryParameter(String subPath, String host, Map<String, String> queryParameters) {
        HttpUrl.Builder urlBuilder = httpUrlBuilder(subPath, host);

        // addQueryParameter percent-encodes each entry; {"limit":"20"} on "a/b" yields
        // .../a/b?limit=20, and the map's iteration order sets the parameter order.
        for (Map.Entry<String, String> param : queryParameters.entrySet()) {
            urlBuilder.addQueryParameter(param.getKey(), param.getValue());
        }

        HttpUrl httpUrl = urlBuilder.build();

        return httpUrl;
    }

    /**
     * POSTまたはPUTメソッドリクエストのフォームボディを生成します.
     *
     * @param params
     * @return
     */
    private RequestBody buildRequestBody(Map<String, String> params) {
        FormBody.Builder formBodyBuilder = new FormBody.Builder();

        for (Map.Entry<String, String> param : params.entrySet()) {
            String name = param.getKey();
            String value = param.getValue();

            // A null name or value stops the request here with a NullPointerException before
            // anything is enqueued; an empty map gives an empty form body.
            if (name == null) {
                throw new NullPointerException("name == null");
            }

            if (value == null) {
                throw new NullPointerException("value == null");
            }

            formBodyBuilder.add(name, value);
        }

        return formBodyBuilder.build();
    }

    /**
     * requestしたモデルのdefaultHeaderを設定.
     */
    private Headers commonHeaders() {
        // The headers are rebuilt for every request, so each one carries a new nonce and timestamp
        // in its X-WSSE value.
        Headers.Builder headersBuilder = new Headers.Builder();

        String _name = "X-WSSE";
        String _value = ApiHelper.getAuthHeader();
        headersBuilder.add(_name, _value);

        _name = "user-agent";
        _value = PrcmApplication.getHttpClientUserAgent();
        headersBuilder.add(_name, _value);

        // The version headers tell the server the app's version name and code and the device's
        // Android release and SDK level.
        _name = "X-PRCM-APP-VERSION";
        _value = PrcmApplication.getVersionName();
        headersBuilder.add(_name, _value);

        _name = "X-PRCM-APP-VERSION-CODE";
        _value = Integer.toString(PrcmApplication.getVersionCode());
        headersBuilder.add(_name, _value);

        _name = "X-PRCM-OS-VERSION";
        _value = Build.VERSION.RELEASE;
        headersBuilder.add(_name, _value);

        _name = "X-PRCM-SDK-VERSION";
        _value = Integer.toString(Build.VERSION.SDK_INT);
        headersBuilder.add(_name, _value);

        return headersBuilder.build();
    }

    /**
     * getメソッドリクエストを送信します.
     *
     * @param TAG
     * @param httpUrl
     * @param callback
     */
    private void enqueueGetMethodRequest(String TAG, HttpUrl httpUrl, @NonNull Callback callback) {
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(httpUrl);
        // The tag is the TAG string that cancel later compares with equals.
        requestBuilder.tag(TAG);

        requestBuilder.headers(commonHeaders());

        requestBuilder.method("GET", null);

        Request request = requestBuilder.build();

        // onQueued runs before enqueue, so it always comes before onSuccess or onFail;
        // ResponseCallback posts both to the same Handler, which keeps that order on its thread.
        callback.onQueued();

        client().newCall(request).enqueue(new OkHttpCallBack(callback));
    }

    /**
     * scheme、host、pathを設定したHttpUrlBuilderを生成します.
     *
     * @param subPath
     * @param host
     * @return
     */
    private HttpUrl.Builder httpUrlBuilder(String subPath, String host) {
        // host may carry a port (the prcm.server setting), which host() would refuse.
        HttpUrl.Builder builder = HttpUrl.get(PrcmApplication.getApiScheme() + "://" + host).newBuilder();
        // addPathSegments splits on "/", so "apis-v2/user/albums/follow-suggest" becomes four path
        // segments after the host.
        builder.addPathSegments(subPath);

        return builder;
    }

    /**
     * 通信のキャンセル処理です.
     *
     * @param TAG
     */
    public void cancel(String TAG) {
        // Only calls already running are checked, and calls still waiting in the dispatcher's
        // queue are left alone. The first running call whose tag equals TAG is cancelled and the
        // loop stops, so a second running call with the same tag keeps going.
        for (Call call : client().dispatcher().runningCalls()) {
            if (call.request().tag().equals(TAG) && !call.isCanceled()) {
                call.cancel();
                break;
            }
        }
    }

    /**
     * すべての通信をキャンセルします.
     */
    public void cancelAll() {
        // Cancels both queued and running calls; OkHttpCallBack sees isCanceled for each of them
        // and stays silent, so no onFail follows.
        client().dispatcher().cancelAll();
    }

    /**
     * deleteメソッドリクエストを送信します.
     *
     * @param TAG
     * @param subPath
     * @param params
     * @param callback
     */
    public void delete(
            String TAG,
            String subPath,
            Map<String, String> params,
            @NonNull Callback callback
    ) {
        // For DELETE the parameters go into the query string, not into a body.
        HttpUrl httpUrl = buildHttpUrlWithQueryParameter(
                subPath,
                PrcmApplication.getApiHost(),
                params
        );

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(httpUrl);

        requestBuilder.headers(commonHeaders());

        // The DELETE carries an empty body object rather than none.
        requestBuilder.method("DELETE", Util.EMPTY_REQUEST);

        requestBuilder.tag(TAG);

        Request request = requestBuilder.build();

        callback.onQueued();
        client().newCall(request).enqueue(new OkHttpCallBack(callback));
    }

    /**
     * getメソッドリクエストを送信します.
     *
     * @param TAG
     * @param subPath
     * @param params
     * @param callback
     */
    public void get(
            String TAG,
            String subPath,
            Map<String, String> params,
            @NonNull Callback callback
    ) {
        // Uses the configured API host; the overload at the end of the class takes the host from
        // its caller instead.
        HttpUrl httpUrl = buildHttpUrlWithQueryParameter(
                subPath,
                PrcmApplication.getApiHost(),
                params
        );

        enqueueGetMethodRequest(TAG, httpUrl, callback);
    }

    /**
     * postメソッドリクエストを送信します.
     *
     * @param TAG
     * @param subPath
     * @param params
     * @param callback
     */
    public void post(
            String TAG,
            String subPath,
            Map<String, String> params,
            @NonNull Callback callback
    ) {
        // For POST, params travel as a form-encoded body and the URL carries no query string.
        RequestBody requestBody = buildRequestBody(params);

        HttpUrl.Builder urlBuilder = httpUrlBuilder(subPath, PrcmApplication.getApiHost());
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(urlBuilder.build());

        requestBuilder.headers(commonHeaders());

        requestBuilder.method("POST", requestBody);

        requestBuilder.tag(TAG);

        Request request = requestBuilder.build();

        callback.onQueued();
        client().newCall(request).enqueue(new OkHttpCallBack(callback));
    }

    /**
     * postメソッドリクエストを同期的に実行し、同期的にレスポンスを取得します.
     *
     * @param TAG
     * @param subPath
     * @param params
     */
    public Response postExecute(
            String TAG,
            String subPath,
            Map<String, String> params
    ) throws IOException {
        RequestBody requestBody = buildRequestBody(params);

        HttpUrl.Builder urlBuilder = httpUrlBuilder(subPath, PrcmApplication.getApiHost());
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(urlBuilder.build());

        requestBuilder.headers(commonHeaders());

        requestBuilder.method("POST", requestBody);

        requestBuilder.tag(TAG);

        Request request = requestBuilder.build();
        // execute blocks the calling thread until the response arrives, so this must not run on
        // Android's main thread. The caller receives the Response unread and must close it, and
        // statuses other than 200 are not turned into exceptions here.
        return client().newCall(request).execute();
    }

    /**
     * putメソッドリクエストを送信します.
     *
     * @param TAG
     * @param subPath
     * @param params
     * @param callback
     */
    public void put(
            String TAG,
            String subPath,
            Map<String, String> params,
            @NonNull Callback callback
    ) {
        // PUT builds its request the same way post does; only the method name differs.
        RequestBody requestBody = buildRequestBody(params);

        HttpUrl.Builder urlBuilder = httpUrlBuilder(subPath, PrcmApplication.getApiHost());
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(urlBuilder.build());

        requestBuilder.headers(commonHeaders());

        requestBuilder.method("PUT", requestBody);

        requestBuilder.tag(TAG);

        Request request = requestBuilder.build();

        callback.onQueued();
        client().newCall(request).enqueue(new OkHttpCallBack(callback));
    }

    /**
     * Same as the get above, but the URL uses serverHost instead of PrcmApplication.getApiHost().
     */
    public void get(
            String TAG,
            String subPath,
            String serverHost,
            Map<String, String> params,
            @NonNull Callback callback
    ) {
        HttpUrl httpUrl = buildHttpUrlWithQueryParameter(
                subPath,
                serverHost,
                params
        );

        enqueueGetMethodRequest(TAG, httpUrl, callback);
    }
}
