package com.pritevik.storylocker.util;

/** Small tests on strings. */
public class StringUtils {
    /** Only the digits 0-9, at least one. */
    public static boolean isDigit(String text) {
        if (text == null || text.isEmpty()) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) < '0' || text.charAt(i) > '9') {
                return false;
            }
        }
        return true;
    }

    /** Equal, with two nulls equal. */
    public static boolean stringEquals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
