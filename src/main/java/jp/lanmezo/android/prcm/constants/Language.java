/*
 * Reads the device's default language code once, lowercased, and exposes it either as a string or
 * mapped to one of two Locale constants.
 */
package jp.lanmezo.android.prcm.constants;

import java.util.Locale;

/**
 * 言語周りのclass.
 *
 */
public final class Language {

    /**
     * Captured when the class loads, so a later change of the default locale is not seen by either
     * getter.
     */
    private static final String language = Locale.getDefault().getLanguage().toLowerCase();

    private Language() {
		/* 処理なし */
    }

    /**
     * 言語情報をString型で取得する.
     *
     * @return 言語情報(表記は小文字)
     */
    public static String getString() {
        return language;
    }

    /**
     * 言語情報をLocale型で取得する.
     *
     * @return 言語情報(Locale)
     */
    public static Locale getLocale() {
        // Only "ja" maps to Japanese; any other code, for example "fr", yields ENGLISH.
        if (language.equals("ja")) {
            return Locale.JAPANESE;
        } else {
            return Locale.ENGLISH;
        }
    }

}
