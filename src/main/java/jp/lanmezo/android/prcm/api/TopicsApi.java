/*
 * Loads home topic data from two endpoints. getAllTopics requests the full topics list with an
 * explicit field tree and maps it onto AllTopicsResult, while getTopic fetches a single topic
 * without a field list. Both print the Jackson node back to JSON, let Gson do the mapping, and
 * return null when no data comes back. AsyncRunner wraps getAllTopics in a task on the shared API
 * request channel and reports the outcome to a listener through a Handler created on the calling
 * thread.
 */
package jp.lanmezo.android.prcm.api;

import android.os.Handler;
import android.text.TextUtils;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import jp.lanmezo.android.prcm.api.data.ApiAccessKey;
import jp.lanmezo.android.prcm.exception.ApiAccessException;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.exception.PrcmException;
import jp.lanmezo.android.prcm.hometopics.data.AllTopicsResult;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.worker.ApiChannelTask;
import jp.lanmezo.android.prcm.worker.Channel;

public class TopicsApi extends ApiAuth {

    /**
     * Root of the field tree. Every topic key is nested under topics.
     */
    public static void addFieldParameters(ApiFieldParameterLimiter parameterLimiter) {
        addTopicsFieldParameters(parameterLimiter.get("topics"));
    }

    /**
     * Requests the flat topic keys plus urls. Under urls, each of icon_active, icon_inactive and
     * banner asks for the xhdpi and xxhdpi keys.
     */
    public static void addTopicsFieldParameters(ApiFieldParameterLimiter parameterLimiter) {
        parameterLimiter.addAll("id");
        parameterLimiter.addAll("label");
        parameterLimiter.addAll("tag_string");
        parameterLimiter.addAll("web_view_title_label");
        parameterLimiter.addAll("screen_name");
        parameterLimiter.addAll("url");
        addUrlsFieldParameters(parameterLimiter.get("urls"));
        parameterLimiter.addAll("created_at");
    }

    private static void addUrlsFieldParameters(ApiFieldParameterLimiter parameterLimiter) {
        addImageUrlFieldParameters(parameterLimiter.get("icon_active"));
        addImageUrlFieldParameters(parameterLimiter.get("icon_inactive"));
        addImageUrlFieldParameters(parameterLimiter.get("banner"));
    }

    /**
     * Adds only the xhdpi and xxhdpi keys, so no other density is requested for any image entry
     * built through this method.
     */
    public static void addImageUrlFieldParameters(ApiFieldParameterLimiter parameterLimiter) {
        parameterLimiter.addAll("xhdpi");
        parameterLimiter.addAll("xxhdpi");
    }

    /**
     * Returns null when there is no node or the node prints as empty. JSON that does not fit
     * AllTopicsResult is logged and rethrown as ApiAccessException.
     */
    public static AllTopicsResult getAllTopics(ApiAccessKey apiKey)
            throws AuthorizationRequiredException, ApiAccessException, PrcmException {
        final String url = "/apis-v2/topic/topics";

        PrcmApiHttp.Get httpGet = new PrcmApiHttp.Get();
        httpGet.setUrl(url);

        // defaultEmpty runs before any key is added, and the tree is fully built before toString
        // sends it as the fields parameter.
        ApiFieldParameterLimiter parameterLimiter = new ApiFieldParameterLimiter();
        parameterLimiter.defaultEmpty();
        addFieldParameters(parameterLimiter);
        httpGet.addGetParameter("fields", parameterLimiter.toString());

        setApiAuthHeader(httpGet, apiKey);

        AllTopicsResult result = null;

        JsonNode resultJsonNode = doRequestJson(httpGet);
        if (resultJsonNode != null) {
            String data = resultJsonNode.toString();
            if (!TextUtils.isEmpty(data)) {
                Gson gson = new Gson();
                try {
                    result = gson.fromJson(data, AllTopicsResult.class);
                } catch (JsonSyntaxException e) {
                    Log.printStackTrace(e);
                    throw new ApiAccessException();
                }
            }
        }

        return result;
    }

    /**
     * Unlike getAllTopics, no fields parameter is sent, so the response is mapped onto
     * AllTopicsResult.Topics as returned. Null results and parse failures are handled the same way
     * as in getAllTopics.
     */
    public static AllTopicsResult.Topics getTopic(ApiAccessKey apiKey)
            throws AuthorizationRequiredException, ApiAccessException, PrcmException {
        final String url = "/apis-v2/topic/topic";

        PrcmApiHttp.Get httpGet = new PrcmApiHttp.Get();
        httpGet.setUrl(url);

        setApiAuthHeader(httpGet, apiKey);

        AllTopicsResult.Topics result = null;

        JsonNode resultJsonNode = doRequestJson(httpGet);
        if (resultJsonNode != null) {
            String data = resultJsonNode.toString();
            if (!TextUtils.isEmpty(data)) {
                Gson gson = new Gson();
                try {
                    result = gson.fromJson(data, AllTopicsResult.Topics.class);
                } catch (JsonSyntaxException e) {
                    Log.printStackTrace(e);
                    throw new ApiAccessException();
                }
            }
        }

        return result;
    }


    /**
     * Runs the all-topics request on the API request channel instead of the calling thread and
     * reports the outcome through a RequestListener.
     */
    public static class AsyncRunner {
        public interface RequestListener<T> {
            void onComplete(T response);

            void onError(Exception e);
        }

        /**
         * new Handler() binds to the Looper of the calling thread, so this method must be called
         * from a thread that has one. The task is queued at HIGH priority.
         */
        public static void getAllTopics(ApiAccessKey apiAccessKey, RequestListener<AllTopicsResult> listener) {
            Handler handler = new Handler();
            ApiChannelTask<AllTopicsResult> task = new TopicsGetAllTopicsApiChannelTask(handler, apiAccessKey, listener);

            Channel channel = Channel.getApiRequestChannel();
            channel.putRequest(task, Channel.Priority.HIGH);
        }

        private static class TopicsGetAllTopicsApiChannelTask extends ApiChannelTask<AllTopicsResult> {

            private final ApiAccessKey apiKey;
            private final RequestListener<AllTopicsResult> listener;

            public TopicsGetAllTopicsApiChannelTask(Handler handler, ApiAccessKey apiKey, RequestListener<AllTopicsResult> listener) {
                super(handler);
                this.apiKey = apiKey;
                this.listener = listener;
            }

            @Override
            public String getKey() {
                // Returns the same constant for every instance, so all getAllTopics tasks carry
                // one key.
                return "TopicsApi.AsyncRunner.getAllTopics";
            }

            @Override
            public AllTopicsResult doTask() throws Channel.RetryTaskDelayedSignal, Exception {
                AllTopicsResult result = null;
                try {
                    result = TopicsApi.getAllTopics(apiKey);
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
                return result;
            }

            @Override
            public void onFinish(AllTopicsResult response) throws Channel.RetryTaskDelayedSignal {
                if (listener != null) {
                    if (response != null) {
                        listener.onComplete(response);
                    } else {
                        listener.onError(null);
                    }
                }
            }

            @Override
            public void onAuthorizationRequired(AuthorizationRequiredException e) {
                Log.printStackTrace(e);
                if (listener != null) {
                    listener.onError(e);
                }
            }

            @Override
            public void onException(Exception e) {
                Log.printStackTrace(e);
                if (listener != null) {
                    listener.onError(e);
                }
            }
        }
    }
}
