/*
 * Generates random alphanumeric strings from one shared Random by rejection sampling.
 */
package app.text;

import java.util.Random;

public abstract class RandomStringGenerator {

    public static final Random random = new Random();

    // Builds a 32-character string of random ASCII letters and digits.
    public static String randomString() {
        final Random random = RandomStringGenerator.random;
        final StringBuilder builder = new StringBuilder(32);
        // Each rejected draw raises length, so the loop's decrement cancels out and that slot is
        // drawn again. Draws span code points 32 to 122, so 33 ('!') is retried while 65 ('A') is
        // appended.
        for (int length = 32; length != 0; length--) {
            final int cp = random.nextInt(91) + 32;
            final int type = Character.getType(cp);
            if (
                    (type == 0 || type == 18 || type == 19)
                            || (length == 1 && Character.charCount(cp) > 1)
                            || (!Character.isLetter(cp) && !Character.isDigit(cp))
            ) {
                length++;
            } else {
                builder.appendCodePoint(cp);
                if (Character.charCount(cp) == 2) {
                    length--;
                }
            }
        }
        return builder.toString();
    }
}
