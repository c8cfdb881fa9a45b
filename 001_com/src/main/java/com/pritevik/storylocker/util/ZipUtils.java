package com.pritevik.storylocker.util;

public class ZipUtils {
    public static void zip(String string, String string2) {
    }
}
