/*
 * Null-or-empty tests for strings; text made only of spaces still counts as not null.
 */
package com.ralbezo.core.booklib.utility;

public class StringUtils {
    /**
     * false for null and "".
     */
    public static boolean isNotNull(String s) {
        return s != null && !s.equals("");
    }

    public static boolean isNullOrEmpty(String s) {
        return !isNotNull(s);
    }
}
