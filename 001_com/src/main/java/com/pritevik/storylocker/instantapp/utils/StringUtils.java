package com.pritevik.storylocker.instantapp.utils;

public class StringUtils {
    public static boolean isEmpty(String string) {
        return false;
    }

    public static boolean isNull(String string) {
        return false;
    }
}
