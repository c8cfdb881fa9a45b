/*
 * Stores and reads app settings through Android SharedPreferences: config version and request
 * timing, on/off switches and content addresses for the online video, app, picture and book
 * sections, red-dot flags, ad switches and position ids, a default root path and a domain-type
 * boolean. Two stores are used. One is the default shared preferences of the application instance,
 * reached without a Context; the other is the private file named by FILEMANAGER_PREFERENCES,
 * reached through the caller's Context, and a key written to one is not seen by the other. Each
 * setter opens an editor, writes one key and calls commit, which writes synchronously. Each getter
 * supplies a default for an absent key. The isShow, isNeedInit and red-dot checks combine stored
 * switches, content strings and flags at call time, so their answers follow whichever setters were
 * called last.
 */
package com.quatalio.app.android.timelyInfo.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.quatalio.app.android.timelyInfo.filemanager.AmigoFileManagerApp;

/**
 * Every member is static and the class holds no state of its own; all values live in the two
 * preference stores, so any component calling these methods reads the same committed values.
 */
public class SharedPreferencesUtil {
    /**
     * Log tag used only by saveConfigFileInfo and saveLastTime.
     */
    private static final String TAG = "FileManager_config_SharedPreferencesUtil";
    /**
     * 保存配置文件的一些信息（版本，上次请求的时间）
     */
    private static final String KEY_CONFIG_VERSION = "GET_CONFIG_VERSION";
    /**
     * KEY_CONFIG_VERSION and KEY_CONFIG_LAST_TIME live in the default store, apart from the
     * similarly named request-time and version-code keys kept in the FILEMANAGER_PREFERENCES file.
     */
    private static final String KEY_CONFIG_LAST_TIME = "GET_CONFIG_LAST_TIME";

    /**
     * 浏览,wlan管理的红点开关配置
     */
    public static final String WLAN_MANAGE_SWITCH = "wlan_manage_switch";
    //浏览服务器域名类型
    public static final String LAST_DOMAIN_TYPE = "last_domain_type";
    /**
     * Name of the private preference file opened by every method that takes a Context;
     * MODE_PRIVATE keeps it readable only by this app's uid.
     */
    public static final String FILEMANAGER_PREFERENCES = "com.obtatec.filemanager_preferences";
    private static String ONLINE_VIDEO_SWITCH = "online_video_switch";
    private static String ONLINE_VIDEO_CONTENT = "online_video_content";
    private static String FILE_VIEW_DEFAULT_ROOT_PATH = "file_view_default_root_path";
    /**
     * Fallback returned by getFileViewDefaultRootPath when no path was stored. It is public and
     * not final, and the getter reads it at call time, so any assignment to it changes that
     * fallback.
     */
    public static int DEFAULT_FILE_VIEW_DEFAULT_ROOT_PATH = 1;

    private static String ONLINE_BOOK_SWITCH = "online_book_switch";
    private static String ONLINE_BOOK_CONTENT = "online_book_content";

    private static String ONLINE_PICTURE_SWITCH = "online_picture_switch";
    private static String ONLINE_PICTURE_CONTENT = "online_picture_content";

    private static String ONLINE_APP_SWITCH = "online_app_switch";
    private static String ONLINE_APP_CONTENT = "online_app_content";

    private static String ONLINE_APP_RED_DOT_FLAG_LOCAL = "online_app_red_dot_flag_local";
    private static String ONLINE_APP_RED_DOT_FLAG = "online_app_red_dot_flag";

    private static String ONLINE_BOOK_RED_DOT_FLAG_LOCAL = "online_book_red_dot_flag_local";
    private static String ONLINE_BOOK_RED_DOT_FLAG = "online_book_red_dot_flag";

    private static String ONLINE_PICTURE_RED_DOT_FLAG_LOCAL = "online_picture_red_dot_flag_local";
    private static String ONLINE_PICTURE_RED_DOT_FLAG = "online_picture_red_dot_flag";

    private static String ONLINE_VIDEO_RED_DOT_FLAG_LOCAL = "online_video_red_dot_flag_local";
    private static String ONLINE_VIDEO_RED_DOT_FLAG = "online_video_red_dot_flag";

    private static String AD_REFRESH_MIN_INTERVAL ="ad_refresh_min_interval";
    /**
     * 3L * 60L * 1000L = 180,000 ms, three minutes; the L suffixes keep the product in long
     * arithmetic. getAdRefreshMinInterval returns it when no interval was stored.
     */
    public static long DEFAULT_AD_REFRESH_MIN_INTERVAL=3L*60L*1000L;

    /**
     * Writes the version into the default store, where getConfigVersion reads it back; commit
     * blocks until the value is written and its boolean result is not checked.
     */
    public static void saveConfigFileInfo(String version) {
        Log.d(TAG, "saveConfigFileInfo, version: " + version);
        SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(AmigoFileManagerApp.getInstance()).edit();
        ed.putString(KEY_CONFIG_VERSION, version);
        ed.commit();
    }

    /**
     * Stores the time under KEY_CONFIG_LAST_TIME in the default store; getLastTime is the matching
     * reader.
     */
    public static void saveLastTime(long lastTime) {
        Log.d(TAG, "saveLastTime, time: " + lastTime);
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(AmigoFileManagerApp.getInstance()).edit();
        editor.putLong(KEY_CONFIG_LAST_TIME, lastTime);
        editor.commit();
    }

    /**
     * Returns the string "0" when saveConfigFileInfo has never run, so callers always get a
     * non-null string unless null itself was saved.
     */
    public static String getConfigVersion() {
        return PreferenceManager.getDefaultSharedPreferences(AmigoFileManagerApp.getInstance()).getString(
                KEY_CONFIG_VERSION, "0");
    }

    /**
     * Returns 0 when saveLastTime has never run; a caller subtracting it from the current time in
     * milliseconds then gets the whole clock value as the elapsed time.
     */
    public static long getLastTime() {
        return PreferenceManager.getDefaultSharedPreferences(AmigoFileManagerApp.getInstance()).getLong(
                KEY_CONFIG_LAST_TIME, 0);
    }

    /**
     * 文件管理器上次请求config时的APP版本号
     */
    public static int getFileManagerLastRequestConfigVersionCode(Context ctx) {
        // Reads from the named file rather than the default store, so it is independent of
        // getConfigVersion; 0 is returned when no code was saved.
        return ctx.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE).getInt(
                "filemanager_last_request_config_version_code", 0);
    }

    /**
     * Writes the int under the same literal key the getter reads, so the two key strings must stay
     * identical.
     */
    public static void setFileManagerLastRequestConfigVersionCode(Context ctx, int
            lastTimeVersionCode) {
        ctx.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE).edit()
                .putInt("filemanager_last_request_config_version_code",
                        lastTimeVersionCode).commit();
    }

    /**
     * 文件管理器上次请求config的时间,单位-毫秒
     */
    public static long getFileManagerLastRequestConfigTimeMillis(Context ctx) {
        // Returns 0 when nothing was saved, so any interval compared against the current time
        // counts as already elapsed.
        return ctx.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE).getLong(
                "filemanager_last_request_config_timemillis", 0);
    }

    /**
     * Setter paired with getFileManagerLastRequestConfigTimeMillis; both spell the key as a
     * literal, so a change to one spelling must be made in both.
     */
    public static void setFileManagerLastRequestConfigTimeMillis(Context ctx,
                                                                 long lastRequestConfigTimeMillis) {
        ctx.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE).edit()
                .putLong("filemanager_last_request_config_timemillis",
                        lastRequestConfigTimeMillis).commit();
    }

    /**
     * 获取文件管理器请求config的时间间隔,单位是毫秒,默认间隔为24小时
     */
    public static long getFileManagerRequestConfigInterval(Context ctx) {
        // The default 1000 * 60 * 60 * 24 = 86,400,000 ms (24 hours) is computed in int
        // arithmetic, which it fits, and widened to long for getLong.
        return ctx.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE).getLong(
                "filemanager_request_config_interval", 1000 * 60 * 60 * 24);
    }

    /**
     * A stored interval replaces the 24-hour default until another value is written; no range
     * check is applied, so zero or negative values are stored as given.
     */
    public static void setFileManagerRequestConfigInterval(Context ctx, long
            fileManagerRequestConfigInterval) {
        ctx.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE).edit()
                .putLong("filemanager_request_config_interval",
                        fileManagerRequestConfigInterval).commit();
    }

    /**
     * 文件管理器开屏广告ID
     */
    private static final String KEY_SPLASH_AD_PALCE_ID = "filemanager_splash_adplace_id";

    /**
     * Returns "2856" when no id was saved. This key lives in the default store, while the main,
     * search, wlan and dad position ids below live in the named file.
     */
    public static String getFileManagerSplashADPlaceID() {
        return PreferenceManager.getDefaultSharedPreferences(AmigoFileManagerApp.getInstance()).getString(
                KEY_SPLASH_AD_PALCE_ID, "2856");
    }

    /**
     * Writes to the default store read by getFileManagerSplashADPlaceID; commit is synchronous.
     */
    public static void setFileManagerSplashADPlaceID(String id) {
        SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(AmigoFileManagerApp.getInstance()).edit();
        ed.putString(KEY_SPLASH_AD_PALCE_ID, id);
        ed.commit();
    }

    /**
     * 获取线上视频开关
     */
    public static boolean getOnlineVideoSwitch(Context ctx) {
        // Defaults to false, so the video section counts as off until setOnlineVideoSwitch(ctx,
        // true) is stored.
        return ctx.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE)
                .getBoolean(ONLINE_VIDEO_SWITCH, false);
    }

    public static void setOnlineVideoSwitch(Context ctx, boolean flag) {
        ctx.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE).edit()
                .putBoolean(ONLINE_VIDEO_SWITCH, flag)
                .commit();
    }


    /**
     * 获取线上视频地址
     */
    public static String getOnlineVideoContent(Context ctx) {
        // Defaults to the empty string, which isShowOnlineVideo treats as no content.
        return ctx.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE)
                .getString(ONLINE_VIDEO_CONTENT, "");
    }

    public static void setOnlineVideoContent(Context ctx, String videoUrl) {
        ctx.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(ONLINE_VIDEO_CONTENT, videoUrl)
                .commit();
    }

    /**
     * True only when the switch is on and the content is non-empty. For example, switch true with
     * content "" gives false, and switch false with any content gives false.
     */
    public static boolean isShowOnlineVideo(Context ctx) {
        boolean isSwitchOn = getOnlineVideoSwitch(ctx);
        String content = getOnlineVideoContent(ctx);
        return isSwitchOn && !TextUtils.isEmpty(content);
    }

    /**
     * 获取线上APP开关
     */
    public static boolean getOnlineAppSwitch(Context ctx) {
        return ctx.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE)
                .getBoolean(ONLINE_APP_SWITCH, false);
    }

    public static void setOnlineAppSwitch(Context ctx, boolean flag) {
        ctx.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE).edit()
                .putBoolean(ONLINE_APP_SWITCH, flag)
                .commit();
    }


    /**
     * 获取线上APP地址
     */
    public static String getOnlineAppContent(Context ctx) {
        return ctx.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE)
                .getString(ONLINE_APP_CONTENT, "");
    }

    public static void setOnlineAppContent(Context ctx, String appUrl) {
        ctx.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(ONLINE_APP_CONTENT, appUrl)
                .commit();
    }

    /**
     * Same rule as isShowOnlineVideo, applied to the app switch and app content.
     */
    public static boolean isShowOnlineApp(Context ctx) {
        boolean isSwitchOn = getOnlineAppSwitch(ctx);
        String uri = getOnlineAppContent(ctx);
        return isSwitchOn && !TextUtils.isEmpty(uri);
    }

    /**
     * 获取线上图片开关
     */
    public static boolean getOnlinePictureSwitch(Context ctx) {
        return ctx.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE)
                .getBoolean(ONLINE_PICTURE_SWITCH, false);
    }

    public static void setOnlinePictureSwitch(Context ctx, boolean flag) {
        ctx.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE).edit()
                .putBoolean(ONLINE_PICTURE_SWITCH, flag)
                .commit();
    }


    /**
     * 获取线上图片地址
     */
    public static String getOnlinePictureContent(Context ctx) {
        return ctx.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE)
                .getString(ONLINE_PICTURE_CONTENT, "");
    }

    public static void setOnlinePictureContent(Context ctx, String pictureUrl) {
        ctx.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(ONLINE_PICTURE_CONTENT, pictureUrl)
                .commit();
    }


    /**
     * Same rule applied to the picture switch and picture content.
     */
    public static boolean isShowOnlinePicture(Context ctx) {
        boolean isSwitchOn = getOnlinePictureSwitch(ctx);
        String url = getOnlinePictureContent(ctx);
        return isSwitchOn && !TextUtils.isEmpty(url);
    }

    /**
     * 获取线上书籍开关
     */
    public static boolean getOnlineBookSwitch(Context ctx) {
        return ctx.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE)
                .getBoolean(ONLINE_BOOK_SWITCH, false);
    }

    public static void setOnlineBookSwitch(Context ctx, boolean flag) {
        ctx.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE).edit()
                .putBoolean(ONLINE_BOOK_SWITCH, flag)
                .commit();
    }


    /**
     * 获取线上书籍地址
     */
    public static String getOnlineBookContent(Context ctx) {
        return ctx.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE)
                .getString(ONLINE_BOOK_CONTENT, "");
    }

    public static void setOnlineBookContent(Context ctx, String bookUrl) {
        ctx.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(ONLINE_BOOK_CONTENT, bookUrl)
                .commit();
    }


    /**
     * Same rule applied to the book switch and book content.
     */
    public static boolean isShowOnlineBook(Context ctx) {
        boolean isSwitchOn = getOnlineBookSwitch(ctx);
        String bookUrl = getOnlineBookContent(ctx);
        return isSwitchOn && !TextUtils.isEmpty(bookUrl);
    }

    /**
     * 文件管理路径首页的默认根目录
     */
    public static int getFileViewDefaultRootPath(Context ctx) {
        // Reads the int from the named file, falling back to DEFAULT_FILE_VIEW_DEFAULT_ROOT_PATH
        // as it stands when the call is made.
        return ctx.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE).getInt(FILE_VIEW_DEFAULT_ROOT_PATH,
                DEFAULT_FILE_VIEW_DEFAULT_ROOT_PATH);
    }

    public static void setFileViewDefaultRootPath(Context ctx, int path) {
        ctx.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE).edit()
                .putInt(FILE_VIEW_DEFAULT_ROOT_PATH, path)
                .commit();
    }


    /**
     * True when at least one of the picture, video or book sections is shown and its content does
     * not start with "http". Because && short-circuits, startsWith runs only when isShow was true,
     * so the content read again just below was non-empty at the isShow check.
     */
    public static boolean isNeedInitInfoStream(Context ctx) {
        boolean isShowPicture = isShowOnlinePicture(ctx);
        String pictureUrl = getOnlinePictureContent(ctx);

        boolean isShowVideo = isShowOnlineVideo(ctx);
        String videoUrl = getOnlineVideoContent(ctx);

        boolean isShowBook = isShowOnlineBook(ctx);
        String bookUrl = getOnlineBookContent(ctx);

        boolean isNeedInitPicture = isShowPicture && !pictureUrl.startsWith("http");
        boolean isNeedInitVideo = isShowVideo && !videoUrl.startsWith("http");
        boolean isNeedInitBook = isShowBook && !bookUrl.startsWith("http");
        return isNeedInitPicture || isNeedInitVideo || isNeedInitBook;
    }

    /**
     * App-section counterpart of isNeedInitInfoStream: true when the app section is shown and its
     * content lacks the "http" prefix.
     */
    public static boolean isNeedInitAppStream(Context ctx) {
        boolean isShowApp = isShowOnlineApp(ctx);
        String appUrl = getOnlineAppContent(ctx);
        return isShowApp && !appUrl.startsWith("http");
    }

    /**
     * 信息流地址或应用广场地址为http链接时需要初始化webview
     */
    public static boolean isNeedInitWebView(Context ctx) {
        // Mirror of isNeedInitInfoStream and isNeedInitAppStream, applied to all four sections at
        // once. For a shown section, its content is counted either here, when it starts with
        // "http", or in the matching stream check otherwise, never in both.
        boolean isShowPicture = isShowOnlinePicture(ctx);
        String pictureUrl = getOnlinePictureContent(ctx);

        boolean isShowVideo = isShowOnlineVideo(ctx);
        String videoUrl = getOnlineVideoContent(ctx);

        boolean isShowBook = isShowOnlineBook(ctx);
        String bookUrl = getOnlineBookContent(ctx);

        boolean isShowApp = isShowOnlineApp(ctx);
        String appUrl = getOnlineAppContent(ctx);

        boolean isNeedInitPicture = isShowPicture && pictureUrl.startsWith("http");
        boolean isNeedInitVideo = isShowVideo && videoUrl.startsWith("http");
        boolean isNeedInitBook = isShowBook && bookUrl.startsWith("http");
        boolean isNeedInitApp = isShowApp && appUrl.startsWith("http");
        return isNeedInitPicture || isNeedInitVideo || isNeedInitBook || isNeedInitApp;
    }

    /**
     * A dot shows when the stored flag is non-empty, is not "0", and differs from the _LOCAL flag.
     * Example: flag "5" with local "" shows; once local is set to "5" it hides; a new flag "6"
     * shows it again.
     */
    public static boolean isShowAppRedDot(Context ctx) {
        String appFlag = getOnlineAppRedDotFlag(ctx);
        // isEmpty returns true for null as well as for "", so the later equals calls are never
        // made on a null flag.
        return !TextUtils.isEmpty(appFlag) && !"0".equals(appFlag) && !appFlag.equals(getOnlineAppRedDotFlagLocal(ctx));
    }

    /**
     * Same red-dot rule, using the picture flag and its local copy.
     */
    public static boolean isShowPictureRedDot(Context ctx) {
        String picFlag = getOnlinePictureRedDotFlag(ctx);
        return !TextUtils.isEmpty(picFlag) && !"0".equals(picFlag) && !picFlag.equals(getOnlinePictureRedDotFlagLocal(ctx));
    }

    /**
     * Same red-dot rule, using the video flag and its local copy.
     */
    public static boolean isShowVideoRedDot(Context ctx) {
        String videoFlag = getOnlineVideoRedDotFlag(ctx);
        return !TextUtils.isEmpty(videoFlag) && !"0".equals(videoFlag) && !videoFlag.equals(getOnlineVideoRedDotFlagLocal(ctx));
    }

    /**
     * Same red-dot rule, using the book flag and its local copy.
     */
    public static boolean isShowBookRedDot(Context ctx) {
        String bookFlag = getOnlineBookRedDotFlag(ctx);
        return !TextUtils.isEmpty(bookFlag) && !"0".equals(bookFlag) && !bookFlag.equals(getOnlineBookRedDotFlagLocal(ctx));
    }

    /**
     * Unlike the other boolean getters, this one defaults to true, so the wlan dot reports shown
     * until setWlanRedDot(ctx, false) is stored.
     */
    public static boolean isShowWlanManagerRedDot(Context ctx) {
        return ctx.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE)
                .getBoolean(WLAN_MANAGE_SWITCH, true);
    }

    /**
     * Writes the public WLAN_MANAGE_SWITCH key that isShowWlanManagerRedDot reads.
     */
    public static void setWlanRedDot(Context ctx, boolean value) {
        ctx.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(WLAN_MANAGE_SWITCH, value)
                .commit();
    }

    /**
     * Returns a boolean stored under LAST_DOMAIN_TYPE, defaulting to false when none was stored.
     */
    public static  boolean getLastDomainType(Context ctx) {
        return ctx.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE)
                .getBoolean(LAST_DOMAIN_TYPE, false);
    }

    public static void setLastDomainType(Context ctx, boolean value) {
        ctx.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(LAST_DOMAIN_TYPE, value)
                .commit();
    }

    /**
     * Flag compared by isShowAppRedDot against getOnlineAppRedDotFlagLocal; its default "" means
     * no dot.
     */
    public static String getOnlineAppRedDotFlag(Context ctx) {
        return ctx.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE).getString(ONLINE_APP_RED_DOT_FLAG, "");
    }

    public static void setOnlineAppRedDotFlag(Context ctx, String appRedDotFlag) {
        ctx.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE)
                .edit()
                .putString(ONLINE_APP_RED_DOT_FLAG, appRedDotFlag)
                .commit();
    }

    /**
     * Local copy of the app flag. When it equals the stored flag, isShowAppRedDot returns false.
     */
    public static String getOnlineAppRedDotFlagLocal(Context ctx) {
        return ctx.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE).getString(ONLINE_APP_RED_DOT_FLAG_LOCAL, "");
    }

    public static void setOnlineAppRedDotFlagLocal(Context ctx, String appRedDotFlagLocal) {
        ctx.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE)
                .edit()
                .putString(ONLINE_APP_RED_DOT_FLAG_LOCAL, appRedDotFlagLocal)
                .commit();
    }

    /**
     * Book flag read by isShowBookRedDot; defaults to "".
     */
    public static String getOnlineBookRedDotFlag(Context ctx) {
        return ctx.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE).getString(ONLINE_BOOK_RED_DOT_FLAG, "");
    }

    public static void setOnlineBookRedDotFlag(Context ctx, String bookRedDotFlag) {
        ctx.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE)
                .edit()
                .putString(ONLINE_BOOK_RED_DOT_FLAG, bookRedDotFlag)
                .commit();
    }

    /**
     * Local copy of the book flag; isShowBookRedDot compares it with getOnlineBookRedDotFlag.
     */
    public static String getOnlineBookRedDotFlagLocal(Context ctx) {
        return ctx.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE).getString(ONLINE_BOOK_RED_DOT_FLAG_LOCAL, "");
    }

    public static void setOnlineBookRedDotFlagLocal(Context ctx, String bookRedDotFlagLocal) {
        ctx.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE)
                .edit()
                .putString(ONLINE_BOOK_RED_DOT_FLAG_LOCAL, bookRedDotFlagLocal)
                .commit();
    }

    /**
     * Picture flag read by isShowPictureRedDot; defaults to "".
     */
    public static String getOnlinePictureRedDotFlag(Context ctx) {
        return ctx.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE).getString(ONLINE_PICTURE_RED_DOT_FLAG, "");
    }

    public static void setOnlinePictureRedDotFlag(Context ctx, String picRedDotFlag) {
        ctx.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE)
                .edit()
                .putString(ONLINE_PICTURE_RED_DOT_FLAG, picRedDotFlag)
                .commit();
    }

    /**
     * Local copy of the picture flag; isShowPictureRedDot compares it with
     * getOnlinePictureRedDotFlag.
     */
    public static String getOnlinePictureRedDotFlagLocal(Context ctx) {
        return ctx.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE).getString(ONLINE_PICTURE_RED_DOT_FLAG_LOCAL, "");
    }

    public static void setOnlinePictureRedDotFlagLocal(Context ctx, String picRedDotFlagLocal) {
        ctx.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE)
                .edit()
                .putString(ONLINE_PICTURE_RED_DOT_FLAG_LOCAL, picRedDotFlagLocal)
                .commit();
    }

    /**
     * Video flag read by isShowVideoRedDot; defaults to "".
     */
    public static String getOnlineVideoRedDotFlag(Context ctx) {
        return ctx.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE).getString(ONLINE_VIDEO_RED_DOT_FLAG, "");
    }

    public static void setOnlineVideoRedDotFlag(Context ctx, String videoRedDotFlag) {
        ctx.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE)
                .edit()
                .putString(ONLINE_VIDEO_RED_DOT_FLAG, videoRedDotFlag)
                .commit();
    }

    /**
     * Local copy of the video flag; isShowVideoRedDot compares it with getOnlineVideoRedDotFlag.
     */
    public static String getOnlineVideoRedDotFlagLocal(Context ctx) {
        return ctx.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE).getString(ONLINE_VIDEO_RED_DOT_FLAG_LOCAL, "");
    }

    public static void setOnlineVideoRedDotFlagLocal(Context ctx, String videoRedDotFlagLocal) {
        ctx.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE)
                .edit()
                .putString(ONLINE_VIDEO_RED_DOT_FLAG_LOCAL, videoRedDotFlagLocal)
                .commit();
    }

    /**
     * Falls back to DEFAULT_AD_REFRESH_MIN_INTERVAL, 180,000 ms, when no interval was stored. That
     * field is public and not final, so the fallback follows its current value.
     */
    public static long getAdRefreshMinInterval(Context ctx) {
        return ctx.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE).getLong(AD_REFRESH_MIN_INTERVAL, DEFAULT_AD_REFRESH_MIN_INTERVAL);
    }

    /**
     * Stores the interval in the named file as given, with no lower or upper bound applied.
     */
    public static void setAdRefreshMinInterval(Context ctx,long adRefreshMinInterval) {
        ctx.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE)
                .edit()
                .putLong(AD_REFRESH_MIN_INTERVAL, adRefreshMinInterval)
                .commit();
    }
    /**首页的广告开关,位置id*/
    private static final String MAIN_AD_SWITCH = "main_ad_switch";
    /**
     * The switch and position-id keys for the main, search, wlan and dad ads are all kept in the
     * FILEMANAGER_PREFERENCES file.
     */
    private static final String MAIN_AD_POSITION_ID = "main_ad_position_id";
    /**文件搜索页面的广告开关,位置id*/
    private static final String SEARCH_AD_SWITCH = "search_ad_switch";
    private static final String SEARCH_AD_POSITION_ID = "search_ad_position_id";
    /**wlan管理页面的广告开关,位置id*/
    private static final String WLAN_AD_SWITCH = "wlan_ad_switch";
    private static final String WLAN_AD_POSITION_ID = "wlan_ad_position_id";
    /**dad广告开关,位置id*/
    private static final String DAD_AD_SWITCH = "dad_ad_switch";
    private static final String DAD_AD_POSITION_ID = "dad_ad_position_id";

    /**
     * Returns "" when no id was stored; switch and id are separate keys, so an id may be set while
     * its switch stays off.
     */
    public static String getMainAdPositionId(Context ctx) {
        return ctx.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE).getString(MAIN_AD_POSITION_ID, "");
    }
    public static void setMainAdPositionId(Context ctx,String mainAdPositionId) {
        ctx.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE)
                .edit()
                .putString(MAIN_AD_POSITION_ID, mainAdPositionId)
                .commit();
    }

    /**
     * Defaults to false, so the main ad switch reads off until setMainAdSwitch stores true.
     */
    public static boolean getMainAdSwitch(Context ctx) {
        return ctx.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE).getBoolean(MAIN_AD_SWITCH, false);
    }
    public static void setMainAdSwitch(Context ctx,boolean mainAdSwitch) {
        ctx.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(MAIN_AD_SWITCH, mainAdSwitch)
                .commit();
    }

    /**
     * Returns "" when no search id was stored.
     */
    public static String getSearchAdPositionId(Context ctx) {
        return ctx.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE).getString(SEARCH_AD_POSITION_ID, "");
    }
    public static void setSearchAdPositionId(Context ctx,String searchAdPositionId) {
        ctx.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE)
                .edit()
                .putString(SEARCH_AD_POSITION_ID, searchAdPositionId)
                .commit();
    }

    /**
     * Defaults to false until setSearchAdSwitch stores true.
     */
    public static boolean getSearchAdSwitch(Context ctx) {
        return ctx.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE).getBoolean(SEARCH_AD_SWITCH, false);
    }
    public static void setSearchAdSwitch(Context ctx,boolean searchAdSwitch) {
        ctx.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(SEARCH_AD_SWITCH, searchAdSwitch)
                .commit();
    }

    /**
     * Returns "" when no wlan id was stored.
     */
    public static String getWlanAdPositionId(Context ctx) {
        return ctx.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE).getString(WLAN_AD_POSITION_ID, "");
    }
    public static void setWlanAdPositionId(Context ctx,String wlanAdPositionId) {
        ctx.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE)
                .edit()
                .putString(WLAN_AD_POSITION_ID, wlanAdPositionId)
                .commit();
    }

    /**
     * Defaults to false until setWlanAdSwitch stores true.
     */
    public static boolean getWlanAdSwitch(Context ctx) {
        return ctx.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE).getBoolean(WLAN_AD_SWITCH, false);
    }
    public static void setWlanAdSwitch(Context ctx,boolean wlanAdSwitch) {
        ctx.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(WLAN_AD_SWITCH, wlanAdSwitch)
                .commit();
    }

    /**
     * Returns "" when no dad id was stored.
     */
    public static String getDadAdPositionId(Context ctx) {
        return ctx.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE).getString(DAD_AD_POSITION_ID, "");
    }
    public static void setDadAdPositionId(Context ctx,String adAdPositionId) {
        ctx.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE)
                .edit()
                .putString(DAD_AD_POSITION_ID, adAdPositionId)
                .commit();
    }

    /**
     * Defaults to false until setDadAdSwitch stores true.
     */
    public static boolean getDadAdSwitch(Context ctx) {
        return ctx.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE).getBoolean(DAD_AD_SWITCH, false);
    }
    public static void setDadAdSwitch(Context ctx,boolean adAdSwitch) {
        ctx.getSharedPreferences(FILEMANAGER_PREFERENCES, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(DAD_AD_SWITCH, adAdSwitch)
                .commit();
    }

}
