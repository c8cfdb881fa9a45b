/*
 * Builds and runs the request for one page of info-stream items in a channel. The constructor
 * packs the paging arguments plus device, network and screen details into mUrlParams, which
 * BaseService turns into the query string. parserJson then decodes the reply and clears
 * StatisticsMonitorUtil's exposure record for flagged items. Separately, the static
 * getCurrentDayPage counts per channel how many pages were handed out on the current day, keeping
 * the counts in memory and in InfoStreamPreferences.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.network;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.quatalio.android.LookWorldShortVideo.infostream.InfoStreamPreferences;
import com.quatalio.android.LookWorldShortVideo.infostream.R;
import com.quatalio.android.LookWorldShortVideo.infostream.SmartInfoStream;
import com.quatalio.android.LookWorldShortVideo.infostream.common.data.DataCache;
import com.quatalio.android.LookWorldShortVideo.infostream.common.debug.DebugLogUtil;
import com.quatalio.android.LookWorldShortVideo.infostream.common.network.NetException;
import com.quatalio.android.LookWorldShortVideo.infostream.common.network.request.RequestApi;
import com.quatalio.android.LookWorldShortVideo.infostream.common.network.utils.NetWorkUtils;
import com.quatalio.android.LookWorldShortVideo.infostream.common.util.DeviceUtils;
import com.quatalio.android.LookWorldShortVideo.infostream.common.util.StatisticsMonitorUtil;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.InfoStreamListResponse;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.InfoStreamNewsBean;

import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

/**
 * 信息流列表获取service
 */

public class InfoStreamListGetService extends JjApiService<InfoStreamListResponse> {
    private static final String LOG_TAG = "InfoStreamListGetService";
    /**
     * Each constant is a key in the query string built by the constructor, so renaming a value
     * changes the request.
     */
    static final String POSITION_ID = "pid";
    static final String CHANNEL_ID = "cid";
    static final String CP_ID = "ac";
    static final String PAGE = "page";
    static final String DAY_PAGE = "dpage";
    static final String SIZE = "size";
    static final String SDK_CHANNEL_ID = "cci";
    static final String IMSI = "imsi";
    static final String ODIN = "odin";
    static final String NETWORK = "net";
    static final String PKG_NAME = "pkg";
    static final String MAC = "mac";
    static final String ANDROID_ID = "androidid";
    static final String SERIAL_NO = "sn";
    static final String SUPPORT_VERSION = "sv";
    static final String AD_WIDTH = "adw";
    static final String AD_HEIGHT = "adh";
    static final String DEVICE_MAKER = "dmk";
    static final String DEVICE_MODEL = "dmd";
    static final String DEVICE_TYPE = "dt";
    static final String OPERATING_SYSTEM = "os";
    static final String OS_VERSION = "osv";
    static final String CARRIER = "ca";
    static final String REQ_SCENE = "scene";
    static final String SCREEN_SIZE = "ss";
    private static final String NEW_VERSION = "3";
    /**
     * Values for the scene argument; the constructor sends whatever integer it gets, unchecked.
     */
    public static final int SCENE_DEFAULT = 0;
    public static final int SCENE_API_MIXED = 1;//混合类型
    /**
     * Lazily loaded per-channel counters shared by all instances. Only the synchronized
     * getCurrentDayPage touches them, which keeps reads and writes in step.
     */
    private static Map<String, CurrentDayPage> sCurrentDayPageMap;
    /**
     * Milliseconds in a day as a double, so the division in getCurrentDayPage is done in floating
     * point and then floored.
     */
    private static final double oneDayTimeMills = 24 * 60 * 60 * 1000;

    /**
     * One channel's counter: the day index it was last reset on and the last page number handed
     * out that day. It is stored as JSON such as {"news":{"day":19000,"page":2}}, keyed by channel
     * id.
     */
    private static class CurrentDayPage {
        @SerializedName("day")
        int day = -1;
        @SerializedName("page")
        int page = -1;

        public CurrentDayPage(int day, int page) {
            this.day = day;
            this.page = page;
        }

        /**
         * Decodes the stored preference into a channel-to-counter map. Malformed JSON makes Gson
         * throw, and nothing here catches it.
         */
        public static Map<String, CurrentDayPage> fromJson(final String json) {
            return SmartInfoStream.GSON.fromJson(json, new TypeToken<Map<String, CurrentDayPage>>() {
            }.getType());
        }

        /**
         * Returns null instead of throwing when serialisation fails. Callers then skip the
         * preference write but keep the in-memory change.
         */
        @Nullable
        public static <T> String mapToJson(Map<String, T> obj) {
            String json = null;
            try {
                json = SmartInfoStream.GSON.toJson(obj);
            } catch (Exception e) {
                DebugLogUtil.d(LOG_TAG, "CurrentDayPage.mapToJson Exception:" + e);
            }

            return json;
        }

        @Override
        public String toString() {
            return "CurrentDayPage{" +
                    "day=" + day +
                    ", page=" + page +
                    '}';
        }
    }

    /**
     * Each argument and device value becomes one name/value pair in mUrlParams, in the order
     * added. Values are read once here, so an instance keeps the device state from the moment it
     * was built.
     */
    public InfoStreamListGetService(Context context, String positionId, String channelId, int cpId, String sdkChannelId, int page, int dayPage, int pageSize, int scene) {
        super(context);
        mUrlParams.add(new BasicNameValuePair(POSITION_ID, positionId));
        mUrlParams.add(new BasicNameValuePair(CHANNEL_ID, channelId));
        mUrlParams.add(new BasicNameValuePair(PAGE, String.valueOf(page)));
        mUrlParams.add(new BasicNameValuePair(DAY_PAGE, String.valueOf(dayPage)));
        mUrlParams.add(new BasicNameValuePair(SIZE, String.valueOf(pageSize)));

        String densityDpiSize = DataCache.getDensityDpiSize(context);
        mUrlParams.add(new BasicNameValuePair(SCREEN_SIZE, densityDpiSize));

        String androidId = DeviceUtils.getAndroidId(context);
        mUrlParams.add(new BasicNameValuePair(ANDROID_ID, androidId));

        String imsi = DataCache.getIMSI(context);
        mUrlParams.add(new BasicNameValuePair(IMSI, imsi));

        String odin = DeviceUtils.getODIN1(context);
        mUrlParams.add(new BasicNameValuePair(ODIN, odin));

        int networkType = NetWorkUtils.getNetworkType(context);
        mUrlParams.add(new BasicNameValuePair(NETWORK, String.valueOf(networkType)));

        String packageName = context.getPackageName();
        mUrlParams.add(new BasicNameValuePair(PKG_NAME, packageName));

        String macFromHardware = DeviceUtils.getMacFromHardware();
        mUrlParams.add(new BasicNameValuePair(MAC, macFromHardware));

        mUrlParams.add(new BasicNameValuePair(SUPPORT_VERSION, NEW_VERSION));

        String serialNumber = DeviceUtils.getSerialNumber();
        mUrlParams.add(new BasicNameValuePair(SERIAL_NO, serialNumber));

        int width = DeviceUtils.getScreenWidth(mContext);
        mUrlParams.add(new BasicNameValuePair(AD_WIDTH, String.valueOf(width)));


        // For example, a screen width of 1080 gives (int)(1080 * 0.557047) = 601, because the cast
        // truncates.
        mUrlParams.add(new BasicNameValuePair(AD_HEIGHT, String.valueOf((int) (width * 0.557047f))));//!! 屏幕宽 除以1.7952

        int dmk = DeviceUtils.getDeviceMaker();
        mUrlParams.add(new BasicNameValuePair(DEVICE_MAKER, String.valueOf(dmk)));

        String dmd = DeviceUtils.getDeviceModel();
        mUrlParams.add(new BasicNameValuePair(DEVICE_MODEL, String.valueOf(dmd)));

        mUrlParams.add(new BasicNameValuePair(DEVICE_TYPE, String.valueOf(1)));

        mUrlParams.add(new BasicNameValuePair(OPERATING_SYSTEM, "Android"));

        String androidOsVersion = DeviceUtils.getAndroidOsVersion();
        mUrlParams.add(new BasicNameValuePair(OS_VERSION, String.valueOf(androidOsVersion)));

        String providersName = NetWorkUtils.getProvidersName(mContext);
        mUrlParams.add(new BasicNameValuePair(CARRIER, providersName));

        mUrlParams.add(new BasicNameValuePair(SDK_CHANNEL_ID, sdkChannelId));

        mUrlParams.add(new BasicNameValuePair(CP_ID, String.valueOf(cpId)));

        mUrlParams.add(new BasicNameValuePair(REQ_SCENE, String.valueOf(scene)));
    }


    /**
     * 获取当前天 当前页数,存在Preferences里
     */
    public static synchronized int getCurrentDayPage(Context context, String channelId) {


        // Whole days since the Unix epoch, so the day rolls over at UTC midnight, not local
        // midnight. For example, 19000.7 days' worth of milliseconds floors to 19000.
        int day = (int) Math.floor(System.currentTimeMillis() / oneDayTimeMills);
        Map<String, CurrentDayPage> currentDayPageMap = getCurrentDayPageMap(context);
        CurrentDayPage currentDayPage = currentDayPageMap.get(channelId);
        int page = 0;
        // Same day as the stored counter: advance it and return the new page. For example, stored
        // page 2 on day 19000 returns 3 and saves 3. The stored object is changed in place, so the
        // cached map is already updated before it is serialised.
        if (currentDayPage != null && currentDayPage.day == day) {
            page = currentDayPage.page + 1;
            currentDayPage.page++;
            String json = CurrentDayPage.mapToJson(currentDayPageMap);
            if (json != null) {
                InfoStreamPreferences.getInstance(context).setStringPreferences(
                        "current_day_page", json);
            }


            DebugLogUtil.d(LOG_TAG, "getCurrentDayPage channelId:" + channelId + ", " + currentDayPageMap);
            return page;
        } else {
            // No counter for this channel yet, or it belongs to an earlier day: restart at page 0
            // for today and replace any old entry, so the first call of each day returns 0.
            page = 0;
            currentDayPageMap.put(channelId, new CurrentDayPage(day, page));
            String json = CurrentDayPage.mapToJson(currentDayPageMap);
            if (json != null) {
                InfoStreamPreferences.getInstance(context).setStringPreferences(
                        "current_day_page", json);
            }

            DebugLogUtil.d(LOG_TAG, "getCurrentDayPage channelId:" + channelId + ", " + currentDayPageMap);
            return page;
        }
    }

    private static Map<String, CurrentDayPage> getCurrentDayPageMap(Context context) {
        // The preference is read only on the first call in the process; later calls reuse the
        // cached map. The default "{}" yields an empty map.
        if (sCurrentDayPageMap == null) {
            sCurrentDayPageMap = CurrentDayPage.fromJson(InfoStreamPreferences.getInstance(context)
                    .getStringPreferences("current_day_page", "{}"));
        }
        return sCurrentDayPageMap;
    }

    @Override
    protected String makeUrl() {
        return MakeUrlHelper.getDomainUrl() + mContext.getString(R.string.smart_info_api_list_path);
    }


    @Override
    protected InfoStreamListResponse parserJson(@NonNull RequestApi.RequestResult result) throws NetException {
        // The body is logged before the emptiness check, so an empty reply still shows up in the
        // debug log.
        DebugLogUtil.d(LOG_TAG, "parserJson: " + result.resultJsonString);
        if (TextUtils.isEmpty(result.resultJsonString)) {
            throw new NetException(NetException.JSON_ERROR);
        }
        // The catch also covers removeExistExposureAD, so any failure while walking the decoded
        // list is reported as the same JSON_ERROR as a malformed reply.
        try {
            InfoStreamListResponse infoStreamListResponse = new Gson().fromJson(result.resultJsonString, InfoStreamListResponse.class);
            removeExistExposureAD(infoStreamListResponse);
            return infoStreamListResponse;
        } catch (Exception e) {
            DebugLogUtil.d(LOG_TAG, e + "parse json is error ");
            throw new NetException(NetException.JSON_ERROR, 0, e);
        }
    }

    /**
     * Leaves the response list untouched. For each item with flag 1 that StatisticsMonitorUtil
     * already holds as exposed, it only removes that item from StatisticsMonitorUtil.
     */
    private void removeExistExposureAD(InfoStreamListResponse infoStreamListResponse) {
        for (int i = 0; i < infoStreamListResponse.getData().size(); i++) {
            InfoStreamNewsBean newBean = infoStreamListResponse.getData().get(i);
            if (newBean.getFlag() == 1 && StatisticsMonitorUtil.hasExposureInfoBean(newBean)) {
                StatisticsMonitorUtil.removeExposureInfoBean(newBean);
            }
        }
    }

}
