/*
 * Fetches notification ad entries on a background worker and downloads each ad's image and app
 * icon, then tells the ad notification manager that ads changed. Entries come from the server when
 * the stored server and local version numbers differ, and from the local database otherwise. Both
 * public request methods queue a task that first passes checkRequestCondition. A successful server
 * fetch stores its version as both server and local version, replaces the database rows and prunes
 * cached images. The adsDownloaded flag, shared by both tasks, lets later passes skip downloading
 * once a pass has fetched every asset.
 */
package com.pritevik.navi.keyguard.download;

import android.content.Context;
import android.text.TextUtils;

import com.pritevik.navi.keyguard.adnotification.AdNotificationManager;
import com.pritevik.navi.keyguard.guide.NotificationAdCache;
import com.pritevik.navi.keyguard.provider.SettingHelper;
import com.pritevik.navi.keyguard.util.AdsDataUtils;
import com.pritevik.storylocker.appdownload.assist.AppInfoStrAnalyzeUtil;
import com.pritevik.storylocker.appdownload.entity.DetailOpenApp;
import com.pritevik.storylocker.config.ServerSettingsPreference;
import com.pritevik.storylocker.data.AppMultiProcessPreferenceBase;
import com.pritevik.storylocker.db.storylocker.NotificationAdDBManager;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.entity.NotificationAdInfo;
import com.pritevik.storylocker.network.InternetManager;
import com.pritevik.storylocker.network.download.DownloadManager;
import com.pritevik.storylocker.network.download.DownloadResult;
import com.pritevik.storylocker.network.entity.NotificationAdData;
import com.pritevik.storylocker.network.utils.NetWorkUtils;
import com.pritevik.storylocker.store.StoreManager;
import com.pritevik.storylocker.thread.Worker;
import com.pritevik.storylocker.thread.WorkerPool;
import com.pritevik.storylocker.util.FileUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 锁屏通知栏广告管理类
 */
public class NotificationAdManager {
    // 状态标记，下载过了就不要再下载了
    private boolean adsDownloaded = false;

    /**
     * Created with a size argument of 1; both requestAds and reloadAds queue their tasks here, and
     * those tasks are the only writers of adsDownloaded.
     */
    private WorkerPool workerPool = new WorkerPool(1);

    /**
     * Reads whatever ad rows the database already holds without using the network; requestAds uses
     * it when the versions match, and reloadAds always uses it.
     */
    private List<NotificationAdInfo> loadAdInfosFromDb(Context context) {
        DebugLogUtil.d("RequestNtificationAd", "getNotiAdInfosFromDB is called.");
        return NotificationAdDBManager.getInstance(context).queryAllNotificationAds();
    }

    /**
     * Rows are replaced only when the fetched list is non-empty. On a failed or empty fetch this
     * returns an empty list and the database is left as it was.
     */
    private List<NotificationAdInfo> loadAdInfosFromNet(Context context) {
        DebugLogUtil.d("RequestNtificationAd", "getNotiAdInfosFromNet is called.");
        List<NotificationAdInfo> adInfos = fetchNoticeAdInfos(context);
        refreshAdInfos(context, adInfos);
        return adInfos;
    }

    /**
     * -1 on either side forces a fetch; ServerVersionManager writes -1 to the local version to
     * trigger one. Example: server 5 and local 5 gives false and the database is read; server 6
     * and local 5 gives true.
     */
    private boolean needRequestDataFromNet(Context context) {
        long serverVersion = AppMultiProcessPreferenceBase.getNtificationAdServerVersion(context);
        long localVersion = AppMultiProcessPreferenceBase.getNtificationAdLocalVersion(context);
        DebugLogUtil.d("RequestNtificationAd", String.format("--needRequestDataFromNet--,serverVersion=%d,localVersion=%d", serverVersion, localVersion));
        return -1 == serverVersion || -1 == localVersion || (serverVersion != localVersion);
    }

    /**
     * Never returns null. The empty list is replaced only by a non-null list from a successful
     * response, and any exception, including a null response from getNoticeAdData, is caught and
     * leaves it empty.
     */
    private List<NotificationAdInfo> fetchNoticeAdInfos(Context context) {
        List<NotificationAdInfo> infos = new ArrayList<NotificationAdInfo>();

        try {
            InternetManager internetManager = InternetManager.getInstance(context);
            NotificationAdData data = internetManager.getNoticeAdData();
            if (data.isSuccess()) {
                // Versions are saved as soon as the response reports success, even when its list
                // is null, so the next needRequestDataFromNet finds them equal and reads the
                // database instead.
                saveAdVersions(context, data);

                if (data.getAdInfoList() != null) {
                    infos = data.getAdInfoList();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return infos;
    }

    /**
     * Returns true at once when the cache file derived from the image URL already exists, so an
     * image is fetched at most once. Otherwise it downloads only if the access check passes and,
     * on mobile data, the ad data budget is not used up.
     */
    private boolean downloadAdImageDirectly(Context context, NotificationAdInfo adInfo) {
        String url = adInfo.getNoticeImageUrl();
        String localPath = NotificationAdCache.getCachePath(url);
        boolean exsit = FileUtils.exists(localPath);
        DebugLogUtil.d("RequestNtificationAd", String.format("downloadNtificationAdImageDirectly, url:%s, exists:%b", url, exsit));
        if (FileUtils.exists(localPath)) {
            return true;
        }

        if (!NetAccessUtils.checkAccess(context, 17)) {
            DebugLogUtil.d("RequestNtificationAd", "downloadNtificationAdImageDirectly abort, because of netAccess");
            return false;
        }

        // 判断如果是移动流量：判断流量是否超过限制
        if (NetWorkUtils.isMobileDataNetwork(context)) {
            if (AdsDataUtils.isConsumedDataOutOfSize(context)) {
                DebugLogUtil.e("RequestNtificationAd", "downloadNtificationAdImageDirectly no wifi and reach data limit.");
                return false;
            }
        }

        // The remaining ad data budget is passed to downloadFile as its spare-bytes argument.
        int spareBytes = AdsDataUtils.getRemainingAdsData(context);
        DownloadResult result = null;
        try {
            result = DownloadManager.getInstance(context).downloadFile(localPath, url, adInfo.getNoticeImageMd5(), spareBytes, false);
            // 统计当前消耗多少流量
            if (NetWorkUtils.isMobileDataNetwork(context)) {
                // Request plus response bytes are charged to the budget only while on mobile data;
                // Wi-Fi traffic is not counted.
                AdsDataUtils.addConsumedData(context, result.requestLength + result.responseLength);
            }
            DebugLogUtil.d("RequestNtificationAd", String.format("downloadNtificationAdImageDirectly result.success = %b, result.requestLength = %d byte, result.responseLength = %d byte.", result.success, result.requestLength, result.responseLength));
        } catch (Exception e) {
            e.printStackTrace();
            // 只有移动流量的情况下才需要统计
            if (NetWorkUtils.isMobileDataNetwork(context) && e instanceof DownloadResult.ExceptionWithResult) {
                // A failed download can still carry a DownloadResult with byte counts, and on
                // mobile data those bytes are charged too.
                result = ((DownloadResult.ExceptionWithResult) e).getDownloadResult();

                if (result != null) {
                    AdsDataUtils.addConsumedData(context, result.requestLength + result.responseLength);
                }
            }
        }

        // result stays null when the exception carried no DownloadResult, or when it did but the
        // device was not on mobile data; both cases return false.
        return result != null && result.success;
    }

    // 清除已失效的缓存
    private void cacheAdImages(Context context) {
        // Reads back the rows that refreshAdInfosInDb just wrote and passes them to
        // deleteStaleCache as the ads still in use. This is only reached after a successful
        // refresh.
        List<NotificationAdInfo> stillExsits = NotificationAdDBManager.getInstance(context).queryAllNotificationAds();
        NotificationAdCache.deleteStaleCache(stillExsits);
    }

    /**
     * 从adDB中load数据进行展示时调用这个
     */
    public void reloadAds(final Context context) {
        // Unlike requestAds, this never contacts the ad server for entries and always clears
        // adsDownloaded first. Every asset is therefore checked again, although images already in
        // the cache return early without a download.
        workerPool.execute(new Worker() {

            @Override
            protected void runTask() {
                if (!checkRequestCondition(context)) {
                    return;
                }
                adsDownloaded = false;
                List<NotificationAdInfo> adInfos = loadAdInfosFromDb(context);
                showAds(context, adInfos);
            }
        });
    }

    /**
     * A null ad, or one with no image URL or no MD5, counts as success so that it does not hold
     * adsDownloaded at false.
     */
    private boolean downloadAdImage(Context context, NotificationAdInfo adInfo) {
        if (adInfo == null
                || TextUtils.isEmpty(adInfo.getNoticeImageUrl())
                || TextUtils.isEmpty(adInfo.getNoticeImageMd5())) {
            DebugLogUtil.d("RequestNtificationAd", "downloadNtificationAdImage adInfo is illegal");
            return true;
        }

        boolean result = downloadAdImageDirectly(context, adInfo);

        DebugLogUtil.d("RequestNtificationAd", String.format("downloadNtificationAdImage result : %b", result));

        return result;
    }

    private static class InstanceHolder {
        /**
         * The holder class is initialised on the first getInstance call, which gives one lazily
         * created instance without explicit locking.
         */
        private static final NotificationAdManager INSTANCE = new NotificationAdManager();
    }

    public static NotificationAdManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * adsDownloaded is cleared only when new data comes from the server. When the versions match
     * and an earlier pass fetched everything, showAds skips the downloads and only posts the
     * change notice.
     */
    public void requestAds(final Context context) {
        workerPool.execute(new Worker() {

            @Override
            protected void runTask() {
                if (!checkRequestCondition(context)) {
                    return;
                }

                List<NotificationAdInfo> adInfos;
                if (needRequestDataFromNet(context)) {
                    adsDownloaded = false;
                    adInfos = loadAdInfosFromNet(context);
                } else {
                    adInfos = loadAdInfosFromDb(context);
                }

                showAds(context, adInfos);
            }
        });
    }

    /**
     * Server and local versions are both set to the response's version, which makes them equal
     * until ServerVersionManager stores a newer server version or resets the local one to -1.
     */
    private void saveAdVersions(Context context, NotificationAdData data) {
        AppMultiProcessPreferenceBase.setNtificationAdServerVersion(context, data.getRequestVersion());
        AppMultiProcessPreferenceBase.setNtificationAdLocalVersion(context, data.getRequestVersion());
    }

    /**
     * A null or empty list returns false without touching the database, which also stops
     * refreshAdInfos from pruning cached images.
     */
    private boolean refreshAdInfosInDb(Context context, List<NotificationAdInfo> infos) {

        if (null != infos && !infos.isEmpty()) {
            NotificationAdDBManager dbManager = NotificationAdDBManager.getInstance(context);
            return dbManager.refreshNotificationAds(infos);
        }

        return false;
    }

    /**
     * 下载各广告的图片和应用图标，全部成功后不再重复下载，然后通知广告已变化
     */
    private void showAds(Context context, List<NotificationAdInfo> adInfos) {
        // The change notice is posted whether or not downloads run.
        if (adsDownloaded) {
            AdNotificationManager.getInstance(context).postScheduleNotiAdChanged(true);
            return;
        }
        boolean result = true;
        // Each ad's image and icon are attempted even after an earlier failure, because &= does
        // not short-circuit. Example: with two ads where one icon fails off Wi-Fi, result ends
        // false, and the next pass tries every asset again.
        for (NotificationAdInfo adInfo : adInfos) {
            result &= downloadAdImage(context, adInfo);
            result &= downloadAppIconIfNeed(context, adInfo);
        }
        adsDownloaded = result;
        AdNotificationManager.getInstance(context).postScheduleNotiAdChanged(true);
    }

    private boolean downloadAppIconIfNeed(Context context, NotificationAdInfo adInfo) {
        String appInfo = adInfo.getAppInfo();
        // A missing or unparsable app info string leaves iconUrl empty, which counts as nothing to
        // fetch and returns true below.
        DetailOpenApp detailOpenApp = AppInfoStrAnalyzeUtil.analyzeAppInfo(appInfo);

        String iconUrl = "";
        if (detailOpenApp != null) {
            iconUrl = detailOpenApp.getAppIconUrl();
        }

        if (TextUtils.isEmpty(iconUrl)) {
            DebugLogUtil.d("RequestNtificationAd", "downloadNtificationAdAppIconIfNeed iconUrl is empty.");
            return true;
        }

        // Icons are fetched only on Wi-Fi. On mobile data this returns false, which keeps
        // adsDownloaded false until a pass runs on Wi-Fi.
        if (!NetWorkUtils.isWifi(context)) {
            DebugLogUtil.d("RequestNtificationAd", "downloadNtificationAdAppIconIfNeed no wifi.");
            return false;
        }

        if (StoreManager.existDownloadAppIcon(iconUrl)) {
            DebugLogUtil.d("RequestNtificationAd", "downloadNtificationAdAppIconIfNeed iconUrl exists.");
            return true;
        }

        boolean result = false;
        try {
            // Any exception from the download is caught, and the icon then counts as not fetched.
            result = DownloadManager.getInstance(context).downloadAppIcon(iconUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Checks run in this order: network access with argument 17 (the same as the image download),
     * the mobile data budget, a server switch equal to 1, then the user setting. The first failing
     * check returns false and the queued task ends without loading or posting anything.
     */
    private boolean checkRequestCondition(Context context) {
        // 是否允许访问网络
        boolean status = NetAccessUtils.checkAccess(context, 17);
        DebugLogUtil.d("RequestNtificationAd", "checkRequestCondition status:" + status);
        if (!status) {
            return false;
        }

        // 判断如果是移动流量：判断流量是否超过限制
        if (NetWorkUtils.isMobileDataNetwork(context)) {
            if (AdsDataUtils.isConsumedDataOutOfSize(context)) {
                DebugLogUtil.e("RequestNtificationAd", "checkRequestCondition no wifi and reach data limit.");
                return false;
            }
        }

        //服务器端配置开关
        boolean notiAdEnable = ServerSettingsPreference.getNotificaAdEnabled(context) == 1;
        DebugLogUtil.d("RequestNtificationAd", "checkRequestCondition notiAdEnable:" + notiAdEnable);
        if (!notiAdEnable) {
            return false;
        }

        boolean userSetting = SettingHelper.isNotificationAdEnabled(context);
        DebugLogUtil.d("RequestNtificationAd", "checkRequestCondition userSetting:" + userSetting);
        if (!userSetting) {
            return false;
        }

        return true;
    }

    private void refreshAdInfos(Context context, List<NotificationAdInfo> adInfos) {
        // The database is refreshed before the cache is pruned, so pruning sees the new rows.
        boolean result = refreshAdInfosInDb(context, adInfos);
        DebugLogUtil.d("RequestNtificationAd", String.format("refreshNotificationAdInfos size:%d, refresh:%b", adInfos.size(), result));
        if (result) {
            cacheAdImages(context);
        }
    }
}
