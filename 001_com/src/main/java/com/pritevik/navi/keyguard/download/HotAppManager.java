/*
 * Fetches a list of app entries and their images for the lock screen, choosing between the network
 * and the local database by comparing a cached local data version with a server version.
 * downloadHotAppInfos drives everything: it checks the display settings and network access, then
 * either pulls the server list (dropping invalid entries, carrying over icon-download flags,
 * replacing the database and saving background settings) or reads the stored entries whose icons
 * are still missing. It then downloads the background image and the icons, checking the worker's
 * stop flag. Both version fields are lazy caches of stored preferences, and 0 means not yet
 * loaded.
 */
package com.pritevik.navi.keyguard.download;

import android.content.Context;
import android.text.TextUtils;

import com.pritevik.storylocker.config.ServerSettingsPreference;
import com.pritevik.storylocker.data.NavilSettingsBase;
import com.pritevik.storylocker.db.storylocker.HotAppDBManager;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.entity.HotApp;
import com.pritevik.storylocker.entity.HotAppList;
import com.pritevik.storylocker.network.InternetManager;
import com.pritevik.storylocker.network.download.DownloadManager;
import com.pritevik.storylocker.store.HotAppStore;
import com.pritevik.storylocker.thread.Worker;

import java.util.Iterator;
import java.util.Map;

public class HotAppManager {
    private static final String TAG = "RequestHotApp";
    private Context mContext;
    /**
     * volatile so that the double-checked creation in getInstance publishes a fully built object
     * to other threads.
     */
    private static volatile HotAppManager sInstance;
    /**
     * Cached server data version; while it is 0, getServerVersion reads it again from preferences.
     */
    private long mServerVersion;
    private long mLocalVersion;

    private HotAppManager(Context context) {
        super();
        mContext = context;
    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two racing threads from both creating one. Only the first caller's context
     * is kept, and later context arguments are ignored.
     */
    public static HotAppManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (HotAppManager.class) {
                if (sInstance == null) {
                    sInstance = new HotAppManager(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Used when the versions match: it returns only entries whose icon is not yet marked
     * downloaded, so finished icons are not fetched again, plus the stored background URL and MD5.
     * Exceptions are logged and swallowed, which is why the caller still checks for null.
     */
    private HotAppList getHotAppListFromDb(Worker worker) {
        DebugLogUtil.d(TAG, "getHotAppListFromDB");
        HotAppList hotAppList = new HotAppList();
        try {
            hotAppList = HotAppDBManager.getInstance(mContext).queryIconDownloadNotFinishHotApps();
            String hotAppBgUrl = NavilSettingsBase.getHotAppWallpaperBgUrl(mContext);
            String hotAppBgMd5 = NavilSettingsBase.getHotAppWallpaperBgMd5(mContext);
            hotAppList.setImgUrl(hotAppBgUrl);
            hotAppList.setImgMd5(hotAppBgMd5);
            DebugLogUtil.d(TAG, "getHotAppListFromDB icon download not finish hotAppList:"
                    + hotAppList.size());
        } catch (Exception e) {
            DebugLogUtil.mustLog(TAG, "" + e);
        }
        return hotAppList;
    }

    /**
     * Any inequality counts as a change, not just a higher server number; for example, local 5 and
     * server 3 still trigger a network fetch.
     */
    private boolean isVersionChanged() {
        return isVersionDifferent(getLocalVersion(), getServerVersion());
    }

    /**
     * Both the wallpaper flag and the server switch must allow display; a switch value of 0 turns
     * the feature off and any other value leaves it on.
     */
    private boolean canShowHotApp() {
        if (!NavilSettingsBase.getHotAppWallpaperNeedShow(mContext)) {
            DebugLogUtil.d(TAG, "hotApp wallpaper is delete or download or meet sum.");
            return false;
        }
        if (0 == ServerSettingsPreference.getHotAppShowSwitch(mContext)) {
            DebugLogUtil.d(TAG, "hotApp show switch shut down.");
            return false;
        }
        return true;
    }

    /**
     * A failed request is logged and leaves the fresh empty list. Invalid entries are removed
     * before the list reaches handleServerHotAppList, so entries lacking an app URL, a package
     * name or a required MD5 are never saved.
     */
    private HotAppList getHotAppListFromNet(Worker worker) {
        DebugLogUtil.d(TAG, "getHotAppListFromNet");
        HotAppList hotAppList = new HotAppList();
        try {
            hotAppList = InternetManager.getInstance(mContext).getHotAppList();
            DebugLogUtil.d(TAG, "getHotAppListFromNet hotAppList:" + hotAppList.size());
        } catch (Exception e) {
            DebugLogUtil.mustLog(TAG, "" + e);
        }
        removeInvalidHotApps(hotAppList);
        return hotAppList;
    }

    /**
     * The settings check comes before the network check, so nothing touches the network when
     * display is off. On the changed-version path, the new list is written to the database before
     * images download, so downloadHotAppIcons can later update icon flags on rows that exist.
     */
    public void downloadHotAppInfos(Worker worker) {
        DebugLogUtil.d(TAG, "downloadHotAppInfos...");
        if (!canShowHotApp()) {
            return;
        }
        if (!NetAccessUtils.checkAccess(mContext, 19)) {
            DebugLogUtil.d(TAG, "Network is forbidden.");
            return;
        }
        HotAppList hotAppList;
        // On this path the full server list goes on to download, and icons already on disk are
        // only marked downloaded, not fetched again.
        if (isVersionChanged()) {
            hotAppList = getHotAppListFromNet(worker);
            handleServerHotAppList(hotAppList);
        } else {
            hotAppList = getHotAppListFromDb(worker);
        }
        if (null == hotAppList) {
            return;
        }
        downloadHotAppImages(worker, hotAppList);
    }
    
    /**
     * Skips the download when the worker has stopped, when the URL or MD5 is empty, or when the
     * file already exists. The result is only logged, and exceptions are swallowed, so a failed
     * download is simply tried again on the next run.
     */
    private void downloadWallpaperBackground(Worker worker, HotAppList hotAppList) {
        if (worker.isStop()) {
            DebugLogUtil.d(TAG, "downloadHotAppWallpaerBackgroud job is break :"
                    + worker.isStop());
            return;
        }
        String bgUrl = hotAppList.getImgUrl();
        String bgMd5 = hotAppList.getImgMd5();
        if (TextUtils.isEmpty(bgUrl)
                || TextUtils.isEmpty(bgMd5)) {
            return;
        }
        String filePath = HotAppStore.constructHotAppWallpaperBgFilePath(bgUrl);
        if (HotAppStore.existHotAppWallpaperBackgroud(bgUrl)) {
            return;
        }
        try {
            boolean saveSuccess = DownloadManager.getInstance(mContext).downloadFile(filePath,
                    bgUrl, bgMd5);
            DebugLogUtil.d(TAG, "downloadHotAppWallpaerBackgroud success = " + saveSuccess);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The network access check guards both image kinds; the background is handled before the
     * icons, and each step checks the worker's stop flag itself.
     */
    private void downloadHotAppImages(Worker worker, HotAppList hotAppList) {
        DebugLogUtil.d(TAG, "download hotApp iamges begin.");
        if (!NetAccessUtils.checkAccess(mContext, 35)) {
            DebugLogUtil
                    .d(TAG, "downloadHotAppImgsByHotAppList abort, because of accessToNetwork.");
            return;
        }
        downloadWallpaperBackground(worker, hotAppList);
        downloadHotAppIcons(worker, hotAppList);
        DebugLogUtil.d(TAG, "download hotApp iamges over.");
    }

    private void deleteInvalidImgFiles(HotAppList hotAppList) {
        HotAppStore.deleteInvalidHotAppImgsFile(hotAppList);
    }

    /**
     * Package-private so the comparison can be called from outside the class; the two branches
     * reduce to remoteVersion != localVersion.
     */
    boolean isVersionDifferent(long localVersion, long remoteVersion) {
        DebugLogUtil.d(TAG, "compareHotAppVersion localVersion = " + localVersion
                + ", serverVersion = " + remoteVersion);
        if (remoteVersion != localVersion) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Download flags are copied from the local rows before the whole table is replaced, so icons
     * already fetched are not marked missing by the new list.
     */
    private boolean saveHotAppList(HotAppList hotAppList, HotAppList localHotAppList) {
        markDownloadedIcons(hotAppList, localHotAppList);
        return HotAppDBManager.getInstance(mContext).insertAfterDeleteAll(hotAppList);
    }

    /**
     * Iterator.remove drops entries during the walk without a ConcurrentModificationException.
     */
    void removeInvalidHotApps(HotAppList hotAppList) {
        Iterator<HotApp> iter = hotAppList.iterator();
        while (iter.hasNext()) {
            if (!isHotAppValid(iter.next())) {
                DebugLogUtil.d(TAG, "removeInvalidHotAppData, hotApp is unavailable.");
                iter.remove();
            }
        }
    }

    /**
     * A null or empty list leaves the database, version and settings untouched, so the next run
     * still sees a version change and fetches again.
     */
    private void handleServerHotAppList(HotAppList hotAppList) {
        if (null == hotAppList || 0 == hotAppList.size()) {
            DebugLogUtil.e(TAG, "onHotAppListRequested hotAppList is null.");
            return;
        }
        // Rows whose icon download finished supply the flags that markDownloadedIcons carries
        // over.
        HotAppList localHotAppList = HotAppDBManager.getInstance(mContext)
                .queryIconDownloadFinshHotApps();
        DebugLogUtil.d(TAG, "onHotAppListRequested localList size = " + localHotAppList.size());
        boolean success = saveHotAppList(hotAppList, localHotAppList);
        DebugLogUtil.d(TAG, "onHotAppListRequested updateHotAppList success : " + success);
        // The local version moves forward, and stale image files are removed, only after a
        // successful save; a failed save makes the next run fetch again.
        if (success) {
            setLocalVersion(hotAppList.getDataVersion());
            deleteInvalidImgFiles(hotAppList);
        }
        if (!TextUtils.isEmpty(hotAppList.getImgContent())) {
            NavilSettingsBase.setHotAppWallpaperShowContent(mContext, hotAppList.getImgContent());
        }
        // The background URL and MD5 are stored only as a pair, so a URL is never saved without
        // the MD5 from the same response.
        if (!TextUtils.isEmpty(hotAppList.getImgUrl())
                && !TextUtils.isEmpty(hotAppList.getImgMd5())) {
            NavilSettingsBase.setHotAppWallpaperBgUrl(mContext, hotAppList.getImgUrl());
            NavilSettingsBase.setHotAppWallpaperBgMd5(mContext, hotAppList.getImgMd5());
            DebugLogUtil.d(TAG, "save hotApp bg url: " + hotAppList.getImgUrl() + ", md5 = "
                    + hotAppList.getImgMd5());
        }
    }

    /**
     * 0 doubles as the not-loaded marker, so a stored value of 0 is read from preferences again on
     * every call.
     */
    private long getServerVersion() {
        if (0 == mServerVersion) {
            mServerVersion = NavilSettingsBase.getHotAppDataVersionServer(mContext);
        }
        return mServerVersion;
    }

    /**
     * Ignores 0 and unchanged values; otherwise it updates both the memory cache and preferences.
     */
    public void setServerVersion(long version) {
        if (0 != version && mServerVersion != version) {
            mServerVersion = version;
            NavilSettingsBase.setHotAppDataVersionServer(mContext, version);
            DebugLogUtil.d(TAG, "set hotApp ServerVersion = " + version);
        }
    }

    /**
     * An entry is valid only if its app URL and package name are non-empty and, when an MD5 check
     * is required, its MD5 is non-empty; for example, URL and package set, check required, MD5
     * empty gives false.
     */
    boolean isHotAppValid(HotApp hotApp) {
        boolean valid = true;
        valid = !TextUtils.isEmpty(hotApp.getAppUrl()) ? valid : false;
        valid = (hotApp.isNeedCheckAppMD5() && TextUtils.isEmpty(hotApp.getAppMd5())) ? false
                : valid;
        valid = !TextUtils.isEmpty(hotApp.getAppPgName()) ? valid : false;
        return valid;
    }

    /**
     * Entries whose icon is present, either found on disk or just downloaded, are collected and
     * written to the database in one batch after the loop. A stop request uses break, so the
     * entries gathered before it are still saved. Failed downloads stay unmarked, so the database
     * path tries them again.
     */
    private void downloadHotAppIcons(Worker worker, HotAppList hotAppList) {
        HotAppList saveHotAppList = new HotAppList();
        int size = hotAppList.size();
        for (int i = 0; i < size; i++) {
            if (worker.isStop()) {
                DebugLogUtil.d(TAG, "downloadHotAppImgsByHotAppList job is break : "
                        + worker.isStop());
                break;
            }
            HotApp hotApp = hotAppList.get(i);
            String iconUrl = hotApp.getAppIconUrl();
            if (TextUtils.isEmpty(iconUrl)) {
                continue;
            }
            DebugLogUtil.d(TAG, "download hotApp icon url = " + iconUrl);
            boolean iconExist = HotAppStore.existHotAppIcon(iconUrl);
            if (iconExist) {
                DebugLogUtil.d(TAG, "downloadHotAppIcons --> app icon exists.");
                hotApp.setAppIconDownload(1);
                saveHotAppList.add(hotApp);
                continue;
            }
            boolean saveSuccess = false;
            try {
                String filePath = HotAppStore.constructHotAppIconFilePath(iconUrl);
                // The icon MD5 is verified only when the entry asks for it.
                if (hotApp.isNeedCheckIconMD5()) {
                    String iconMd5 = hotApp.getAppIconMd5();
                    saveSuccess = DownloadManager.getInstance(mContext).downloadFile(filePath,
                            iconUrl, iconMd5);
                } else {
                    saveSuccess = DownloadManager.getInstance(mContext).downloadFile(filePath,
                            iconUrl);
                }
                DebugLogUtil.d(TAG, "download hotApp icon saveSuccess = " + saveSuccess);
                if (saveSuccess) {
                    hotApp.setAppIconDownload(1);
                    saveHotAppList.add(hotApp);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (0 != saveHotAppList.size()) {
            HotAppDBManager.getInstance(mContext).updateMultiIconDownloadState(saveHotAppList);
        }
    }

    /**
     * Local rows are looked up by the new entry's icon URL, so a new entry inherits the flag of
     * any local row with the same icon URL even if its other fields differ. Entries without a
     * match keep the flag they arrived with.
     */
    void markDownloadedIcons(HotAppList hotAppList, HotAppList localHotAppList) {
        Map<String, HotApp> localIconHashMap = localHotAppList.toHashMap();
        Iterator<HotApp> iter = hotAppList.iterator();
        while (iter.hasNext()) {
            HotApp hotApp = iter.next();
            HotApp localHotApp = localIconHashMap.get(hotApp.getAppIconUrl());
            if (null != localHotApp) {
                hotApp.setAppIconDownload(localHotApp.isAppIconDownload());
            }
        }
    }

    /**
     * Same lazy pattern as getServerVersion: 0 means not loaded, so a stored 0 is read again on
     * every call.
     */
    private long getLocalVersion() {
        if (0 == mLocalVersion) {
            mLocalVersion = NavilSettingsBase.getHotAppDataVersion(mContext);
        }
        return mLocalVersion;
    }

    /**
     * A version of 0 is never stored, so a server list whose data version is 0 leaves the local
     * version unchanged.
     */
    public void setLocalVersion(long version) {
        if (0 != version && mLocalVersion != version) {
            mLocalVersion = version;
            NavilSettingsBase.setHotAppDataVersion(mContext, version);
            DebugLogUtil.d(TAG, "set hotApp LocalVersion = " + version);
        }
    }

}
