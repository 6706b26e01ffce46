// Stand-in for the Treasure Data SDK's client settings (com.treasuredata.android.TDClient): defaultApiKey is the API
// key the client is made with.
package com.treasuredata.android;

public class TDClient {
    public static volatile String defaultApiKey;

    private TDClient() {
    }
}
