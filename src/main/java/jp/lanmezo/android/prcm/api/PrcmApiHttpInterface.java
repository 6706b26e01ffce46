/*
 * Declares the single doRequest method that PrcmApiHttp and its subclasses implement.
 */
package jp.lanmezo.android.prcm.api;

import java.io.IOException;

interface PrcmApiHttpInterface {
    PrcmApiResult doRequest() throws IOException;
}
