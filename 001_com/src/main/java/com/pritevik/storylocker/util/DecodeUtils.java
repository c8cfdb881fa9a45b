package com.pritevik.storylocker.util;

public class DecodeUtils {
    public static String get(String string) {
        return null;
    }
}
