/*
 * Decides when to slip an app-recommendation page (a Wallpaper whose image type is 6) into the
 * keyguard's wallpaper list, and loads the icons, background bitmap and text that page shows.
 * onPageShow drives the flow: it counts page views, and once the configured view, slide and
 * network limits are met it starts a background load. The loader posts message 1 to a main-thread
 * handler, which marks a wallpaper pending, and the next qualifying onPageShow inserts it. Hiding,
 * screen-off and the show-count limit remove the app pages again. A generation counter guarded by
 * resourceLock lets clearAppWallpaperState discard results of loads still running, and insertion
 * waits until loadConfig has set configLoaded.
 */
package com.pritevik.navi.keyguard.picturepage.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.pritevik.navi.keyguard.appdownload.assist.AppRecommendHelper;
import com.pritevik.navi.keyguard.bucket.BucketManager;
import com.pritevik.navi.keyguard.callback.SimpleCallback;
import com.pritevik.navi.keyguard.interstitial.WallpaperSource;
import com.pritevik.navi.keyguard.picturepage.app.entity.AppDataCacheEntity;
import com.pritevik.navi.keyguard.picturepage.app.listener.ItemActionListener;
import com.pritevik.storylocker.config.ServerSettingsPreference;
import com.pritevik.storylocker.data.NavilSettingsBase;
import com.pritevik.storylocker.db.storylocker.HotAppDBManager;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.entity.Category;
import com.pritevik.storylocker.entity.HotApp;
import com.pritevik.storylocker.entity.HotAppList;
import com.pritevik.storylocker.entity.Wallpaper;
import com.pritevik.storylocker.entity.WallpaperList;
import com.pritevik.storylocker.network.NetworkChangeListener;
import com.pritevik.storylocker.network.NetworkChangeManager;
import com.pritevik.storylocker.network.utils.NetWorkUtils;
import com.pritevik.storylocker.store.HotAppStore;
import com.pritevik.storylocker.thread.ImmediateAndQuickWorkerPool;
import com.pritevik.storylocker.thread.Worker;
import com.pritevik.storylocker.thread.WorkerPool;
import com.pritevik.storylocker.util.BitmapUtils;
import com.pritevik.storylocker.util.DateUtils;
import com.pritevik.storylocker.util.FileUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Registered as a network listener and a BucketManager listener at construction: network changes
 * recompute netConditionOk, and bucket changes (onChanged) reload the configuration.
 */
public class AppWallpaperManager implements NetworkChangeListener, SimpleCallback {
    private static final String TAG = "AppWallpaperManager";
    private static AppWallpaperManager sInstance;
    /**
     * Notified in list order on each non-returning onPageShow; the same listener added twice is
     * called twice.
     */
    private List<ItemActionListener> listeners = new ArrayList<ItemActionListener>();
    private Context context;
    private WallpaperSource pageController;
    /**
     * Once a load publishes, holds exactly 8 entries; it is swapped as a whole under resourceLock
     * rather than edited, so a reader holding the old list is unaffected.
     */
    private volatile List<AppDataCacheEntity> appDataCache = new ArrayList<AppDataCacheEntity>();

    private String showContent;
    private volatile Bitmap bgBitmap;
    private final Object resourceLock = new Object();
    /**
     * Incremented by clearAppWallpaperState; a load publishes its cache, bitmap or pending message
     * only while the value it copied into loadGeneration still matches.
     */
    private int resourceGeneration = 0;
    private int loadGeneration = 0;
    private String bgUrl;
    private int maxShowTimes;
    private int intervalTime;
    private int slideTime;
    private int showTimes;
    private int netCondition;

    private boolean needShowGuide=false;

    /**
     * Set on the main thread by message 1 once a load succeeds, and consumed by the next
     * onPageShow that passes all conditions.
     */
    private boolean hasPendingWallpaper=false;
    private boolean configLoaded=false;
    private boolean netConditionOk=false;

    /**
     * Volatile because loadConfig and the worker tasks write these off the main thread, while page
     * callbacks read them on it.
     */
    private volatile boolean switchOpen=false;
    private volatile boolean needShow=false;

    /**
     * Starts true; updateNeedRemoveWallpaper later copies needShow into it, and while it is false
     * onPageHide and onScreenTurnedOff leave app pages in place.
     */
    private boolean needRemoveWallpaper=true;

    /**
     * Page views since the last app page was shown, compared against intervalTime; onPageShow
     * resets it when the app page is current.
     */
    private int intervalPageCount=0;
    /**
     * Page views since the screen last turned off, compared against slideTime; reset by
     * onScreenTurnedOff.
     */
    private int slideTimeAfterScreenOn=0;

    /**
     * Pool constructed with a count of 1 that runs loadAppResource off the main thread.
     */
    private WorkerPool resourcePool = new WorkerPool(1);

    /**
     * Bound to the main looper, so hasPendingWallpaper is only set on the main thread, where
     * onPageShow reads it.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    setWallpaperPending();
                    break;
            }
        }
    };

    /**
     * Registering listeners and starting loadConfig here means every callback can arrive before
     * the configuration has been read; configLoaded guards insertion against that.
     */
    private AppWallpaperManager(Context context) {
        this.context = context;
        this.showTimes = 0;

        NetworkChangeManager.getInstance(

                ).addNetworkChangeListener(this);
        BucketManager.getInstance(this.context).addListener(this);
        loadConfig();
    }

    public void updateNeedRemoveWallpaper(){
        needRemoveWallpaper = needShow;
        DebugLogUtil.d(TAG, "mIsNeedRemoveWallpaper: " + needRemoveWallpaper);
    }

    /**
     * Expects setPageController to have been called with a non-null list, since
     * getCurrentWallpaper dereferences both without checks.
     */
    public void onPageShow() {
        if (!switchOpen) {
            DebugLogUtil.d(TAG, "mIsAppShowSwitchOpen false");
            return;
        }
        if (!needShow) {
            DebugLogUtil.d(TAG, "mIsNeedShow false");
            return;
        }
        Wallpaper currentWallpaper = getCurrentWallpaper();
        // With an app page in view, stray copies elsewhere are dropped, the show is counted, and
        // the counters below are skipped so this view does not count towards the next interval.
        if(isAppWallpaper(currentWallpaper)){
            DebugLogUtil.d(TAG, "currentWallpaper is App");
            intervalPageCount = 0;
            removeAppWallpapersExceptCurrent();
            increaseShowTimes();
            notifyListenersShow();
            return;
        }else{
            notifyListenersHide();
        }
        // Both counters rise on every non-app page view even before the configuration loads, so
        // early swipes still count towards intervalTime and slideTime.
        intervalPageCount++;
        slideTimeAfterScreenOn++;
        if (!configLoaded) {
            return;
        }
        if (!isShowConditionOk()) {
            return;
        }
        // Insertion takes two qualifying views: the first starts a load, and only after it
        // succeeds does a later view insert the page; e.g. with intervalTime 3, view 3 loads and
        // view 4 inserts if the load has finished.
        if(!hasPendingWallpaper){
            removeAppWallpapersAndNotify();
            loadResourceAsync();
        }else{
            insertAppWallpaper();
            hasPendingWallpaper = false;
        }
    }

    public void onPageHide() {
        if (!switchOpen) {
            return;
        }
        // Removal follows the snapshot taken by updateNeedRemoveWallpaper, not the current
        // needShow.
        if (!needRemoveWallpaper) {
            return;
        }
        boolean isRemoved = removeAppWallpapersAndNotify();
        DebugLogUtil.d(TAG, "hide isRemoved: " + isRemoved);
        if(isRemoved){
            // Clearing runs only when something was actually removed, so a hide with no app page
            // keeps a pending wallpaper and its loaded resources.
            clearAppWallpaperState();
        }
    }

    /**
     * Clears the guide flag only after the app page has been counted as shown at least once.
     */
    public void onRelease(){
        if(!needShowGuide){
            return;
        }
        if(showTimes < 1){
            return;
        }
        changeGuideNeedShowToFalse();
    }

    /**
     * Both the field and the stored setting are written on a worker thread, so needShow can still
     * read true briefly after this returns.
     */
    public void disableNeedShow(){
        ImmediateAndQuickWorkerPool.getInstance().execute(new Worker(){
            @Override
            protected void runTask() {
                AppWallpaperManager.this.needShow = false;
                NavilSettingsBase.setHotAppWallpaperNeedShow(context, AppWallpaperManager.this.needShow);
            }
        });
    }

    private void changeGuideNeedShowToFalse() {
        ImmediateAndQuickWorkerPool.getInstance().execute(new Worker(){
            @Override
            protected void runTask() {
                DebugLogUtil.d(TAG, "changeGuideNeedShowToFalse");
                needShowGuide = false;
                NavilSettingsBase.setHotAppNeedShowGuide(context, needShowGuide);
            }
        });
    }

    public boolean isNeedShowGuide(){
        return needShowGuide;
    }

    /**
     * Resetting slideTimeAfterScreenOn means after each screen-on the user must slide slideTime
     * pages again before an app page can appear.
     */
    public void onScreenTurnedOff(WallpaperList wallpapers) {
        if(!switchOpen){
            return;
        }
        if(!needRemoveWallpaper){
            return;
        }
        slideTimeAfterScreenOn = 0;
        boolean isRemoved = removeAppWallpapersAndNotify();
        DebugLogUtil.d(TAG, "onScreenTurnedOff isRemoved: " + isRemoved);
        if(isRemoved){
            clearAppWallpaperState();
        }
    }

    /**
     * Choosing the app page switches showing off permanently and may retire the guide, through
     * onRelease's own checks.
     */
    public void onAppWallpaperSelected(Wallpaper appWallpaper) {
        int imgType = appWallpaper.getImageType();
        if(imgType == 6){
            disableNeedShow();
            onRelease();
        }
    }

    private boolean isAppWallpaper(Wallpaper wallpaper){
        return 6 == wallpaper.getImageType();
    }

    @Override
    public void onNetworkStateChange(Context context, boolean isNetWorkAvailable) {
        updateNetCondition(context, isNetWorkAvailable, netCondition);
    }

    /**
     * Bumping the generation under the lock, together with removing message 1, keeps any load
     * still running from reinstating the cache, the bitmap or the pending flag after this clear.
     */
    private void clearAppWallpaperState(){
        synchronized (resourceLock) {
            resourceGeneration++;
            appDataCache = new ArrayList<AppDataCacheEntity>();
            BitmapUtils.recycleBitmap(bgBitmap);
            bgBitmap = null;
            handler.removeMessages(1);
        }
        hasPendingWallpaper = false;
        requestRefresh();
    }

    /**
     * When showing is off, moves the page controller to position 6.
     */
    private void requestRefresh() {
        if(!needShow){
            pageController.setPosition(6);
        }
    }

    private boolean removeAppWallpapers() {
        WallpaperList wallpapers = pageController.getWallpapers();
        boolean isRemoved = false;
        if(wallpapers == null){
            return false;
        }
        // Walks from the end so that removing index i does not shift the entries still to be
        // visited.
        for(int i = wallpapers.size() - 1; i >= 0;i--){
            Wallpaper wallpaper = wallpapers.get(i);
            if(isAppWallpaper(wallpaper)){
                wallpapers.remove(i);
                isRemoved = true;
            }
        }
        wallpapers.log();
        return isRemoved;
    }

    private boolean removeAppWallpapersAndNotify(){
        boolean isRemoved = removeAppWallpapers();
        if(isRemoved){
            notifyInterstitialUpdate(pageController.getWallpapers());
        }
        return isRemoved;
    }

    /**
     * Keeps the app page the user is looking at while deleting any other copies, such as the
     * second one insertAppWallpaper adds.
     */
    private void removeAppWallpapersExceptCurrent() {
        WallpaperList wallpapers = pageController.getWallpapers();
        int currentPosition = pageController.getPosition();
        boolean isNeedUpdate = false;
        if(wallpapers == null){
            return;
        }
        // Descending order means the comparison with currentPosition happens before any lower
        // index is removed, so it still points at the entry in view.
        for(int i = wallpapers.size() - 1; i >= 0;i--){
            if(i == currentPosition){
                continue;
            }
            Wallpaper wallpaper = wallpapers.get(i);
            if(isAppWallpaper(wallpaper)){
                wallpapers.remove(i);
                isNeedUpdate = true;
            }
        }
        if(isNeedUpdate){
            notifyInterstitialUpdate(wallpapers);
        }
    }

    /**
     * The count is persisted off the main thread; once it reaches maxShowTimes, e.g. the third
     * show with a limit of 3, needShow is cleared and saved.
     */
    private void increaseShowTimes(){
        showTimes ++;
        ImmediateAndQuickWorkerPool.getInstance().execute(new Worker(){
            @Override
            protected void runTask() {
                NavilSettingsBase.setHotAppWallpaperShowTimes(context, showTimes);
                if (showTimes >= maxShowTimes) {
                    needShow = false;
                    NavilSettingsBase.setHotAppWallpaperNeedShow(context, needShow);
                }
            }
        });
    }

    private Wallpaper createAppWallpaper() {
        Wallpaper appWallpaper = new Wallpaper();
        appWallpaper.setImageType(6);
        appWallpaper.setImgId(-756517892);
        appWallpaper.setImgUrl("app_img_url");
        appWallpaper.setGeneralExpect(0);
        appWallpaper.setDate(DateUtils.currentSimpleDate());
        appWallpaper.setIsSave(0);
        Category category = new Category();
        category.setTypeId(-20356);
        appWallpaper.setCategory(category);
        return appWallpaper;
    }

    /**
     * Assumes the controller's position is a valid index into its list.
     */
    private Wallpaper getCurrentWallpaper(){
        WallpaperList wallpapers = pageController.getWallpapers();
        return wallpapers.get(pageController.getPosition());
    }

    private void setWallpaperPending() {
        hasPendingWallpaper = true;
    }

    /**
     * Returns null when the database yields nothing, but may return an empty list when every app
     * is filtered out, so callers check both.
     */
    private HotAppList queryIconReadyHotApps() {
        HotAppDBManager hotAppDBManager = HotAppDBManager.getInstance(context);
        HotAppList appList = hotAppDBManager.queryIconDownloadFinshHotApps();
        if (appList == null || appList.isEmpty()) {
            return null;
        }
        List<HotApp> removeList = new ArrayList<HotApp>();
        Set<String> packageNameSet = AppRecommendHelper.getInstalledAndDownloadedPackages(context);
        boolean exist;
        int count = appList.size();
        for (int i = 0; i < count; i++) {
            HotApp hotApp = appList.get(i);
            exist = false;
            String packageName = hotApp.getAppPgName();
            // Apps with no package name are dropped, as are those already installed or downloaded,
            // leaving only apps that can still be offered.
            if(TextUtils.isEmpty(packageName)){
                removeList.add(hotApp);
            }else{
                for(String packageName1 : packageNameSet){
                    if(packageName.equals(packageName1)){
                        exist = true;
                    }
                }
                if(exist){
                    removeList.add(hotApp);
                }
            }

        }
        // Removal is collected first and applied after the loop, so the index-based loop over
        // count entries is not disturbed.
        appList.removeAll(removeList);
        return appList;
    }

    /**
     * Each Worker is named with this instance, and the task returns early if stopped; configLoaded
     * turns true at the end even when the switch is off.
     */
    private void loadConfig() {
        ImmediateAndQuickWorkerPool.getInstance().execute(new Worker("AppWallpaperManagerLOAD_CONFIG_THREAD_KEY"+this){
            @Override
            protected void runTask() {
                if(this.isStop()){
                    return;
                }

                int hotAppShowSwitch = ServerSettingsPreference.getHotAppShowSwitch(context);
                switchOpen = (hotAppShowSwitch == 1);
                // Everything below is read only when the switch is 1 and the stored needShow flag
                // is true; otherwise the limits keep their earlier values.
                if (switchOpen) {
                    needShow = NavilSettingsBase.getHotAppWallpaperNeedShow(context);
                    if(needShow){
                        netCondition=ServerSettingsPreference.getHotAppShowNetCondition(context);
                        updateNetCondition(context, NetWorkUtils.isNetworkAvailable(context), netCondition);
                        slideTime=ServerSettingsPreference.getHotAppShowSlideTime(context);
                        maxShowTimes = ServerSettingsPreference.getHotAppShowMaxTimes(context);
                        intervalTime = ServerSettingsPreference.getHotAppShowIntervalTime(context);

                        showTimes = NavilSettingsBase.getHotAppWallpaperShowTimes(context);
                        showContent = NavilSettingsBase.getHotAppWallpaperShowContent(context);

                        // 查询用户日活
                        long activeDays = BucketManager.getInstance(context).getDaysSinceFirstUse();
                        int beginActiveDay = ServerSettingsPreference.getHotAppNewUserBeginDays(context);
                        int endActiveDay = ServerSettingsPreference.getHotAppNewUserEndDays(context);
                        DebugLogUtil.d(TAG, "activeDays: " + activeDays + " beginActiveDay: " + beginActiveDay + "  endActiveDay: " + endActiveDay);
                        // Below the window needShow is cleared only in memory, so a later reload
                        // can show again; past the window the false value is also saved, which
                        // stops showing for good.
                        if (activeDays < beginActiveDay) {
                            needShow = false;
                        } else if (activeDays > endActiveDay) {
                            needShow = false;
                            NavilSettingsBase.setHotAppWallpaperNeedShow(context, needShow);
                        }
                        DebugLogUtil.d(TAG, "mIsNeedShow: " + needShow);

                        bgUrl = NavilSettingsBase.getHotAppWallpaperBgUrl(context);
                        needShowGuide = NavilSettingsBase.getHotAppNeedShowGuide(context);
                    }
                }
                DebugLogUtil.d(TAG, "initConfig mIsAppShowSwitchOpen:  " + switchOpen);
                configLoaded = true;
            }
        });
    }

    /**
     * Does nothing when the page in view is already an app page.
     */
    private void insertAppWallpaper() {
        WallpaperList wallpapers = pageController.getWallpapers();
        if (wallpapers == null) {
            return;
        }
        int currentPosition = pageController.getPosition();
        Wallpaper currentWallpaper = wallpapers.get(currentPosition);
        if(currentWallpaper == null){
            return;
        }
        int imageType = currentWallpaper.getImageType();
        if(imageType == 6){
            return;
        }
        // Earlier app pages are removed before inserting, and the position is read again in case
        // the controller adjusts it.
        removeAppWallpapers();
        currentPosition = pageController.getPosition();
        Wallpaper appWallpaper = createAppWallpaper();
        // Adding after, then at, the position puts the same object on both sides of the current
        // page: for [A,B,C] at position 1 the list becomes [A,W,B,W,C].
        wallpapers.add(currentPosition + 1, appWallpaper);
        wallpapers.add(currentPosition, appWallpaper);
        notifyInterstitialUpdate(wallpapers);
    }

    /**
     * Example: with intervalTime 3 and slideTime 5, four views since the last app page but only
     * two slides since screen-on fail on the slide check.
     */
    private boolean isShowConditionOk() {
        if (intervalPageCount < intervalTime) {
            DebugLogUtil.d(TAG, "isShowConditionOk mIntervalPageCount min");
            return false;
        }
        if(slideTimeAfterScreenOn < slideTime){
            DebugLogUtil.d(TAG, "isShowConditionOk mSlideTimeAfterScreenOn min");
            return false;
        }
        if (!netConditionOk) {
            DebugLogUtil.d(TAG, "isShowConditionOk mIsNetConditionOk false");
            return false;
        }
        return true;
    }

    /**
     * Runs on resourcePool; the generation is copied first, so a clear that happens anywhere
     * during the load is detected before results are published.
     */
    private void loadAppResource() {
        synchronized (resourceLock) {
            loadGeneration = resourceGeneration;
        }
        HotAppList appData = queryIconReadyHotApps();
        boolean success = true;
        if (appData == null || appData.isEmpty()) {
            DebugLogUtil.d(TAG, "loadAppResource appData empty");
            return;
        }
        // At least one icon must decode, otherwise no pending message is sent; the background and
        // text are loaded only after that.
        success = loadIconBitmaps(appData);
        if(!success){
            return;
        }
        loadShowContent();
        loadBgBitmap();
        if(success){
            synchronized (resourceLock) {
                // Message 1 is sent under the lock, so clearAppWallpaperState cannot slip between
                // the check and the send and miss removing it.
                if (loadGeneration == resourceGeneration) {
                    handler.sendEmptyMessage(1);
                }
            }
        }
    }

    /**
     * Decodes icons for at most 8 apps; apps whose icon file is missing are marked for download
     * again and excluded, and a failed decode is skipped without counting.
     */
    private boolean loadIconBitmaps(HotAppList appData) {
        boolean isLoadAppTypeIconSuccess=false;
        List<HotApp> iconNeedDownladAppList = new ArrayList<HotApp>();
        HotAppList appList = new HotAppList();
        int size = appData.size();
        int count = 0;
        HotApp app;
        for (int i = 0; i < size; i++) {
            app = appData.get(i);
            // The cap counts only successfully decoded icons, so entries after the eighth decoded
            // one are not checked for missing files.
            if(count >= 8){
                break;
            }
            String iconPath = HotAppStore.constructHotAppIconFilePath(app.getAppIconUrl());
            if(!FileUtils.exists(iconPath)){
                app.setAppIconDownload(0);
                iconNeedDownladAppList.add(app);
                continue;
            }
            Bitmap bitmap = BitmapFactory.decodeFile(iconPath);
            if (bitmap == null) {
                continue;
            }
            count++;
            app.setIconBitmap(bitmap);
            appList.add(app);
            isLoadAppTypeIconSuccess = true;
        }

        // Published even when nothing decoded, which replaces the cache with 8 INVALID entries if
        // the generation still matches.
        fillAppDataCache(appList);

        if(!iconNeedDownladAppList.isEmpty()){
            HotAppDBManager.getInstance(context).updateMultiIconDownloadState(iconNeedDownladAppList);
        }
        return isLoadAppTypeIconSuccess;
    }

    /**
     * Leaves the previous bgBitmap untouched when the URL is empty or the file does not exist.
     */
    private void loadBgBitmap() {
        if (TextUtils.isEmpty(bgUrl)) {
            DebugLogUtil.d(TAG, "loadBgBitmap url empty");
            return;
        }
        String bgPath = HotAppStore.constructHotAppWallpaperBgFilePath(bgUrl);
        if(FileUtils.exists(bgPath)){
            Bitmap bitmap = BitmapFactory.decodeFile(bgPath);
            // If a clear happened during decoding, the new bitmap is recycled here instead of
            // being stored.
            synchronized (resourceLock) {
                if (loadGeneration == resourceGeneration) {
                    bgBitmap = bitmap;
                } else {
                    BitmapUtils.recycleBitmap(bitmap);
                }
            }
        }
    }

    private void loadShowContent() {
        showContent = NavilSettingsBase.getHotAppWallpaperShowContent(context);
    }

    /**
     * Reads Wi-Fi state at call time and combines it with the given availability flag.
     */
    private void updateNetCondition(Context context, boolean isNetWorkAvailable, int netCondition) {
        boolean isWifi = NetWorkUtils.isWifi(context);
        computeNetCondition(isNetWorkAvailable, netCondition, isWifi);
    }

    private void notifyInterstitialUpdate(WallpaperList wallpapers) {
        if (pageController != null && wallpapers != null) {
            pageController.updateWallpapers(wallpapers);
        }
    }

    private void notifyListenersHide() {
        int size = listeners.size();
        for (int i = 0; i < size; i++) {
            ItemActionListener listener = listeners.get(i);
            listener.onHide();
        }
    }

    private void notifyListenersShow() {
        int size = listeners.size();
        for (int i = 0; i < size; i++) {
            ItemActionListener listener = listeners.get(i);
            listener.onShow();
        }
    }

    /**
     * Example: netCondition 1 with a network but no Wi-Fi gives false; 2 or 3 give true on any
     * network; any other value leaves the previous result in place.
     */
    private void computeNetCondition(boolean isNetWorkAvailable, int netCondition, boolean isWifi) {
        if (isNetWorkAvailable) {
            switch (netCondition) {
                case 1:
                    netConditionOk = isWifi;
                    break;
                case 2:
                case 3:
                    netConditionOk = true;
                    break;
                default:
                    break;
            }
        } else {
            netConditionOk = false;
        }
    }

    /**
     * Always builds 8 entries: e.g. 3 loaded apps give 3 CHECKED entries followed by 5 INVALID
     * ones.
     */
    private void fillAppDataCache(HotAppList appList) {
        List<AppDataCacheEntity> cache = new ArrayList<AppDataCacheEntity>();
        AppDataCacheEntity entity = null;
        int size = appList.size();
        for(int i = 0; i < 8; i++){
            entity = new AppDataCacheEntity();
            if(i >= size){
                entity.setState(AppDataCacheEntity.AppState.INVALID);
            }else{
                HotApp hotApp = appList.get(i);
                entity.setAppName(hotApp.getAppName());
                entity.setPackageName(hotApp.getAppPgName());
                entity.setAppMd5(hotApp.getAppMd5());
                entity.setNeedCheckAppMD5(hotApp.isNeedCheckAppMD5());
                entity.setDownloadUrl(hotApp.getAppUrl());
                entity.setIcon(hotApp.getIconBitmap());
                entity.setState(AppDataCacheEntity.AppState.CHECKED);
                entity.setThumbnailUrl(hotApp.getAppIconUrl());
            }

            cache.add(entity);
        }
        synchronized (resourceLock) {
            if (loadGeneration == resourceGeneration) {
                appDataCache = cache;
            }
        }
    }

    public List<AppDataCacheEntity> getAppDataCache() {
        return appDataCache;
    }

    public Bitmap getBgBitmap() {
        return bgBitmap;
    }

    public String getShowContent() {
        return showContent;
    }


    /**
     * Synchronized so concurrent first calls create one instance; the first caller's context is
     * kept for the process lifetime.
     */
    public synchronized static AppWallpaperManager getInstance(
            Context context) {
        if (sInstance == null) {
            sInstance = new AppWallpaperManager(context);
        }
        return sInstance;
    }

    public void onDestroy() {
    }

    /**
     * Clearing configLoaded first blocks insertion until the reload finishes.
     */
    @Override
    public void onChanged() {
        configLoaded = false;
        loadConfig();
        DebugLogUtil.d(TAG, "notifyConfigChange");
    }

    public void onDateChange() {
        configLoaded = false;
        loadConfig();
        DebugLogUtil.d(TAG, "notifyDateChange");
    }

    /**
     * Every call queues a new task, so repeated calls can queue several loads; each checks the
     * generation on its own.
     */
    private void loadResourceAsync(){
        resourcePool.execute(new Worker("AppWallpaperManagerLOAD_RESOURCE_THREAD_KEY"){
            @Override
            protected void runTask() {
                loadAppResource();
            }
        });
    }

    /** Reloads the recommended apps, as after some of them started downloading. */
    public void refreshData() {
        // Skips the switch, needShow and show-condition checks; a successful load still only marks
        // a wallpaper pending for the next onPageShow.
        loadResourceAsync();
    }

    public void setPageController(WallpaperSource pageController) {
        this.pageController = pageController;
    }

    /**
     * Null listeners are ignored, so the notify loops never meet a null entry.
     */
    public void addListener(ItemActionListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeListener(ItemActionListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }
}
