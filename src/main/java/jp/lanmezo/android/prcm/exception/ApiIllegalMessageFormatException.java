/*
 * A final ApiAccessException with only message and cause constructors, so it never carries a
 * result: getHttpStatusCode gives 0 and getStatusCode gives null.
 */
package jp.lanmezo.android.prcm.exception;

public final class ApiIllegalMessageFormatException extends ApiAccessException {

  public ApiIllegalMessageFormatException() {
    super();
  }

  public ApiIllegalMessageFormatException(final String detailMessage) {
    super(detailMessage);
  }

  public ApiIllegalMessageFormatException(final Throwable throwable) {
    super(throwable);
  }

  public ApiIllegalMessageFormatException(final String detailMessage, final Throwable throwable) {
    super(detailMessage, throwable);
  }
}
