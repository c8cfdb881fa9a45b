package com.pritevik.storylocker.instantapp.utils;

import java.io.File;

/** File steps of the instant-app engine's download. */
public class FileUtils {
    public static boolean isFileExists(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean isFileExists(File file) {
        return file != null && file.exists();
    }

    /** Renames the file to the name, in the same folder. */
    public static boolean rename(File file, String name) {
        return file.renameTo(new File(file.getParentFile(), name));
    }

    public static void deleteFile(File file) {
        if (file != null && file.exists()) {
            file.delete();
        }
    }
}
