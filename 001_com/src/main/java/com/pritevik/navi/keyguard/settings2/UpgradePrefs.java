/*
 * Reads and writes upgrade package details in the shared preferences file
 * "com.android.keyguard.multiprocess.upgrade", opened with MODE_MULTI_PROCESS. Writes go through
 * an editor from getUpgradeEditor and are saved with commit, which writes synchronously.
 * setImageWallpaperComponent instead delegates to BaseMultiProcessSharePreference with the same
 * file name.
 */
package com.pritevik.navi.keyguard.settings2;

import android.content.Context;
import android.content.SharedPreferences;

import com.pritevik.storylocker.sharepreference.BaseMultiProcessSharePreference;

public class UpgradePrefs {

    /**
     * Each call opens a fresh editor, so puts made on one editor take effect only when that same
     * editor is committed.
     */
    private static SharedPreferences.Editor getUpgradeEditor(Context context){
        return context.getSharedPreferences(
    			"com.android.keyguard.multiprocess.upgrade",
    			Context.MODE_MULTI_PROCESS).edit();
    }
    
    private static void putUpgradeApkPath(String value,SharedPreferences.Editor editor) {
    	editor.putString("storylocker_upgrade_apk_path", value);
    }

    private static void putUpgradeApkVersionName(String value,SharedPreferences.Editor editor) {
    	editor.putString("storylocker_upgrade_apk_version_name", value);
    }
    
    /**
     * Returns an empty string when no version name has been saved.
     */
    public static String getUpgradeApkVersionName(Context context) {
    	return context.getSharedPreferences(
    			"com.android.keyguard.multiprocess.upgrade",
    			Context.MODE_MULTI_PROCESS)
    			.getString("storylocker_upgrade_apk_version_name", "");
    }

    public static void setInstallStorylockerApkSupport(Context context, boolean support) {
        SharedPreferences.Editor editor = getUpgradeEditor(context);
        editor.putBoolean("systemui_support_install_storylocker_apk", support);
        editor.commit();
    }

    public static boolean isInstallStorylockerApkSupported(Context context) {
    	return context.getSharedPreferences(
    			"com.android.keyguard.multiprocess.upgrade",
    			Context.MODE_MULTI_PROCESS)
    			.getBoolean("systemui_support_install_storylocker_apk", false);
    }

    /** 
     * @param path 更新包的路径
     */
    public static void saveUpgradeInfo(Context context,String path,String versionName,String from) {
    	// Path, version name and source are put on one editor and committed together, so a reader
    	// sees either all three new values or none of them.
    	SharedPreferences.Editor editor = getUpgradeEditor(context);
    	putUpgradeApkPath(path,editor);
    	putUpgradeApkVersionName(versionName,editor);
    	putInstallFromSource(from,editor);
    	editor.commit();
    }
    
    private static void putInstallFromSource(String value,SharedPreferences.Editor editor) {
        editor.putString("install_storylocker_apk_from_source", value);
    }

    public static void setImageWallpaperComponent(Context context,String component) {
        BaseMultiProcessSharePreference.setStringSharedConfig(context,
                "com.android.keyguard.multiprocess.upgrade",
                "image_wallpaper_component", component);
    }

}
