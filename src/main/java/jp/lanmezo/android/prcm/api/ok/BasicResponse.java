package jp.lanmezo.android.prcm.api.ok;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Status code and body text of a finished synchronous call (Api.postExecute). Building it reads
 * the body and closes the okhttp Response, so the caller has nothing left to close.
 */
public class BasicResponse {

    public final int statusCode;
    public final String body;

    public BasicResponse(Response response) throws IOException {
        try {
            this.statusCode = response.code();
            final ResponseBody responseBody = response.body();
            this.body = responseBody != null ? responseBody.string() : "";
        } finally {
            response.close();
        }
    }
}
