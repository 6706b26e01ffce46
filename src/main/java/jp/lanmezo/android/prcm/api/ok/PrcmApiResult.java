/*
 * Shared constants: two response JSON field names and named HTTP status codes for reuse across the
 * API classes.
 */
package jp.lanmezo.android.prcm.api.ok;

public interface PrcmApiResult {

    String MESSAGE = "message";
    String MAINTENANCE_FINISH_TIME = "maintenance_finish_time";


    int STATUS_OK = 200;
    int STATUS_LINE_V2_ERROR = 412;
    int STATUS_UNAUTHORIZED = 401;
    int STATUS_NOT_FOUND = 404;
    int STATUS_SERVICE_UNAVAILABLE = 503;

}
