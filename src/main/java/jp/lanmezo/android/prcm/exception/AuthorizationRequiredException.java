package jp.lanmezo.android.prcm.exception;

/**
 * The API answered 401: the access key is missing, expired or revoked, and the user has to log in
 * again. Kept apart from PrcmException and ApiAccessException so callers can catch it on its own
 * and route it to the re-login path.
 */
public class AuthorizationRequiredException extends Exception {

  public AuthorizationRequiredException() {
    super();
  }

  /**
   * message is the server's text for the 401; cause carries the received result.
   */
  public AuthorizationRequiredException(final String message, final ApiAccessException cause) {
    super(message, cause);
  }
}
