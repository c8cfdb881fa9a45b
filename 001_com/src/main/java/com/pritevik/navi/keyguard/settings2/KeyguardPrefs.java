/*
 * Static getters and setters over one private preferences file, each pairing a fixed key with a
 * default for when nothing was stored. Scalar values go straight through SharedPreferences with
 * mode 0 (private) and apply, so writes reach memory at once and disk later. The string set is
 * routed through KeyguardSingleProcessBaseSharePreference with the same file name.
 */
package com.pritevik.navi.keyguard.settings2;

import android.content.Context;
import android.content.SharedPreferences;

import com.pritevik.storylocker.data.AppPreferencesBase;
import com.pritevik.storylocker.sharepreference.KeyguardSingleProcessBaseSharePreference;

import java.util.Set;

/**
 * 应用偏好属性
 * <P> KeyguardPrefs.java
 */
public class KeyguardPrefs extends AppPreferencesBase {

    public static void setUpgradeWaitWifi(Context context, boolean value) {
        getPreferences(context).edit().putBoolean("upgrade_wait_wifi", value).apply();
    }

    public static boolean isUpgradeWaitWifi(Context context) {
        return getPreferences(context).getBoolean("upgrade_wait_wifi", false);
    }

    /**
     * Only the wait-for-Wi-Fi pair uses this helper. The other methods repeat the file name
     * inline, so a rename must touch every one of them to keep reading the same file.
     */
    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("com.android.navi.keyguard_preferences",
        		0);
    }

    public static void setUpdateVersionDate(Context context,String value){
        SharedPreferences sf = context.getSharedPreferences("com.android.navi.keyguard_preferences",
        		0);
        SharedPreferences.Editor edit = sf.edit();
        edit.putString("updateversiondate", value);
        edit.apply();
    }

    public static String getUpdateVersionDate(Context context){
        SharedPreferences sf = context.getSharedPreferences("com.android.navi.keyguard_preferences",
                0);
        // Returns null, not an empty string, when no date was ever saved, so callers must
        // null-check the result.
        return sf.getString("updateversiondate", null);
    }
    
     public static void setSafeModeRecord(Context context, String record){
    	SharedPreferences.Editor e = context.getSharedPreferences("com.android.navi.keyguard_preferences",
        		0).edit();
	   	e.putString("pf_safe_mode_record", record);
	   	e.apply();
     }
    
     /**
      * Defaults to an empty string when no record exists, unlike the nullable string getters
      * around it.
      */
     public static String getSafeModeRecord(Context context){
    	 return context.getSharedPreferences("com.android.navi.keyguard_preferences",
    			 	0).getString("pf_safe_mode_record", "");
     }
     
     public static void setNeedCopyWallpaper(Context context, boolean copy){
    	 SharedPreferences.Editor e = context.getSharedPreferences("com.android.navi.keyguard_preferences",
    			 0).edit();
     	e.putBoolean("pf_need_copy_wallpaper", copy);
     	e.apply();
     }
     
     /**
      * Defaults to true, so the copy is reported as still needed until
      * setNeedCopyWallpaper(context, false) has been stored.
      */
     public static boolean isNeedCopyWallpaper(Context context){
        return context.getSharedPreferences("com.android.navi.keyguard_preferences",
        		0).getBoolean("pf_need_copy_wallpaper", true);
     }

     public static void setAutoUpdateNewVersionNotApk(Context context,String value){
         SharedPreferences sf = context.getSharedPreferences("com.android.navi.keyguard_preferences",
                 0);
         SharedPreferences.Editor edit = sf.edit();
         // The key is spelled "atuo_update_has_new_version_not_apk". The getter below uses the
         // same string, and both must stay identical or the getter falls back to null.
         edit.putString("atuo_update_has_new_version_not_apk", value);
         edit.apply();
     }

     public static String getAutoUpdateNewVersionNotApk(Context context){
         SharedPreferences sf = context.getSharedPreferences("com.android.navi.keyguard_preferences",
                 0);
         return sf.getString("atuo_update_has_new_version_not_apk", null);
     }
     
    /**
     * Returns null when no set was stored, since null is passed as the default.
     */
    public static Set<String> getFyuse3dToastedWallpapers(Context context) {
        return KeyguardSingleProcessBaseSharePreference.getStringSetSharedConfig(context,
                "com.android.navi.keyguard_preferences",
                "fyuse3d_toasted_wallpapers", null);
    }

    public static void setFyuse3dToastedWallpapers(Context context, Set<String> wallpapers) {
        KeyguardSingleProcessBaseSharePreference.setStringSetSharedConfig(context,
                "com.android.navi.keyguard_preferences",
                "fyuse3d_toasted_wallpapers", wallpapers);
    }
}
