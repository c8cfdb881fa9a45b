/*
 * Turns show, click and hide events for server-delivered ads into calls on AdMonitorHelper,
 * keeping one helper per monitoring ad type. Each report first drops anything that is not an
 * RtbAdInfo with ad type 0 and a monitor type set, which ClientAdManager.requestAds provides. Show
 * and click then build an AdMonitorInfo from the ad's expiry, click tracking and page-view
 * tracking data. No ads are requested here.
 */
package com.pritevik.navi.keyguard.ad2;

import android.content.Context;
import android.util.SparseArray;

import com.pritevik.storylocker.analysis.admonitor.AdMonitorHelper;
import com.pritevik.storylocker.analysis.admonitor.AdMonitorInfo;
import com.pritevik.storylocker.analysis.admonitor.json.AdMonitorJsonParser;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.entity.RtbAdInfo;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

/**
 * 服务器广告处理类
 */
public class ServerAdWrapper implements AdWrapper {
    /**
     * 广告监测的辅助类，按照广告类型存储辅助类实例
     */
    private EnumMap<AdMonitorInfo.AdType, AdMonitorHelper> helperMap = new EnumMap<>(AdMonitorInfo.AdType.class);

    /**
     * The list is always empty, so a request that ClientAdManager sends to this wrapper yields no
     * ads.
     */
    @Override
    public List<RtbAdInfo> requestAds(Context context, String adType) {
        // 服务器广告不在这里请求，直接返回空列表
        return new ArrayList<>();
    }

    /**
     * 使用服务器的广告统计
     * @param context
     * @param info
     */
    @Override
    public void reportShow(Context context, Object info) {
        // ClientAdManager sends every report here as well, so ads with a nonzero ad type, or with
        // no monitor type, stop silently at this point.
        if(isInvalid(info)) {
            return;
        }

        RtbAdInfo rtbAdInfo = (RtbAdInfo)info;

        AdMonitorHelper helper = getHelper(context, rtbAdInfo.getMonitorAdType());
        if(helper == null) {
            return;
        }

        DebugLogUtil.d("ServerAdWrapper", "reportAdShow ----> type = " + rtbAdInfo.getMonitorAdType().name() + " adId " + rtbAdInfo.getAdId());

        showMonitor(rtbAdInfo, helper);
    }

    @Override
    public void reportHide(Context context, Object info) {
        if(isInvalid(info)) {
            return;
        }

        RtbAdInfo rtbAdInfo = (RtbAdInfo)info;

        AdMonitorHelper helper = getHelper(context, rtbAdInfo.getMonitorAdType());
        if(helper == null) {
            return;
        }

        DebugLogUtil.d("ServerAdWrapper", "reportAdHide ----> type = " + rtbAdInfo.getMonitorAdType().name() + " adId " + rtbAdInfo.getAdId());

        // A hide carries no ad data; the helper for that monitor type is only told that its ad
        // went away.
        hideMonitor(helper);
    }

    /**
     * 隐藏广告时通知辅助类
     * @param helper
     */
    private void hideMonitor(AdMonitorHelper helper) {
        helper.onAdHide();
    }

    /**
     * 检测广告信息是否合法
     * @param object
     * @return
     */
    private boolean isInvalid(Object object) {
        // The checks run in order: non-null, an RtbAdInfo, ad type 0, then a monitor type set. The
        // cast below is only reached after the instanceof test.
        if(object == null) {
            return true;
        }

        if(!(object instanceof RtbAdInfo)) {
            return true;
        }

        RtbAdInfo rtbAdInfo = (RtbAdInfo) object;

        if(rtbAdInfo.getAdType() != 0) {
            return true;
        }

        if(rtbAdInfo.getMonitorAdType() == null) {
            return true;
        }

        return false;
    }

    /**
     * 使用辅助类来记录广告点击
     * @param context
     * @param info
     */
    @Override
    public void reportClick(Context context, Object info) {
        if(isInvalid(info)) {
            return;
        }

        RtbAdInfo rtbAdInfo = (RtbAdInfo)info;

        AdMonitorHelper helper = getHelper(context, rtbAdInfo.getMonitorAdType());
        if(helper == null) {
            return;
        }

        DebugLogUtil.d("ServerAdWrapper", "reportAdClick ----> type = " + rtbAdInfo.getMonitorAdType().name() + " adId " + rtbAdInfo.getAdId());

        clickMonitor(rtbAdInfo, helper);

    }

    /**
     * 得到广告辅助类
     *
     * @param context
     * @param adType
     * @return
     */
    private AdMonitorHelper getHelper(Context context, AdMonitorInfo.AdType adType) {
        // Creates one helper per monitor type on first use and reuses it afterwards; each helper
        // keeps the context of the first report for its type.
        AdMonitorHelper helper = helperMap.get(adType);
        if(helper == null) {
            helper = new AdMonitorHelper(context);
            helperMap.put(adType, helper);
        }

        return helper;
    }

    /**
     * 广告展现记录
     * @param rtbAdInfo
     * @param helper
     */
    private void showMonitor(RtbAdInfo rtbAdInfo, AdMonitorHelper helper) {
        long adId = 0;
        // Expiry is request time plus allowed duration, e.g. 1000 + 300 gives 1300, in whatever
        // unit the two values share.
        long expireTime = rtbAdInfo.getRequestTime() + rtbAdInfo.getExpirationDuration();

        List clickMonitors = AdMonitorJsonParser.parseClickPvMonitor(rtbAdInfo.getClickPv());
        SparseArray pvMonitors = new SparseArray<>();
        // The parsed page-view monitors go under key 0 of the SparseArray, the only slot this code
        // fills.
        pvMonitors.put(0, AdMonitorJsonParser.parseClickPvMonitor(rtbAdInfo.getUrlPv()));

        try {
            // Numeric ids parse directly, e.g. "12345" becomes 12345. Any other id falls back to
            // its String hashCode, so different ids can map to the same number.
            adId = Long.parseLong(rtbAdInfo.getAdId());
        } catch (Exception e) {
            adId = rtbAdInfo.getAdId().hashCode();
            DebugLogUtil.e("ServerAdWrapper", "non number adId =" + rtbAdInfo.getAdId());
        }
        AdMonitorInfo infoBusinessPvMonitor = new AdMonitorInfo(rtbAdInfo.getMonitorAdType(), adId, expireTime, clickMonitors, pvMonitors);

        helper.onAdShown(infoBusinessPvMonitor);

        DebugLogUtil.d("ServerAdWrapper", "statisticClick  infoBusinessPvMonitor -> " + infoBusinessPvMonitor.toString());
    }

    /**
     * 广告点击记录
     * @param rtbAdInfo
     * @param helper
     */
    private void clickMonitor(RtbAdInfo rtbAdInfo, AdMonitorHelper helper) {
        long adId = 0;
        long expireTime = rtbAdInfo.getRequestTime() + rtbAdInfo.getExpirationDuration();

        List clickMonitors = AdMonitorJsonParser.parseClickPvMonitor(rtbAdInfo.getClickPv());
        SparseArray pvMonitors = new SparseArray<>();
        pvMonitors.put(0, AdMonitorJsonParser.parseClickPvMonitor(rtbAdInfo.getUrlPv()));

        try {
            adId = Long.parseLong(rtbAdInfo.getAdId());
        } catch (Exception e) {
            adId = rtbAdInfo.getAdId().hashCode();
            DebugLogUtil.e("ServerAdWrapper", "non number adId =" + rtbAdInfo.getAdId());
        }
        AdMonitorInfo infoBusinessClickMonitor = new AdMonitorInfo(rtbAdInfo.getMonitorAdType(), adId, expireTime, clickMonitors, pvMonitors);

        // The AdMonitorInfo is built exactly as in showMonitor; only the helper call differs.
        helper.clickMonitor(infoBusinessClickMonitor);

        DebugLogUtil.d("ServerAdWrapper", "statisticClick  infoBusinessClickMonitor -> " + infoBusinessClickMonitor.toString());


    }
}
