package com.pritevik.storylocker.util;

public class StringUtils {
    public static boolean isDigit(String string) {
        return false;
    }

    public static boolean stringEquals(String string, String string2) {
        return false;
    }
}
