/*
 * Keeps one log client per tag id in a lazily built static map, and every client uses the Context
 * from the first sharedInstance call. A client builds a JSON message, wraps it with app and
 * extension parameters, and POSTs it through the shared Volley queue with a ten-second timeout and
 * no retries. Each response can switch the client's mTrace flag, which decides whether that tag
 * posts again.
 */
package jp.co.cyberagent.android.sdk.sharaku.profitxsdk.network;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;

import jp.co.cyberagent.android.sdk.sharaku.profitxsdk.common.PFXBuildConfigure;
import jp.co.cyberagent.android.sdk.sharaku.profitxsdk.libraries.adtechstudio.HashMapEX;
import jp.co.cyberagent.android.sdk.sharaku.profitxsdk.libraries.volley.DefaultRetryPolicy;
import jp.co.cyberagent.android.sdk.sharaku.profitxsdk.libraries.volley.Request;
import jp.co.cyberagent.android.sdk.sharaku.profitxsdk.libraries.volley.RequestQueue;
import jp.co.cyberagent.android.sdk.sharaku.profitxsdk.libraries.volley.Response;
import jp.co.cyberagent.android.sdk.sharaku.profitxsdk.libraries.volley.VolleyError;
import jp.co.cyberagent.android.sdk.sharaku.profitxsdk.libraries.volley.toolbox.JsonObjectRequest;
import jp.co.cyberagent.android.sdk.sharaku.profitxsdk.network.BidRequest.PFXBidRequestApp;
import jp.co.cyberagent.android.sdk.sharaku.profitxsdk.network.BidRequest.PFXBidRequestExt;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @hide
 * SDKなどのログ収集＆転送
 */
public class PFXLogServiceClient {
    private static final String SERVER_PROTOCOL = "https://";
    private static final String SERVER_HOSTNAME = "log.ads.example";
    private static final String SERVER_POST_MESSAGE_PATH = "/api/v1/inputs";

    /**
     * Format arguments in order: id, type, text, class name, method, line number, and creation
     * time in milliseconds.
     */
    private static final String messageString = "{\"id\":\"%s\",\"type\":\"%s\",\"text\":\"%s\",\"class\":{\"name\":\"%s\",\"method\":\"%s\",\"lineNumber\":%d},\"createdAt\":%d)}";
    /**
     * Set only by the first sharedInstance call; contexts passed later are ignored.
     */
    private static Context sContext;
    private static HashMap<String, PFXLogServiceClient> sSharedMap;
    /**
     * Initial capacity only; the map grows past it.
     */
    private static final Integer MAP_CAPACITY = 10;
    String mTagId;
    /**
     * Starts true and is changed only by a post response. Once a response sets it false,
     * postMessage sends nothing more, and since no further responses arrive it stays false.
     */
    boolean mTrace;

    /**
     * Repeated calls with the same tagId return the same instance.
     */
    public static PFXLogServiceClient sharedInstance(Context context, String tagId) {
        if (sContext == null) {
            sContext = context;
        }
        addSpot(tagId);
        return sharedMap().get(tagId);
    }

    private static void addSpot(String tagId) {
        if (!sharedMap().containsKey(tagId)) {
            sharedMap().put(tagId,  new PFXLogServiceClient(tagId));
        }
    }

    private static HashMap<String, PFXLogServiceClient> sharedMap() {
        if (sSharedMap == null) {
            sSharedMap = new HashMap<String, PFXLogServiceClient>(MAP_CAPACITY);
        }
        return sSharedMap;
    }

    PFXLogServiceClient(String tagId) {
        this.mTagId = tagId;
        this.mTrace = true;
    }

    public void postInfoMessage(String clazz, String method, String message) {
    }

    public void postErrorMessage(String clazz, String method, String message) {
    }

    private boolean canPost() {
        return PFXBuildConfigure.PFX_NATIVE_AD_ENV == PFXBuildConfigure.PFXBuildEnv.PRD;
    }

    private void postMessage(String clazz, String method, String type, String message) {
        if (mTrace) {
            int lineNumber = 0;
            String uuid = "";
            // The id is empty and the line number is 0, so only the timestamp varies between
            // calls.
            String msg = String.format(messageString, uuid, type, message, clazz, method, lineNumber, System.currentTimeMillis());
            String endPoint = "";
            JSONObject params = getParams(sContext, mTagId, msg);
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, endPoint, params, getListener(), getErrorListener());
            RequestQueue queue = PFXNetworking.getInstance().getRequestQueue(sContext);
            int custom_timeout_ms = 10000;
            // Zero retries: a post that fails or takes longer than 10 seconds is not resent.
            DefaultRetryPolicy policy = new DefaultRetryPolicy(custom_timeout_ms, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            request.setRetryPolicy(policy);
            queue.add(request);
        }
    }

    private String getUrl(String uid) {
        String url = SERVER_PROTOCOL + SERVER_HOSTNAME + SERVER_POST_MESSAGE_PATH + "/" + mTagId + ".json" + getQueryParams(uid);
        return url;
    }

    private String getQueryParams(String uid) {
        String queryParams = "?uid=" + uid;
        return queryParams;
    }

    /**
     * The msg key is left out when msg is null or empty; app and ext are always present.
     */
    private static JSONObject getParams(Context context, String tagId, String msg) {
        HashMapEX queryParams = new HashMapEX();
        queryParams.put("app", PFXBidRequestApp.getParameter(context));
        queryParams.put("ext", PFXBidRequestExt.getParameter());
        if (!TextUtils.isEmpty(msg)) {
            queryParams.put("msg", msg);
        }
        JSONObject queryParamsJSONObject = new JSONObject(queryParams);
        return queryParamsJSONObject;
    }

    Response.Listener getListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The latest response decides whether this client keeps posting.
                mTrace = isTrace(response);
            }
        };
    }

    Response.ErrorListener getErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        };
    }

    /**
     * Returns false only when context.trace is present and false; a missing key or a JSON error
     * defaults to true. Example: {"context":{"trace":false}} gives false, and {"context":{}} gives
     * true.
     */
    static boolean isTrace(JSONObject json) {
        try {
            if (json.has("context")) {
                JSONObject context = json.getJSONObject("context");
                if (context.has("trace")) {
                    return context.getBoolean("trace");
                }
            }
        } catch (JSONException e) {
        }
        return true;
    }
}
