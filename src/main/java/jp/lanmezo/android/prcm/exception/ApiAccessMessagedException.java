/*
 * A PrcmException that adds a message to an ApiAccessException and passes HTTP status and result
 * lookups through to that wrapped exception.
 */
package jp.lanmezo.android.prcm.exception;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;

import jp.lanmezo.android.prcm.api.PrcmApiResult;
import jp.lanmezo.android.prcm.util.Log;

public class ApiAccessMessagedException extends PrcmException implements ApiAccessExceptionInterface {

  /**
   * Must not be null, because every accessor dereferences it.
   */
  private final ApiAccessException cause;

  public ApiAccessMessagedException(final String message, final ApiAccessException cause) {
    super(message, cause);
    this.cause = cause;
  }

  @Override
  public int getHttpStatusCode() {
    return cause.getHttpStatusCode();
  }

  @Nullable
  @Override
  public PrcmApiResult getResult() {
    return cause.getResult();
  }

  /**
   * Same lookup as the cause's: null with no result, with an unreadable body (logged), or with no
   * "status" field; otherwise that field as text.
   */
  @Nullable
  public String getStatusCode() {
    PrcmApiResult result = this.getResult();
    if(result == null) return null;

    JsonNode jsonNode;
    try {
      jsonNode = result.getJsonNode();
    } catch(IOException e) {
      Log.printStackTrace(e);
      return null;
    }
    if(!jsonNode.has("status")) {
      return null;
    }
    return jsonNode.get("status").asText();
  }
}
