// Stand-in for the LINE SDK (com.linecorp.linesdk.LineApiResponseCode): how a LINE call ended.
package com.linecorp.linesdk;

public enum LineApiResponseCode {
    SUCCESS,
    CANCEL
}
