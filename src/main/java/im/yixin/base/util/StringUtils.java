package im.yixin.base.util;

import java.util.UUID;

/**
 * String helpers.
 */
public class StringUtils {

    /**
     * @return whether the text is null or has no characters
     */
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /**
     * @return the text, or "" for null
     */
    public static String nullToEmpty(String text) {
        return text == null ? "" : text;
    }

    /**
     * Parses a decimal long.
     *
     * @param def the value to return if the text is not a long
     */
    public static long parseLong(String text, long def) {
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * Parses a decimal long; null or a text that is not a long gives 0.
     */
    public static long toLong(String text) {
        return parseLong(text, 0L);
    }

    /**
     * @return a new random unique id
     */
    public static String generateId() {
        return UUID.randomUUID().toString();
    }
}
