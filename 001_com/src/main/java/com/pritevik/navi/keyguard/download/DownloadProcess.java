/*
 * Static steps that run around one wallpaper download cycle. parseWallpaperData stores what a
 * server response carries: basic parameters, data versions, config settings and ad materials.
 * onWallpaperDownloaded records each finished image and reloads the lock screen when that image is
 * today's. Once a batch ends, onWallpaperDownloadComplete starts the follow-up downloads,
 * broadcasts and uploads, and onWallpaperRequestedAfter fetches icons after a request. Most
 * network steps first ask NetAccessUtils.checkAccess and return quietly when it refuses. The class
 * keeps no state of its own: every result goes to preferences, databases or other managers'
 * singletons.
 */
package com.pritevik.navi.keyguard.download;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.pritevik.navi.keyguard.KeyguardViewHostManager;
import com.pritevik.navi.keyguard.KeyguardWallpaperManager;
import com.pritevik.navi.keyguard.adnotification.AdNotificationRelatedImageManager;
import com.pritevik.navi.keyguard.alarm.AlarmControlManager;
import com.pritevik.navi.keyguard.shunwansdk.ShunwanSdkReceiver;
import com.pritevik.storylocker.Global;
import com.pritevik.storylocker.appdownload.entity.DetailOpenApp;
import com.pritevik.storylocker.config.ServerSettingsPreference;
import com.pritevik.storylocker.config.basic.BasicParam;
import com.pritevik.storylocker.data.AppMultiProcessPreferenceBase;
import com.pritevik.storylocker.data.AppPreferencesBase;
import com.pritevik.storylocker.db.storylocker.AdMaterialDBManager;
import com.pritevik.storylocker.db.storylocker.WallpaperDBManager;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.details.DownloadDetailLinkManager;
import com.pritevik.storylocker.dynamic.zookingsoft.ZookingsoftLogManager;
import com.pritevik.storylocker.entity.CrystalBallPublish;
import com.pritevik.storylocker.entity.Music;
import com.pritevik.storylocker.entity.Wallpaper;
import com.pritevik.storylocker.entity.WallpaperList;
import com.pritevik.storylocker.music.DownLoadMusicManager;
import com.pritevik.storylocker.network.ServerConfigNotifier;
import com.pritevik.storylocker.network.download.DownloadManager;
import com.pritevik.storylocker.network.entity.ConfigData;
import com.pritevik.storylocker.network.entity.WallpaperData;
import com.pritevik.storylocker.store.StoreManager;
import com.pritevik.storylocker.thread.Worker;
import com.pritevik.storylocker.util.DateUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class DownloadProcess {

    private static final String TAG = "DownloadProcess";
	
    /**
     * Applies one server response in a fixed order: basic parameters first, then the category and
     * hot-app data versions, then the config version and the settings it carries, ad materials and
     * interstitial cleanup.
     */
    public static void parseWallpaperData(Context context, WallpaperData wallpaperData) {
        //配置参数
        applyBasicParam(context, wallpaperData.getBasicParam());

        //分类请求
        CategoryRequester categoryRequester = CategoryRequester.getInstance(context);
        // Only the server's data version is recorded here; neither the category data nor the
        // hot-app data is fetched by this method.
        categoryRequester.setServerVersion(wallpaperData.getTypeDataVersion());

        //HOT 应用
        HotAppManager hotAppManager = HotAppManager.getInstance(context);
        hotAppManager.setServerVersion(wallpaperData.getHotAppDataVersion());

        DebugLogUtil.d(TAG, "parseWallpaperListJson jconfigVersion: " + wallpaperData.getConfigVersion());
        // The config version is saved even when getConfig() returns null, and in that case
        // applyConfig changes nothing else.
        ServerSettingsPreference.setKeyguardWallpaperConfigVersion(context, wallpaperData.getConfigVersion());
        applyConfig(context, wallpaperData.getConfig());
        
        List<?> adMaterialList = wallpaperData.getMaterialList();
    	// A null material list leaves the stored ad materials untouched, while a non-null list,
    	// even an empty one, is handed to replaceAdMaterials.
    	if (adMaterialList != null) {
    		DebugLogUtil.d(TAG, "onWallpaperDataRequested adMaterialList.size : " + adMaterialList.size());
			// 全屏广告
			AdMaterialDBManager adMaterialDBManager = AdMaterialDBManager.getInstance(context);
			adMaterialDBManager.replaceAdMaterials(wallpaperData.getMaterialList());
		}
        
        // Interstitial data is pruned against the server time carried in the response, not the
        // device clock, and this runs whether or not materials were sent.
        InterstitialAdManager.getInstance().deleteInvalidData(context, wallpaperData.getCurrentServerTime());
    }

    public static void onWallpaperDownloaded(Context context, Wallpaper wallpaper) {
        //流量控制
        DataDownloadQuotaUtil.addConsumedData(context, wallpaper);

        // 标识下载完成
        wallpaper.setDownloadFinish(1);
        // The finish flag is set on the wallpaper object itself, and that object is what
        // updateDownLoadFinish receives to persist it.
        WallpaperDBManager wallpaperDBManager = WallpaperDBManager.getInstance(context);
        wallpaperDBManager.updateDownLoadFinish(wallpaper);

        // Only today's image forces a lock-screen reload; images for later days simply wait in the
        // database.
        if (wallpaper.isTodayImage()) {
            refreshKeyguardWallpaper();
        }
    }

    public static void onWallpaperDownloadComplete(Context context, Worker worker, WallpaperList wallpaperList,
            List<CrystalBallPublish> crystalBallPublishs) {
        // A stopped worker ends the cycle here, so none of the follow-up downloads, broadcasts or
        // uploads below run.
        if (worker.isStop()) {
            DebugLogUtil.d(TAG, "onWallpaperDownloadComplete, no wallpaper updated.");
            return;
        }

        //开始热点应用的下载
        HotAppManager hotAppManager = HotAppManager.getInstance(context);
        // The same worker is passed along to the hot-app download.
        hotAppManager.downloadHotAppInfos(worker);

        // 更新PUSH
        if (hasPendingPushUpdate(context)) {
            // A push download starts only when some pushed id is dated today or later, as
            // hasPendingPushUpdate decides.
            RequestWallpaper.getInstance(context).startPushDownload();
        }

        downloadDynamicTitleRes(context, wallpaperList);
        
        WallpaperDBManager dbManager = WallpaperDBManager.getInstance(context);
        // Detail link caches are chosen from the database (wallpapers from today on), not only
        // from the list that was just downloaded.
        WallpaperList needDownloadDetailWallpaperList = dbManager.queryAllDetailCacheUrlWallpapersSinceToday();
        downloadDetailLinkCache(context, needDownloadDetailWallpaperList);
        
        //锁屏详情的icon
        downloadDetailIcons(context, wallpaperList);

        downloadMusics(context, wallpaperList);

        // Each wallpaper whose open-app entry has URL type "4" triggers a load request to the
        // Shunwan receiver by broadcast.
        openShunwanAds(context, wallpaperList);

        // 全屏广告
		InterstitialAdManager.getInstance().downloadAdMaterials(context);
        
		//广告通知相关图片
		AdNotificationRelatedImageManager.getInstance().reload(context);
		// 检查新版本
        checkNewVersion(context);
        
		// Log upload runs last and, like checkNewVersion, passes 17 to the access check, where the
		// download steps pass 39.
		uploadZookingLog(context);
    }

    private static void downloadDynamicTitleRes(Context context, WallpaperList wallpaperList) {
        // The argument 39 goes unchanged to NetAccessUtils; if the check refuses, no wallpaper in
        // the list is looked at.
        if (!NetAccessUtils.checkAccess(context, 39)) {
            DebugLogUtil.d(TAG, "downloadDynamicTitleRes abort, because of accessToNetwork.");
            return;
        }
        // A null or empty list leaves nothing to download.
        if (wallpaperList == null || wallpaperList.size() == 0) {
            return;
        }
        for (Wallpaper wallpaper : wallpaperList) {
            // Wallpapers without a dynamic title resource URL are skipped without any log.
            if (TextUtils.isEmpty(wallpaper.getDynamicTitleResUrl())) {
                continue;
            }
            // The builder only labels the log lines with the image name and URL; it is not passed
            // to the download.
            StringBuilder resultBuilder = new StringBuilder();
            resultBuilder.append("wallpaper[")
                .append(wallpaper.getImgName())
                .append("], url[")
                .append(wallpaper.getDynamicTitleResUrl())
                .append("].");
            // A URL with no MD5 is logged as an error and skipped, so every download attempted
            // below has an MD5 present.
            if (TextUtils.isEmpty(wallpaper.getDynamicTitleResMd5())) {
                DebugLogUtil.e(TAG, "downloadDynamicTitleRes error, empty md5. " + resultBuilder.toString());
                continue;
            }
            // Each download is wrapped on its own, so an exception for one wallpaper is logged and
            // the loop goes on with the next.
            try {
                DebugLogUtil.d(TAG, "downloadDynamicTitleRes result "
                        + DownloadManager.getInstance(context).downloadZookingDynamicTitleRes(wallpaper)
                        + ". " + resultBuilder.toString());
            } catch (Exception e) {
                DebugLogUtil.e(TAG, "downloadDynamicTitleRes error, " + e.getMessage() + ". " + resultBuilder.toString());
            }
        }
    }

    private static void downloadDetailIcons(Context context, WallpaperList wallpaperList) {
        if (!NetAccessUtils.checkAccess(context, 39)) {
            DebugLogUtil.d(TAG, "downloadAndSaveMoreDetailIcons abort, because of accessToNetwork.");
            return;
        }
        if (wallpaperList == null || wallpaperList.size() == 0) {
            return;
        }

        // A TreeSet drops duplicates, so an icon shared by several wallpapers is requested at most
        // once per call, in sorted order.
        Set<String> downloadSets = new TreeSet<String>();
        for (Wallpaper wallpaper : wallpaperList) {
            String detailIcon = wallpaper.getDetailIcon();
            if (!TextUtils.isEmpty(detailIcon)) {
                downloadSets.add(detailIcon);
            }
        }

        // An empty set here means every wallpaper had an empty detail icon field.
        if (downloadSets.size() == 0) {
            DebugLogUtil.d("DEBUG_MoreDetails", "no detail icon to download");
            return;
        }

        for (String detailIcon : downloadSets) {
            // Icons the store already holds are skipped, so repeated cycles only fetch the missing
            // ones.
            if (!StoreManager.existDetailIcon(detailIcon)) {
                DownloadManager.getInstance(context).downloadDetailIcon(detailIcon);
            }
        }
    }

    private static void openShunwanAds(Context context, WallpaperList wallpaperList) {
        // This step makes no network-access check of its own; the load request goes out for every
        // matching wallpaper on each call.
        for (Wallpaper wallpaper : wallpaperList) {
            DetailOpenApp detailOpenApp = wallpaper.getDetailAppOpen();
            // Only entries whose URL type equals "4" count; the entry's URL is sent as the ad id
            // and the image id as the position.
            if (detailOpenApp != null && "4".equals(detailOpenApp.getUrlType())) {
                Intent intent = new Intent();
                intent.putExtra("com.pritevik.navi.keyguard.thirdparty.EXTRA_AD_ID", wallpaper.getDetailAppOpen().getUrl());
                intent.putExtra("com.pritevik.navi.keyguard.thirdparty.EXTRA_WALLPAPER_POS", wallpaper.getImgId());
                intent.setAction("com.pritevik.navi.keyguard.thirdparty.ACTION_OPEN_SHUNWAN_LOADAD");
                // Setting the component makes the broadcast explicit, so it is delivered to
                // ShunwanSdkReceiver in this app.
                intent.setComponent(new ComponentName(context, ShunwanSdkReceiver.class));
                context.sendBroadcast(intent);
                DebugLogUtil.d(TAG, "shunwan->loadAd:" + wallpaper.getDetailAppOpen().getUrl() + " imgId:" + wallpaper.getImgId());
            }
        }
    }
    
    private static void downloadDetailLinkCache(Context context, WallpaperList needDownloadDetailWallpaperList) {
    	List<Wallpaper> needDownloadList = new ArrayList<Wallpaper>();
		// Filtering runs before the network check: a wallpaper qualifies only with both an MD5 and
		// a cached URL, and only when no cache is stored for that URL yet.
		for (int i = 0; i < needDownloadDetailWallpaperList.size(); i++) {
			Wallpaper itemWallpaper = needDownloadDetailWallpaperList.get(i);
			if (!TextUtils.isEmpty(itemWallpaper.getDetailCacheMd5()) 
					&& !TextUtils.isEmpty(itemWallpaper.getDetailLinkCachedUrl())) {
    			DebugLogUtil.d(TAG, "needDownloadDetailLinkCache --> wallpaperImgName:" + itemWallpaper.getImgName());
    			if (!StoreManager.existDetailLinkCache(itemWallpaper.getDetailLinkCachedUrl(), context)) {
    				needDownloadList.add(itemWallpaper);
				}
    			
    		}
    	}
    	// This check passes 32 instead of the 39 used by the other downloads; if it refuses, the
    	// filtered list is dropped and nothing downloads.
    	if (NetAccessUtils.checkAccess(context, 32)) {
    		// An empty list does not start the link manager at all.
    		if (needDownloadList.size() > 0) {
				DownloadDetailLinkManager.getInstance().startDownloadDetailLinkCache(needDownloadList, context);
			}
    	} else {
            DebugLogUtil.d(TAG, "downloadDetailLinkCache abort, because of not wifi.");
        }
	}

    public static void downloadMusics(Context context, WallpaperList wallpaperList) {
        if (!NetAccessUtils.checkAccess(context, 39)) {
            DebugLogUtil.d(TAG, "downloadMusics abort, because of accessToNetwork.");
            return;
        }

        // The list is created lazily, so it stays null when no wallpaper carries music, and then
        // startDownload is never called.
        ArrayList<Music> musicArrayList = null;
        for (Wallpaper wallpaper : wallpaperList) {
            if (null != wallpaper.getMusic()) {
                if (null == musicArrayList) {
                    musicArrayList = new ArrayList<Music>();
                }
                DebugLogUtil.d(TAG, "wallpaper.getMusic() " + wallpaper.getMusic().getmMusicName());
                musicArrayList.add(wallpaper.getMusic());
            }
        }
        if (musicArrayList != null) {
            // The music manager takes an array, so the collected entries are copied into one sized
            // to the list.
            Music[] musics = musicArrayList.toArray(new Music[musicArrayList.size()]);
            DownLoadMusicManager.getInstance().startDownload(context, musics);
        }
    }

    /**
     * get the set of picture ids which need to update immediately
     *
     * @param context
     * @return
     */
    public static Set<String> getPushUpdateWallpaper(Context context) {
        // The stored set is returned as it comes from the preference; callers in this class treat
        // null as no pending ids.
        return AppMultiProcessPreferenceBase.getPushUpdateWallpaper(context);
    }

    /**
     * check if there are pictures which need to update immediately
     *
     * @param context
     * @return
     */
    private static boolean hasPendingPushUpdate(Context context) {
        Set<String> pushWallpaper = getPushUpdateWallpaper(context);
        // No stored set means no push is pending.
        if (pushWallpaper == null) {
            return false;
        }
        // Ids dated before today are ignored, so only today's or later ids keep a push pending.
        Set<String> todayWallpaper = filterExpiredWallpapers(pushWallpaper);
        return todayWallpaper.size() > 0;
    }

    private static void uploadZookingLog(Context context) {
        if (!NetAccessUtils.checkAccess(context, 17)) {
            DebugLogUtil.d(TAG, "uploadZookingLog abort, because of accessToNetwork.");
            return;
        }
        ZookingsoftLogManager.getInstance(context).uploadLogFile();
    }

    private static void checkNewVersion(Context context) {

        if (!NetAccessUtils.checkAccess(context, 17)) {
            DebugLogUtil.d(TAG, "checkNewVersion abort, because of accessToNetwork.");
            return;
        }

        // The version check is started by an implicit broadcast, and the extra marks it as coming
        // from a wallpaper download.
        Intent intent = new Intent("com.android.navi.keyguard.update.auto");
        intent.putExtra("com.android.navi.keyguard.update.auto.extra_type", "extra_type_download_wallpaper");
        context.sendBroadcast(intent);
    }

    /**
     * handle the postProcedure after wallpapers have been requested.
     *
     * @param worker
     */
    public static void onWallpaperRequestedAfter(Context context, Worker worker) {
        // As in the completion step, a stopped worker skips all icon downloads.
        if (worker.isStop()) {
            DebugLogUtil.d(TAG, "onWallpaperRequestedAfter, no wallpaper updated.");
            return;
        }

        DebugLogUtil.d(TAG, "onWallpaperRequestedAfter");

        CrystalBallManager crystalBallManager = CrystalBallManager.getInstance(context);
        // Crystal ball icons are fetched before category icons.
        crystalBallManager.downloadCrystalBallIcons();

        // 下载 Keyguard CategoryIcon
        CategoryRequester categoryRequester = CategoryRequester.getInstance(context);
        categoryRequester.downloadCategoryIcons();
    }
    
    /**
     * 去掉日期早于今天的图片id
     */
    public static Set<String> filterExpiredWallpapers(Set<String> ids) {
        // The method works on a copy, so the caller's set is never modified. Removal waits until
        // after the loop because removing from a HashSet while iterating it would throw
        // ConcurrentModificationException.
        Set<String> todayIds = new HashSet<String>(ids);
        Set<String> toRemove = new HashSet<String>();
        for (String id : todayIds) {
            // Ids are parsed as integers and compared with today's simple date parsed the same
            // way: if today's value is D, id D-1 is removed while D and D+1 stay. A non-numeric id
            // throws NumberFormatException to the caller.
            int imgId = Integer.valueOf(id).intValue();
            if (imgId < Integer.valueOf(DateUtils.currentSimpleDate()).intValue()) {
                toRemove.add(id);
            }
        }
        todayIds.removeAll(toRemove);
        return todayIds;
    }
    /**
     * Keeps the server's settings that came with the answer and tells their listeners
     * ({@link ServerConfigNotifier}); an answer without them changes nothing.
     */
    private static void applyConfig(Context context, ConfigData config) {
        if (config == null) {
            return;
        }
        // Settings are read from a read-only copy, while the listeners below receive the original
        // config object.
        ConfigData.ConfigDataReadOnly values = config.copyReadOnly();
        // A notification-ad value of exactly 1 turns on both the enabled flag and the server
        // switch; any other value turns both off.
        ServerSettingsPreference.setNotificaAdEnabled(context, values.getNotificaAdEnabled() == 1);
        ServerSettingsPreference.setNotificationAdSwitchForServer(context, values.getNotificaAdEnabled() == 1);
        ServerSettingsPreference.setNotificaAdPopInterval(context, values.getNotificaAdPopInterval());
        // The dismiss rule is stored in its string form.
        ServerSettingsPreference.setNoticeAdDismissRule(context, String.valueOf(values.getNoticeAdDismissRule()));
        ServerSettingsPreference.setUmengNotiAdSwitch(context, values.getUmengNotiAdSwitch());
        // Listeners are notified only after every setting above has been saved.
        ServerConfigNotifier.notifyServerConfigUpdated(config);
    }

    /**
     * 保存服务端下发的基础参数
     * @param context
     * @param basicParam
     */
    private static void applyBasicParam(Context context, BasicParam basicParam) {

        // A null parameter block keeps all stored values and leaves the update alarm as it is.
        if (basicParam != null) {

            AppPreferencesBase.setExposureShowRate(context, basicParam.getShwoRate());
            AppPreferencesBase.setExposureLocalMax(context, basicParam.getLocalMax());
            AppPreferencesBase.setExposurePraiseNumber(context, basicParam.getPraiseNumber());
            // 设置下载天数
            AppPreferencesBase.setDownloadDaysInAdvance(context, basicParam.getDownloadDatesNumber());
            // 设置网络连接的时间
            AppPreferencesBase.setConnectNetTime(context, basicParam.getDownloadTime());
            // 设置多个更新时间
            AppPreferencesBase.setConnectNetTimes(context, basicParam.getDownloadTimes());
            // 设置广告汇报的时间间隔
            AppPreferencesBase.setADShowRate(context, basicParam.getPvReportRate());
            // 我喜欢壁纸数量存储
            AppPreferencesBase.setPraiseWallpaperSaveNumber(context, basicParam.getPraiseSaveNumber());
            // 存储天数
            AppPreferencesBase.setPraiseWallpaperSaveDates(context, basicParam.getPraiseSaveDates());
            //获取any图列表间隔的时间间隔
            AppPreferencesBase.setPraiseGetTime(context, basicParam.getPraiseGetTime());
            
            // 日志上传时间
            AppPreferencesBase.setLogUploadTime(context, basicParam.getLogUploadTime());

			// Brackets are stripped, so "[1,2]" is stored as "1,2"; a rule that is empty or
			// becomes empty, such as "[]", leaves the stored rule unchanged. The theme and online
			// rules below follow the same steps.
			if (!TextUtils.isEmpty(basicParam.getLocalPicCancelRule())) {
				String localLockedRule = basicParam.getLocalPicCancelRule().replace("[", "").replace("]", "");
				if (!TextUtils.isEmpty(localLockedRule)) {
					AppPreferencesBase.setLocalLockedRule(context, localLockedRule);
				}
			}
			if (!TextUtils.isEmpty(basicParam.getThemePicCancelRule())) {
				String themeLockedRule = basicParam.getThemePicCancelRule().replace("[", "").replace("]", "");
				if (!TextUtils.isEmpty(themeLockedRule)) {
					AppPreferencesBase.setThemeLockedRule(context, themeLockedRule);
				}
			}
			if (!TextUtils.isEmpty(basicParam.getOnlinePicCancelRule())) {
				String networkLockedRule = basicParam.getOnlinePicCancelRule().replace("[", "").replace("]", "");
				if (!TextUtils.isEmpty(networkLockedRule)) {
					AppPreferencesBase.setNetworkLockedRule(context, networkLockedRule);
				}
			}

            //重新设置更新闹钟时间
            AlarmControlManager.getInstance(context).onWallpaperUpdateTimeStrChanged(basicParam.getDownloadTimes());
        }
    }

    /*若今日内容更新成功，重新加载今日内容*/
    public static void refreshKeyguardWallpaper() {
        // If either the host or its wallpaper manager is null, the method logs and returns, and no
        // reload happens.
        KeyguardViewHostManager keyguardViewHostManager = KeyguardViewHostManager.getInstance();
        if (keyguardViewHostManager == null) {
            DebugLogUtil.e(TAG, "KeyguardViewHostManager is null.");
            return;
        }
        KeyguardWallpaperManager keyguardWallpaperManager = keyguardViewHostManager
                .getKeyguardWallpaperManager();
        if (keyguardWallpaperManager == null) {
            DebugLogUtil.e(TAG, "KeyguardWallpaperManager is null.");
            return;
        }
        // The mark is set before the change is announced, so it is already in place when the lock
        // screen reacts.
        keyguardWallpaperManager.markNextRefreshFromDb();
        // The lock screen hears the data change and reloads today's wallpapers.
        keyguardViewHostManager.getCrossActivityManager().notifyDataChange(Global.getContext());
    }
}
