/*
 * Gson target for the package list response. It takes stamps when present and fonts otherwise, and
 * isStamp reports which one was chosen.
 */
package jp.lanmezo.imagedecoration.api;

import java.util.List;

import jp.lanmezo.imagedecoration.model.sticker.SimplePackage;

public class PackageListResponse {
    private List<SimplePackage> stamps;
    private List<SimplePackage> fonts;

    public List<SimplePackage> getPackageList() {
        return stamps != null ? stamps : fonts;
    }

    public boolean isStamp() {
        return stamps != null;
    }

}
