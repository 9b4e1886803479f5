/* Stand-in for the host platform library (bap.util): string helpers. */
package bap.util;

public final class StringUtil {

    private StringUtil() {
    }

    /** True for null or text that is empty once trimmed. */
    public static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** "name" gives "Name"; null and "" are returned as they are. */
    public static String capitalize(String s) {
        if (s == null || s.isEmpty()) {
            return s;
        }
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    /** "Name" gives "name"; null and "" are returned as they are. */
    public static String uncapitalize(String s) {
        if (s == null || s.isEmpty()) {
            return s;
        }
        return Character.toLowerCase(s.charAt(0)) + s.substring(1);
    }
}
