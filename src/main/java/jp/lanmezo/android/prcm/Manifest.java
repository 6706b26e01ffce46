/*
 * Holds the app's custom C2D_MESSAGE permission name as a constant.
 */
package jp.lanmezo.android.prcm;

public final class Manifest {
  public static final class permission {
      public static final String C2D_MESSAGE = "jp.lanmezo.android.prcm.permission.C2D_MESSAGE";
  }
}
