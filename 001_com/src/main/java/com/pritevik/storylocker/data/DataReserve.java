package com.pritevik.storylocker.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.pritevik.storylocker.Global;
import com.pritevik.storylocker.util.AppOperateUtils;
import com.pritevik.storylocker.util.FileUtils;

import java.io.File;

/**
 * What must outlive clearing the app's data: the story locker's version code, kept in a file
 * beside (not inside) the app's data folders. Versions before it kept the code in preferences
 * under {@link #OLD_VERSION_KEY}.
 */
public class DataReserve {
    static final String OLD_VERSION_KEY = "storylocker_version";
    private static final String OLD_PREFS = "storylocker";

    private static File reserveFile() {
        Context context = Global.getContext();
        File base = context.getExternalFilesDir(null) != null ? context.getExternalFilesDir(null) : context.getNoBackupFilesDir();
        return new File(base, "reserve_version");
    }

    public static void storeStoryLockerVersionCode(int versionCode) {
        FileUtils.writeString(String.valueOf(versionCode), reserveFile().getAbsolutePath());
    }

    /** The stored version code, 0 when none. */
    public static int acquireStoryLockerVersionCode() {
        byte[] bytes = FileUtils.readByteArray(reserveFile().getAbsolutePath());
        if (bytes == null) {
            return 0;
        }
        try {
            return Integer.parseInt(new String(bytes, java.nio.charset.StandardCharsets.UTF_8).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Keeps what must outlive the data being cleared: the current version code. */
    public static void storePartialState(Context context) {
        storeStoryLockerVersionCode(AppOperateUtils.getCurrentApkVersionCode(context));
    }

    private static SharedPreferences oldPrefs() {
        return Global.getContext().getSharedPreferences(OLD_PREFS, Context.MODE_PRIVATE);
    }

    public static boolean containsOldVersionKey() {
        return oldPrefs().contains(OLD_VERSION_KEY);
    }

    public static void removeOldVersionKey() {
        oldPrefs().edit().remove(OLD_VERSION_KEY).apply();
    }
}
