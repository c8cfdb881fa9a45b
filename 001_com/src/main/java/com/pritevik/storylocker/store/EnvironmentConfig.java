package com.pritevik.storylocker.store;

import com.pritevik.storylocker.data.DataCacheBase;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.util.FileUtils;

/**
 * Test switches. Each method reports whether a marker file exists under
 * Smart_System_Environment_Config on the SD card path. Only presence counts; contents are never
 * read.
 */
public class EnvironmentConfig {

    private static final String TAG = "EnvironmentConfig";

    public static boolean testEnvironmentFileOnSDisExist(){
        String path = DataCacheBase.getSDCardPath() + "Smart_System_Environment_Config" + "/" + "Smart_Keyguard_test";
        return FileUtils.exists(path);
    }

    public static boolean testPrintfLogOnSDisExist(){
        String path = DataCacheBase.getSDCardPath() + "Smart_System_Environment_Config" + "/" + "Smart_Keyguard_debug";
        return FileUtils.exists(path);
    }

    public static boolean testGetWallpaperImmediately(){
        String path = DataCacheBase.getSDCardPath() + "Smart_System_Environment_Config" + "/" + "Smart_Keyguard_at_once";
        // Logs the checked path on every call, whatever the result.
        DebugLogUtil.d(TAG, "Folder presence:" + path);
        return FileUtils.exists(path);
    }

    public static boolean testAdEnvironmentFileOnSDisExist(){
        String path = DataCacheBase.getSDCardPath() + "Smart_System_Environment_Config" + "/" + "Smart_Keyguard_ad_test";
        return FileUtils.exists(path);
    }

    public static boolean crashTestEnvironmentFileOnSDisExist(){
        String path = DataCacheBase.getSDCardPath() + "Smart_System_Environment_Config" + "/" + "Smart_Keyguard_crash_test";
        return FileUtils.exists(path);
    }

    public static boolean selectAreaFileExist(){
        String path = DataCacheBase.getSDCardPath() + "Smart_System_Environment_Config" + "/" + "Smart_Keyguard_select_area";
        return FileUtils.exists(path);
    }
}
