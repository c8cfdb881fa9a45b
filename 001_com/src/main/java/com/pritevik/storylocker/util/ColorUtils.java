package com.pritevik.storylocker.util;

public class ColorUtils {
    public static int parseColor(String string) {
        return 0;
    }
}
