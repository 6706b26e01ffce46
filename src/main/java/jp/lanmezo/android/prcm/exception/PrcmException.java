/*
 * A base checked exception that always takes a message and optionally a cause; three exceptions
 * here extend it.
 */
package jp.lanmezo.android.prcm.exception;

public class PrcmException extends Exception {

  public PrcmException(final String detailMessage) {
    super(detailMessage);
  }

  public PrcmException(final String detailMessage, final Throwable throwable) {
    super(detailMessage, throwable);
  }
}
