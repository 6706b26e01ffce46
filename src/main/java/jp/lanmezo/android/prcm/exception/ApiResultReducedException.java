/*
 * A plain checked exception with the four standard constructors; it is separate from the API
 * exception types and carries no result.
 */
package jp.lanmezo.android.prcm.exception;

public class ApiResultReducedException extends Exception {
  /**
   * Leaves both the message and the cause null.
   */
  public ApiResultReducedException() {
  }

  public ApiResultReducedException(String detailMessage) {
    super(detailMessage);
  }

  public ApiResultReducedException(Throwable throwable) {
    super(throwable);
  }

  public ApiResultReducedException(String detailMessage, Throwable throwable) {
    super(detailMessage, throwable);
  }
}
