/*
 * A checked exception whose constructors accept only an OutOfMemoryError as the cause, so the
 * error can be declared and caught as an Exception.
 */
package jp.lanmezo.android.prcm.exception;

/**
 * OutOfMemoryError の Wrapper です。
 */
public final class OutOfMemoryException extends Exception {

  public OutOfMemoryException(final String detailMessage, final OutOfMemoryError cause) {
    super(detailMessage, cause);
  }

  public OutOfMemoryException(final OutOfMemoryError cause) {
    super(cause);
  }
}
