package com.pritevik.storylocker.instantapp.utils;

/** Empty-string tests of the instant-app engine. */
public class StringUtils {
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /** Empty, blank, or the word "null" that a JSON reader gives for a null value. */
    public static boolean isNull(String text) {
        return text == null || text.trim().isEmpty() || "null".equalsIgnoreCase(text.trim());
    }
}
