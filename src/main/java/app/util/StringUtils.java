/*
 * Joins the given strings in order into one; a null part adds the text "null".
 */
package app.util;

/**
 * String building helpers.
 */
public final class StringUtils {
    public static String concat(String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }
}
