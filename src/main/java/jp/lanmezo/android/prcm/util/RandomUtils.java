/*
 * Draws a random whole number from 1 to 100, each value equally likely.
 */
package jp.lanmezo.android.prcm.util;

public final class RandomUtils {
    public static int getRandomRate() {
        // Math.random() stays below 1, so at most 0.99…×100+1 truncates to 100.
        return (int) (Math.random() * 100 + 1);
    }
}
