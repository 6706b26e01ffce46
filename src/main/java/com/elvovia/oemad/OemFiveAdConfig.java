/*
 * Holds the settings passed to SDK initialization: a fixed application ID plus a mutable public
 * set of released formats and a test-mode flag. `deepCopy` gives a copy whose format set is
 * independent of the original, and `equals` and `hashCode` compare all three fields by value.
 */
package com.elvovia.oemad;

import androidx.annotation.NonNull;

import java.util.EnumSet;

/**
 * OemFiveAdのSDK設定を参照する構造体です。
 * {@link OemFiveAd#initialize(Context, OemFiveAdConfig)}の引数に渡します。
 */
public class OemFiveAdConfig {
  /**
   * アプリケーションID
   *
   */
  public final String appId;

  /**
   * 実際にリリースするフォーマットの集合の参照です。
   */
  public EnumSet<OemFiveAdFormat> formats = EnumSet.noneOf(OemFiveAdFormat.class);

  /**
   * テストモード設定用の参照です。本番配信しないテスト環境にはtrueを設定してください。
   */
  public boolean isTest = false;

  public OemFiveAdConfig(@NonNull String appId) {
    this.appId = appId;
  }

  /**
   * ディープコピーします。
   *
   * @return ディープコピーしたインスタンス
   */
  @NonNull
  public OemFiveAdConfig deepCopy() {
    OemFiveAdConfig res = new OemFiveAdConfig(this.appId);
    // A fresh EnumSet is filled from the original so later changes to either set do not affect the
    // other; a null set stays null.
    res.formats = formats != null ? EnumSet.noneOf(OemFiveAdFormat.class) : null;
    if (res.formats != null) res.formats.addAll(formats);
    res.isTest = isTest;
    return res;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    OemFiveAdConfig that = (OemFiveAdConfig) o;

    // The flag is checked first, then ID and formats, with null equal only to null.
    if (isTest != that.isTest) return false;
    return (appId != null ? appId.equals(that.appId) : that.appId == null) && (formats != null ? formats.equals(that.formats) : that.formats == null);

  }

  @Override
  public int hashCode() {
    int result = appId != null ? appId.hashCode() : 0;
    result = 31 * result + (formats != null ? formats.hashCode() : 0);
    result = 31 * result + (isTest ? 1 : 0);
    return result;
  }
}
