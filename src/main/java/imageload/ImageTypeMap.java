/*
 * Maps the index of the request's result type to the case numbers ImageTypeStep switches on: index
 * 2 gives 1, 0 gives 2 and 1 gives 3. Any other entry stays 0 and takes the default branch.
 */
package imageload;

public abstract class ImageTypeMap {

    // Switch table for the request's result type, indexed by ordinal.
    public static final int[] typeIndex;

    static {

        int[] ret = new int[com.bumptech.glide.e_2.d(3).length];

        try {
            ret[2] = 1;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            ret[0] = 2;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            ret[1] = 3;
        } catch (NoSuchFieldError ignored) {
        }

        typeIndex = ret;
    }
}
