/*
 * Fixed build-time values: the ApplicationMode that PrcmApplication copies at class load, plus one
 * numeric user id.
 */
package jp.lanmezo.android.prcm;

/**
 * BuildTypeを疑似的に再現するためのクラスです。
 */
public class BuildTypesConstants {
    /** DEVELOPMENT_PRODUCTION_API, DEVELOPMENT_TEST_API, TEST のパターンが使える。 **/
    public static final PrcmApplication.ApplicationMode applicationMode = PrcmApplication.ApplicationMode.PRODUCTION;
    public static final int OFFICIAL_TALK_UID = 290581054;
}
