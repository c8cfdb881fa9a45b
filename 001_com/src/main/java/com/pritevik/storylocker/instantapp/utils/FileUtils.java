package com.pritevik.storylocker.instantapp.utils;

import java.io.File;

public class FileUtils {
    public static boolean isFileExists(String string) {
        return false;
    }

    public static void rename(File file, String string) {
    }

    public static boolean isFileExists(File file) {
        return false;
    }

    public static void deleteFile(File file) {
    }
}
