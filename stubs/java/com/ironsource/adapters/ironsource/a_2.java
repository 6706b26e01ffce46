// Stand-in for a renamed (R8-outlined) helper in the ironSource adapter package
// (com.ironsource.adapters.ironsource.a_2). The app's API classes call a_2.m(path) where the other
// API classes write `new PrcmApiHttp.Get(); get.setUrl(path)`: that is all it does.
package com.ironsource.adapters.ironsource;

import jp.lanmezo.android.prcm.api.PrcmApiHttp;

public final class a_2 {

    private a_2() {
    }

    public static PrcmApiHttp.Get m(String path) {
        PrcmApiHttp.Get get = new PrcmApiHttp.Get();
        get.setUrl(path);
        return get;
    }
}
