/*
 * Tests whether text contains any word from a comma-separated list held in remote config. The text
 * is first converted by convertHiraganaToKatakana, then NFKC-normalized and lower-cased, and any
 * non-empty list entry found as a substring makes the result true.
 */
package jp.lanmezo.imagedecoration.utils;

import java.text.Normalizer;

public class StringUtils extends jp.lanmezo.android.prcm.util.StringUtils {
    private static String convertHiraganaToKatakana(String str) {
        StringBuilder sb = new StringBuilder();
        int n = str.length();
        for (int i = 0; i < n; i++) {
            char c = str.charAt(i);
            // Characters in the range 12353 to 12435 are shifted up by 96. All others are copied
            // unchanged.
            if (c < 12353 || c > 12435) {
                sb.append(c);
            } else {
                sb.append((char) (c + 96));
            }
        }
        return sb.toString();
    }

    public static boolean isContainsNgword(String str) {
        String source = convertHiraganaToKatakana(str);
        String delimiter = ",";
        StringBuilder s = new StringBuilder(Normalizer.normalize(source, Normalizer.Form.NFKC).toLowerCase());
        for (String ngWord : FirebaseUtils.getRemoteConfigNgword().split(delimiter)) {
            String word = Normalizer.normalize(ngWord, Normalizer.Form.NFKC);
            // List entries are only NFKC-normalized, not lower-cased or kana-converted. Empty
            // entries, such as those from ",,", are skipped.
            if (!word.isEmpty() && s.indexOf(word) != -1) {
                return true;
            }
        }
        return false;
    }
}
