package util;

/**
 * Stand-in for a renamed string helper (not served): joins a base URL and a path.
 */
public class UrlBuilder {
    public static String join(String base, String path) {
        return base + path;
    }
}
