package jp.lanmezo.android.prcm.api;

import android.net.Uri;
import android.os.Build;

import bf.a0_2;
import bf.b0_2;
import bf.c0_2;
import bf.d0_2;
import bf.e0_2;
import bf.f0_2;
import bf.g0_2;
import bf.h0_2;
import bf.k0_2;
import bf.l0_2;
import bf.m0_2;
import bf.p0_2;
import bf.q0_2;
import bf.r0_2;
import bf.s0_2;
import bf.u0_2;
import bf.u_2;
import bf.w_2;
import bf.x;
import bf.y_2;
import bf.z_2;

import cf.c_2;

import ff.e_2;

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

import mf.m_2;
import mf.p_2;
import mf.s_2;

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

    protected static final int DEFAULT_CONNECTIONT_TIME_OUT = 15000; //15s
    protected static final int DEFAULT_SOCKET_TIME_OUT = 30000; //30s

    protected final String apiHostName;
    protected final HttpHost httpHost;
    protected final l0_2 httpRequestBuilder;
    protected final w_2 httpHeadersBuilder;
    protected final y_2 httpUrlBuilder;
    protected final h0_2 httpClient;
    protected String url;

    public static class UnzippingInterceptor implements b0_2 {
        private UnzippingInterceptor() {
        }
        
        /**
         * Returns a new response whose body is the gunzipped stream of the original gzip body.
         * The headers of the original response are copied unchanged.
         */
        private r0_2 unzip(r0_2 response) throws IOException {
            if (response.g == null) {
                return response;
            }

            x headers = response.f;
            String contentEncoding = headers.c("Content-Encoding");
            if (contentEncoding == null || !contentEncoding.equals("gzip")) {
                return response;
            }

            long contentLength = response.g.contentLength();

            m_2 gzipSource = new m_2(response.g.source());

            ArrayList namesAndValues = headers.e().a;
            String[] headerArray = (String[]) namesAndValues.toArray(new String[namesAndValues.size()]);

            q0_2 responseBuilder = new q0_2(response);
            w_2 headersBuilder = new w_2();
            Collections.addAll(headersBuilder.a, headerArray);
            responseBuilder.f = headersBuilder;
            
            String mediaType = response.g.contentType().a;
            Logger logger = p_2.a;
            
            responseBuilder.g = new s0_2(mediaType, contentLength, new s_2(gzipSource));
            return responseBuilder.a();
        }
        
        @Override
        public r0_2 intercept(a0_2 chain) throws IOException {
            m0_2 request = ((e_2) chain).e;
            r0_2 response = ((e_2) chain).a(request);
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

        if (this.url == null || this.url.equals("")) {
            throw new InvalidParameterException("Url is empty.");
        }

        if (PrcmApplication.isDebuggable()) {
            Log.d("PRCM_LOG_API", "doRequest: " + URLDecoder.decode(this.url, "UTF-8"));
        }

        /**
         * ヘッダーを追加
         */
        this.httpHeadersBuilder.a("user-agent", PrcmApplication.getHttpClientUserAgent());

        if (PrcmApiHttp.this.httpHost.getSchemeName().equals("http")) {
            this.httpHeadersBuilder.a("Accept-Encoding", "gzip");
        }
        this.httpHeadersBuilder.a("X-PRCM-APP-VERSION", PrcmApplication.getVersionName());
        this.httpHeadersBuilder.a("X-PRCM-APP-VERSION-CODE", Integer.toString(PrcmApplication.getVersionCode()));
        this.httpHeadersBuilder.a("X-PRCM-OS-VERSION", Build.VERSION.RELEASE);
        this.httpHeadersBuilder.a("X-PRCM-SDK-VERSION", Integer.toString(Build.VERSION.SDK_INT));

        // 追加したヘッダーのコピーをリクエストに設定
        ArrayList namesAndValues = httpHeadersBuilder.a;
        String[] headerArray = (String[]) namesAndValues.toArray(new String[namesAndValues.size()]);
        w_2 requestHeaders = new w_2();
        Collections.addAll(requestHeaders.a, headerArray);
        httpRequestBuilder.c = requestHeaders;

        try {

            r0_2 response = k0_2.d(httpClient, httpRequestBuilder.a(), false).b();

            PrcmApiResult result = new PrcmApiResult(response);

            return result;

        } catch (OutOfMemoryError oome) {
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

        setUrl(uri);

        return doRequest();
    }

    @Override
    public void finalize() throws Throwable {

        this.httpClient.a.c().shutdown();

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
        if (relativeUrl.startsWith("/")) {
            relativeUrl = relativeUrl.replaceFirst("/", "");
        }

        Uri uri = Uri.parse(relativeUrl);

        Set<String> queries = uri.getQueryParameterNames();
        Iterator<String> queriesIt = queries.iterator();

        while (queriesIt.hasNext()) {
            String key = queriesIt.next();

            // 同じ名前の既存クエリパラメータを取り除く
            if (key == null) {
                throw new NullPointerException("encodedName == null");
            }
            if (httpUrlBuilder.g != null) {
                String canonicalKey = z_2.b(key, " \"'<>#&=", true, false, true, true);
                int index = httpUrlBuilder.g.size();
                while (true) {
                    index -= 2;
                    if (index < 0) {
                        break;
                    }
                    if (canonicalKey.equals(httpUrlBuilder.g.get(index))) {
                        httpUrlBuilder.g.remove(index + 1);
                        httpUrlBuilder.g.remove(index);
                        if (httpUrlBuilder.g.isEmpty()) {
                            httpUrlBuilder.g = null;
                            break;
                        }
                    }
                }
            }

            Iterator<String> valueIt = uri.getQueryParameters(key).iterator();
            while (valueIt.hasNext()) {
                String value = valueIt.next();
                httpUrlBuilder.a(key, value);
            }
        }

        // 初回コールだけ Path を指定する
        if (this.url == null) {
            httpUrlBuilder.b(uri.getPath());
        }

        httpRequestBuilder.f(httpUrlBuilder.d());

        this.url = param;
    }

    @Deprecated
    public PrcmApiHttp(l0_2 request, PrcmApplication.ApiMode apiMode) {
        this(request, PrcmApplication.getApiHost(apiMode), PrcmApplication.getApiHost(apiMode));
    }

    public PrcmApiHttp(l0_2 request) {
        this(request, PrcmApplication.apiMode);
    }

    public PrcmApiHttp(l0_2 request, String hostName) {
        this(request, hostName, hostName);
    }

    public PrcmApiHttp(l0_2 request, String hostName, String apiHostName) {
        this(request, hostName, apiHostName, "http", 80);
    }

    public PrcmApiHttp(l0_2 request, String hostName, String apiHostName, String httpScheme, int port) {

        g0_2 clientBuilder = new g0_2();

        clientBuilder.a(new UnzippingInterceptor());

        clientBuilder.x = c_2.c(DEFAULT_CONNECTIONT_TIME_OUT, TimeUnit.MILLISECONDS);
        clientBuilder.y = c_2.c(DEFAULT_SOCKET_TIME_OUT, TimeUnit.MILLISECONDS);

        this.httpClient = new h0_2(clientBuilder);

        this.apiHostName = apiHostName;

        this.httpHost = new HttpHost(hostName, port, httpScheme);

        this.httpRequestBuilder = request;
        this.httpHeadersBuilder = new w_2();

        if (!apiHostName.equals(hostName)) {
            this.httpHeadersBuilder.a("Host", apiHostName);
        }

        this.httpUrlBuilder = new y_2();
        httpUrlBuilder.h(PrcmApplication.getApiScheme());
        httpUrlBuilder.e(apiHostName);
    }

    public static class Get extends PrcmApiHttp {

        public Get() {
            super(new l0_2());
        }

        public Get(l0_2 request, String hostName, String apiHostName, String httpScheme, int port) {
            super(request, hostName, apiHostName, httpScheme, port);
        }

        public Get(l0_2 request) {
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

        public Delete(l0_2 request) {
            super(request);
        }

        private static l0_2 newDeleteRequestBuilder() {
            l0_2 request = new l0_2();
            request.c("DELETE", c_2.e);
            return request;
        }
    }

    public static class Post extends Get {

        public Post() {
            super(new l0_2());
        }

        public Post(l0_2 request, String hostName, String apiHostName, String httpScheme, int port) {
            super(request, hostName, apiHostName, httpScheme, port);
        }

        public Post(l0_2 request) {
            super(request);
        }

        public void setPostContentEntities(p0_2 entities) {
            httpRequestBuilder.c("POST", entities);
        }

        public static class UrlEncodedForm extends Post {

            private final ArrayList<BasicNameValuePair> params;

            public UrlEncodedForm() {
                super();
                params = new ArrayList<BasicNameValuePair>();
            }

            public UrlEncodedForm(l0_2 request) {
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

                List<String> encodedNames = new ArrayList<>();
                List<String> encodedValues = new ArrayList<>();

                for (BasicNameValuePair param : params) {
                    String name = param.getName();
                    String value = param.getValue();

                    if (name == null) {
                        throw new NullPointerException("name == null");
                    }
                    if (value == null) {
                        throw new NullPointerException("value == null");
                    }
                    encodedNames.add(z_2.c(name, true, null));
                    encodedValues.add(z_2.c(value, true, null));
                }

                setPostContentEntities(new u_2(encodedNames, encodedValues));

                return super.doRequest();
            }

        }

        public static class Multipart extends Post {

            private final d0_2 multipartBodyBuilder;

            public Multipart() {
                super();
                multipartBodyBuilder = new d0_2();
                multipartBodyBuilder.c(f0_2.f);
            }

            public Multipart(l0_2 request, String hostName, String apiHostName, String httpScheme, int port) {
                super(request, hostName, apiHostName, httpScheme, port);
                multipartBodyBuilder = new d0_2();
                multipartBodyBuilder.c(f0_2.f);
            }

            public Multipart(l0_2 request) {
                super(request);
                multipartBodyBuilder = new d0_2();
                multipartBodyBuilder.c(f0_2.f);
            }

            public static class Ssl extends Multipart {

                public Ssl() {
                    this(new l0_2(), PrcmApplication.apiMode);
                }

                public Ssl(l0_2 request, PrcmApplication.ApiMode am) {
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
                multipartBodyBuilder.a(
                        e0_2.b(
                                _name,
                                null,
                                p0_2.create(null, _value)
                        )
                );
            }

            public void addFilePart(String _name, File _value) {
                multipartBodyBuilder.a(
                        e0_2.b(
                                _name,
                                _value.getName(),
                                p0_2.create(c0_2.b("application/octet-stream"), _value)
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
                    setPostContentEntities(multipartBodyBuilder.b());
                } catch (IllegalStateException ise) {
                    setPostContentEntities(p0_2.create(null, new byte[0]));
                }

                return super.doRequest();
            }

        }

    }

}
