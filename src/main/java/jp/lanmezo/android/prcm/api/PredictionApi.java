package jp.lanmezo.android.prcm.api;

import bf.h0_2;
import bf.k0_2;
import bf.l0_2;
import bf.m0_2;
import bf.r0_2;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import jp.lanmezo.android.prcm.PrcmApplication;
import jp.lanmezo.android.prcm.exception.ApiAccessException;

public class PredictionApi extends ApiAuth {

    public static final int GET_PREDICTION_STRING_PARAMETER_MAX_LENGTH = 20;

    private final static h0_2 client = new h0_2();

    /**
     * @param param
     * @return
     * @throws ApiAccessException
     */
	public static JsonNode getPrediction(String param) throws ApiAccessException {

		String uri = PrcmApplication.getLegacyApiHost() + "/apis/suggest/complete.php?keyword=" + param;

		try {

			return PredictionApi.run(uri);

		} catch (IOException e) {
			throw new ApiAccessException(e);
		}
	}

	private static JsonNode run(String uri) throws IOException {

        l0_2 builder = new l0_2();
        builder.g(uri);
        m0_2 request = builder.a();

        try (r0_2 response = k0_2.d(client, request, false).b()) {
            String body = response.g.string();
            ObjectMapper mapper = new ObjectMapper();
            return mapper.readTree(body);
        }
    }
}
