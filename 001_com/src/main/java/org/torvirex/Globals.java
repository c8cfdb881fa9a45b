package org.torvirex;

import android.content.Context;

import java.io.File;

// State of the FTP server that its screen and its sessions share
public class Globals {
    private static Context context;
    private static String lastError;
    private static File chrootDir = new File(Defaults.chrootDir);

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        if (context != null) {
            Globals.context = context;
        }
    }

    public static String getLastError() {
        return lastError;
    }

    public static void setLastError(String lastError) {
        Globals.lastError = lastError;
    }

    public static File getChrootDir() {
        return chrootDir;
    }

    public static void setChrootDir(File chrootDir) {
        if (chrootDir.isDirectory()) {
            Globals.chrootDir = chrootDir;
        }
    }
}
