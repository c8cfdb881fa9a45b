package com.pritevik.storylocker.instantapp.utils;

import java.io.File;

public class HttpUtils {
    public static File downloadFile(String string, String string2, String string3) {
        return null;
    }

    public static String getFileMD5(File file) {
        return null;
    }

    public static String doGet(String string) {
        return null;
    }
}
