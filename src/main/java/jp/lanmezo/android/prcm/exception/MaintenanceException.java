/*
 * A PrcmException built from a message alone, with no constructor that takes a cause.
 */
package jp.lanmezo.android.prcm.exception;

/**
 * メンテ中例外
 */
public class MaintenanceException extends PrcmException {
    public MaintenanceException(String detailMessage) {
        super(detailMessage);
    }
}
