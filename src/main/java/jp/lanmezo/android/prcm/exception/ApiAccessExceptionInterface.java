/*
 * Shared accessors for API failures: the HTTP status, the JSON status text, and the result, which
 * may be null.
 */
package jp.lanmezo.android.prcm.exception;

import androidx.annotation.Nullable;

import jp.lanmezo.android.prcm.api.PrcmApiResult;

public interface ApiAccessExceptionInterface {
  @SuppressWarnings("unused")
  int getHttpStatusCode();

  @SuppressWarnings("unused")
  String getStatusCode();

  @Nullable
  PrcmApiResult getResult();
}
