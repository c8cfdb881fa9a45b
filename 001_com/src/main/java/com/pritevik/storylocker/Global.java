package com.pritevik.storylocker;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;

import java.io.File;

/**
 * Process-wide places of the story locker: its cache folders inside the app's files, the server
 * it talks to, and what the device shows. The server is the system property
 * {@code storylocker.server} (for a test, the loopback replacement in stubs/), else the default.
 */
public class Global {
    public static final String SERVER_PROPERTY = "storylocker.server";
    private static final String DEFAULT_SERVER = "https://lockscreen.example/storylocker/";
    /** Where requests say they come from. */
    private static final int REQUEST_FROM = 1;
    private static final String APP_FROM = "keyguard";

    private static Context sContext;
    private static String sFilesPath = "";

    public static void init(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        sFilesPath = sContext.getFilesDir().getAbsolutePath();
    }

    public static Context getContext() {
        return sContext;
    }

    private static String folder(String name) {
        File dir = new File(sFilesPath, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /** Downloaded wallpaper images. */
    public static String getWallpaperCache() {
        return folder("wallpaper") + File.separator;
    }

    public static String getFavoriteFolder() {
        return folder("favorite");
    }

    public static String getSocializeCache() {
        return folder("socialize");
    }

    public static String getDownloadAppIconCache() {
        return folder("appicon");
    }

    public static String getDataDataPath() {
        return "/data/data/";
    }

    /** The server's base URL, ending in "/". */
    public static String getUrlDomain() {
        String url = System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER);
        return url.endsWith("/") ? url : url + "/";
    }

    public static String getLogUrlDomain() {
        return getUrlDomain() + "log/";
    }

    public static String getTtestUrlDomain() {
        return getUrlDomain() + "test/";
    }

    public static int getRequsetFrom() {
        return REQUEST_FROM;
    }

    public static String getAppFrom() {
        return APP_FROM;
    }

    /** Favourite images are kept as written. */
    public static boolean isEncrypt() {
        return false;
    }

    public static boolean isKeyguardShown(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager != null && keyguardManager.isKeyguardLocked();
    }

    /** The lock-screen wallpaper is seen: the keyguard is up and the screen is on. */
    public static boolean isWallpaperShown(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return isKeyguardShown(context) && powerManager != null && powerManager.isInteractive();
    }

    /** The app runs as an ordinary app: SystemUI cannot install it. */
    public static boolean isSupportInstallStoryLockerApkOnSystemUI(Context context) {
        return false;
    }

    public static void installStoryLockerApkOnSystemUIFromBucket(Context context, String apkPath) {
        throw new UnsupportedOperationException("not supported: " + apkPath);
    }
}
