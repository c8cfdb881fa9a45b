/*
 * Reads and writes app settings kept in two SharedPreferences stores. The first is the
 * application's default preferences, reached through the application singleton: config version,
 * last config time and splash ad place id. The second is a private file named by
 * FILEMANAGER_PREFERENCES, reached through the caller's Context: request-config timing, ad
 * switches and position ids, online tab switches, content and red-dot flags, domain type, file
 * view root and the WLAN red dot. Every write uses commit(), so it finishes on the calling thread
 * before returning. The derived checks only combine stored values: a tab shows when its switch is
 * on and its content is non-empty, and its red dot shows when the stored flag differs from the
 * local copy.
 */
package com.obtatec.filemanager.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.obtatec.filemanager.AmigoFileManagerApp;

/**
 * Holds no instance state, so every call opens the preferences by name again and reads the current
 * value from there.
 */
public class SharedPreferencesUtil {
    /**
     * Key in the private file for the file view root path, stored as an int.
     */
    private static String FILE_VIEW_DEFAULT_ROOT_PATH = "file_view_default_root_path";
    /**
     * Returned by getFileViewDefaultRootPath when no value has been stored yet.
     */
    public static int DEFAULT_FILE_VIEW_DEFAULT_ROOT_PATH = 1;
    /* 广告刷新的最小间隔时间*/
    private static String AD_REFRESH_MIN_INTERVAL = "ad_refresh_min_interval";
    /**
     * 3 * 60 * 1000 = 180000 ms, or three minutes; the product fits in an int before it is widened
     * to long. getAdRefreshMinInterval returns it when the key is absent.
     */
    public static long DEFAULT_AD_REFRESH_MIN_INTERVAL = 3 * 60 * 1000;

    /**
     * Ad switch keys in the private file; each getter falls back to false, so an ad place stays
     * off until a setter has stored true.
     */
    private static final String SEARCH_AD_SWITCH = "search_ad_switch";
    private static final String WLAN_AD_SWITCH = "wlan_ad_switch";
    private static final String DAD_AD_SWITCH = "dad_ad_switch";
    private static final String MAIN_AD_SWITCH = "main_ad_switch";
    /**
     * Ad position id keys; each getter falls back to an empty string when the key is absent.
     */
    private static final String SEARCH_AD_POSITION_ID = "search_ad_position_id";
    private static final String WLAN_AD_POSITION_ID = "wlan_ad_position_id";
    private static final String DAD_AD_POSITION_ID = "dad_ad_position_id";
    private static final String MAIN_AD_POSITION_ID = "main_ad_position_id";

    /**
     * Stored in the default preferences, not the private file, so only the two splash methods
     * without a Context reach it.
     */
    private static final String KEY_SPLASH_AD_PALCE_ID = "filemanager_splash_adplace_id";
    
    /**
     * Public so other code can use the same key; its value lives in the private file as a boolean
     * with a default of false.
     */
    public static final String LAST_DOMAIN_TYPE = "last_domain_type";
    /**
     * Both keys live in the default preferences and are written only by saveConfigFileInfo and
     * saveLastTime.
     */
    private static final String KEY_CONFIG_VERSION = "GET_CONFIG_VERSION";
    private static final String KEY_CONFIG_LAST_TIME = "GET_CONFIG_LAST_TIME";


    /**
     * Used only by the log calls in saveConfigFileInfo and saveLastTime.
     */
    private static final String TAG = "FileManager_config_SharedPreferencesUtil";

    /**
     * Online tab switches; each defaults to false, and isShowOnline* also needs the matching
     * content to be non-empty.
     */
    private static String ONLINE_PICTURE_SWITCH = "online_picture_switch";
    private static String ONLINE_VIDEO_SWITCH = "online_video_switch";
    private static String ONLINE_BOOK_SWITCH = "online_book_switch";
    private static String ONLINE_APP_SWITCH = "online_app_switch";

    /**
     * Content strings for the online tabs. An empty value hides the tab, and an "http" prefix
     * moves it from the stream init checks to the WebView init check.
     */
    private static String ONLINE_PICTURE_CONTENT = "online_picture_content";
    private static String ONLINE_VIDEO_CONTENT = "online_video_content";
    private static String ONLINE_BOOK_CONTENT = "online_book_content";
    private static String ONLINE_APP_CONTENT = "online_app_content";

    /**
     * Flag values kept for the red dots; isShow*RedDot compares each one with its local copy
     * below.
     */
    private static String ONLINE_PICTURE_RED_DOT_FLAG = "online_picture_red_dot_flag";
    private static String ONLINE_VIDEO_RED_DOT_FLAG = "online_video_red_dot_flag";
    private static String ONLINE_BOOK_RED_DOT_FLAG = "online_book_red_dot_flag";
    private static String ONLINE_APP_RED_DOT_FLAG = "online_app_red_dot_flag";

    /**
     * Local copies of the red-dot flags; a dot stays hidden while the local copy equals the flag
     * above.
     */
    private static String ONLINE_PICTURE_RED_DOT_FLAG_LOCAL = "online_picture_red_dot_flag_local";
    private static String ONLINE_VIDEO_RED_DOT_FLAG_LOCAL = "online_video_red_dot_flag_local";
    private static String ONLINE_BOOK_RED_DOT_FLAG_LOCAL = "online_book_red_dot_flag_local";
    private static String ONLINE_APP_RED_DOT_FLAG_LOCAL = "online_app_red_dot_flag_local";
    
    
    /**
     * Name of the private preferences file; every Context-taking method opens it with
     * MODE_PRIVATE.
     */
    public static final String FILEMANAGER_PREFERENCES = "com.obtatec.filemanager_preferences";
    /**
     * WLAN red-dot key, read with a default of true.
     */
    public static final String WLAN_MANAGE_SWITCH = "wlan_manage_switch";
    

    /**
     * Writes to the default preferences of the application singleton rather than the private file,
     * so getConfigVersion must be used to read it back. commit() blocks until the value is
     * written, and its boolean result is ignored.
     */
    public static void saveConfigFileInfo(String version) {
        Log.d(TAG, "saveConfigFileInfo, version: " + version);
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
                AmigoFileManagerApp.getInstance()).edit();
        editor.putString(KEY_CONFIG_VERSION, version);
        editor.commit();
    }

    /**
     * Stores the time in the default preferences under the same rules as saveConfigFileInfo; the
     * value is kept as given, with no unit check.
     */
    public static void saveLastTime(long time) {
        Log.d(TAG, "saveLastTime, time: " + time);
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
                AmigoFileManagerApp.getInstance()).edit();
        editor.putLong(KEY_CONFIG_LAST_TIME, time) ;
        editor.commit();
    }

    /**
     * Returns 0 when saveLastTime has never run.
     */
    public static long getLastTime() {
        return PreferenceManager.getDefaultSharedPreferences(AmigoFileManagerApp.getInstance())
                .getLong(KEY_CONFIG_LAST_TIME, 0);
    }

    /**
     * Returns the string "0" when no version has been saved, so callers always get a non-null
     * string to compare.
     */
    public static String getConfigVersion() {
        return PreferenceManager.getDefaultSharedPreferences(AmigoFileManagerApp.getInstance())
                .getString(KEY_CONFIG_VERSION, "0");
    }

    /**
     * The key is a literal rather than a constant, so it must match the literal in the setter
     * exactly; the result is 0 when the value was never set.
     */
    public static long getFileManagerLastRequestConfigTimeMillis(Context context) {
        SharedPreferences spf = context.getSharedPreferences(SharedPreferencesUtil.FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        return spf.getLong("filemanager_last_request_config_timemillis", 0L);
    }

    /**
     * Overwrites the stored time with a synchronous commit; a later getter call in the same
     * process sees the new value.
     */
    public static void setFileManagerLastRequestConfigTimeMillis(Context context, long timeMillis) {
        SharedPreferences spf = context.getSharedPreferences(SharedPreferencesUtil.FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        spf.edit().putLong("filemanager_last_request_config_timemillis", timeMillis).commit();
    }

    /**
     * Returns 0 when no version code was stored; the key literal is shared with the setter below.
     */
    public static int getFileManagerLastRequestConfigVersionCode(Context context) {
        SharedPreferences spf = context.getSharedPreferences(SharedPreferencesUtil.FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        return spf.getInt("filemanager_last_request_config_version_code", 0);
    }

    /**
     * Stores the version code as an int under the same literal key the getter reads.
     */
    public static void setFileManagerLastRequestConfigVersionCode(Context context, int versionCode) {
        SharedPreferences spf = context.getSharedPreferences(SharedPreferencesUtil.FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        spf.edit().putInt("filemanager_last_request_config_version_code", versionCode).commit();
    }

    /**
     * The default 86400000 ms equals 24 * 60 * 60 * 1000, one day, and applies until
     * setFileManagerRequestConfigInterval stores a value.
     */
    public static long getFileManagerRequestConfigInterval(Context context) {
        SharedPreferences spf = context.getSharedPreferences(SharedPreferencesUtil.FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        return spf.getLong("filemanager_request_config_interval", 86400000L);
    }

    /**
     * Stores the interval as given; no minimum or sign check is applied.
     */
    public static void setFileManagerRequestConfigInterval(Context context, long interval) {
        SharedPreferences spf = context.getSharedPreferences(SharedPreferencesUtil.FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        spf.edit().putLong("filemanager_request_config_interval", interval).commit();
    }

    /**
     * Returns false unless setSearchAdSwitch has stored true.
     */
    public static boolean getSearchAdSwitch(Context context) {
        SharedPreferences spf = context.getSharedPreferences(SharedPreferencesUtil.FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        return spf.getBoolean(SEARCH_AD_SWITCH, false);
    }
    /**
     * Returns false unless setWlanAdSwitch has stored true.
     */
    public static boolean getWlanAdSwitch(Context context) {
        SharedPreferences spf = context.getSharedPreferences(SharedPreferencesUtil.FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        return spf.getBoolean(WLAN_AD_SWITCH, false);
    }
    /**
     * Returns false unless setDadAdSwitch has stored true.
     */
    public static boolean getDadAdSwitch(Context context) {
        SharedPreferences spf = context.getSharedPreferences(SharedPreferencesUtil.FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        return spf.getBoolean(DAD_AD_SWITCH, false);
    }
    /**
     * Returns false unless setMainAdSwitch has stored true.
     */
    public static boolean getMainAdSwitch(Context context) {
        SharedPreferences spf = context.getSharedPreferences(SharedPreferencesUtil.FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        return spf.getBoolean(MAIN_AD_SWITCH, false);
    }
    /**
     * Falls back to DEFAULT_AD_REFRESH_MIN_INTERVAL, 180000 ms, when nothing has been stored.
     */
    public static long getAdRefreshMinInterval(Context context) {
        SharedPreferences spf = context.getSharedPreferences(SharedPreferencesUtil.FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        return spf.getLong(AD_REFRESH_MIN_INTERVAL, DEFAULT_AD_REFRESH_MIN_INTERVAL);
    }


    /**
     * Returns "" when unset, so callers can test for emptiness instead of null.
     */
    public static String getSearchAdPositionId(Context context) {
        SharedPreferences spf = context.getSharedPreferences(SharedPreferencesUtil.FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        return spf.getString(SEARCH_AD_POSITION_ID, "");
    }
    
    /**
     * Same empty-string fallback as the search position id.
     */
    public static String getWlanAdPositionId(Context context) {
        SharedPreferences spf = context.getSharedPreferences(SharedPreferencesUtil.FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        return spf.getString(WLAN_AD_POSITION_ID, "");
    }

    /**
     * Same empty-string fallback as the other position ids.
     */
    public static String getDadAdPositionId(Context context) {
        SharedPreferences spf = context.getSharedPreferences(SharedPreferencesUtil.FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        return spf.getString(DAD_AD_POSITION_ID, "");
    }
    /**
     * Same empty-string fallback as the other position ids.
     */
    public static String getMainAdPositionId(Context context) {
        SharedPreferences spf = context.getSharedPreferences(SharedPreferencesUtil.FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        return spf.getString(MAIN_AD_POSITION_ID, "");
    }

    /**
     * Each setter opens its own editor and commits at once, so storing all four switches costs
     * four separate synchronous writes.
     */
    public static void setSearchAdSwitch(Context context, boolean bValue) {
        SharedPreferences spf = context.getSharedPreferences(SharedPreferencesUtil.FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        spf.edit().putBoolean(SEARCH_AD_SWITCH, bValue).commit();
    }
    public static void setWlanAdSwitch(Context context, boolean bValue) {
        SharedPreferences spf = context.getSharedPreferences(SharedPreferencesUtil.FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        spf.edit().putBoolean(WLAN_AD_SWITCH, bValue).commit();
    }
    public static void setDadAdSwitch(Context context, boolean bValue) {
        SharedPreferences spf = context.getSharedPreferences(SharedPreferencesUtil.FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        spf.edit().putBoolean(DAD_AD_SWITCH, bValue).commit();
    }
    public static void setMainAdSwitch(Context context, boolean bValue) {
        SharedPreferences spf = context.getSharedPreferences(SharedPreferencesUtil.FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        spf.edit().putBoolean(MAIN_AD_SWITCH, bValue).commit();
    }
    /**
     * Stores the interval as given, overriding the three-minute default for later reads.
     */
    public static void setAdRefreshMinInterval(Context context, long interval) {
        SharedPreferences spf = context.getSharedPreferences(SharedPreferencesUtil.FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        spf.edit().putLong(AD_REFRESH_MIN_INTERVAL, interval).commit();
    }

    /**
     * Passing null to putString removes the key, after which the getter returns "" again.
     */
    public static void setSearchAdPositionId(Context context, String value) {
        SharedPreferences spf = context.getSharedPreferences(SharedPreferencesUtil.FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        spf.edit().putString(SEARCH_AD_POSITION_ID, value).commit();
    }
    public static void setWlanAdPositionId(Context context, String value) {
        SharedPreferences spf = context.getSharedPreferences(SharedPreferencesUtil.FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        spf.edit().putString(WLAN_AD_POSITION_ID, value).commit();
    }
    public static void setDadAdPositionId(Context context, String value) {
        SharedPreferences spf = context.getSharedPreferences(SharedPreferencesUtil.FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        spf.edit().putString(DAD_AD_POSITION_ID, value).commit();
    }
    public static void setMainAdPositionId(Context context, String value) {
        SharedPreferences spf = context.getSharedPreferences(SharedPreferencesUtil.FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        spf.edit().putString(MAIN_AD_POSITION_ID, value).commit();
    }
   
    /**
     * Only half of the visibility test; isShowOnlinePicture also requires non-empty content.
     */
    public static boolean getOnlinePictureSwitch(Context context) {
        SharedPreferences spf = context.getSharedPreferences(SharedPreferencesUtil.FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        return spf.getBoolean(ONLINE_PICTURE_SWITCH, false);
    }
    
    public static boolean getOnlineVideoSwitch(Context context) {
        SharedPreferences spf = context.getSharedPreferences(SharedPreferencesUtil.FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        return spf.getBoolean(ONLINE_VIDEO_SWITCH, false);
    }
    
    public static boolean getOnlineBookSwitch(Context context) {
        SharedPreferences spf = context.getSharedPreferences(SharedPreferencesUtil.FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        return spf.getBoolean(ONLINE_BOOK_SWITCH, false);
    }
    
    public static boolean getOnlineAppSwitch(Context context) {
        SharedPreferences spf = context.getSharedPreferences(SharedPreferencesUtil.FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        return spf.getBoolean(ONLINE_APP_SWITCH, false);
    }

    /**
     * Changes what isShowOnlinePicture and both init checks return on their next call.
     */
    public static void setOnlinePictureSwitch(Context context, boolean bValue) {
        SharedPreferences spf = context.getSharedPreferences(SharedPreferencesUtil.FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        spf.edit().putBoolean(ONLINE_PICTURE_SWITCH, bValue).commit();
    }

    public static void setOnlineVideoSwitch(Context context, boolean bValue) {
        SharedPreferences spf = context.getSharedPreferences(SharedPreferencesUtil.FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        spf.edit().putBoolean(ONLINE_VIDEO_SWITCH, bValue).commit();
    }

    public static void setOnlineBookSwitch(Context context, boolean bValue) {
        SharedPreferences spf = context.getSharedPreferences(SharedPreferencesUtil.FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        spf.edit().putBoolean(ONLINE_BOOK_SWITCH, bValue).commit();
    }

    public static void setOnlineAppSwitch(Context context, boolean bValue) {
        SharedPreferences spf = context.getSharedPreferences(SharedPreferencesUtil.FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        spf.edit().putBoolean(ONLINE_APP_SWITCH, bValue).commit();
    }
    
    /**
     * Both parts are needed: for example, switch true and content "" gives true && false = false,
     * so the tab stays hidden.
     */
    public static boolean isShowOnlinePicture(Context context) {
        boolean bOnlinePictureSwitch = SharedPreferencesUtil.getOnlinePictureSwitch(context);
        String content = SharedPreferencesUtil.getOnlinePictureContent(context);

        return bOnlinePictureSwitch && !TextUtils.isEmpty(content);
    }
    
    /**
     * Same rule as the picture tab: a stored switch of true plus non-empty video content.
     */
    public static boolean isShowOnlineVideo(Context context) {
        boolean bOnlineVideoSwitch = SharedPreferencesUtil.getOnlineVideoSwitch(context);
        String content = SharedPreferencesUtil.getOnlineVideoContent(context);

        return bOnlineVideoSwitch && !TextUtils.isEmpty(content);
    }
    
    /**
     * Same rule as the picture tab, using the book switch and content.
     */
    public static boolean isShowOnlineBook(Context context) {
        boolean bOnlineBookSwitch = SharedPreferencesUtil.getOnlineBookSwitch(context);
        String content = SharedPreferencesUtil.getOnlineBookContent(context);

        return bOnlineBookSwitch && !TextUtils.isEmpty(content);
    }
    
    /**
     * Same rule as the other tabs; isNeedInitAppStream and isNeedInitWebView build on this result.
     */
    public static boolean isShowOnlineApp(Context context) {
        boolean bOnlineAppSwitch = SharedPreferencesUtil.getOnlineAppSwitch(context);
        String content = SharedPreferencesUtil.getOnlineAppContent(context);

        return bOnlineAppSwitch && !TextUtils.isEmpty(content);
    }
    
    /**
     * Never returns null for an absent key; the "" fallback lets the startsWith checks below run
     * without a null test.
     */
    public static String getOnlinePictureContent(Context context) {
        SharedPreferences spf = context.getSharedPreferences(SharedPreferencesUtil.FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        return spf.getString(ONLINE_PICTURE_CONTENT, "");
    }
    
    public static String getOnlineVideoContent(Context context) {
        SharedPreferences spf = context.getSharedPreferences(SharedPreferencesUtil.FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        return spf.getString(ONLINE_VIDEO_CONTENT, "");
    }
    
    public static String getOnlineBookContent(Context context) {
        SharedPreferences spf = context.getSharedPreferences(SharedPreferencesUtil.FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        return spf.getString(ONLINE_BOOK_CONTENT, "");
    }
    
    public static String getOnlineAppContent(Context context) {
        SharedPreferences spf = context.getSharedPreferences(SharedPreferencesUtil.FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        return spf.getString(ONLINE_APP_CONTENT, "");
    }

    /**
     * Both the visibility check and the choice between WebView and stream init read this value.
     */
    public static void setOnlinePictureContent(Context context, String value) {
        SharedPreferences spf = context.getSharedPreferences(SharedPreferencesUtil.FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        spf.edit().putString(ONLINE_PICTURE_CONTENT, value).commit();
    }

    public static void setOnlineVideoContent(Context context, String value) {
        SharedPreferences spf = context.getSharedPreferences(SharedPreferencesUtil.FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        spf.edit().putString(ONLINE_VIDEO_CONTENT, value).commit();
    }

    public static void setOnlineBookContent(Context context, String value) {
        SharedPreferences spf = context.getSharedPreferences(SharedPreferencesUtil.FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        spf.edit().putString(ONLINE_BOOK_CONTENT, value).commit();
    }

    public static void setOnlineAppContent(Context context, String value) {
        SharedPreferences spf = context.getSharedPreferences(SharedPreferencesUtil.FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        spf.edit().putString(ONLINE_APP_CONTENT, value).commit();
    }
    
    /**
     * Returns "" when unset, which isShowPictureRedDot treats the same as "0".
     */
    public static String getOnlinePictureRedDotFlag(Context context) {
        SharedPreferences spf = context.getSharedPreferences(SharedPreferencesUtil.FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        return spf.getString(ONLINE_PICTURE_RED_DOT_FLAG, "");
    }
    
    public static String getOnlineVideoRedDotFlag(Context context) {
        SharedPreferences spf = context.getSharedPreferences(SharedPreferencesUtil.FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        return spf.getString(ONLINE_VIDEO_RED_DOT_FLAG, "");
    }
    
    public static String getOnlineBookRedDotFlag(Context context) {
        SharedPreferences spf = context.getSharedPreferences(SharedPreferencesUtil.FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        return spf.getString(ONLINE_BOOK_RED_DOT_FLAG, "");
    }
    
    public static String getOnlineAppRedDotFlag(Context context) {
        SharedPreferences spf = context.getSharedPreferences(SharedPreferencesUtil.FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        return spf.getString(ONLINE_APP_RED_DOT_FLAG, "");
    }
    
    /**
     * Storing a value that differs from the local copy makes isShowPictureRedDot return true.
     */
    public static void setOnlinePictureRedDotFlag(Context context, String value) {
        SharedPreferences spf = context.getSharedPreferences(SharedPreferencesUtil.FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        spf.edit().putString(ONLINE_PICTURE_RED_DOT_FLAG, value).commit();
    }
    
    public static void setOnlineVideoRedDotFlag(Context context, String value) {
        SharedPreferences spf = context.getSharedPreferences(SharedPreferencesUtil.FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        spf.edit().putString(ONLINE_VIDEO_RED_DOT_FLAG, value).commit();
    }
    
    public static void setOnlineBookRedDotFlag(Context context, String value) {
        SharedPreferences spf = context.getSharedPreferences(SharedPreferencesUtil.FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        spf.edit().putString(ONLINE_BOOK_RED_DOT_FLAG, value).commit();
        
    }
    
    public static void setOnlineAppRedDotFlag(Context context, String value) {
        SharedPreferences spf = context.getSharedPreferences(SharedPreferencesUtil.FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        spf.edit().putString(ONLINE_APP_RED_DOT_FLAG, value).commit();
        
    }
    
    /**
     * Returns "" when the local copy was never written.
     */
    public static String getOnlinePictureRedDotFlagLocal(Context context) {
        SharedPreferences spf = context.getSharedPreferences(SharedPreferencesUtil.FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        return spf.getString(ONLINE_PICTURE_RED_DOT_FLAG_LOCAL, "");
    }
    
    public static String getOnlineVideoRedDotFlagLocal(Context context) {
        SharedPreferences spf = context.getSharedPreferences(SharedPreferencesUtil.FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        return spf.getString(ONLINE_VIDEO_RED_DOT_FLAG_LOCAL, "");
    }
    
    public static String getOnlineBookRedDotFlagLocal(Context context) {
        SharedPreferences spf = context.getSharedPreferences(SharedPreferencesUtil.FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        return spf.getString(ONLINE_BOOK_RED_DOT_FLAG_LOCAL, "");
    }
    
    public static String getOnlineAppRedDotFlagLocal(Context context) {
        SharedPreferences spf = context.getSharedPreferences(SharedPreferencesUtil.FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        return spf.getString(ONLINE_APP_RED_DOT_FLAG_LOCAL, "");
    }
    
    /**
     * Storing the current flag value here makes isShowPictureRedDot return false until the flag
     * changes again.
     */
    public static void setOnlinePictureRedDotFlagLocal(Context context, String value) {
        SharedPreferences spf = context.getSharedPreferences(SharedPreferencesUtil.FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        spf.edit().putString(ONLINE_PICTURE_RED_DOT_FLAG_LOCAL, value).commit();
    }

    public static void setOnlineVideoRedDotFlagLocal(Context context, String value) {
        SharedPreferences spf = context.getSharedPreferences(SharedPreferencesUtil.FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        spf.edit().putString(ONLINE_VIDEO_RED_DOT_FLAG_LOCAL, value).commit();
    }

    public static void setOnlineBookRedDotFlagLocal(Context context, String value) {
        SharedPreferences spf = context.getSharedPreferences(SharedPreferencesUtil.FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        spf.edit().putString(ONLINE_BOOK_RED_DOT_FLAG_LOCAL, value).commit();
    }

    public static void setOnlineAppRedDotFlagLocal(Context context, String value) {
        SharedPreferences spf = context.getSharedPreferences(SharedPreferencesUtil.FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        spf.edit().putString(ONLINE_APP_RED_DOT_FLAG_LOCAL, value).commit();
    }
    
    /**
     * Example: flag "5" with local "" gives true; after the local copy is set to "5" it gives
     * false; flag "0" or "" gives false whatever the local copy holds.
     */
    public static boolean isShowVideoRedDot(Context context) {
        String videoRedDotFlag = SharedPreferencesUtil.getOnlineVideoRedDotFlag(context);
        // The empty check comes first, so equals is only called on a non-empty flag string.
        if (TextUtils.isEmpty(videoRedDotFlag) || "0".equals(videoRedDotFlag)
                || videoRedDotFlag.equals(SharedPreferencesUtil.getOnlineVideoRedDotFlagLocal(context))) {
            return false;
        }

        return true;
    }

    /**
     * Same three-way rule as the video dot, applied to the picture flag and its local copy.
     */
    public static boolean isShowPictureRedDot(Context context) {
        String pictureRedDotFlag = SharedPreferencesUtil.getOnlinePictureRedDotFlag(context);
        if (TextUtils.isEmpty(pictureRedDotFlag) || "0".equals(pictureRedDotFlag)
                || pictureRedDotFlag.equals(SharedPreferencesUtil.getOnlinePictureRedDotFlagLocal(context))) {
            return false;
        }

        return true;
    }

    /**
     * Same rule as the video dot, applied to the book flag and its local copy.
     */
    public static boolean isShowBookRedDot(Context context) {
        String bookRedDotFlag = SharedPreferencesUtil.getOnlineBookRedDotFlag(context);
        if (TextUtils.isEmpty(bookRedDotFlag) || "0".equals(bookRedDotFlag)
                || bookRedDotFlag.equals(SharedPreferencesUtil.getOnlineBookRedDotFlagLocal(context))) {
            return false;
        }

        return true;
    }

    /**
     * Same rule as the video dot, applied to the app flag and its local copy.
     */
    public static boolean isShowAppRedDot(Context context) {
        String appRedDotFlag = SharedPreferencesUtil.getOnlineAppRedDotFlag(context);
        if (TextUtils.isEmpty(appRedDotFlag) || "0".equals(appRedDotFlag)
                || appRedDotFlag.equals(SharedPreferencesUtil.getOnlineAppRedDotFlagLocal(context))) {
            return false;
        }

        return true;
    }
    
    /**
     * Reads from the default preferences and returns "2856" when setFileManagerSplashADPlaceID has
     * never stored a value.
     */
    public static String getFileManagerSplashADPlaceID() {
        return PreferenceManager.getDefaultSharedPreferences(AmigoFileManagerApp.getInstance())
                .getString(KEY_SPLASH_AD_PALCE_ID, "2856");
    }
    /**
     * Writes to the default preferences with a synchronous commit, so the getter above sees the
     * value at once.
     */
    public static void setFileManagerSplashADPlaceID(String adPlaceID) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(AmigoFileManagerApp.getInstance()).edit();
        editor.putString(KEY_SPLASH_AD_PALCE_ID, adPlaceID);
        editor.commit();
    }
    
    /**
     * Returns false until setLastDomainType stores a value.
     */
    public static boolean getLastDomainType(Context context) {
        SharedPreferences spf = context.getSharedPreferences(SharedPreferencesUtil.FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        return spf.getBoolean(LAST_DOMAIN_TYPE, false);
    }
    public static void setLastDomainType(Context context, boolean lastDomainType) {
        SharedPreferences spf = context.getSharedPreferences(SharedPreferencesUtil.FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        spf.edit().putBoolean(LAST_DOMAIN_TYPE, lastDomainType).commit();
    }
    
    /**
     * 判断是否需要初始化应用流模块
     */
    public static boolean isNeedInitAppStream(Context context) {
        // A true result already guarantees non-empty content, so the check below only decides on
        // the prefix.
        boolean onlineAppSwitch = SharedPreferencesUtil.isShowOnlineApp(context);
        String appUrl = SharedPreferencesUtil.getOnlineAppContent(context);
        // Example: switch on with content "feed" gives true; content starting with "https" also
        // starts with "http", so it gives false and the tab counts toward isNeedInitWebView
        // instead.
        return onlineAppSwitch && !appUrl.startsWith("http");
    }

    /**
     * 判断是否需要初始化信息流模块
     */
    public static boolean isNeedInitInfoStream(Context context) {
        // Covers the picture, video and book tabs only; the app tab is handled by
        // isNeedInitAppStream.
        boolean onlinePictureSwitch = SharedPreferencesUtil.isShowOnlinePicture(context);
        String pictureUrl = SharedPreferencesUtil.getOnlinePictureContent(context);
        boolean onlineVideoSwitch = SharedPreferencesUtil.isShowOnlineVideo(context);
        String videoUrl = SharedPreferencesUtil.getOnlineVideoContent(context);
        boolean onlineBookSwitch = SharedPreferencesUtil.isShowOnlineBook(context);
        String bookUrl = SharedPreferencesUtil.getOnlineBookContent(context);
        // Each tab counts only when it is shown and its content does not start with "http", the
        // opposite of the test in isNeedInitWebView.
        boolean needInitPicture = onlinePictureSwitch && !pictureUrl.startsWith("http");
        boolean needInitVideo = onlineVideoSwitch && !videoUrl.startsWith("http");
        boolean needInitBook = onlineBookSwitch && !bookUrl.startsWith("http");
        // A single qualifying tab is enough; if all three are hidden or all use "http" content,
        // the result is false.
        return needInitPicture || needInitVideo || needInitBook;
    }

    /**
     * 判断是否需要初始化webview
     */
    public static boolean isNeedInitWebView(Context context) {
        // Reads the same switches and contents as the two stream checks.
        boolean onlinePictureSwitch = SharedPreferencesUtil.isShowOnlinePicture(context);
        String pictureUrl = SharedPreferencesUtil.getOnlinePictureContent(context);
        boolean onlineVideoSwitch = SharedPreferencesUtil.isShowOnlineVideo(context);
        String videoUrl = SharedPreferencesUtil.getOnlineVideoContent(context);
        boolean onlineBookSwitch = SharedPreferencesUtil.isShowOnlineBook(context);
        String bookUrl = SharedPreferencesUtil.getOnlineBookContent(context);
        boolean onlineAppSwitch = SharedPreferencesUtil.isShowOnlineApp(context);
        String appUrl = SharedPreferencesUtil.getOnlineAppContent(context);
        // Each shown tab falls into exactly one of the stream or WebView checks. For example,
        // picture content starting with "https" and video content "feed" make both this method and
        // isNeedInitInfoStream return true.
        boolean needInitPicture = onlinePictureSwitch && pictureUrl.startsWith("http");
        boolean needInitVideo = onlineVideoSwitch && videoUrl.startsWith("http");
        boolean needInitBook = onlineBookSwitch && bookUrl.startsWith("http");
        // Unlike isNeedInitInfoStream, the app tab is counted here when its content starts with
        // "http".
        boolean needInitApp = onlineAppSwitch && appUrl.startsWith("http");
        return needInitPicture || needInitVideo || needInitBook || needInitApp;
    }
    
    /**
     * Stores the int as given; no range is checked against DEFAULT_FILE_VIEW_DEFAULT_ROOT_PATH.
     */
    public static void setFileViewDefaultRootPath(Context context, int path) {
        SharedPreferences spf = context.getSharedPreferences(
                SharedPreferencesUtil.FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        spf.edit().putInt(FILE_VIEW_DEFAULT_ROOT_PATH, path).commit();
    }

    /**
     * Returns DEFAULT_FILE_VIEW_DEFAULT_ROOT_PATH, 1, until a value has been stored.
     */
    public static int getFileViewDefaultRootPath(Context context) {
        SharedPreferences spf = context.getSharedPreferences(
                SharedPreferencesUtil.FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        return spf.getInt(FILE_VIEW_DEFAULT_ROOT_PATH, DEFAULT_FILE_VIEW_DEFAULT_ROOT_PATH);
    }

    /**
     * Defaults to true, so the dot shows on first use until setWlanRedDot(context, false) is
     * called.
     */
    public static boolean isShowWlanManagerRedDot(Context context) {
        SharedPreferences spf = context.getSharedPreferences(
                SharedPreferencesUtil.FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        return spf.getBoolean(WLAN_MANAGE_SWITCH, true);
    }

    /**
     * Writes the same key that isShowWlanManagerRedDot reads.
     */
    public static void setWlanRedDot(Context context, boolean show) {
        SharedPreferences spf = context.getSharedPreferences(
                SharedPreferencesUtil.FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        spf.edit().putBoolean(WLAN_MANAGE_SWITCH, show).commit();
    }

}
