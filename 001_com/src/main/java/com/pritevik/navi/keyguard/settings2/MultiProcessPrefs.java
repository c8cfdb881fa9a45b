/*
 * Static accessors for keyguard flags, counters and strings kept in one shared preferences file
 * named "com.android.navi.keyguard.multi_process_share", with every read and write delegated to
 * BaseMultiProcessSharePreference. Each pair of methods agrees on a key string, and the getter
 * supplies the value returned when nothing is stored. Because of this, defaults differ: some
 * booleans start true, others false, and string getters return either null or an empty string. A
 * generic boolean pair lets callers store flags under their own tag in the same file.
 */
package com.pritevik.navi.keyguard.settings2;

import android.content.Context;

import com.pritevik.storylocker.data.AppMultiProcessPreferenceBase;
import com.pritevik.storylocker.sharepreference.BaseMultiProcessSharePreference;

public class MultiProcessPrefs extends AppMultiProcessPreferenceBase {
     
     public static void setWallpaperUpdateOpenedOnce(Context context, boolean opened) {
         BaseMultiProcessSharePreference.setBooleanSharedConfig(context,
                 "com.android.navi.keyguard.multi_process_share",
                 "keyguard_wallpaper_update_opened_once", opened);
     }

     /**
      * Stores the raw string as given. Its getter returns an empty string, not null, when no value
      * was saved.
      */
     public static void setSmartUpgradeNotiShown(Context context,String value){
    	 BaseMultiProcessSharePreference.setStringSharedConfig(context,
                 "com.android.navi.keyguard.multi_process_share",
                 "smart_upgrade_noti_shown",value );
     }
      
     public static String getSmartUpgradeNotiShown(Context context){
    	 return BaseMultiProcessSharePreference.getStringSharedConfig(context,
                 "com.android.navi.keyguard.multi_process_share",
                 "smart_upgrade_noti_shown","");
     }
      
      
      /**
       * The key "pf_smart_upgrade_is_visble" is written here and read in isSmartUpgradeVisible.
       * Both must keep that exact spelling, otherwise the getter always falls back to false.
       */
      public static void setSmartUpgradeVisible(Context context, boolean visible) {
          BaseMultiProcessSharePreference.setBooleanSharedConfig(context,
                  "com.android.navi.keyguard.multi_process_share",
                   "pf_smart_upgrade_is_visble", visible);
       }
      
      public static boolean isSmartUpgradeVisible(Context context) {
          return BaseMultiProcessSharePreference.getBooleanSharedConfig(context,
                  "com.android.navi.keyguard.multi_process_share",
                  "pf_smart_upgrade_is_visble", false);
       }

    /**
     * Stored as a plain int with no range check. getWallpaperFromPhotoType returns 0 when nothing
     * was set, so a stored 0 and an unset value read back the same.
     */
    public static void setWallpaperFromPhotoType(Context context, int type) {
        BaseMultiProcessSharePreference.setIntSharedConfig(context,
                "com.android.navi.keyguard.multi_process_share",
                "wallpaper_from_photo_type", type);
    }

     public static int getWallpaperFromPhotoType(Context context){
    	 return BaseMultiProcessSharePreference.getIntSharedConfig(context, 
    			 "com.android.navi.keyguard.multi_process_share",
    			 "wallpaper_from_photo_type", 0);
     }
     
     public static void setWallpaperFromPhotoUrl(Context context, String url){
    	 BaseMultiProcessSharePreference.setStringSharedConfig(context,
    			 "com.android.navi.keyguard.multi_process_share",
    			 "wallpaper_from_photo_url", url);
     }
     
     /**
      * Returns null when no URL was stored, unlike getSmartUpgradeNotiShown, which defaults to an
      * empty string.
      */
     public static String getWallpaperFromPhotoUrl(Context context){
    	 return BaseMultiProcessSharePreference.getStringSharedConfig(context,
    			 "com.android.navi.keyguard.multi_process_share",
    			 "wallpaper_from_photo_url", null);
     }
     
     public static void setMobileDataAlert(Context context,boolean isAlert){
    	 BaseMultiProcessSharePreference.setBooleanSharedConfig(context,
    			 "com.android.navi.keyguard.multi_process_share",
    			 "mobileData_isAlert", isAlert);
     }
     
     /**
      * Defaults to true, so the mobile-data alert counts as enabled until
      * setMobileDataAlert(context, false) has been written.
      */
     public static boolean isMobileDataAlert(Context context){
    	 return BaseMultiProcessSharePreference.getBooleanSharedConfig(context,
    			 "com.android.navi.keyguard.multi_process_share",
    			 "mobileData_isAlert", true);
     }
     
     public static void setNetworkAlert(Context context,boolean isAlert){
    	 BaseMultiProcessSharePreference.setBooleanSharedConfig(context,
    			 "com.android.navi.keyguard.multi_process_share",
    			 "network_isAlert", isAlert);
     }
     
     /**
      * Follows the same default-true rule as isMobileDataAlert but under its own key, so the two
      * alerts are switched independently.
      */
     public static boolean isNetworkAlert(Context context){
    	 return BaseMultiProcessSharePreference.getBooleanSharedConfig(context,
    			 "com.android.navi.keyguard.multi_process_share", 
    			 "network_isAlert", true);
     }
     
     //记录通知栏展开菜单是否可见
     public static void setStatusbarExpandOnKeyguardViewVisible(Context context, boolean visible) {
         BaseMultiProcessSharePreference.setBooleanSharedConfig(context,
                 "com.android.navi.keyguard.multi_process_share", 
                 "statusbar_expand_on_keyguard_view_visibility", visible);
     }
     
     /**
      * Reads false until setStatusbarExpandOnKeyguardViewVisible has stored a value.
      */
     public static boolean isStatusbarExpandOnKeyguardViewVisible(Context context) {
         return BaseMultiProcessSharePreference.getBooleanSharedConfig(context,
                 "com.android.navi.keyguard.multi_process_share", 
                 "statusbar_expand_on_keyguard_view_visibility", false);
     }

     //记录声明提醒的历史记录中版本号
     public static void setStatementAlertVersion(Context context, long version) {
         // Stored as a long. The getter returns 0L when no version has been recorded, so any
         // positive version compares as greater than the unset state.
         BaseMultiProcessSharePreference.setLongSharedConfig(context,
                 "com.android.navi.keyguard.multi_process_share", 
                 "statement_alert_version", version);
     }
     
     public static long getStatementAlertVersion(Context context) {
         return BaseMultiProcessSharePreference.getLongSharedConfig(context,
                 "com.android.navi.keyguard.multi_process_share", 
                 "statement_alert_version", 0L);
     }

     //设置更新设置
     public static void setDownloadSettingKey(Context context, int updateSetting) {
         // The int is stored unchanged. getDownloadSettingKey yields 0 when nothing was written,
         // so 0 is what an unset preference reads as.
         BaseMultiProcessSharePreference.setIntSharedConfig(context,
                 "com.android.navi.keyguard.multi_process_share", 
                 "download_setting_key", updateSetting);
     }

     public static int getDownloadSettingKey(Context context) {
         return BaseMultiProcessSharePreference.getIntSharedConfig(context,
                 "com.android.navi.keyguard.multi_process_share", 
                 "download_setting_key", 0);
     }

     public static void setNumberOfPointUpdateWallpaper(Context context,int numberOfPoint) {
         BaseMultiProcessSharePreference.setIntSharedConfig(context,
                 "com.android.navi.keyguard.multi_process_share",
                 "number_of_point_update_wallpaper", numberOfPoint);
     }
     
     /**
      * 设置开关状态
      */
     public static void setBooleanSetting(Context context, String tag, boolean value){
     	// The tag is used directly as the key in the shared file. A tag equal to one of the fixed
     	// keys in this class, such as "network_isAlert", would read and overwrite that setting.
     	BaseMultiProcessSharePreference.setBooleanSharedConfig(context,
     			"com.android.navi.keyguard.multi_process_share", 
     			tag, value);	
     }
     
     /**
      * 获取开关状态
      */
     public static boolean getBooleanSetting(Context context, String tag, boolean defValue){
     	// The caller picks the default, so two call sites that read the same tag with different
     	// defValue arguments see different results until a value is stored.
     	return BaseMultiProcessSharePreference.getBooleanSharedConfig(context,
     			  "com.android.navi.keyguard.multi_process_share",
     			tag, defValue);
     }

     public static void setNewCategoryTypeIds(Context context, String typeIds) {
         BaseMultiProcessSharePreference.setStringSharedConfig(context,
                 "com.android.navi.keyguard.multi_process_share", 
                 "new_category_typeids", typeIds);
     }

     /**
      * Returns null when no ids were stored. The string is kept exactly as given, with no parsing
      * here.
      */
     public static String getNewCategoryTypeIds(Context context) {
         return BaseMultiProcessSharePreference.getStringSharedConfig(context,
                 "com.android.navi.keyguard.multi_process_share", 
                 "new_category_typeids", null);
     }

     /**
      * Overwrites the count rather than adding to it. Incrementing needs a getWallpaperScrollCount
      * read followed by a write of the new value, for example reading 4 and writing 5.
      */
     public static void setWallpaperScrollCount(Context context, int count) {
         BaseMultiProcessSharePreference.setIntSharedConfig(context,
                 "com.android.navi.keyguard.multi_process_share", 
                 "wallpaper_scroll_count", count);
     }

     public static int getWallpaperScrollCount(Context context) {
         return BaseMultiProcessSharePreference.getIntSharedConfig(context,
                 "com.android.navi.keyguard.multi_process_share", 
                 "wallpaper_scroll_count", 0);
     }

    public static void setWallpaperFromSdk1Enable(Context context, boolean enable) {
        BaseMultiProcessSharePreference.setBooleanSharedConfig(context,
                "com.android.navi.keyguard.multi_process_share",
                "is_wallpaper_from_SDK1_enable", enable);
    }

    /**
     * Defaults to true, so this flag stays on unless setWallpaperFromSdk1Enable(context, false)
     * was stored.
     */
    public static boolean isWallpaperFromSdk1Enable(Context context) {
        return BaseMultiProcessSharePreference.getBooleanSharedConfig(context,
                "com.android.navi.keyguard.multi_process_share",
                "is_wallpaper_from_SDK1_enable", true);
    }

    public static void setSmartLockscreenWallpaperSupport(Context context, boolean support) {
        BaseMultiProcessSharePreference.setBooleanSharedConfig(context,
                "com.android.navi.keyguard.multi_process_share",
                "is_smart_lockscreen_wallpaper_support", support);
    }

    /**
     * Defaults to false, the opposite of isWallpaperFromSdk1Enable, so support must be written
     * explicitly before this reports true.
     */
    public static boolean isSmartLockscreenWallpaperSupport(Context context) {
        return BaseMultiProcessSharePreference.getBooleanSharedConfig(context,
                "com.android.navi.keyguard.multi_process_share",
                "is_smart_lockscreen_wallpaper_support", false);
    }
 }
