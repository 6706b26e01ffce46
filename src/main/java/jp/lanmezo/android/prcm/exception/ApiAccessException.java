/*
 * A checked exception for a failed API access that may carry the PrcmApiResult; constructors
 * without a result leave it null. The status accessors read from that result and fall back to
 * defaults when it is absent.
 */
package jp.lanmezo.android.prcm.exception;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;

import jp.lanmezo.android.prcm.api.PrcmApiResult;
import jp.lanmezo.android.prcm.util.Log;

public class ApiAccessException extends Exception implements ApiAccessExceptionInterface {

  @Nullable
  private PrcmApiResult result;

  public ApiAccessException() {
    super();
  }

  public ApiAccessException(final String detailMessage) {
    super(detailMessage);
  }

  public ApiAccessException(final Throwable throwable) {
    super(throwable);
  }

  public ApiAccessException(final String detailMessage, final Throwable throwable) {
    super(detailMessage, throwable);
  }

  public ApiAccessException(final PrcmApiResult result) {
    super();
    this.result = result;
  }

  public ApiAccessException(final PrcmApiResult result, final Throwable throwable) {
    super(throwable);
    this.result = result;
  }

  @Override
  public int getHttpStatusCode() {
    // Without a result this gives 0 rather than a real HTTP status.
    return this.result != null ? this.result.getStatusCode() : 0;
  }

  @Override
  @Nullable
  public PrcmApiResult getResult() {
    return this.result;
  }

  /**
   * Returns the "status" field of the result's JSON as text, so a numeric 400 comes back as "400".
   * It returns null when there is no result, when the field is absent, or when reading the JSON
   * throws IOException, which is logged.
   */
  @Nullable
  public String getStatusCode() {
    if(result == null) return null;
    try {
      JsonNode jsonNode = result.getJsonNode();
      if(!jsonNode.has("status")) {
        return null;
      }
      return jsonNode.get("status").asText();
    } catch(IOException e) {
      Log.printStackTrace(e);
    }
    return null;
  }
}
