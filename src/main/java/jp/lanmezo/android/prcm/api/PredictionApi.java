/*
 * Fetches keyword completion suggestions from the legacy API host and returns the parsed JSON
 * tree. Requests go through one shared OkHttpClient. Any I/O or JSON parse failure reaches the
 * caller as ApiAccessException.
 */
package jp.lanmezo.android.prcm.api;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import jp.lanmezo.android.prcm.PrcmApplication;
import jp.lanmezo.android.prcm.exception.ApiAccessException;

public class PredictionApi extends ApiAuth {

    public static final int GET_PREDICTION_STRING_PARAMETER_MAX_LENGTH = 20;

    private final static OkHttpClient client = new OkHttpClient();

    /**
     * @param param
     * @return
     * @throws ApiAccessException
     */
	public static JsonNode getPrediction(String param) throws ApiAccessException {

		// The keyword is appended to the query string exactly as passed in.
		String uri = PrcmApplication.getLegacyApiHost() + "/apis/suggest/complete.php?keyword=" + param;

		try {

			return PredictionApi.run(uri);

		} catch (IOException e) {
			throw new ApiAccessException(e);
		}
	}

	private static JsonNode run(String uri) throws IOException {

        Request.Builder builder = new Request.Builder();
        builder.url(uri);
        Request request = builder.build();

        // try-with-resources closes the response once the body is read; Jackson parse errors are
        // IOExceptions too, so getPrediction wraps them as well.
        try (Response response = client.newCall(request).execute()) {
            String body = response.body().string();
            ObjectMapper mapper = new ObjectMapper();
            return mapper.readTree(body);
        }
    }
}
