/*
 * Defines the event ID strings the app reports for ads, page views, button clicks, usage sizes,
 * pressure touch and other actions, and forwards those events to the statistics agent. Each method
 * that calls the agent first checks IS_NEED_STATISTICS, so that one constant turns reporting on or
 * off. The three-argument onEvent hands off to the four-argument one with a null label. MapParam
 * builds the attribute map those overloads accept.
 */
package com.quatalio.app.android.timelyInfo.utils;

import android.content.Context;

import com.obtatec.youju.statistics.sdk.YouJuAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds only static members; callers pass one of the constants below as eventId, and the string is
 * handed to the agent unchanged.
 */
public class Statistics {
    /**
     * Compile-time constant read by init and by the two onEvent overloads that call the agent;
     * when it is false, none of them reaches the agent.
     */
    private static final boolean IS_NEED_STATISTICS = true;

//===================================广告==========================================================//
    public static final String SPLASH_REQUEST = "saad_request";
    /**
     * Splash and ad event IDs; all but SPLASH_ACTIVITY_EXPOSURE share the saad_ prefix, and unlike
     * the groups below they are short lowercase codes rather than readable labels.
     */
    public static final String SPLASH_RETURN = "saad_return";
    public static final String SPLASH_AD_FAILED = "saad_failed";
    public static final String SPLASH_ACTIVITY_EXPOSURE = "sai_exposure";
    public static final String SPLASH_AD_TIMEOUT = "saad_timeout";
    public static final String SPLASH_AD_CLICK = "saad_click";
    public static final String SPLASH_AD_JUMP = "saad_jump";
    public static final String SPLASH_AD_EXPOSURE = "saad_exposure";
    public static final String SPLASH_AD_DISMISSED = "saad_dismissed";

    public static final String AD_ROOTDIREC_EXP = "Rootdirec_exp";//文件管理曝光


    public static final String LOCALAPP_DETAIL = "LocalApp_detail";//应用详情页

//===================================浏览页面=========================================================//

    public static final String PAGE_JUMP_CATEGOTY_FAVORITE = "收藏分类";
    /**
     * Page-view IDs for category screens; the value is the label itself, so editing the text
     * changes the event ID sent to the agent, not just display text.
     */
    public static final String PAGE_JUMP_CATEGOTY_MUSIC = "音乐分类";
    public static final String PAGE_JUMP_CATEGOTY_PICTURE = "图片浏览";
    public static final String PAGE_JUMP_CATEGOTY_DOC = "文档分类";
    public static final String PAGE_JUMP_CATEGOTY_APK = "应用分类";
    public static final String PAGE_JUMP_CATEGOTY_VIDEO = "视频分类";
    public static final String PAGE_JUMP_CATEGOTY_ZIP = "压缩分类";
    public static final String PAGE_JUMP_CATEGORY = "分类浏览";
    public static final String PAGE_JUMP_ENCYPT_UI = "加密界面";
    public static final String PAGE_JUMP_RAR = "RAR分类";
    public static final String PAGE_JUMP_ZIP = "ZIP分类";

    /**
     * Online-content page IDs, kept in the same page-view group as the local categories.
     */
    public static final String PAGE_JUMP_MUSIC_ONLINE = "在线音乐";
    public static final String PAGE_JUMP_PICTURE_ONLINE = "网络精选";
    public static final String PAGE_JUMP_VIDEO_ONLINE = "在线视频";
    public static final String PAGE_JUMP_PICTURE_ALL = "全部图片";

    public static final String PAGE_JUMP_BATCH_UI = "批量界面";

    /**
     * App-list and directory-browsing page IDs.
     */
    public static final String PAGE_JUMP_APP_SYS = "系统应用";
    public static final String PAGE_JUMP_APP_EXTERNAL = "安装应用";
    public static final String PAGE_JUMP_APP_HOT = "热门应用";
    public static final String PAGE_JUMP_BOOK_ONLINE = "在线书城";
    public static final String PAGE_JUMP_DIRECTORY = "目录浏览";

    /**
     * One ID for each direction of the dot-file visibility toggle.
     */
    public static final String PAGE_JUMP_DISPLAY_DOT_FILE = "显示点文件";
    public static final String PAGE_JUMP_HIDE_DOT_FILE = "隐藏点文件";

    //分类
    public static final String PAGE_JUMP_CATEGORY_DCIM = "相册分类";
    /**
     * Album-style category IDs, built in and custom; the two video IDs after them cover the video
     * counterparts of the album and messaging categories.
     */
    public static final String PAGE_JUMP_CATEGORY_SCREENSHOT = "截屏分类";
    public static final String PAGE_JUMP_CATEGORY_QQ = "QQ分类";
    public static final String PAGE_JUMP_CATEGORY_SCREENLOCK = "锁屏分类";
    public static final String PAGE_JUMP_CATEGORY_CUSTOM = "自定义分类";
    public static final String PAGE_JUMP_CATEGORY_AMIHUANJI = "ami换机分类";
    public static final String PAGE_JUMP_CATEGORY_MICROMSG = "微信分类";

    public static final String PAGE_JUMP_CATEGORY_VIDEO_DCIM = "视频相册分类";
    public static final String PAGE_JUMP_CATEGORY_VIDEO_MICROMSG = "视频微信分类";

//===================================按钮点击=========================================================//
    public static final String BUTTON_CLICK_SEARCH = "搜索";
    /**
     * Button-click IDs for file operations, opening files, handing files to external viewers, and
     * setting rings or wallpaper.
     */
    public static final String BUTTON_CLICK_SORT = "排序";
    public static final String BUTTON_CLICK_CREATE = "新建";
    public static final String BUTTON_CLICK_DETAIL = "详情";
    public static final String BUTTON_CLICK_FAVORITE = "收藏";
    public static final String BUTTON_CLICK_UNINSTALL = "卸载";
    public static final String BUTTON_CLICK_COPY = "复制";
    public static final String BUTTON_CLICK_CUT = "剪切";
    public static final String BUTTON_CLICK_DELETE = "删除";
    public static final String BUTTON_CLICK_RENAME = "重命名";
    public static final String BUTTON_CLICK_SHARE = "分享";
    public static final String BUTTON_CLICK_ENCRYPT = "加密";
    public static final String BUTTON_CLICK_DECRYPT = "解密";
    public static final String BUTTON_CLICK_EXTRACT = "解压";
    public static final String BUTTON_CLICK_COMPRESS = "压缩";
    public static final String BUTTON_CLICK_CLEAR = "清理";
    public static final String BUTTON_CLICK_OPEN_APP = "打开软件";
    public static final String BUTTON_CLICK_OPEN_VIDEO = "打开视频";
    public static final String BUTTON_CLICK_CALL_WPS = "调用WPS";
    public static final String BUTTON_CLICK_CALL_GALLERY = "调用图库";
    public static final String BUTTON_CLICK_CALL_GIONEE_VIDEO = "调用金立视频";
    public static final String BUTTON_CLICK_SET_INCOME_RING = "设为来电铃声";
    public static final String BUTTON_CLICK_SET_MESSAGE_RING = "设为短信铃声";
    public static final String BUTTON_CLICK_SET_WALLPAPER = "设置壁纸";

    /**
     * Category-management IDs; adding an album and adding it successfully are separate IDs, so an
     * attempt and its completion are reported as different events.
     */
    public static final String BUTTON_CLICK_DELETE_CATEGORY = "删除分类";
    public static final String BUTTON_CLICK_ADD_CATEGORY = "添加相册";
    public static final String BUTTON_CLICK_ADD_CATEGORY_SUCCESS = "成功添加相册";

    /**
     * App detail and hot-app IDs, plus the confirm and cancel pair reported from the
     * category-deletion prompt.
     */
    public static final String BUTTON_CLICK_APP_DETAIL = "查看详情";
    public static final String BUTTON_CLICK_APP_DETAIL_DOWNLOAD = "详情下载";
    public static final String BUTTON_CLICK_SIMILAR_APP = "同类应用点击";
    public static final String BUTTON_CLICK_BATCH_OPERATION = "批量操作";
    public static final String BUTTON_CLICK_HOT_APP_ITEM = "热门应用点击";
    public static final String BUTTON_CLICK_HOT_APP_DOWNLOAD = "热门应用下载";
    public static final String BUTTON_CLICK_HOT_APP_INSTALL = "热门应用安装";
    public static final String BUTTON_CLICK_DELETE_CATEGORY_OK = "确认删除分类";
    public static final String BUTTON_CLICK_DELETE_CATEGORY_CANCEL = "取消删除分类";

    /**
     * Permission and remote management button IDs.
     */
    public static final String BUTTON_CLICK_PERMISSION_MANAGE = "权限管理";
    public static final String BUTTON_CLICK_REMOTE_MANAGE = "远程管理";


    /**
     * App-search, private-file deletion and batch-uninstall IDs; entering batch uninstall and
     * performing it are two distinct events.
     */
    public static final String BUTTON_CLICK_SEARCH_APP = "搜索应用";
    public static final String BUTTON_CLICK_DELETE_PRIVATE = "删除私密";
    public static final String BUTTON_CLICK_INTO_BATCH_UNINSTALL = "进入批量卸载";
    public static final String BUTTON_CLICK_BATCH_UNINSTALL = "批量卸载";


//===================================使用统计=========================================================//
    public static final String OTHER_INTERNAL_SPACE = "内部存储空间";
    /**
     * Usage IDs that name storage sizes and file counts; the IDs carry no numbers, so a measured
     * amount can only be sent through the label or the param map of onEvent.
     */
    public static final String OTHER_SDCARD_SPACE = "SD卡空间";
    public static final String OTHER_MUSIC_CAPACITY = "音乐容量";
    public static final String OTHER_PICTURE_CAPACITY = "图片容量";
    public static final String OTHER_DOC_CAPACITY = "文档容量";
    public static final String OTHER_APK_CAPACITY = "APK容量";
    public static final String OTHER_VIDEO_CAPACITY = "视频容量";
    public static final String OTHER_PRIVATE_FILE_COUNT = "私密文件数目";



//===================================压感=========================================================//
    public static final String FORCETOUCH_VIEW_FORLDER = "压感预览文件夹";
    /**
     * Pressure-touch IDs: one for previewing a folder, one for previewing a file, and one for
     * opening each content type.
     */
    public static final String FORCETOUCH_VIEW_FILE = "压感预览文件";
    public static final String FORCETOUCH_OPEN_MUSIC = "压感打开音乐";
    public static final String FORCETOUCH_OPEN_PICTURE = "压感打开图片";
    public static final String FORCETOUCH_OPEN_DOC = "压感打开文档";
    public static final String FORCETOUCH_OPEN_VIDEO = "压感打开视频";

//===================================其他=========================================================//
    public static final String BUTTON_CILCK_INSIDE_ENCRYPT = "内部加密";
    /**
     * Miscellaneous button IDs that fit none of the groups above.
     */
    public static final String BUTTON_CLICK_CREATING_IN_PROCESS = "过程中新建";





    /**
     * Sets up the agent with the given Context; does nothing when the flag is false.
     */
    public static void init(Context context){
        if(IS_NEED_STATISTICS){
            YouJuAgent.init(context);
        }
    }

    /**
     * Reports an event with no label or attributes by calling the agent's two-argument form
     * directly, not by going through the four-argument overload.
     */
    public static void onEvent(Context ctx, String eventId){
        if(IS_NEED_STATISTICS){
            YouJuAgent.onEvent(ctx, eventId);
        }
    }

    /**
     * Reports an event with attributes but no label by passing null as the label to the
     * four-argument overload, which then applies the flag check.
     */
    public static void onEvent(Context ctx, String eventId, Map<String, Object> param){
        onEvent(ctx, eventId, null, param);
    }

    /**
     * Forwards the event ID, label and attribute map unchanged to the agent when the flag is set.
     */
    public static void onEvent(Context ctx, String eventId, String label, Map<String, Object> param){
        if(IS_NEED_STATISTICS){
            YouJuAgent.onEvent(ctx, eventId, label, param);
        }
    }

    /**
     * HashMap whose append returns the map itself so attributes chain, e.g. new
     * MapParam().append("size", 3).append("type", "zip") gives a two-entry map ready for onEvent.
     */
    public static final class MapParam extends HashMap<String, Object> {
        public MapParam append(String key, Object value){
            // put replaces any earlier value under the same key, so appending "size" twice keeps
            // only the second value.
            this.put(key, value);
            return this;
        }
    }
}
