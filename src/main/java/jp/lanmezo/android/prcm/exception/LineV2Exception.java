/*
 * A PrcmException that always has an empty message and no cause.
 */
package jp.lanmezo.android.prcm.exception;

public class LineV2Exception extends PrcmException{
  public LineV2Exception() {
    super("");
  }
}
