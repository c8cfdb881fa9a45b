package com.pritevik.storylocker.network.utils;

public class GZIPUtils {
    public static Object decompress(byte[] bytes) {
        return null;
    }
}
