/*
 * Builds and sends HTTP requests to the PRCM API with OkHttp, with one subclass per request shape.
 * The shapes are query-only GET, DELETE, URL-encoded POST and multipart POST, plus a multipart
 * variant that picks HTTPS for production. Each instance owns its own OkHttpClient,
 * Request.Builder, Headers.Builder and HttpUrl.Builder. Callers first call setUrl with the path,
 * then add query or body parameters, then call doRequest. setUrl and addGetParameter rebuild the
 * request URL on every change, and doRequest adds the common headers, sends the call synchronously
 * and wraps the response in a PrcmApiResult.
 */
package jp.lanmezo.android.prcm.api;

import android.net.Uri;
import android.os.Build;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import jp.lanmezo.android.prcm.PrcmApplication;
import jp.lanmezo.android.prcm.cache.ApiResultCache;
import jp.lanmezo.android.prcm.cache.ImageCache;
import jp.lanmezo.android.prcm.util.Log;

import okio.GzipSource;
import okio.Okio;

import org.apache.http.HttpHost;
import org.apache.http.message.BasicNameValuePair;

/**
 * HTTPリクエスト系に仕込んでおくもの
 * ・Unzipper
 * ・全リクエスト共通のヘッダ
 *   * UA 詳細 {@link PrcmApplication#getHttpClientUserAgent()}
 *   * Accept-Encoding 圧縮/解凍設定情報
 */
public abstract class PrcmApiHttp implements PrcmApiHttpInterface {

    /**
     * Passed to OkHttp as the connect timeout in milliseconds; the socket value below becomes the
     * read timeout.
     */
    protected static final int DEFAULT_CONNECTIONT_TIME_OUT = 15000; //15s
    protected static final int DEFAULT_SOCKET_TIME_OUT = 30000; //30s

    /**
     * Host the request URL is built from; when it differs from the host name given to the
     * constructor, it is also sent as an explicit Host header.
     */
    protected final String apiHostName;
    /**
     * Only its scheme is read, in doRequest, to decide whether to ask for gzip. The URL itself
     * takes its scheme from PrcmApplication.getApiScheme().
     */
    protected final HttpHost httpHost;
    protected final Request.Builder httpRequestBuilder;
    protected final Headers.Builder httpHeadersBuilder;
    protected final HttpUrl.Builder httpUrlBuilder;
    protected final OkHttpClient httpClient;
    /**
     * Last string given to setUrl, relative and with its query; it stays null until the first
     * call, and only that first call adds path segments.
     */
    protected String url;

    /**
     * Needed because doRequest sets Accept-Encoding itself. OkHttp decompresses transparently only
     * when it added that header, so gzip bodies would otherwise reach PrcmApiResult still
     * compressed.
     */
    public static class UnzippingInterceptor implements Interceptor {
        private UnzippingInterceptor() {
        }
        
        /**
         * Returns a new response whose body is the gunzipped stream of the original gzip body.
         * The headers of the original response are copied unchanged.
         */
        private Response unzip(Response response) throws IOException {
            // Responses without a body, or whose Content-Encoding is missing or anything other
            // than exactly "gzip", pass through untouched.
            if (response.body() == null) {
                return response;
            }

            Headers headers = response.headers();
            String contentEncoding = headers.get("Content-Encoding");
            if (contentEncoding == null || !contentEncoding.equals("gzip")) {
                return response;
            }

            // The inflated size is not known in advance, so the new body reports a length of -1,
            // meaning unknown.
            long contentLength = -1L;

            GzipSource gzipSource = new GzipSource(response.body().source());

            Response.Builder responseBuilder = response.newBuilder();
            Headers.Builder headersBuilder = headers.newBuilder();
            responseBuilder.headers(headersBuilder.build());
            
            MediaType mediaType = response.body().contentType();
            Logger logger = Logger.getLogger(Okio.class.getName());
            
            // The gzip source is buffered and wrapped lazily; nothing is inflated until
            // PrcmApiResult reads the body.
            responseBuilder.body(ResponseBody.create(Okio.buffer(gzipSource), mediaType, contentLength));
            return responseBuilder.build();
        }
        
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            Response response = chain.proceed(request);
            // Registered as an application interceptor, so it receives the response after OkHttp's
            // own processing.
            return unzip(response);
        }
    }

    /**
     * UrlEncoder Wrapper
     *
     * パラメータをutf-8でエンコードする
     *
     * @param param
     * @return
     */
    public static final String encodeUTF8(String param) {
        try {
            // URLEncoder produces the form-urlencoded style, so a space becomes "+": for example
            // "a b" yields "a+b".
            return URLEncoder.encode(param, "utf-8");
        } catch (UnsupportedEncodingException e) {
            /**
             * ここのエラーはバグだと思うので例外はthrowしない。
             * Androidでutf-8 が指定する文字コードが使われない事はあまりない
             */
            Log.e("PrcmApi", "bug ?", e);
            throw new Error(e);
        }

    }

    /**
     *
     * リクエスト
     *
     * @return
     * @throws IOException
     */
    @Override
    public PrcmApiResult doRequest()
            throws IOException {

        // Refuses to send before setUrl: an unset or empty url throws InvalidParameterException
        // instead of calling the bare host.
        if (this.url == null || this.url.equals("")) {
            throw new InvalidParameterException("Url is empty.");
        }

        if (PrcmApplication.isDebuggable()) {
            Log.d("PRCM_LOG_API", "doRequest: " + URLDecoder.decode(this.url, "UTF-8"));
        }

        /**
         * ヘッダーを追加
         */
        this.httpHeadersBuilder.set("user-agent", PrcmApplication.getHttpClientUserAgent());

        // Gzip is requested only when httpHost uses plain http; over https no Accept-Encoding is
        // set here, so OkHttp handles compression itself.
        if (PrcmApiHttp.this.httpHost.getSchemeName().equals("http")) {
            this.httpHeadersBuilder.set("Accept-Encoding", "gzip");
        }
        // Each header is set rather than added, so calling doRequest again on the same instance
        // replaces these values instead of repeating them.
        this.httpHeadersBuilder.set("X-PRCM-APP-VERSION", PrcmApplication.getVersionName());
        this.httpHeadersBuilder.set("X-PRCM-APP-VERSION-CODE", Integer.toString(PrcmApplication.getVersionCode()));
        this.httpHeadersBuilder.set("X-PRCM-OS-VERSION", Build.VERSION.RELEASE);
        this.httpHeadersBuilder.set("X-PRCM-SDK-VERSION", Integer.toString(Build.VERSION.SDK_INT));

        // 追加したヘッダーのコピーをリクエストに設定
        httpRequestBuilder.headers(httpHeadersBuilder.build());

        try {

            // execute() blocks the calling thread until the response arrives; the body is then
            // read in full by the PrcmApiResult constructor.
            Response response = httpClient.newCall(httpRequestBuilder.build()).execute();

            PrcmApiResult result = new PrcmApiResult(response);

            return result;

        } catch (OutOfMemoryError oome) {
            // On OutOfMemoryError, both the image memory cache and the API result cache are
            // emptied to free heap before the error is rethrown to the caller.
            ImageCache.memoryCacheClear();
            ApiResultCache.clearAll();
            Log.printStackTrace(oome);
            throw oome;
        }

    }

    /**
     *
     * リクエスト
     *
     * @return
     * @throws IOException
     */
    public final PrcmApiResult doRequest(String uri)
            throws IOException {

        // Replaces any query parameters named in uri but keeps the path from the first setUrl
        // call.
        setUrl(uri);

        return doRequest();
    }

    @Override
    public void finalize() throws Throwable {

        // Each instance builds its own OkHttpClient, so its dispatcher's thread pool is shut down
        // when this object is collected.
        this.httpClient.dispatcher().executorService().shutdown();

        super.finalize();
    }

    /**
     * @return the url
     */
    public String getUrl() {
        return url;
    }

    /**
     * @param param the url to set
     */
    public void setUrl(String param) {

        String relativeUrl = param;
        // Only the first "/" is removed, so "/apis-v2/profile" becomes "apis-v2/profile" and is
        // appended as path segments to the base URL.
        if (relativeUrl.startsWith("/")) {
            relativeUrl = relativeUrl.replaceFirst("/", "");
        }

        // Uri decodes the query and HttpUrl.Builder encodes each value again on add, so values
        // encoded by addGetParameter do not end up encoded twice.
        Uri uri = Uri.parse(relativeUrl);

        Set<String> queries = uri.getQueryParameterNames();
        Iterator<String> queriesIt = queries.iterator();

        while (queriesIt.hasNext()) {
            String key = queriesIt.next();

            // 同じ名前の既存クエリパラメータを取り除く
            if (key == null) {
                // Uri.getQueryParameterNames yields names without nulls, so this guard only stops
                // a null key from reaching removeAllQueryParameters.
                throw new NullPointerException("encodedName == null");
            }
            // setUrl re-runs for every addGetParameter, so clearing before re-adding keeps each
            // name once. Example: after "?a=1" then "&b=2", the parsed query is a=1,b=2; a is
            // cleared and re-added, giving one a and one b.
            httpUrlBuilder.removeAllQueryParameters(key);

            Iterator<String> valueIt = uri.getQueryParameters(key).iterator();
            while (valueIt.hasNext()) {
                String value = valueIt.next();
                httpUrlBuilder.addQueryParameter(key, value);
            }
        }

        // 初回コールだけ Path を指定する
        if (this.url == null) {
            // Later calls carry the same path plus a longer query, so adding segments again would
            // repeat the path, e.g. "apis-v2/profile/apis-v2/profile".
            httpUrlBuilder.addPathSegments(uri.getPath());
        }

        // The request URL is rebuilt from the builder on every call, so the request always
        // reflects the latest query.
        httpRequestBuilder.url(httpUrlBuilder.build());

        this.url = param;
    }

    @Deprecated
    public PrcmApiHttp(Request.Builder request, PrcmApplication.ApiMode apiMode) {
        // Uses the API host for both names, so no Host header is added; scheme "http" and port 80
        // come from the four-argument constructor.
        this(request, PrcmApplication.getApiHost(apiMode), PrcmApplication.getApiHost(apiMode));
    }

    public PrcmApiHttp(Request.Builder request) {
        // Picks the host from the application's current apiMode at construction time.
        this(request, PrcmApplication.apiMode);
    }

    public PrcmApiHttp(Request.Builder request, String hostName) {
        this(request, hostName, hostName);
    }

    public PrcmApiHttp(Request.Builder request, String hostName, String apiHostName) {
        // httpHost always gets http and port 80 on this path, which means doRequest will request
        // gzip.
        this(request, hostName, apiHostName, "http", 80);
    }

    public PrcmApiHttp(Request.Builder request, String hostName, String apiHostName, String httpScheme, int port) {

        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();

        // Interceptors and timeouts must be set on the builder, since the built client cannot be
        // changed afterwards.
        clientBuilder.addInterceptor(new UnzippingInterceptor());

        clientBuilder.connectTimeout(DEFAULT_CONNECTIONT_TIME_OUT, TimeUnit.MILLISECONDS);
        clientBuilder.readTimeout(DEFAULT_SOCKET_TIME_OUT, TimeUnit.MILLISECONDS);

        this.httpClient = clientBuilder.build();

        this.apiHostName = apiHostName;

        this.httpHost = new HttpHost(hostName, port, httpScheme);

        this.httpRequestBuilder = request;
        this.httpHeadersBuilder = new Headers.Builder();

        // When the two names differ, apiHostName is also sent explicitly as the Host header; the
        // URL is built from apiHostName either way.
        if (!apiHostName.equals(hostName)) {
            this.httpHeadersBuilder.add("Host", apiHostName);
        }

        // apiHostName may carry a port (the prcm.server setting), which host() would refuse.
        this.httpUrlBuilder = HttpUrl.get(PrcmApplication.getApiScheme() + "://" + apiHostName).newBuilder();
    }

    /**
     * GET is the Request.Builder default, so the plain Get needs no method call; Delete and Post
     * subclass it to reuse addGetParameter.
     */
    public static class Get extends PrcmApiHttp {

        public Get() {
            super(new Request.Builder());
        }

        public Get(Request.Builder request, String hostName, String apiHostName, String httpScheme, int port) {
            super(request, hostName, apiHostName, httpScheme, port);
        }

        public Get(Request.Builder request) {
            super(request);
        }

        /**
         *
         * URLのGETパラメータを追加
         *
         * 数値型のUTF8エンコーディング済みの
         *
         * @param name
         * @param value
         */
        public void addGetParameter(String name, long value) {
            // Numbers become decimal text and then go through the same encoding path as strings.
            addGetParameter(name, Long.toString(value));
        }

        /**
         *
         * URLのGETパラメータを追加
         *
         * 文字型のエンコーディング
         *
         * @param name
         * @param value
         */
        public void addGetParameter(final String _name, final String _value) {

            // Appends to the current url string and re-runs setUrl. url must already be set, since
            // it is dereferenced here and a null url throws NullPointerException. Example:
            // "/apis-v2/profile" plus ("id", 7) gives "/apis-v2/profile?id=7", and a second
            // parameter is joined with "&".
            StringBuilder sb = new StringBuilder();
            sb.append(this.url)
                    .append(this.url.contains("?") ? "&" : "?")
                    .append(encodeUTF8(_name))
                    .append("=")
                    .append(encodeUTF8(_value));

            setUrl(sb.toString());
        }
    }

    public static class Delete extends Get {

        public Delete() {
            super(newDeleteRequestBuilder());
        }

        public Delete(Request.Builder request) {
            super(request);
        }

        private static Request.Builder newDeleteRequestBuilder() {
            Request.Builder request = new Request.Builder();
            // Request.Builder.delete() with no argument sends an empty body.
            request.delete();
            return request;
        }
    }

    public static class Post extends Get {

        public Post() {
            super(new Request.Builder());
        }

        public Post(Request.Builder request, String hostName, String apiHostName, String httpScheme, int port) {
            super(request, hostName, apiHostName, httpScheme, port);
        }

        public Post(Request.Builder request) {
            super(request);
        }

        public void setPostContentEntities(RequestBody entities) {
            // Sets the method and body together; each doRequest calls it again, replacing any
            // earlier body.
            httpRequestBuilder.method("POST", entities);
        }

        public static class UrlEncodedForm extends Post {

            /**
             * Pairs are kept in insertion order and turned into a FormBody only when doRequest
             * runs.
             */
            private final ArrayList<BasicNameValuePair> params;

            public UrlEncodedForm() {
                super();
                params = new ArrayList<BasicNameValuePair>();
            }

            public UrlEncodedForm(Request.Builder request) {
                super(request);
                params = new ArrayList<BasicNameValuePair>();
            }

            /*
             *
             * URLエンコーディング済みのPOSTパラメータを追加
             *
             * 数値型のUTF8エンコーディング済みの
             *
             * @param name
             *
             * @param value
             *
             */
            public void addPostParameter(String name, long value) {
                addPostParameter(name, Long.toString(value));
            }

            /*
             *
             * URLエンコーディング済みのPOSTパラメータを追加
             *
             * @param name
             *
             *            未エンコードのパラメータ名
             *
             * @param value
             *
             *            未エンコードパラメータ値
             *
             */
            public void addPostParameter(String name, String value) {
                params.add(new BasicNameValuePair(name, value));
            }

            /*
             *
             * リクエスト
             *
             * @return
             *
             * @throws IOException
             *
             */
            @Override
            public PrcmApiResult doRequest() throws IOException {

                FormBody.Builder formBuilder = new FormBody.Builder();

                for (BasicNameValuePair param : params) {
                    String name = param.getName();
                    String value = param.getValue();

                    // Null names or values are rejected here with a NullPointerException naming
                    // the part, before anything is sent.
                    if (name == null) {
                        throw new NullPointerException("name == null");
                    }
                    if (value == null) {
                        throw new NullPointerException("value == null");
                    }
                    formBuilder.add(name, value);
                }

                setPostContentEntities(formBuilder.build());

                return super.doRequest();
            }

        }

        public static class Multipart extends Post {

            /**
             * Parts are kept in call order; the builder is turned into a body only when doRequest
             * runs.
             */
            private final MultipartBody.Builder multipartBodyBuilder;

            public Multipart() {
                super();
                multipartBodyBuilder = new MultipartBody.Builder();
                // FORM gives the body the multipart/form-data content type.
                multipartBodyBuilder.setType(MultipartBody.FORM);
            }

            public Multipart(Request.Builder request, String hostName, String apiHostName, String httpScheme, int port) {
                super(request, hostName, apiHostName, httpScheme, port);
                multipartBodyBuilder = new MultipartBody.Builder();
                multipartBodyBuilder.setType(MultipartBody.FORM);
            }

            public Multipart(Request.Builder request) {
                super(request);
                multipartBodyBuilder = new MultipartBody.Builder();
                multipartBodyBuilder.setType(MultipartBody.FORM);
            }

            public static class Ssl extends Multipart {

                public Ssl() {
                    this(new Request.Builder(), PrcmApplication.apiMode);
                }

                public Ssl(Request.Builder request, PrcmApplication.ApiMode am) {
                    // Host name and API host name are the same, so no Host header is sent.
                    // Production goes to port 443 over https and every other mode to port 80 over
                    // http; only the http case asks for gzip in doRequest.
                    super(
                            request,
                            PrcmApplication.getApiHost(am),
                            PrcmApplication.getApiHost(am),
                            am == PrcmApplication.ApiMode.PRODUCTION ? "https" : "http",
                            am == PrcmApplication.ApiMode.PRODUCTION ? 443 : 80
                    );
                }
            }

            /**
             *
             * int型 FormBody 追加
             *
             * @param name
             * @param value
             */
            public void addStringPart(String name, final int value) {
                addStringPart(name, Integer.toString(value));
            }

            public void addStringPart(String _name, final long _value) {
                addStringPart(_name, Long.toString(_value));
            }

            /**
             *
             * String型 Form 追加
             *
             * @param name
             * @param value
             */
            public void addStringPart(String _name, String _value) {
                // A null filename makes a plain form field, and a null media type leaves the part
                // without a Content-Type header.
                multipartBodyBuilder.addPart(
                        MultipartBody.Part.createFormData(
                                _name,
                                null,
                                RequestBody.create(null, _value)
                        )
                );
            }

            public void addFilePart(String _name, File _value) {
                // Files are sent as application/octet-stream under their own file name; the file
                // is read while the body is written during the request.
                multipartBodyBuilder.addPart(
                        MultipartBody.Part.createFormData(
                                _name,
                                _value.getName(),
                                RequestBody.create(MediaType.parse("application/octet-stream"), _value)
                        )
                );
            }

            /*
             *
             * リクエスト
             *
             * @return
             *
             * @throws IOException
             *
             */
            @Override
            public PrcmApiResult doRequest() throws IOException {

                try {
                    // MultipartBody.Builder.build throws IllegalStateException when no part was
                    // added, so an empty body is sent instead, keeping the request a POST.
                    setPostContentEntities(multipartBodyBuilder.build());
                } catch (IllegalStateException ise) {
                    setPostContentEntities(RequestBody.create(null, new byte[0]));
                }

                return super.doRequest();
            }

        }

    }

}
