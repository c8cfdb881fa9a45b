package com.pritevik.storylocker.data;

import android.content.Context;

public class DataCleanManager {
    /** Deletes the app's databases, preferences, files and caches (as clearing its data would). */
    public static void cleanApplicationData(Context context) {
        java.io.File data = context.getFilesDir().getParentFile();
        for (String dir : new String[] {"databases", "shared_prefs", "files", "cache"}) {
            com.pritevik.storylocker.util.FileUtils.delete(new java.io.File(data, dir).getAbsolutePath());
        }
        com.pritevik.storylocker.util.FileUtils.delete(context.getCacheDir().getAbsolutePath());
    }
}
