/*
 * Callback pair that receives either the fetched package list or a failure message.
 */
package jp.lanmezo.imagedecoration.api;

import java.util.List;

import jp.lanmezo.imagedecoration.model.sticker.SimplePackage;

public interface ApiListener {
    void onSuccess(List<SimplePackage> simplePackageList);
    void onFail(String message);
}
