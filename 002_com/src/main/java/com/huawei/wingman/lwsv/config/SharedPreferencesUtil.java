/*
 * Stores app settings as key-value pairs in Android SharedPreferences through static getter and
 * setter pairs, and holds no state of its own. Accessors without a Context use the default
 * preferences of the application singleton. Accessors that take a Context use the private file
 * named by FILEMANAGER_PREFERENCES, so a key written through one group cannot be read through the
 * other. Every setter writes with commit() and ignores the boolean it returns. The isShow and
 * isNeedInit methods turn stored switches, content strings and red-dot flags into display
 * decisions: content starting with "http" sends a tab to a web view, and other non-empty content
 * sends it to a native stream.
 */
package com.huawei.wingman.lwsv.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.vivo.wingman.lwsv.filemanager.AmigoFileManagerApp;

/**
 * Every member is static and no SharedPreferences handle is cached, so each call fetches the store
 * again and reads whatever the setters last committed in this process.
 */
public class SharedPreferencesUtil {

    //时间戳
    private final static String KEY_CONFIG_LAST_TIME = "GET_CONFIG_LAST_TIME";

    //获取的配置文件版本
    private final static String KEY_CONFIG_VERSION = "GET_CONFIG_VERSION";

    /**
     * Only saveLastTime and saveConfigFileInfo log with this tag; none of the other accessors log.
     */
    private static final String TAG = "FileManager_config_SharedPreferencesUtil";

    /**
     * Returns 0 when saveLastTime has never run. This value lives in the default preferences, so
     * it is a different value from getFileManagerLastRequestConfigTimeMillis, which reads the
     * named file.
     */
    public static  long getLastTime() {
        // The store comes from the application singleton rather than a caller's Context, so this
        // works only once AmigoFileManagerApp.getInstance() can supply a Context.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AmigoFileManagerApp.getInstance());
        return sp.getLong(KEY_CONFIG_LAST_TIME,0);
    }

    /**
     * The time is logged before it is written, so the log line appears even if the commit later
     * fails.
     */
    public static void saveLastTime(long time) {
        Log.d(TAG,"saveLastTime, time: "+time);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AmigoFileManagerApp.getInstance());
        SharedPreferences.Editor edit = sp.edit();
        edit.putLong(KEY_CONFIG_LAST_TIME,time);
        // commit() blocks the calling thread until the write finishes, and its success flag is
        // discarded here.
        edit.commit();
    }

    /**
     * The version is kept as a String and defaults to the literal "0" when nothing is stored, so
     * callers always get a non-null value unless null itself was stored.
     */
    public static String getConfigVersion() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AmigoFileManagerApp.getInstance());
        return sp.getString(KEY_CONFIG_VERSION,"0");
    }

    /**
     * Despite its name, this stores only the version string under KEY_CONFIG_VERSION and nothing
     * else about the file.
     */
    public static void saveConfigFileInfo(String version) {
        Log.d(TAG,"saveConfigFileInfo, version: "+version);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AmigoFileManagerApp.getInstance());
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(KEY_CONFIG_VERSION,version);
        edit.commit();
    }

    private final static String KEY_SPLASH_AD_PALCE_ID = "filemanager_splash_adplace_id";

    /**
     * Falls back to the literal "2856" when no id has been saved. Any caller comparing against
     * that literal depends on this default staying the same.
     */
    public static String getFileManagerSplashADPlaceID() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AmigoFileManagerApp.getInstance());
        return sp.getString(KEY_SPLASH_AD_PALCE_ID, "2856");
    }

    /**
     * Overwrites the id that getFileManagerSplashADPlaceID returns. The value goes to the default
     * preferences, not to FILEMANAGER_PREFERENCES.
     */
    public static void setFileManagerSplashADPlaceID(String id) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AmigoFileManagerApp.getInstance());
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(KEY_SPLASH_AD_PALCE_ID, id);
        edit.commit();
    }

    /**
     * 用来记录上次用户 在使用开关时使用的域名类型 http 、 https
     *  false，使用http；true ,使用https
     */
    public static final String LAST_DOMAIN_TYPE = "last_domain_type";

    /**
     * Reads the named private file and returns false until setLastDomainType has stored a value.
     * The constant FILEMANAGER_PREFERENCES is declared further down, which Java allows for static
     * finals.
     */
    public static boolean getLastDomainType(Context context) {
        SharedPreferences sharedPreference = context.getSharedPreferences(
                FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        return sharedPreference.getBoolean(LAST_DOMAIN_TYPE, false);
    }

    public static void setLastDomainType(Context context, boolean lastDomainType) {
        SharedPreferences sharedPreference = context.getSharedPreferences(
                FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        // Builds the edit, puts the value and commits it in one chain; the write is finished
        // before this method returns.
        sharedPreference.edit().putBoolean(LAST_DOMAIN_TYPE, lastDomainType).commit();
    }

    //-------------------------------------------嵌入式产品线配置信息相关内容 start ---------------------------------------------------------
    public final static String FILEMANAGER_PREFERENCES = "com.obtatec.filemanager_preferences";
    /**
     * Private key for the config version code of the last request; the getter below is the only
     * way to read it.
     */
    private final static String FILEMANAGER_LAST_REQUEST_CONFIG_VERSION_CODE = "filemanager_last_request_config_version_code";
    /**
     * Returns 0 when no request version code has been stored yet.
     */
    public static int getFileManagerLastRequestConfigVersionCode(Context context)
    {
        SharedPreferences share = context.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        int lvc = share.getInt(FILEMANAGER_LAST_REQUEST_CONFIG_VERSION_CODE, 0);
        return lvc;
    }

    /**
     * Stores the version code that getFileManagerLastRequestConfigVersionCode returns from now on.
     */
    public static void setFileManagerLastRequestConfigVersionCode(Context context, int lastVersionCode)
    {
        SharedPreferences share = context.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        share.edit().putInt(FILEMANAGER_LAST_REQUEST_CONFIG_VERSION_CODE, lastVersionCode).commit();
    }

    //请求嵌入式产品配置信息的最后一次时间
    private final static String FILEMANAGER_LAST_REQUEST_CONFIG_TIMEMILLIS = "filemanager_last_request_config_timemillis";
    /**
     * Returns 0 when no request time has been stored. A caller that subtracts this from the
     * current time therefore gets the full current time as the elapsed interval.
     */
    public static long getFileManagerLastRequestConfigTimeMillis(Context context)
    {
        SharedPreferences share = context.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        long lastTimeMillis = share.getLong(FILEMANAGER_LAST_REQUEST_CONFIG_TIMEMILLIS, 0);
        return lastTimeMillis;
    }

    /**
     * Records the time of the latest request in the named file; this is kept apart from
     * saveLastTime in the default preferences.
     */
    public static void setFileManagerLastRequestConfigTimeMillis(Context context, long lastTime)
    {
        SharedPreferences share = context.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        share.edit().putLong(FILEMANAGER_LAST_REQUEST_CONFIG_TIMEMILLIS, lastTime).commit();
    }

    private static final String FILEMANAGER_REQUEST_CONFIG_INTERVAL = "filemanager_request_config_interval";
    /**
     * Reads the request interval, which stays at one day until setFileManagerRequestConfigInterval
     * stores another value.
     */
    public static long getFileManagerRequestConfigInterval(Context context)
    {
        SharedPreferences share = context.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        // The default 24 × 60 × 60 × 1000 = 86,400,000 is computed in int and widened to long. It
        // fits well under the int maximum of 2,147,483,647, so nothing overflows.
        long l = share.getLong(FILEMANAGER_REQUEST_CONFIG_INTERVAL, 24 * 60 * 60 * 1000);  //默认1天
        return l;
    }

    /**
     * A stored interval replaces the one-day default for every later read. For example, storing
     * 3,600,000 makes the getter return 3,600,000 from then on.
     */
    public static void setFileManagerRequestConfigInterval(Context context, long interval)
    {
        SharedPreferences share = context.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        share.edit().putLong(FILEMANAGER_REQUEST_CONFIG_INTERVAL, interval).commit();
    }
    //-------------------------------------------嵌入式产品线配置信息相关内容 end ---------------------------------------------------------



    // 是否展示网络管理红点
    public static final String WLAN_MANAGE_SWITCH = "wlan_manage_switch";

    /**
     * The key "search_ad_position_id" is written out as a literal here and in the setter, so both
     * literals must stay identical or reads will miss the writes. An empty string comes back when
     * nothing has been stored.
     */
    public static String getSearchAdPositionId(Context context)
    {
        SharedPreferences share = context.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        return share.getString("search_ad_position_id", "");
    }

    /**
     * Writes under the same literal key that getSearchAdPositionId reads.
     */
    public static void setSearchAdPositionId(Context context, String positionId)
    {
        SharedPreferences share = context.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        share.edit().putString("search_ad_position_id", positionId).commit();
    }

    private static final String SEARCH_AD_SWITCH = "search_ad_switch";
    /**
     * The switch reads false until setSearchAdSwitch stores true.
     */
    public static boolean getSearchAdSwitch(Context context)
    {
        SharedPreferences share = context.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        return share.getBoolean(SEARCH_AD_SWITCH, false); // 默认关闭
    }

    public static void setSearchAdSwitch(Context context, boolean switchValue)
    {
        SharedPreferences share = context.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        share.edit().putBoolean(SEARCH_AD_SWITCH, switchValue).commit();
    }

    private static final String MAIN_AD_POSITION_ID = "main_ad_position_id";
    /**
     * Returns an empty string, not null, when no main ad position id has been stored.
     */
    public static String getMainAdPositionId(Context context)
    {
        SharedPreferences share = context.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        return share.getString(MAIN_AD_POSITION_ID, "");
    }

    public static void setMainAdPositionId(Context context, String positionId)
    {
        SharedPreferences share = context.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        share.edit().putString(MAIN_AD_POSITION_ID, positionId).commit();
    }

    private static final String MAIN_AD_SWITCH = "main_ad_switch";
    /**
     * The main ad switch is off by default, the same as the other ad switches in this class.
     */
    public static boolean getMainAdSwitch(Context context)
    {
        SharedPreferences share = context.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        return share.getBoolean(MAIN_AD_SWITCH, false); // 默认关闭
    }

    public static void setMainAdSwitch(Context context, boolean switchValue)
    {
        SharedPreferences share = context.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        share.edit().putBoolean(MAIN_AD_SWITCH, switchValue).commit();
    }


    private static final String DAD_AD_POSITION_ID = "dad_ad_position_id";
    /**
     * Returns "" when nothing is stored, so an empty-string check is enough to detect a missing
     * id.
     */
    public static String getDadAdPositionId(Context context)
    {
        SharedPreferences share = context.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        return share.getString(DAD_AD_POSITION_ID, "");
    }

    public static void setDadAdPositionId(Context context, String positionId)
    {
        SharedPreferences share = context.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        share.edit().putString(DAD_AD_POSITION_ID, positionId).commit();
    }

    private static final String DAD_AD_SWITCH = "dad_ad_switch";
    /**
     * Reads false until setDadAdSwitch stores true.
     */
    public static boolean getDadAdSwitch(Context context)
    {
        SharedPreferences share = context.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        return share.getBoolean(DAD_AD_SWITCH, false); // 默认关闭
    }

    public static void setDadAdSwitch(Context context, boolean switchValue)
    {
        SharedPreferences share = context.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        share.edit().putBoolean(DAD_AD_SWITCH, switchValue).commit();
    }

    private static final String WLAN_AD_POSITION_ID = "wlan_ad_position_id";
    /**
     * Returns "" when no WLAN ad position id has been stored.
     */
    public static String getWlanAdPositionId(Context context)
    {
        SharedPreferences share = context.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        return share.getString(WLAN_AD_POSITION_ID, "");
    }

    public static void setWlanAdPositionId(Context context, String positionId)
    {
        SharedPreferences share = context.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        share.edit().putString(WLAN_AD_POSITION_ID, positionId).commit();
    }

    private static final String WLAN_AD_SWITCH = "wlan_ad_switch";
    /**
     * The WLAN ad switch defaults to false; it is a different key from WLAN_MANAGE_SWITCH, which
     * controls the red dot.
     */
    public static boolean getWlanAdSwitch(Context context)
    {
        SharedPreferences share = context.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        return share.getBoolean(WLAN_AD_SWITCH, false); // 默认关闭
    }

    public static void setWlanAdSwitch(Context context, boolean switchValue)
    {
        SharedPreferences share = context.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        share.edit().putBoolean(WLAN_AD_SWITCH, switchValue).commit();
    }


    // 广告刷新最小间隔
    private static String AD_REFRESH_MIN_INTERVAL = "ad_refresh_min_interval";
    /**
     * Fallback returned by getAdRefreshMinInterval when no value is stored. Because the field is
     * public, static and not final, reassigning it changes later defaults but leaves any stored
     * value alone.
     */
    public static long DEFAULT_AD_REFRESH_MIN_INTERVAL = 180000 ;
    /**
     * A stored value always wins over DEFAULT_AD_REFRESH_MIN_INTERVAL, which is read fresh on
     * every call.
     */
    public static long getAdRefreshMinInterval(Context context)
    {
        SharedPreferences share = context.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        return share.getLong(AD_REFRESH_MIN_INTERVAL, DEFAULT_AD_REFRESH_MIN_INTERVAL);
    }

    public static void setAdRefreshMinInterval(Context context, long value)
    {
        SharedPreferences share = context.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        share.edit().putLong(AD_REFRESH_MIN_INTERVAL, value).commit();
    }

    // 默认文件浏览页的目录路径
    private static String FILE_VIEW_DEFAULT_ROOT_PATH = "file_view_default_root_path";
    /**
     * Fallback of 1 used by getFileViewDefaultRootPath; the getter is an int read, and the file
     * does not show what each number selects.
     */
    public static int DEFAULT_FILE_VIEW_DEFAULT_ROOT_PATH = 1;
    /**
     * Returns DEFAULT_FILE_VIEW_DEFAULT_ROOT_PATH, currently 1, until setFileViewDefaultRootPath
     * stores a value.
     */
    public static int getFileViewDefaultRootPath(Context context)
    {
        SharedPreferences share = context.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        return share.getInt(FILE_VIEW_DEFAULT_ROOT_PATH, DEFAULT_FILE_VIEW_DEFAULT_ROOT_PATH);
    }

    public static void setFileViewDefaultRootPath(Context context, int value)
    {
        SharedPreferences share = context.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        share.edit().putInt(FILE_VIEW_DEFAULT_ROOT_PATH, value).commit();
    }


    private static String ONLINE_APP_SWITCH = "online_app_switch";

    /**
     * The online app switch is off by default. isShowOnlineApp also needs non-empty content before
     * the tab counts as shown.
     */
    public static boolean getOnlineAppSwitch(Context context)
    {
        SharedPreferences share = context.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        return share.getBoolean(ONLINE_APP_SWITCH, false);
    }

    public static void setOnlineAppSwitch(Context context, boolean value)
    {
        SharedPreferences share = context.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        share.edit().putBoolean(ONLINE_APP_SWITCH, value).commit();
    }



    private static String ONLINE_APP_RED_DOT_FLAG = "online_app_red_dot_flag";

    /**
     * The stored app red-dot flag, which isShowAppRedDot compares against the local copy; it
     * defaults to "".
     */
    public static String getOnlineAppRedDotFlag(Context context)
    {
        SharedPreferences share = context.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        return share.getString(ONLINE_APP_RED_DOT_FLAG, "");
    }

    public static void setOnlineAppRedDotFlag(Context context, String value)
    {
        SharedPreferences share = context.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        share.edit().putString(ONLINE_APP_RED_DOT_FLAG, value).commit();
    }




    private static String ONLINE_APP_RED_DOT_FLAG_LOCAL = "online_app_red_dot_flag_local";

    /**
     * The local counterpart of the app red-dot flag. Storing the same string that
     * getOnlineAppRedDotFlag returns makes isShowAppRedDot return false.
     */
    public static String getOnlineAppRedDotFlagLocal(Context context)
    {
        SharedPreferences share = context.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        return share.getString(ONLINE_APP_RED_DOT_FLAG_LOCAL, "");
    }

    public static void setOnlineAppRedDotFlagLocal(Context context, String value)
    {
        SharedPreferences share = context.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        share.edit().putString(ONLINE_APP_RED_DOT_FLAG_LOCAL, value).commit();
    }




    private static String ONLINE_APP_CONTENT = "online_app_content";

    /**
     * Content for the app tab. Whether it is empty decides whether the tab shows, and whether it
     * starts with "http" decides between a web view and the app stream.
     */
    public static String getOnlineAppContent(Context context)
    {
        SharedPreferences share = context.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        return share.getString(ONLINE_APP_CONTENT, "");
    }

    public static void setOnlineAppContent(Context context, String value)
    {
        SharedPreferences share = context.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        share.edit().putString(ONLINE_APP_CONTENT, value).commit();
    }



    /**
     * True only when the switch is on and the content is non-empty. For example, switch true with
     * content "" gives false, and switch true with content "x" gives true.
     */
    public static boolean isShowOnlineApp(Context context)
    {
        return getOnlineAppSwitch(context) && !TextUtils.isEmpty(getOnlineAppContent(context));
    }


    /**
     * Shows the dot when the stored flag is non-empty, not "0", and different from the local flag.
     * For example, flag "3" with local "" gives true; after setOnlineAppRedDotFlagLocal stores "3"
     * it gives false; flag "0" always gives false.
     */
    public static boolean isShowAppRedDot(Context context)
    {
        String flag = getOnlineAppRedDotFlag(context);
        // Because && short-circuits, flag.equals is reached only after the emptiness check has
        // passed, so flag is never null there.
        return !TextUtils.isEmpty(flag) && !"0".equals(flag) && !flag.equals(getOnlineAppRedDotFlagLocal(context));
    }





    /**
     * The picture tab switch defaults to false.
     */
    private static String ONLINE_PICTURE_SWITCH = "online_picture_switch";

    public static boolean getOnlinePictureSwitch(Context context)
    {
        SharedPreferences share = context.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        return share.getBoolean(ONLINE_PICTURE_SWITCH, false);
    }

    public static void setOnlinePictureSwitch(Context context, boolean value)
    {
        SharedPreferences share = context.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        share.edit().putBoolean(ONLINE_PICTURE_SWITCH, value).commit();
    }



    /**
     * The stored picture red-dot flag; "" and "0" both mean no dot.
     */
    private static String ONLINE_PICTURE_RED_DOT_FLAG = "online_picture_red_dot_flag";

    public static String getOnlinePictureRedDotFlag(Context context)
    {
        SharedPreferences share = context.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        return share.getString(ONLINE_PICTURE_RED_DOT_FLAG, "");
    }

    public static void setOnlinePictureRedDotFlag(Context context, String value)
    {
        SharedPreferences share = context.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        share.edit().putString(ONLINE_PICTURE_RED_DOT_FLAG, value).commit();
    }



    /**
     * Local copy for the picture tab; writing the current stored flag here clears the picture red
     * dot.
     */
    private static String ONLINE_PICTURE_RED_DOT_FLAG_LOCAL = "online_picture_red_dot_flag_local";

    public static String getOnlinePictureRedDotFlagLocal(Context context)
    {
        SharedPreferences share = context.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        return share.getString(ONLINE_PICTURE_RED_DOT_FLAG_LOCAL, "");
    }

    public static void setOnlinePictureRedDotFlagLocal(Context context, String value)
    {
        SharedPreferences share = context.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        share.edit().putString(ONLINE_PICTURE_RED_DOT_FLAG_LOCAL, value).commit();
    }




    /**
     * Picture content string; an empty string keeps the picture tab hidden whatever the switch
     * says.
     */
    private static String ONLINE_PICTURE_CONTENT = "online_picture_content";

    public static String getOnlinePictureContent(Context context)
    {
        SharedPreferences share = context.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        return share.getString(ONLINE_PICTURE_CONTENT, "");
    }

    public static void setOnlinePictureContent(Context context, String value)
    {
        SharedPreferences share = context.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        share.edit().putString(ONLINE_PICTURE_CONTENT, value).commit();
    }




    /**
     * Requires both the switch and non-empty content. With the switch off it returns false without
     * reading the content.
     */
    public static boolean isShowOnlinePicture(Context context)
    {
        return getOnlinePictureSwitch(context) && !TextUtils.isEmpty(getOnlinePictureContent(context));
    }


    /**
     * Uses the same rule as isShowAppRedDot but with the picture keys: for example, flag "2" and
     * local "1" show the dot, while flag "2" and local "2" do not.
     */
    public static boolean isShowPictureRedDot(Context context)
    {
        String flag = getOnlinePictureRedDotFlag(context);
        return !TextUtils.isEmpty(flag) && !"0".equals(flag) && !flag.equals(getOnlinePictureRedDotFlagLocal(context));
    }



    /**
     * The video tab switch defaults to false.
     */
    private static String ONLINE_VIDEO_SWITCH = "online_video_switch";

    public static boolean getOnlineVideoSwitch(Context context)
    {
        SharedPreferences share = context.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        return share.getBoolean(ONLINE_VIDEO_SWITCH, false);
    }

    public static void setOnlineVideoSwitch(Context context, boolean value)
    {
        SharedPreferences share = context.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        share.edit().putBoolean(ONLINE_VIDEO_SWITCH, value).commit();
    }


    /**
     * The stored video red-dot flag, compared in isShowVideoRedDot with its local copy.
     */
    private static String ONLINE_VIDEO_RED_DOT_FLAG = "online_video_red_dot_flag";

    public static String getOnlineVideoRedDotFlag(Context context)
    {
        SharedPreferences share = context.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        return share.getString(ONLINE_VIDEO_RED_DOT_FLAG, "");
    }

    public static void setOnlineVideoRedDotFlag(Context context, String value)
    {
        SharedPreferences share = context.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        share.edit().putString(ONLINE_VIDEO_RED_DOT_FLAG, value).commit();
    }




    /**
     * Local video flag; the dot hides once this equals the stored flag.
     */
    private static String ONLINE_VIDEO_RED_DOT_FLAG_LOCAL = "online_video_red_dot_flag_local";

    public static String getOnlineVideoRedDotFlagLocal(Context context)
    {
        SharedPreferences share = context.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        return share.getString(ONLINE_VIDEO_RED_DOT_FLAG_LOCAL, "");
    }

    public static void setOnlineVideoRedDotFlagLocal(Context context, String value)
    {
        SharedPreferences share = context.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        share.edit().putString(ONLINE_VIDEO_RED_DOT_FLAG_LOCAL, value).commit();
    }




    /**
     * Video content string, which defaults to "".
     */
    private static String ONLINE_VIDEO_CONTENT = "online_video_content";

    public static String getOnlineVideoContent(Context context)
    {
        SharedPreferences share = context.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        return share.getString(ONLINE_VIDEO_CONTENT, "");
    }

    public static void setOnlineVideoContent(Context context, String value)
    {
        SharedPreferences share = context.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        share.edit().putString(ONLINE_VIDEO_CONTENT, value).commit();
    }




    /**
     * Returns false whenever the video switch is off or the content is empty.
     */
    public static boolean isShowOnlineVideo(Context context)
    {
        return getOnlineVideoSwitch(context) && !TextUtils.isEmpty(getOnlineVideoContent(context));
    }


    /**
     * Shows the video dot only for a non-empty flag other than "0" that differs from the local
     * copy.
     */
    public static boolean isShowVideoRedDot(Context context)
    {
        String flag = getOnlineVideoRedDotFlag(context);
        return !TextUtils.isEmpty(flag) && !"0".equals(flag) && !flag.equals(getOnlineVideoRedDotFlagLocal(context));
    }





    /**
     * The book tab switch defaults to false.
     */
    private static String ONLINE_BOOK_SWITCH = "online_book_switch";

    public static boolean getOnlineBookSwitch(Context context)
    {
        SharedPreferences share = context.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        return share.getBoolean(ONLINE_BOOK_SWITCH, false);
    }

    public static void setOnlineBookSwitch(Context context, boolean value)
    {
        SharedPreferences share = context.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        share.edit().putBoolean(ONLINE_BOOK_SWITCH, value).commit();
    }



    /**
     * The stored book red-dot flag; the default "" means no dot.
     */
    private static String ONLINE_BOOK_RED_DOT_FLAG = "online_book_red_dot_flag";

    public static String getOnlineBookRedDotFlag(Context context)
    {
        SharedPreferences share = context.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        return share.getString(ONLINE_BOOK_RED_DOT_FLAG, "");
    }

    public static void setOnlineBookRedDotFlag(Context context, String value)
    {
        SharedPreferences share = context.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        share.edit().putString(ONLINE_BOOK_RED_DOT_FLAG, value).commit();
    }




    /**
     * Local book flag; storing the current stored flag here turns the book dot off.
     */
    private static String ONLINE_BOOK_RED_DOT_FLAG_LOCAL = "online_book_red_dot_flag_local";

    public static String getOnlineBookRedDotFlagLocal(Context context)
    {
        SharedPreferences share = context.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        return share.getString(ONLINE_BOOK_RED_DOT_FLAG_LOCAL, "");
    }

    public static void setOnlineBookRedDotFlagLocal(Context context, String value)
    {
        SharedPreferences share = context.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        share.edit().putString(ONLINE_BOOK_RED_DOT_FLAG_LOCAL, value).commit();
    }




    /**
     * Book content string; its "http" prefix decides between a web view and the info stream in the
     * methods below.
     */
    private static String ONLINE_BOOK_CONTENT = "online_book_content";

    public static String getOnlineBookContent(Context context)
    {
        SharedPreferences share = context.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        return share.getString(ONLINE_BOOK_CONTENT, "");
    }

    public static void setOnlineBookContent(Context context, String value)
    {
        SharedPreferences share = context.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        share.edit().putString(ONLINE_BOOK_CONTENT, value).commit();
    }




    /**
     * Same rule as the other tabs: switch on and content non-empty.
     */
    public static boolean isShowOnlineBook(Context context)
    {
        return getOnlineBookSwitch(context) && !TextUtils.isEmpty(getOnlineBookContent(context));
    }

    /**
     * Unlike every other boolean here, this defaults to true, so the WLAN management red dot shows
     * until setWlanRedDot stores false.
     */
    public static boolean isShowWlanManagerRedDot(Context context){
        SharedPreferences share = context.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        return share.getBoolean(WLAN_MANAGE_SWITCH, true);
    }
    /**
     * Writes the same WLAN_MANAGE_SWITCH key that isShowWlanManagerRedDot reads.
     */
    public static void setWlanRedDot(Context context,boolean ShowWlanRedDot){
        SharedPreferences share = context.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE);
        share.edit().putBoolean(WLAN_MANAGE_SWITCH,ShowWlanRedDot).commit();
    }

    /**
     * Book tab version of the red-dot rule: a non-empty flag, not "0", that differs from the local
     * copy.
     */
    public static boolean isShowBookRedDot(Context context)
    {
        String flag = getOnlineBookRedDotFlag(context);
        return !TextUtils.isEmpty(flag) && !"0".equals(flag) && !flag.equals(getOnlineBookRedDotFlagLocal(context));
    }


    // -----------------------------------------------针对不同内容处理逻辑，start------------------------------------------------------------------------------------------------------------------

    //判断是否要初始化信息流
    public static boolean isNeedInitInfoStream(Context context) {
        // Each isShow call reads the content again and the getter below reads it once more, so
        // every tab's content is fetched twice per call.
        boolean showPic = isShowOnlinePicture(context);
        String contentPic = getOnlinePictureContent(context);

        boolean showVideo = isShowOnlineVideo(context);
        String contentVideo = getOnlineVideoContent(context);

        boolean showBook = isShowOnlineBook(context);
        String contentBook = getOnlineBookContent(context);

        //图片、视频、资讯 其中任意一个展示且不是http开头就展示信息流
        boolean picInfoStream = showPic && !contentPic.startsWith("http");
        // startsWith("http") also matches "https", so only non-http content counts toward the info
        // stream. If a tab is shown its content is non-empty, and short-circuiting skips
        // startsWith when it is not shown.
        boolean videoInfoStream = showVideo && !contentVideo.startsWith("http");
        boolean bookInfoStream = showBook && !contentBook.startsWith("http");
        // For example, picture content "feed" with the switch on gives true. Picture content
        // starting with "https" plus a hidden video and book tab gives false.
        return (picInfoStream || videoInfoStream || bookInfoStream);
    }

    //是否要初始化应用推荐
    public static boolean isNeedInitAppStream(Context context) {
        // The app tab alone decides this result; the picture, video and book settings have no
        // effect here.
        boolean showApp = isShowOnlineApp(context);
        String contentApp = getOnlineAppContent(context);
        //应用推荐不是http开头就展示应用流
        boolean appInfoStream = showApp && !contentApp.startsWith("http");
        // True only when the app tab is shown and its content does not start with "http". Such
        // content goes to the web view check below instead.
        return appInfoStream;
    }

    //是否要初始化webview
    public static boolean isNeedInitWebView(Context context) {
        /**
         * 各tab内容都使用 先判断开关是否开 再判断是否有加载地址 "http"开始的才使用webview
         */
        boolean showPic = isShowOnlinePicture(context);
        // These reads repeat those in isNeedInitInfoStream. For any shown tab, exactly one of the
        // two methods counts it, depending on the "http" prefix.
        String contentPic = getOnlinePictureContent(context);

        boolean showVideo = isShowOnlineVideo(context);
        String contentVideo = getOnlineVideoContent(context);

        boolean showBook = isShowOnlineBook(context);
        String contentBook = getOnlineBookContent(context);

        // This method also includes the app tab, which isNeedInitInfoStream leaves out, so app
        // content starting with "http" can require a web view while no info stream is needed.
        boolean showApp = isShowOnlineApp(context);
        String contentApp = getOnlineAppContent(context);

        //图片、视频、资讯、应用 其中任意一个要初始化webview，就初始化。
        boolean picWebview = showPic && contentPic.startsWith("http");
        // For a tab that is not shown, && skips startsWith, so an empty content string never
        // reaches it.
        boolean videoWebview = showVideo && contentVideo.startsWith("http");
        boolean bookWebview = showBook && contentBook.startsWith("http");
        boolean appWebview = showApp && contentApp.startsWith("http");

        // One shown tab with http content is enough. For example, book content starting with
        // "https" with the book switch on returns true even if every other tab is off.
        return picWebview || videoWebview || bookWebview || appWebview;
    }

    // -----------------------------------------------针对不同内容处理逻辑，end------------------------------------------------------------------------------------------------------------------
}
