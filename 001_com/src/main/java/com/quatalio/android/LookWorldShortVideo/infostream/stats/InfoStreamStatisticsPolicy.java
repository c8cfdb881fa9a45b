/*
 * Turns info-stream user actions into analytics events: refreshes, channel switches, item
 * exposures and clicks, content requests, app downloads, video playback, ad loads and button taps.
 * Each event is built as a DataMap of keyed strings and sent through StatsAgent.onEvent. Some
 * methods also, or instead, build an unkeyed ordered list of strings and send it with an
 * InfoStreamEvent id via StatisticsAgent.onCommonEvent. Where StatsAgent.support() is consulted,
 * it either picks one of the two paths or only gates the keyed event while the list is always
 * sent. The nested @StringDef and @IntRange annotations have source retention, so they restrict
 * caller arguments for lint only. Every method is static and the class holds no mutable state.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.stats;

import android.content.Context;

import androidx.annotation.IntRange;
import androidx.annotation.Nullable;
import androidx.annotation.StringDef;

import com.quatalio.android.LookWorldShortVideo.infostream.SmartInfoStream;
import com.quatalio.android.LookWorldShortVideo.infostream.baiducpu.CpuManager;
import com.quatalio.android.LookWorldShortVideo.infostream.common.debug.DebugLogUtil;
import com.quatalio.android.LookWorldShortVideo.infostream.common.network.utils.NetWorkUtils;
import com.quatalio.android.LookWorldShortVideo.infostream.common.util.CommonUtils;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.IBaseNews;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.InfoStreamNewsBean;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.MultiChannel;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.NewsCardItemAd;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.NewsEntry;
import com.smart.system.statistics.StatisticsAgent;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;


/**
 * 信息流埋点
 */

public class InfoStreamStatisticsPolicy {

    /**
     * Log tag for the DebugLogUtil.d calls that precede several of the events below.
     */
    public static final String TAG = "InfoStreamStatisticsPolicy";

    public static final int NONE = -1;
    //请求结果
    //请求成功
    public static final int REQUEST_SUCCESS = 1;
    //请求失败
    public static final int REQUEST_FAIL = 2;

    //网络类型
    //流量
    public static final int TYPE_MOBILE_DATA = 2;

    //刷新类型
    //自动刷新
    public static final int VALUE_REFRESH_AUTO = 1;
    //下拉刷新
    public static final int VALUE_REFRESH_CLICK_TOP = 2;
    //点击刷新
    public static final int VALUE_REFRESH_CLICK_TIP = 3;
    //上拉刷新
    public static final int VALUE_REFRESH_TOP = 4;
    //autoLoadMore
    public static final int VALUE_REFRESH_BOTTOM = 5;
    //频道切换
    public static final int VALUE_REFRESH_SWITCH_CHANNEL = 6;
    //点击back刷新
    public static final int VALUE_REFRESH_CLICK_BACK = 7;

    //滑动类型
    //频道左右切换
    public static final int SWICTH_CHANNEL_SLIDE = 1;
    //点击频道
    public static final int SWICTH_CHANNEL_CLICK = 2;
    //进入界面默认频道
    public static final int SWICTH_CHANNEL_DEFAULT_ENTER = 3;

    //内容类型
    //文章
    public static final int TYPE_CONTENT = 2;
    //广告
    public static final int TYPE_AD = 1;
    @ContentType
    public static final int TYPE_AD_SDK_VIEW = 3;
    @ContentType
    public static final int TYPE_KS_ENTRY = 4;
    @ContentType
    public static final int TYPE_TT_ENTRY = 5;
    @ContentType
    public static final int TYPE_AD_SDK_NATIVE_AD = 6;

    //APP下载事件
    //APP下载开始
    public static final int TYPE_APP_DOWNLOAD_START = 1;
    //APP下载完成
    public static final int TYPE_APP_DOWNLOAD_SUCCESS = 2;
    //APP安装完成
    public static final int TYPE_APP_INSTALL_SUCCESS = 3;
    //APP打开成功
    public static final int TYPE_APP_OPEN = 4;

    /**
     * Reports one stage of an ad's life in a full-screen slot as info_load_ad, with scene, type
     * and stage chosen from the annotation groups below. A null adId is stored as the DataMap
     * placeholder rather than being left out.
     */
    public static void info_load_ad(@InfoStreamStatisticsPolicy.AdScene String adScene, @Nullable String adId,
                                    @InfoStreamStatisticsPolicy.AdType String adType, @AdEvent String adEvent) {
        DataMap stats = DataMap.get()
                .append("adScene", adScene)
                .append("adId", adId)
                .append("adType", adType)
                .append("adEvent", adEvent)
                .append("adId", adId);
        // The application context from SmartInfoStream is used, so callers need no Context; every
        // method here without a Context parameter does the same.
        StatsAgent.onEvent(SmartInfoStream.getAppCtx(), "info_load_ad", stats);
    }

    /**
     * Allowed adType strings, used by info_load_ad and full2_ad_exp; at runtime they are ordinary
     * strings and any value is sent as given.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({AdType.Banner, AdType.Feed})
    public @interface AdType {
        String Banner = "banner";
        String Feed = "feed";
    }

    @Retention(RetentionPolicy.SOURCE)
    @StringDef({AdEvent.load, AdEvent.loadSuccess, AdEvent.removeByUser, AdEvent.loadFailure, AdEvent.loadSuccessExp, AdEvent.click})
    public @interface AdEvent {
        // Each constant is the literal string sent as adEvent, so changing a value changes the
        // reported data, while renaming a constant does not.
        String load = "load";
        String loadSuccess = "loadSuccess";
        String removeByUser = "removeByUser";
        String loadFailure = "loadFailure";
        String loadSuccessExp = "loadSuccessExp";
        String click = "click";
    }

    /**
     * Allowed adScene strings for info_load_ad, the two slots named fullscreenTop and
     * fullscreenBottom.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({AdScene.fullscreenTop, AdScene.fullscreenBottom})
    public @interface AdScene {
        String fullscreenTop = "fullscreenTop";
        String fullscreenBottom = "fullscreenBottom";
    }

    /**
     * 热榜频道点击
     * <pre>
     *     event：info_start_hot_list
     *     desc：点击列表页
     *     param：
     *     scene：入口位置（首页点击、详情页点击）
     * </pre>
     */
    public static void start_hot_list(@StartFavScene String scene) {
        // Sends info_start_hot_list with only the entry scene, one of the StartFavScene strings.
        StatsAgent.onEvent(SmartInfoStream.getAppCtx(), "info_start_hot_list",
                DataMap.get()
                        .append("scene", scene));
    }

    /**
     * Entry points shared by the hot list, history and favorite start events, so all three report
     * the same two scene strings.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({StartFavScene.homePage, StartFavScene.detailPage})
    public @interface StartFavScene {
        String homePage = "homePage";
        String detailPage = "detailPage";
    }

    /**
     * 历史频道点击
     * <pre>
     *     event：info_start_history
     *     desc：点击列表页
     *     param：
     *     scene：入口位置（首页点击、详情页点击）
     * </pre>
     */
    public static void start_history(@StartFavScene String scene) {
        // Same shape as start_hot_list, under the event name info_start_history.
        StatsAgent.onEvent(SmartInfoStream.getAppCtx(), "info_start_history",
                DataMap.get()
                        .append("scene", scene));
    }

    /**
     * 收藏频道点击
     * <pre>
     *     event：info_start_favorite
     *     desc：点击列表页
     *     param：
     *     scene：入口位置（首页点击、详情页点击）
     * </pre>
     */
    public static void start_favorite(@StartFavScene String scene) {
        // Same shape again, under the event name info_start_favorite.
        StatsAgent.onEvent(SmartInfoStream.getAppCtx(), "info_start_favorite",
                DataMap.get()
                        .append("scene", scene));
    }

    /**
     * 收藏状态变更
     * <pre>
     *     event：info_favorite
     *     desc：产品展示
     * </pre>
     */
    public static void favorite(InfoStreamNewsBean infoStreamNewsBean, @FavScene String scene, boolean hasFav) {
        // cpKey is read from the bean, so infoStreamNewsBean must be non-null. hasFav reaches the
        // int overload of append as 1 or 0, so un-favoriting sends favStatus "0".
        StatsAgent.onEvent(SmartInfoStream.getAppCtx(), "info_favorite",
                DataMap.get()
                        .append("scene", scene)
                        .append("cpKey", infoStreamNewsBean.getCpKey())
                        .append("favStatus", hasFav ? 1 : 0));
    }

    /**
     * Where the favorite toggle happened: the detail page or the favorites list.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({FavScene.detailPage, FavScene.favList})
    public @interface FavScene {
        String detailPage = "detailPage";
        /**
         * 收藏列表
         */
        String favList = "favList";
    }

    /**
     * 详情页全屏按钮点击
     * <pre>
     *     event：info_detail_fullbtn_click
     *     desc：产品展示
     * </pre>
     */
    public static void detail_full_btn_click(String channelId, String position) {
        // channelId goes out under the key pid and position under cid; the other detail, list,
        // full2 and custom_detail methods use the same pairing.
        StatsAgent.onEvent(SmartInfoStream.getAppCtx(), "info_detail_fullbtn_click",
                DataMap.get()
                        .append("pid", channelId)
                        .append("cid", position));
    }

    /**
     * 详情页全屏按钮曝光
     * <pre>
     *     event：info_detail_fullbtn_exp
     *     desc：产品展示
     * </pre>
     */
    public static void detail_full_btn_exp(String channelId, String position) {
        // Exposure counterpart of detail_full_btn_click, with identical keys and argument mapping.
        StatsAgent.onEvent(SmartInfoStream.getAppCtx(), "info_detail_fullbtn_exp",
                DataMap.get()
                        .append("pid", channelId)
                        .append("cid", position));
    }

    /**
     * <pre>
     *     event：info_list_fullbtn_exp
     *     desc：产品展示
     *     scene:1 旧点击，2新点击
     * </pre>
     */
    public static void list_full_btn_exp(@IntRange(from = 1, to = 2) int scene, String channelId, String position) {
        // scene is sent as fullStyle through the int overload. The @IntRange limit of 1 or 2 is
        // checked by lint only, so any other int is still sent as given.
        StatsAgent.onEvent(SmartInfoStream.getAppCtx(), "info_list_fullbtn_exp",
                DataMap.get()
                        .append("fullStyle", scene)
                        .append("pid", channelId)
                        .append("cid", position));
    }


    /**
     * <pre>
     *     event：info_list_fullbtn_click
     *     desc：产品展示
     *     scene:1 旧点击，2新点击
     * </pre>
     */
    public static void list_full_btn_click(@IntRange(from = 1, to = 2) int scene, String channelId, String position) {
        // Click counterpart of list_full_btn_exp, with the same three keys.
        StatsAgent.onEvent(SmartInfoStream.getAppCtx(), "info_list_fullbtn_click",
                DataMap.get()
                        .append("fullStyle", scene)
                        .append("pid", channelId)
                        .append("cid", position));
    }

    /**
     * 二级全屏相关
     * <pre>
     *     event：info_full2_ad_exp
     *     desc：广告
     *     adType：广告类型
     *     adId：广告id
     *     featureDef:功能定义
     * </pre>
     */
    public static void full2_ad_exp(String channelId, String position, @Full2AdPos String featureDef,
                                    @Nullable String adId, @InfoStreamStatisticsPolicy.AdType String adType,
                                    @Nullable Integer repeatCount) {
        // adPos carries one of the Full2AdPos strings. A null adId or adType is stored as the
        // DataMap placeholder, unlike repeatCount below.
        DataMap stats = DataMap.get()
                .append("adPos", featureDef) //二级全屏设置广告的地方：顶部，下部，顶部迷你，视频中间
                .append("pid", channelId)
                .append("cid", position)
                .append("adType", adType)
                .append("adId", adId);
        // repeatCount is added only when given, so a null leaves the key out entirely instead of
        // storing the placeholder; a count of 3 is stored as "3" through the Integer overload.
        if (repeatCount != null) {
            stats.append("repeatCount", repeatCount);
        }
        StatsAgent.onEvent(SmartInfoStream.getAppCtx(), "info_full2_ad_exp", stats);
    }

    /**
     * <pre>
     *     event：info_full2_land_click
     *     desc：产品展示
     * </pre>
     */
    public static void full2_land_click(String channelId, String position) {
        // Sends info_full2_land_click with only pid and cid.
        StatsAgent.onEvent(SmartInfoStream.getAppCtx(), "info_full2_land_click",
                DataMap.get()
                        .append("pid", channelId)
                        .append("cid", position));
    }

    /**
     * <pre>
     *     event：info_custom_detail_item_exp
     *     desc：产品展示
     * </pre>
     */
    public static void custom_detail_item_exposure(Context context,
                                                   String channelId, String position, int accessCp,
                                                   @ContentType int contentType) {
        // Uses the caller's Context rather than the app context and adds a fixed sv string.
        // cpAppId and bdSubChannelId are read from the CpuManager singleton at the moment of the
        // call, so they reflect its current state. accessCp and contentType go through the int
        // overload.
        StatsAgent.onEvent(context, "info_custom_detail_item_exp",
                DataMap.get()
                        .append("sv", "1.29.2")
                        .append("pid", channelId)
                        .append("cid", position)
                        .append("cp", accessCp)
                        .append("contentType", contentType)
                        .append("cpAppId", CpuManager.getInstance().getBdCpuAppSid())
                        .append("bdSubChannelId", CpuManager.getInstance().getBdSubChannelId())
        );
    }


    /**
     * <pre>
     *     event：info_custom_detail_item_click
     *     desc：产品展示
     * </pre>
     */
    public static void custom_detail_item_click(Context context,
                                                String channelId, String position, int accessCp,
                                                @ContentType int contentType) {
        // Click twin of custom_detail_item_exposure: same keys and sources, event name
        // info_custom_detail_item_click.
        StatsAgent.onEvent(context, "info_custom_detail_item_click",
                DataMap.get()
                        .append("sv", "1.29.2")
                        .append("pid", channelId)
                        .append("cid", position)
                        .append("cp", accessCp)
                        .append("contentType", contentType)
                        .append("cpAppId", CpuManager.getInstance().getBdCpuAppSid())
                        .append("bdSubChannelId", CpuManager.getInstance().getBdSubChannelId())
        );
    }


    /**
     * <pre>
     *     event：info_custom_detail_v_bottom_ad_exp
     *     desc：产品展示
     * </pre>
     */
    public static void custom_detail_v_bottom_ad_exposure(Context context, String channelId, String position, String adId) {
        // Sends info_custom_detail_v_bottom_ad_exp with the fixed sv, pid, cid and adId; a null
        // adId becomes the placeholder.
        StatsAgent.onEvent(context, "info_custom_detail_v_bottom_ad_exp",
                DataMap.get()
                        .append("sv", "1.29.2")
                        .append("pid", channelId)
                        .append("cid", position)
                        .append("adId", adId)
        );
    }

    /**
     * <pre>
     *     event：info_custom_detail_v_btn
     *     desc：产品展示
     *     button：按钮类型
     * </pre>
     */
    public static void custom_detail_v_btn(Context context, String channelId, String position, String button) {
        // button is passed through unchanged; nothing in this method restricts its values.
        StatsAgent.onEvent(context, "info_custom_detail_v_btn",
                DataMap.get()
                        .append("sv", "1.29.2")
                        .append("pid", channelId)
                        .append("cid", position)
                        .append("button", button)
        );
    }

    /**
     * <pre>
     *     event：info_custom_detail_v_play_start
     *     desc：产品展示
     *     playScene：播放场景
     * </pre>
     */
    public static void custom_detail_v_play_start(Context context, String channelId, String position, String playScene) {
        // playScene is passed through unchanged under the key playScene, alongside the fixed sv,
        // pid and cid.
        StatsAgent.onEvent(context, "info_custom_detail_v_play_start",
                DataMap.get()
                        .append("sv", "1.29.2")
                        .append("pid", channelId)
                        .append("cid", position)
                        .append("playScene", playScene)
        );
    }


    /**
     * <pre>
     *      回看播放的场景
     * </pre>
     */
    @StringDef({CustomDetailVPlayScene.Default, CustomDetailVPlayScene.Next, CustomDetailVPlayScene.Replay, CustomDetailVPlayScene.ListClick})
    @Retention(RetentionPolicy.SOURCE)
    public @interface CustomDetailVPlayScene {
        // Each constant is the literal string reported, so only its value, not its name, matters
        // to the collected data.
        String Default = "default";
        String Next = "next";
        String Replay = "replay";
        String ListClick = "listClick";
    }

    /**
     * <pre>
     *     event：info_custom_detail_v_middle_ad_exp
     *     desc：产品展示
     * </pre>
     */
    public static void custom_detail_v_middle_ad_exposure(Context context, String channelId, String position, String adId, int progress) {
        // progress is an int, so the int overload stores its decimal text; for example, 50 becomes
        // "50".
        StatsAgent.onEvent(context, "info_custom_detail_v_middle_ad_exp",
                DataMap.get()
                        .append("sv", "1.29.2")
                        .append("pid", channelId)
                        .append("cid", position)
                        .append("adScene", progress)
                        .append("adId", adId)
        );
    }

    /**
     * <pre>
     *     event：info_custom_detail_float_ad_exp
     *     desc：产品展示
     * </pre>
     */
    public static void custom_detail_float_ad_exposure(Context context, String channelId, String position, String adId) {
        // Sends info_custom_detail_float_ad_exp with the same four keys as the bottom ad exposure.
        StatsAgent.onEvent(context, "info_custom_detail_float_ad_exp",
                DataMap.get()
                        .append("sv", "1.29.2")
                        .append("pid", channelId)
                        .append("cid", position)
                        .append("adId", adId)
        );
    }

    /**
     * Positions reported under adPos by full2_ad_exp; each constant's value is the exact string
     * sent.
     */
    @StringDef({Full2AdPos.VInner, Full2AdPos.Top, Full2AdPos.Bottom, Full2AdPos.fullTiny})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Full2AdPos {
        /**
         * 顶部
         */
        String Top = "top";
        /**
         * 底部
         */
        String Bottom = "bottom";

        /**
         * 视频中间
         */
        String VInner = "vInner";

        /**
         * 顶部迷你
         */
        String fullTiny = "fullTiny";
    }

    /**
     * <pre>
     *      热点，专题
     * </pre>
     */
    @StringDef({ViewType.ViewTypeBdTopic, ViewType.ViewTypeBdHot})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ViewType {
        // Literal view-type strings; as with the other @StringDef groups, only lint checks them.
        String ViewTypeBdHot = "bdhot";
        String ViewTypeBdTopic = "bdtopic";
    }

    /**
     * <pre>
     *      内容类型
     *      TYPE_AD = 1;
     *      TYPE_CONTENT = 2;
     *      TYPE_AD_SDK_VIEW = 3;
     *      TYPE_KS_ENTRY = 4;
     *      TYPE_TT_ENTRY = 5;
     *      TYPE_AD_SDK_NATIVE_AD = 6;
     * </pre>
     */
    @IntRange(from = 1, to = 6)
    @Retention(RetentionPolicy.SOURCE)
    public @interface ContentType {
        /**
         * 广告
         */
        int TYPE_AD = 1;

        /**
         * 文章
         */
        int TYPE_CONTENT = 2;

        /**
         * 广告（广告位中，非信息流广告）
         */
        int TYPE_AD_SDK_VIEW = 3;

        /**
         * 快手视频入口
         */
        int TYPE_KS_ENTRY = 4;

        /**
         * 头条视频入口
         */
        int TYPE_TT_ENTRY = 5;

        /**
         * 信息流原生广告
         */
        int TYPE_AD_SDK_NATIVE_AD = 6;
    }

    /**
     * 多频道信息流频道切换
     * <pre>
     *     event:smart_info_switch
     *     scene:频道切换的方式
     * </pre>
     */
    public static void channelInfoStreamTabSlideStatistics(Context context, String sdkVersion, String positionId, int scene, String channelId) {
        // The debug log is written on every call, before either statistics path is chosen.
        DebugLogUtil.d(TAG, "多频道信息流频道切换 " + sdkVersion + " " + positionId + " " + scene);
        // With keyed support the switch is reported only as smart_info_switch; otherwise only the
        // list event goes out, so exactly one record is sent per call.
        if (StatsAgent.support()) {
            // scene travels under the key switchType through the int overload.
            StatsAgent.onEvent(context, "smart_info_switch",
                    DataMap.get()
                            .append("sv", sdkVersion)
                            .append("pid", positionId)
                            .append("cid", channelId)
                            .append("switchType", scene));
        } else {
            // The list carries no keys, so each value can be told apart only by its position: sv,
            // pid, scene, cid. This differs from the map's order, and reordering the adds changes
            // what the list receiver reads.
            List<String> valuesList = new ArrayList<>();
            valuesList.add(sdkVersion);
            valuesList.add(positionId);
            // scene is converted to text here because the list holds only strings.
            valuesList.add(String.valueOf(scene));
            valuesList.add(channelId);
            // Every list-based call in this class builds the agent with this same constructor
            // argument and passes the InfoStreamEvent id of the event being reported.
            new StatisticsAgent(context, String.valueOf(8010000)).onCommonEvent(InfoStreamEvent.EVENT_INFO_STREAM_SWITCH, valuesList);
        }
    }

    /**
     * 信息流曝光
     * <pre>
     *     event:smart_info_exposure
     *     cp:内容提供商
     *     cpKey:CpuData的唯一id
     *     cpSrc:cp来源
     *     contentType:内容类型
     *     adCh:广告关联的渠道
     *     isVisibleToUser:当前item是否可见
     * </pre>
     */
    public static void
    infosCardItemExposureStatistics(Context context, @Nullable MultiChannel multiChannel, String sdkVersion, String positionId, String channelId,
                                    Integer cp, String cpKey, String cpSrc, @ContentType int type,
                                    String adChannel, String viewType, boolean isVisibleToUser, int useScene) {
        // Logs before any reporting; a null cp or adChannel is printed as null by string
        // concatenation.
        DebugLogUtil.d(TAG, "单条内容曝光统计 sdkVersion:" + sdkVersion +
                " posId:" + positionId +
                " channelId:" + channelId +
                " cp:" + cp +
                " type:" + type +
                " adChannel:" + adChannel);
        // The list-based exposure is sent on every call, whatever StatsAgent.support() returns, so
        // with support both paths report the same exposure. List order: sv, pid, cid, cp, type,
        // adChannel, cpKey.
        List<String> valuesList = new ArrayList<>();
        valuesList.add(sdkVersion);
        valuesList.add(positionId);
        valuesList.add(channelId);
        // String.valueOf on a null Integer selects the Object overload and yields "null", whereas
        // the DataMap below stores its placeholder for the same input.
        valuesList.add(String.valueOf(cp));
        valuesList.add(String.valueOf(type));
        // A null adChannel becomes an empty string in the list but the placeholder in the keyed
        // map.
        valuesList.add(adChannel != null ? adChannel : "");
        // cpKey goes last and may be null; ArrayList accepts null elements, so a null is added as
        // it is.
        valuesList.add(cpKey);
        new StatisticsAgent(context, String.valueOf(8010000)).onCommonEvent(InfoStreamEvent.EVENT_INFO_STREAM_EXPOSURE, valuesList);
        // Only the keyed event depends on support(). It carries fields the list lacks: cpSrc,
        // viewType, isVisibleToUser as 1 or 0, useScene, the CpuManager ids and location. location
        // becomes the placeholder when multiChannel is null, because both reference overloads of
        // append map null to it.
        if (StatsAgent.support()) {
            StatsAgent.onEvent(context, "smart_info_exposure",
                    DataMap.get()
                            .append("sv", sdkVersion)
                            .append("pid", positionId)
                            .append("cid", channelId)
                            .append("cp", cp)
                            .append("cpKey", cpKey)
                            .append("cpSrc", cpSrc)
                            .append("contentType", type)
                            .append("adCh", adChannel)
                            .append("viewType", viewType)
                            .append("isVisibleToUser", isVisibleToUser ? 1 : 0)
                            .append("useScene", useScene)
                            .append("cpAppId", CpuManager.getInstance().getBdCpuAppSid())
                            .append("bdSubChannelId", CpuManager.getInstance().getBdSubChannelId())
                            .append("location", multiChannel != null ? multiChannel.getCity() : null)
            );
        }
    }


    /**
     * 信息流曝光
     * <pre>
     *     event:smart_info_exposure
     *     cp:内容提供商
     *     cpKey:CpuData的唯一id
     *     cpSrc:cp来源
     *     contentType:内容类型
     *     adCh:广告关联的渠道
     *     isVisibleToUser:当前item是否可见
     * </pre>
     */
    public static void info_exp(MultiChannel multiChannel, InfoStreamNewsBean infoStreamNewsBean,
                                      @ContentType int type, boolean isVisibleToUser) {
        // Returns without reporting anything when either argument is null, so callers need no null
        // check of their own.
        if (multiChannel == null || infoStreamNewsBean == null) {
            return;
        }
        // Every field is read from the channel and the bean except the fixed sv and cpAppId, which
        // comes from CpuManager at call time. isVisibleToUser is reduced to 1 or 0. Unlike
        // infosCardItemExposureStatistics, this sends no list-based event and no bdSubChannelId.
        DataMap data = DataMap.get()
                .append("sv", "1.29.2")
                .append("pid", multiChannel.getPositionId())
                .append("cid", multiChannel.getId())
                .append("cName", multiChannel.getName())
                .append("cp", infoStreamNewsBean.getAccessCp())
                .append("cpKey", infoStreamNewsBean.getCpKey())
                .append("cpSrc", infoStreamNewsBean.getCpSrc())
                .append("contentType", type)
                .append("adCh", multiChannel.getListADPlaceId())
                .append("viewType", infoStreamNewsBean.getItemViewType())
                .append("isVisibleToUser", isVisibleToUser ? 1 : 0)
                .append("useScene", infoStreamNewsBean.getUseScene())
                //当前广告对应的baiduAppId
                .append("cpAppId", CpuManager.getInstance().getBdCpuAppSid())
                //频道对应的城市
                .append("location", multiChannel.getCity());
        // Sent with the app context, without consulting StatsAgent.support().
        StatsAgent.onEvent(SmartInfoStream.getAppCtx(), "smart_info_exposure", data);
    }

    /**
     * 信息流点击
     * <pre>
     *     event:smart_info_click
     *     cp:内容提供商
     *     cpKey:CpuData的唯一id
     *     cpSrc:cp来源
     *     contentType:内容类型
     *     adCh:广告关联的渠道
     * </pre>
     */
    public static void info_click(MultiChannel multiChannel, InfoStreamNewsBean infoStreamNewsBean,
                                  @ContentType int type) {
        // Same null guard as info_exp: nothing is sent if either argument is null.
        if (multiChannel == null || infoStreamNewsBean == null) {
            return;
        }
        // Same keys and sources as info_exp except isVisibleToUser, which a click does not carry.
        DataMap data = DataMap.get()
                .append("sv", "1.29.2")
                .append("pid", multiChannel.getPositionId())
                .append("cid", multiChannel.getId())
                .append("cName", multiChannel.getName())
                .append("cp", infoStreamNewsBean.getAccessCp())
                .append("cpKey", infoStreamNewsBean.getCpKey())
                .append("cpSrc", infoStreamNewsBean.getCpSrc())
                .append("contentType", type)
                .append("adCh", multiChannel.getListADPlaceId())
                .append("viewType", infoStreamNewsBean.getItemViewType())
                .append("useScene", infoStreamNewsBean.getUseScene())
                //当前广告对应的baiduAppId
                .append("cpAppId", CpuManager.getInstance().getBdCpuAppSid())
                //频道对应的城市
                .append("location", multiChannel.getCity());
        // Like info_exp, this goes out under the app context and only on the keyed path.
        StatsAgent.onEvent(SmartInfoStream.getAppCtx(), "smart_info_click", data);
    }


    /**
     * Maps a news item to a ContentType int. A NewsCardItemAd gives 3 and a NewsEntry gives 5.
     * Otherwise, an ad whose getNativeAdType() is 3 gives 6, any other ad gives 1, and a non-ad
     * gives 2. The instanceof checks run first, so a NewsCardItemAd is reported as 3 even if its
     * isAd() is true. iBaseNews must be non-null, since a null fails both instanceof tests and
     * isAd() is then called on it.
     */
    public static int getStatsContentType(IBaseNews iBaseNews) {
        if (iBaseNews instanceof NewsCardItemAd) {
            return TYPE_AD_SDK_VIEW;
        }
        if (iBaseNews instanceof NewsEntry) {
            return TYPE_TT_ENTRY;
        }
        // 原生广告类型 3 记为 TYPE_AD_SDK_NATIVE_AD
        return (iBaseNews.isAd() ? (iBaseNews.getNativeAdType() == 3 ? TYPE_AD_SDK_NATIVE_AD : TYPE_AD) : TYPE_CONTENT);
    }

    /**
     * 根据网络类型---》流量/WIFI
     */
    private static int networkTypeForStatistic(Context context) {
        int networkType = NetWorkUtils.getNetworkType(context);
        // Values -1, 0 and 1 pass through unchanged; any other network type collapses to
        // TYPE_MOBILE_DATA. For example, 4 becomes 2, while 1 stays 1.
        if (networkType != -1 && networkType != 0 && networkType != 1) {
            networkType = TYPE_MOBILE_DATA;
        }
        return networkType;
    }


    /**
     * 信息流详情点击
     * <pre>
     *     event:smart_info_click
     *     sv:版本号
     *     pid:posId
     *     cid:频道id
     *     cp:内容提供商
     *     cpKey:CpuData的唯一id
     *     cpSrc:cp来源
     *     contentType:内容类型
     *     netType:网络类型
     *     adCh:广告关联的渠道
     * </pre>
     */
    public static void infosCardItemClickStatistics(Context context, @Nullable MultiChannel multiChannel, String sdkVersion, String positionId, String channelId, Integer cp, String cpKey, String cpSrc, @ContentType int type, String adChannel, String viewType, int useScene) {
        // Logs the same fields as the exposure log before reporting.
        DebugLogUtil.d(TAG, "单条内容点击统计 sdkVersion:" + sdkVersion +
                " posId:" + positionId +
                " channelId:" + channelId +
                " cp:" + cp +
                " type:" + type +
                " adChannel:" + adChannel);
        // As with exposure, the list event is always sent and the keyed one is added only with
        // support. List order: sv, pid, cid, cp, type, netType, adChannel, cpKey.
        List<String> valuesList = new ArrayList<>();
        valuesList.add(sdkVersion);
        valuesList.add(positionId);
        valuesList.add(channelId);
        valuesList.add(String.valueOf(cp));
        valuesList.add(String.valueOf(type));
        // The collapsed network type is computed once and reused for both paths, so the list and
        // the map always report the same netType.
        int stacisticsNetType = networkTypeForStatistic(context);
        valuesList.add(String.valueOf(stacisticsNetType));
        // A null adChannel becomes an empty string here but the placeholder in the map.
        valuesList.add(adChannel != null ? adChannel : "");
        valuesList.add(cpKey);
        new StatisticsAgent(context, String.valueOf(8010000))
                .onCommonEvent(InfoStreamEvent.EVENT_INFO_STREAM_CLICK, valuesList);
        // The keyed click adds cpSrc, viewType, useScene, the CpuManager ids and location, which
        // the list lacks. location becomes the placeholder when multiChannel is null.
        if (StatsAgent.support()) {
            StatsAgent.onEvent(context, "smart_info_click",
                    DataMap.get()
                            .append("sv", sdkVersion)
                            .append("pid", positionId)
                            .append("cid", channelId)
                            .append("cp", cp)
                            .append("cpKey", cpKey)
                            .append("cpSrc", cpSrc)
                            .append("contentType", type)
                            .append("netType", stacisticsNetType)
                            .append("adCh", adChannel)
                            .append("viewType", viewType)
                            .append("useScene", useScene)
                            .append("cpAppId", CpuManager.getInstance().getBdCpuAppSid())
                            .append("bdSubChannelId", CpuManager.getInstance().getBdSubChannelId())
                            .append("location", multiChannel != null ? multiChannel.getCity() : null)
            );
        }
    }

    /**
     * 信息流详情点击，广告渠道为空
     * <pre>
     *     event:smart_info_click
     *     sv:版本号
     *     pid:posId
     *     cid:频道id
     *     cp:内容提供商
     *     cpKey:CpuData的唯一id
     *     cpSrc:cp来源
     *     contentType:内容类型
     *     netType:网络类型
     * </pre>
     */
    public static void infosCardItemClickStatistics(Context context,
                                                    MultiChannel multiChannel, String sdkVersion, String positionId,
                                                    String channelId, Integer cp, String cpKey, String cpSrc,
                                                    @ContentType int type, String viewType,
                                                    int useScene) {
        // Delegates with an empty adChannel, so both the list and the map receive "" rather than
        // "null" or the placeholder.
        infosCardItemClickStatistics(context, multiChannel, sdkVersion, positionId, channelId, cp, cpKey, cpSrc,
                type, "", viewType, useScene);
    }

    /**
     * 信息流刷新操作统计
     * <pre>
     *     event:smart_info_refresh
     *     sv:版本号
     *     pid:posId
     *     cid:频道id
     *     refreshType:刷新类型
     *     netType:网络类型
     * </pre>
     */
    public static void infosRefreshStatistics(Context context, String sdkVersion, String positionId, String channelId, int refreshType) {
        // Logs only channelId and refreshType.
        DebugLogUtil.d(TAG, "信息流刷新操作统计 " + channelId + " " + refreshType);
        // The raw getNetworkType value is reported here without networkTypeForStatistic's
        // collapsing, so a type of 4 is sent as 4, whereas the click events would send 2.
        int networkType = NetWorkUtils.getNetworkType(context);
        // Exactly one path reports the refresh, chosen by support().
        if (StatsAgent.support()) {
            StatsAgent.onEvent(context, "smart_info_refresh",
                    DataMap.get()
                            .append("sv", sdkVersion)
                            .append("pid", positionId)
                            .append("cid", channelId)
                            .append("refreshType", refreshType)
                            .append("netType", networkType)
            );
        } else {
            // List order: sv, pid, cid, refreshType, netType.
            List<String> valuesList = new ArrayList<>();
            valuesList.add(sdkVersion);
            valuesList.add(positionId);
            valuesList.add(channelId);
            valuesList.add(String.valueOf(refreshType));
            // Concatenating with "" yields the same decimal text as String.valueOf, for example
            // "-1".
            valuesList.add("" + networkType);
            new StatisticsAgent(context, String.valueOf(8010000)).onCommonEvent(InfoStreamEvent.EVENT_INFO_STREAM_REFRESH, valuesList);
        }
    }

    /**
     * 请求信息流配置信息统计
     * <pre>
     *     event:smart_info_config_request
     *     sv:版本号
     *     reqStatus:请求状态
     * </pre>
     */
    public static void infosRequestConfigSstatistics(Context context, String sdkVersion, int reqStatus) {
        DebugLogUtil.d(TAG, "信息流信息配置请求统计 " + sdkVersion + " " + reqStatus);
        // Either the keyed event or the list event is sent, never both.
        if (StatsAgent.support()) {
            StatsAgent.onEvent(context, "smart_info_config_request",
                    DataMap.get()
                            .append("sv", sdkVersion)
                            .append("reqStatus", reqStatus)
            );
        } else {
            // The list holds only sv and reqStatus, in that order.
            List<String> valuesList = new ArrayList<>();
            valuesList.add(sdkVersion);
            valuesList.add(String.valueOf(reqStatus));
            new StatisticsAgent(context, String.valueOf(8010000)).onCommonEvent(InfoStreamEvent.EVENT_INFO_STREAM_CONFIG_REQUEST, valuesList);
        }
    }

    /**
     * 请求信息流信息统计
     * <pre>
     * event:smart_info_request
     * sv:版本号
     * pid:posId
     * cid:频道id
     * cp:内容提供商
     * cpKey:CpuData的唯一id
     * startTime:请求开始时间
     * reqStatus:请求结果状态
     * retCount:请求返回信息条数
     * </pre>
     */
    public static void infosRequestSstatistics(Context context, String sdkVersion, String positionId, String channelId,
                                               int cp, String cpKey, long startTime, String reqStatus, String retCount) {
        // Logs reqStatus and retCount only.
        DebugLogUtil.d(TAG, "信息流信息请求统计 " + reqStatus + " " + retCount);
        // Request statistics follow the exposure pattern: the list event always goes out and the
        // keyed one is added under support(). List order: sv, pid, cid, cp, startTime, reqStatus,
        // retCount, cpKey.
        List<String> valuesList = new ArrayList<>();
        valuesList.add(sdkVersion);
        valuesList.add(positionId);
        valuesList.add(channelId);
        valuesList.add(String.valueOf(cp));
        // startTime enters the list as its raw decimal text, while the keyed map sends
        // CommonUtils.format0(startTime, 2) instead.
        valuesList.add(String.valueOf(startTime));
        // String.valueOf on a String argument selects the Object overload, so a null reqStatus or
        // retCount becomes "null" in the list but the placeholder in the map.
        valuesList.add(String.valueOf(reqStatus));
        valuesList.add(String.valueOf(retCount));
        valuesList.add(cpKey);
        new StatisticsAgent(context, String.valueOf(8010000)).onCommonEvent(InfoStreamEvent.EVENT_INFO_STREAM_REQUEST, valuesList);
        if (StatsAgent.support()) {
            StatsAgent.onEvent(context, "smart_info_request",
                    DataMap.get()
                            .append("sv", sdkVersion)
                            .append("pid", positionId)
                            .append("cid", channelId)
                            .append("cp", cp)
                            .append("cpKey", cpKey)
                            .append("startTime", CommonUtils.format0(startTime, 2))
                            .append("reqStatus", reqStatus)
                            .append("retCount", retCount)
            );
        }
    }

    /**
     * APP下载统计事件
     * <pre>
     *     event:smart_info__app_download
     *     sv:版本号
     *     pid:posId
     *     cid:频道id
     *     cp:内容提供商
     *     cpKey:CpuData的唯一id
     *     status:当前下载事件类型
     *     pkgName:包名
     * </pre>
     */
    public static void downloadAppStatistis(Context context, String sdkVersion, String positionId, String channelId, int cp, String cpKey, int status, String pkgName) {
        // Logs every parameter except cpKey.
        DebugLogUtil.d(TAG, "APP下载 " + sdkVersion + " " + positionId + " " + channelId + "  " + cp + " " + status + " " + pkgName);
        // Exactly one path reports the download stage, chosen by support(); status goes through
        // the int overload in the keyed event.
        if (StatsAgent.support()) {
            StatsAgent.onEvent(context, "smart_info__app_download",
                    DataMap.get()
                            .append("sv", sdkVersion)
                            .append("pid", positionId)
                            .append("cid", channelId)
                            .append("cp", cp)
                            .append("cpKey", cpKey)
                            .append("status", status)
                            .append("pkgName", pkgName)
            );
        } else {
            // List order: sv, pid, cid, cp, status, pkgName, cpKey. cpKey comes last here, though
            // the keyed map places it before status.
            List<String> valuesList = new ArrayList<>();
            valuesList.add(sdkVersion);
            valuesList.add(positionId);
            valuesList.add(channelId);
            valuesList.add(String.valueOf(cp));
            valuesList.add(String.valueOf(status));
            valuesList.add(pkgName);
            valuesList.add(cpKey);
            new StatisticsAgent(context, String.valueOf(8010000)).onCommonEvent(InfoStreamEvent.EVENT_APP_DOWNLOAD, valuesList);
        }
    }

    /**
     * 视频播放统计
     * <pre>
     *     event:smart_info_video_playing
     *     sv:版本号
     *     pid:posId
     *     cid:频道id
     *     cp:内容提供商
     *     cpKey:CpuData的唯一id
     *     full:是否全屏，1代表否；2代表是
     *     playDur:播放时长，以秒为单位
     * </pre>
     */
    public static void videoPlayingStatistis(Context context, String sdkVersion, String positionId, String channelId, int cp, String cpKey, boolean isFullScreen, long time, int contentType) {
        // Sent only through the keyed agent, without checking support(). full is the string "2"
        // for full screen and "1" otherwise. playDur is time divided by 1000 with integer
        // division, so 2500 becomes 2 before format0 is applied.
        StatsAgent.onEvent(context, "smart_info_video_playing",
                DataMap.get()
                        .append("sv", sdkVersion)
                        .append("pid", positionId)
                        .append("cid", channelId)
                        .append("cp", cp)
                        .append("cpKey", cpKey)
                        .append("full", isFullScreen ? "2" : "1")
                        .append("playDur", CommonUtils.format0(time / 1000L, 1))
                        .append("contentType", contentType)
        );
    }

    /**
     * 视频播放结束统计
     * <pre>
     *     event:smart_info_video_complete
     *     sv:版本号
     *     pid:posId
     *     cid:频道id
     *     cpKey:CpuData的唯一id
     * </pre>
     */
    public static void statsVideoComplete(Context context, String sdkVersion, String positionId, String channelId, String cpKey, int contentType) {
        // Keyed-only like the playing event, with no support() check and no cp key.
        StatsAgent.onEvent(context, "smart_info_video_complete",
                DataMap.get()
                        .append("sv", sdkVersion)
                        .append("pid", positionId)
                        .append("cid", channelId)
                        .append("cpKey", cpKey)
                        .append("contentType", contentType)
        );
    }

    /**
     * 视频播放暂停统计
     * <pre>
     *     event:smart_info_video_paused
     *     sv:版本号
     *     pid:posId
     *     cid:频道id
     *     cpKey:CpuData的唯一id
     * </pre>
     */
    public static void statsVideoPaused(Context context, String sdkVersion, String positionId, String channelId, String cpKey, int contentType) {
        // Same keys as statsVideoComplete, under the event name smart_info_video_paused.
        StatsAgent.onEvent(context, "smart_info_video_paused",
                DataMap.get()
                        .append("sv", sdkVersion)
                        .append("pid", positionId)
                        .append("cid", channelId)
                        .append("cpKey", cpKey)
                        .append("contentType", contentType)
        );
    }

    /**
     * 信息流页面滑动
     * <pre>
     *     event:smart_info_scroll_ver
     *     sv:版本号
     *     pid:posId
     * </pre>
     */
    public static void infosPageScrollStatistics(Context context, String sdkVersion, String positionId, String channelId) {
        DebugLogUtil.d(TAG, "信息流页面滑动统计");
        // Exactly one path reports the scroll, chosen by support(), and each carries only sv and
        // pid.
        if (StatsAgent.support()) {
            StatsAgent.onEvent(context, "smart_info_scroll_ver",
                    DataMap.get()
                            .append("sv", sdkVersion)
                            .append("pid", positionId)
            );
        } else {
            // List order: sv, pid.
            List<String> valuesList = new ArrayList<>();
            valuesList.add(sdkVersion);
            valuesList.add(positionId);

            new StatisticsAgent(context, String.valueOf(8010000)).onCommonEvent(InfoStreamEvent.EVENT_INFO_STREAM_SCROLL_VER, valuesList);
        }
    }

}
