/*
 * Decides when to insert a guide wallpaper into the list owned by a WallpaperListController,
 * builds its bitmap and text, and removes it as downloads report in or the user pages on.
 * onWallpaperVisible counts views. When shouldShowGuideWallpaper agrees, a worker from workerPool
 * loads the bitmap and the main looper inserts one copy or a pair. downloadState tells whether
 * guide entries are in the list. Download callbacks arrive through downloadListener, which is
 * registered with RequestWallpaper, and reach guideListener only while a guide is the current
 * page. Daily counters reset in resetOnNewDay, while ignore counts, dates and intervals persist
 * through ReactivePreferences and are reread by loadPrefs.
 */
package com.pritevik.navi.keyguard.reactive;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;

import com.pritevik.navi.keyguard.download.RequestWallpaper;
import com.pritevik.navi.keyguard.KeyguardWallpaperManager;
import com.pritevik.navi.keyguard.interstitial.InterstitialManager;
import com.pritevik.navi.keyguard.settings2.MultiProcessPrefs;
import com.pritevik.navi.keyguard.guide.WallpaperStoreHelper;
import com.pritevik.navi.keyguard.ui.KeyguardToast;
import com.pritevik.storylocker.analysis.TimeBucketStatisticsPolicy;
import com.pritevik.storylocker.data.DataCacheBase;
import com.pritevik.storylocker.data.UserSettingsPreference;
import com.pritevik.storylocker.db.storylocker.CategoryDBManager;
import com.pritevik.storylocker.db.storylocker.WallpaperDBManager;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.entity.Category;
import com.pritevik.storylocker.entity.Wallpaper;
import com.pritevik.storylocker.entity.WallpaperList;
import com.pritevik.storylocker.network.utils.NetWorkUtils;
import com.pritevik.storylocker.thread.Worker;
import com.pritevik.storylocker.thread.WorkerPool;
import com.pritevik.storylocker.util.BitmapUtils;
import com.pritevik.storylocker.util.DateUtils;
import com.pritevik.storylocker.util.StringUtils;
import com.smart.system.keyguard.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ReactiveUserManager {
    private static final String TAG = "ReactiveUserManager";

    /**
     * Serves both as the Worker name and as the imgUrl placed on every guide Wallpaper.
     */
    private static final String REACTIVE_GUIDE_WALLPAPER_URL = "REACTIVE_GUIDE_WALLPAPER_URL";

    /**
     * Marks a guide entry. Every guide check in this class compares getImageType() with this value
     * and never uses the image id.
     */
    private static final int IMAGE_TYPE_GUIDE = 2;

    /**
     * Interval inputs set by loadPrefs: base and max are the stored values plus one, and increment
     * is added once per ignored guide.
     */
    private int intervalBase;
    private int intervalIncrement;
    private int intervalMax;
    /**
     * Day number of the last guide showing, from which isMatchGuideRule measures passDays.
     */
    private long showDays;
    /**
     * Counts wallpapers made visible since the last daily reset or single-guide insertion; it is
     * compared with showTimes at guideIndex.
     */
    private int showCount;
    /**
     * Position in showTimes of the next threshold. It advances after each single insertion and
     * returns to 0 each day.
     */
    private int guideIndex;
    /**
     * Holds one of the DOWNLOAD_STATE_* values. NONE means no guide is in the list, IMMEDIATE
     * follows a single insertion or a selected guide, and WAIT_FOR_FINISH follows a pair
     * insertion.
     */
    private int downloadState;
    private int ignoreCount;
    private WallpaperListController controller;
    private WorkerPool workerPool = new WorkerPool(1);
    /**
     * Applies list and state changes on the main looper when they come from worker or download
     * callbacks.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Per-guide view thresholds parsed from the show_time_str preference. With the default "[5]",
     * the first single guide of a day needs five visible wallpapers.
     */
    List<Integer> showTimes = new ArrayList<>();
    private boolean guideDeleted = false;
    private int downloadProgress;
    private int downloadTotal;
    private boolean taskCancelled = false;   // 标记任务被取消
    /**
     * Set by resetOnNewDay so that the guide bitmap is released on the next onResume rather than
     * at once.
     */
    private boolean pendingReset = false;    // 标记待重置
    /**
     * Changed only through setGuideState and reset to NONE each day. onWallpaperSelected removes
     * guides from a plain page only when this is not NONE.
     */
    private GUIDE_STATE guideState = GUIDE_STATE.NONE;

    /**
     * May be null; while it is null, progress callbacks remove the guides instead of reporting.
     */
    private WallpaperDownloadListener guideListener = null;

    private WallpaperDownloadListener downloadListener = new WallpaperDownloadListener() {
        @Override
        public void onDownloadProgress(int progress, int total) {
            DebugLogUtil.d(TAG, "onWallpaperDownloading," + "progress = " + progress + ","
                    + "total = " + total);
            ReactiveUserManager.this.onDownloadProgress(progress, total);
        }

        @Override
        public void onDownloadComplete(boolean success) {
            DebugLogUtil.d(TAG, "onWallpaperDownloadComplete," + "success == " + success);
            // Callbacks are ignored while no guide has been put into the list.
            if (downloadState == DOWNLOAD_STATE_NONE) {
                return;
            }

            if (guideListener == null) {
                return;
            }

            // If the user has moved off the guide, the guides are removed instead of completion
            // being reported.
            boolean currentGuideWallpaper = isCurrentGuideWallpaper();
            if (currentGuideWallpaper) {
                guideListener.onDownloadComplete(success);
            } else {
                postWallpaperListUpdate();
            }
        }
    };

    private Context context;

    private static final int DOWNLOAD_STATE_NONE = 0;
    private static final int DOWNLOAD_STATE_IMMEDIATE = 1;
    private static final int DOWNLOAD_STATE_WAIT_FOR_FINISH = 2;
    /**
     * Declared volatile so that the double-checked creation in getInstance publishes a fully built
     * object.
     */
    private static volatile ReactiveUserManager instance;
    private Bitmap guideBitmap = null;
    private String guideText;

    /**
     * Registers downloadListener before loading prefs and keeps the given context for as long as
     * the singleton lives.
     */
    private ReactiveUserManager(Context context) {
        this.context = context;
        RequestWallpaper.getInstance(context).setReactiveListener(downloadListener);
        loadPrefs();
    }

    /**
     * The context from the first call is the one kept; the arguments of later calls are not used.
     */
    public static ReactiveUserManager getInstance(Context context) {
        if (instance == null) {
            synchronized (InterstitialManager.class) {
                if (instance == null) {
                    instance = new ReactiveUserManager(context);
                }
            }
        }
        return instance;
    }

    public void setController(WallpaperListController controller) {
        this.controller = controller;
    }

    /**
     * Removes every guide entry on the calling thread and tells the controller directly.
     * downloadState drops to NONE only if something was removed.
     */
    private void updateWallpaperList() {
        if (controller == null) {
            return;
        }

        if (downloadState == DOWNLOAD_STATE_NONE) {
            return;
        }

        WallpaperList wallpaperList = controller.getWallpaperList();
        boolean removed = removeGuideWallpapers(wallpaperList);
        if (removed) {
            downloadState = DOWNLOAD_STATE_NONE;
            controller.updateWallpapers(wallpaperList);
        }
    }

    /**
     * Does the same removal as updateWallpaperList, but edits the list on the calling thread and
     * posts the state change and controller update to the main looper. The posted step is skipped
     * if taskCancelled is set by the time it runs.
     */
    private void postWallpaperListUpdate() {
        if (controller == null) {
            return;
        }

        if (downloadState == DOWNLOAD_STATE_NONE) {
            return;
        }

        final WallpaperList wallpaperList = controller.getWallpaperList();
        boolean removed = removeGuideWallpapers(wallpaperList);
        if (removed) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!taskCancelled) {
                        downloadState = DOWNLOAD_STATE_NONE;
                        controller.updateWallpapers(wallpaperList);
                    }
                }
            });
        }
    }

    private void loadPrefs() {
        ignoreCount = ReactivePreferences.getIgnoreCount(context);
        // guideDeleted is true only when the stored dismiss date equals today's, so a dismissal
        // blocks guides for the rest of that day.
        guideDeleted = DateUtils.currentSimpleDate().equals(ReactivePreferences.getDismissDate(context));
        // With the stored defaults 0 and 30, intervalBase becomes 1 and intervalMax becomes 31.
        intervalBase = ReactivePreferences.getRequestIntervalDay(context) + 1;
        intervalIncrement = ReactivePreferences.getIntervalDayIncrement(context);
        intervalMax = ReactivePreferences.getIntervalDayMax(context) + 1;
        showDays = ReactivePreferences.getShowDays(context);
        String showTimeStr = ReactivePreferences.getShowTimeStr(context);
        // The list is cleared first so that a reload replaces the thresholds. A JSON error leaves
        // the ints read before it.
        showTimes.clear();
        try {
            JSONArray array = new JSONArray(showTimeStr);
            for (int i = 0; i < array.length(); i++) {
                showTimes.add(array.getInt(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public Bitmap getGuideBitmap() {
        return guideBitmap;
    }

    public String getGuideText() {
        return guideText;
    }

    public int getDownloadProgress() {
        return downloadProgress;
    }

    public int getDownloadTotal() {
        return downloadTotal;
    }

    private boolean isCurrentGuideWallpaper() {
        if (controller == null) {
            return false;
        }
        int currentIndex = controller.getCurrentIndex();
        WallpaperList wallpaperList = controller.getWallpaperList();
        // Relies on getCurrentIndex being a valid position in the list.
        return wallpaperList.get(currentIndex).getImageType() == IMAGE_TYPE_GUIDE;
    }

    /**
     * Worked example with intervalBase 1, increment 1, max 31 and ignoreCount 3: intervalDays =
     * min(4, 31) = 4. A guide shown 2 days ago fails, since 2 is below 4. With user id "10" on day
     * 19002, (10 + 19002) % 4 == 0, so that day matches.
     */
    private boolean isMatchGuideRule(long today) {
        String userId = DataCacheBase.getUserId(context);
        long currentDays = today;
        long passDays = currentDays - showDays;
        long intervalDays = Math.min(intervalBase + ignoreCount * intervalIncrement, intervalMax);

        DebugLogUtil.d(TAG, "isMatchGuideRule--" + "passDays = " + passDays);
        DebugLogUtil.d(TAG, "isMatchGuideRule--" + "intervalDays = " + intervalDays);
        // A passDays of zero means a guide was already shown today; it skips the interval check,
        // so the same day still qualifies.
        if (passDays != 0) {
            if (passDays < intervalDays) {
                return false;
            }
        }

        DebugLogUtil.d(TAG, "isMatchGuideRule--userId = " + userId);
        DebugLogUtil.d(TAG, "isMatchGuideRule--currentDays = " + currentDays);

        // A numeric user id spreads users over the interval by day, and an intervalDays of 1
        // matches every day. A non-numeric id matches on any day that passed the interval check.
        if (StringUtils.isDigit(userId)) {
            long value = Long.parseLong(userId);
            return (value + currentDays) % intervalDays == 0;
        }

        return true;
    }

    private boolean reachedShowThreshold() {
        // Returns false once guideIndex runs past the list, so with the default one-element list
        // only the first guide of a day can reach its threshold.
        if (showTimes.size() <= guideIndex) {
            return false;
        }
        return showCount >= showTimes.get(guideIndex);
    }

    public void onWallpaperVisible(int index) {
        // The count rises even without a controller; the guide check runs only once a controller
        // has been set.
        showCount += 1;

        if (controller == null) {
            return;
        }

        if (shouldShowGuideWallpaper()) {
            startGuideDownload(index);
        }
    }

    /**
     * Runs on the worker pool; the list is edited on the main looper, and the controller is told
     * after that. The guide goes in only if some bitmap was loaded.
     */
    private Worker createGuideDownloadWorker(final int index) {
        return new Worker(REACTIVE_GUIDE_WALLPAPER_URL) {
            protected void runTask() {
                // Keeps an earlier bitmap that has not been recycled. Otherwise it tries the
                // stored server image, then the bundled drawable.
                loadServiceGuideResource();

                if (guideBitmap != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showGuideAt(index);
                        }
                    });
                }
            }
        };
    }

    /**
     * Runs on the main looper. If the threshold is reached and the wallpaper at index is not
     * locked, one guide goes in before it; otherwise a guide goes on each side of it.
     */
    private void showGuideAt(int index) {
        final WallpaperList wallpaperList = controller.getWallpaperList();
        Wallpaper wallpaper = wallpaperList.get(index);
        if (reachedShowThreshold() && !wallpaper.isLocked()) {
            insertGuideWallpaper(wallpaperList, index);
        } else {
            insertGuideWallpaperPair(wallpaperList, index);
        }
    }

    private void startGuideDownload(int index) {
        if (controller == null) {
            return;
        }
        Worker worker = createGuideDownloadWorker(index);
        workerPool.execute(worker);
    }

    /**
     * Any of these, checked in this order, returns false: a guide already in place, today's
     * dismissal, auto update on, no network, today's image already stored, no favourite category.
     * Only when none applies does the day rule decide.
     */
    private boolean shouldShowGuideWallpaper() {
        boolean isGuideDelete = guideDeleted;
        boolean autoUpdate;
        boolean networkAvailable;
        boolean existTodayImg;
        boolean existFavouriteCategory;

        if (downloadState != DOWNLOAD_STATE_NONE) {
            return false;
        }

        DebugLogUtil.d(TAG,"isShowReactiveGuideWallpaper,isGuideDelete == " + isGuideDelete);
        if (isGuideDelete) {
            return false;
        }

        autoUpdate = UserSettingsPreference.getWallpaperUpdateState(context);
        DebugLogUtil.d(TAG,"isShowReactiveGuideWallpaper,autoUpdate == " + autoUpdate);
        if (autoUpdate) {
            return false;
        }

        networkAvailable = NetWorkUtils.isNetworkAvailable(context);
        DebugLogUtil.d(TAG,"isShowReactiveGuideWallpaper,networkAvailable == " + networkAvailable);
        if (!networkAvailable) {
            return false;
        }

        existTodayImg = WallpaperDBManager.getInstance(context).isExistTodayImage();
        DebugLogUtil.d(TAG,"isShowReactiveGuideWallpaper,existTodayImg == " + existTodayImg);
        if (existTodayImg) {
            return false;
        }

        List<?> favouriteIds = CategoryDBManager.getInstance(context).queryFavouriteIds();
        // A null id list counts as having no favourite category.
        existFavouriteCategory = favouriteIds != null && favouriteIds.size() > 0;
        DebugLogUtil.d(TAG,"isShowReactiveGuideWallpaper,existFavouriteCategory == "
                + existFavouriteCategory);
        if (!existFavouriteCategory) {
            return false;
        }

        DebugLogUtil.d(TAG,"isShowReactiveGuideWallpaper,isMatchGuideShowRule == "
                + isMatchGuideRuleToday());
        return isMatchGuideRuleToday();
    }

    private boolean isMatchGuideRuleToday() {
        return isMatchGuideRule(DateUtils.getCurrentDays());
    }

    /**
     * Applies the same rule to the next day number, using the current showDays and ignoreCount.
     */
    public boolean isMatchGuideRuleTomorrow() {
        return isMatchGuideRule(DateUtils.getCurrentDays() + 1);
    }

    /**
     * The list changes at once. The counters, state, controller notice and saved show day wait for
     * the posted message, which is skipped if taskCancelled is set. guideIndex moves on and
     * showCount restarts, so the next single guide needs showTimes[guideIndex] fresh views.
     */
    private void insertGuideWallpaper(final WallpaperList wallpaperList, final int index) {
        final Wallpaper wallpaper = createGuideWallpaper();
        wallpaperList.add(index, wallpaper);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!taskCancelled) {
                    guideIndex++;
                    showCount = 0;
                    downloadState = DOWNLOAD_STATE_IMMEDIATE;
                    controller.insertWallpaper(wallpaperList, index);
                    ReactivePreferences.setShowDays(context, DateUtils.getCurrentDays());
                }
            }
        });
    }

    /**
     * Builds a fresh entry on each call, with fixed negative image and category ids, today's date
     * and downloadFinish 0. This class recognises it only by its image type.
     */
    public Wallpaper createGuideWallpaper() {
        Wallpaper wallpaper = new Wallpaper();
        wallpaper.setImgId(-100001);
        wallpaper.setImageType(IMAGE_TYPE_GUIDE);
        wallpaper.setGeneralExpect(0);
        wallpaper.setDate(DateUtils.currentSimpleDate());
        Category category = new Category();
        category.setTypeId(-1001);
        wallpaper.setCategory(category);
        wallpaper.setDownloadFinish(0);
        wallpaper.setImgUrl(REACTIVE_GUIDE_WALLPAPER_URL);
        return wallpaper;
    }

    // The same guide wallpaper is placed on both sides of the current position
    private void insertGuideWallpaperPair(final WallpaperList wallpaperList, final int index) {
        Wallpaper target = createGuideWallpaper();
        // Inserting after the index first keeps index pointing at the original entry. For [A,B,C]
        // and index 1, add(2,G) gives [A,B,G,C], then add(1,G) gives [A,G,B,G,C]. B now sits at
        // index + 1, the position passed to the controller.
        wallpaperList.add(index + 1, target);
        wallpaperList.add(index, target);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!taskCancelled) {
                    downloadState = DOWNLOAD_STATE_WAIT_FOR_FINISH;
                    controller.insertWallpaper(wallpaperList, index + 1);
                }
            }
        });
    }

    public void onGuideWallpaperDismissed(Wallpaper target) {
        // Null and non-guide entries are ignored.
        if (target != null && target.getImageType() == IMAGE_TYPE_GUIDE) {
            onGuideIgnored();
        }
    }

    /**
     * Each ignore widens the next interval by intervalIncrement. Persisting the dismiss date makes
     * loadPrefs keep guideDeleted true for the rest of the day. resetOnNewDay registers
     * downloadListener again after the clearReactiveListener call here.
     */
    private void onGuideIgnored() {
        ignoreCount += 1;
        guideDeleted = true;
        ReactivePreferences.setIgnoreCount(context, ignoreCount);
        ReactivePreferences.setDismissDate(context, DateUtils.currentSimpleDate());
        RequestWallpaper instance = RequestWallpaper.getInstance(context);
        instance.clearReactiveListener();
    }

    public void reportWallpaperShown() {
        // The current wallpaper is first reported as not shown. Only when it is a guide does the
        // controller hear of it and a shown report follow.
        TimeBucketStatisticsPolicy.onWallpaperNotShown(context, KeyguardWallpaperManager.getCurrentWallpaper());

        if (!isCurrentGuideWallpaper()) {
            return;
        }

        if (controller != null) {
            controller.onCurrentShown();
        }
        TimeBucketStatisticsPolicy.onWallpaperShown(context, false, KeyguardWallpaperManager.getCurrentWallpaper(),
                true);
    }

    public void onResume() {
        // Guides are removed first if any are in the list. The bitmap is then released once after
        // a day change, or on every resume while today's guide is dismissed.
        updateWallpaperList();

        // 处理待重置状态
        if (pendingReset) {
            releaseGuideResource();
            pendingReset = false;
        } else if (guideDeleted) {
            releaseGuideResource();
        }
    }

    public enum GUIDE_STATE {
        NONE,
        DOWNLOADING,
        STOP,
        WAITING_WIFI,
        FINISH
    }

    public void setGuideState(GUIDE_STATE guideState) {
        this.guideState = guideState;
    }

    public GUIDE_STATE getGuideState() {
        return guideState;
    }

    public void setGuideListener(WallpaperDownloadListener guideListener) {
        this.guideListener = guideListener;
    }

    public void refreshWallpaperDownload(boolean reactive) {
        RequestWallpaper.getInstance(context).startManualDownload();
    }

    /**
     * Without guideListener the guides are removed. Progress is recorded only when a listener is
     * set and is reported only while a guide is current.
     */
    private void onDownloadProgress(int progress, int total) {
        if (downloadState == DOWNLOAD_STATE_NONE) {
            return;
        }

        if (guideListener == null) {
            postWallpaperListUpdate();
            return;
        }

        this.downloadTotal = total;
        this.downloadProgress = progress;
        if (isCurrentGuideWallpaper()) {
            guideListener.onDownloadProgress(progress, total);
        } else {
            postWallpaperListUpdate();
        }
    }

    /**
     * When a guide is current, today is saved as its show day and the other copies are removed;
     * the state becomes IMMEDIATE only if something was removed. When a plain wallpaper is current
     * and guideState is not NONE, all guides are removed.
     */
    public void onWallpaperSelected() {
        taskCancelled = false;

        if (downloadState == DOWNLOAD_STATE_NONE) {
            return;
        }

        if (controller == null) {
            return;
        }

        int currentIndex = controller.getCurrentIndex();
        final WallpaperList wallpaperList = controller.getWallpaperList();

        boolean isGuideShown = wallpaperList.get(currentIndex).getImageType() == IMAGE_TYPE_GUIDE;

        if (isGuideShown) {
            ReactivePreferences.setShowDays(context, DateUtils.getCurrentDays());
            // For example, [A,G,B,G,C] with current index 1 becomes [A,G,B,C].
            boolean removed = removeOtherGuideWallpapers(wallpaperList, currentIndex);
            if (!taskCancelled && removed) {
                controller.updateWallpapers(wallpaperList);
                downloadState = DOWNLOAD_STATE_IMMEDIATE;
            }

        } else {
            if (guideState != GUIDE_STATE.NONE) {
                updateWallpaperList();
            }
        }
    }

    /**
     * Walking backwards means each removal shifts only positions already visited, so
     * exceptPosition still names the entry the caller meant.
     */
    private boolean removeOtherGuideWallpapers(WallpaperList wallpaperList, int exceptPosition) {
        boolean removed = false;
        for (int i = wallpaperList.size() - 1; i >= 0; i--) {
            Wallpaper wallpaper = wallpaperList.get(i);
            if (wallpaper.getImageType() == IMAGE_TYPE_GUIDE && i != exceptPosition) {
                wallpaperList.remove(i);
                removed = true;
            }
        }
        return removed;
    }

    /**
     * The backwards walk keeps the remaining indices valid while removing. Returns true when at
     * least one guide was taken out.
     */
    private boolean removeGuideWallpapers(WallpaperList wallpaperList) {
        boolean removed = false;
        for (int i = wallpaperList.size() - 1; i >= 0; i--) {
            Wallpaper wallpaper = wallpaperList.get(i);
            if (wallpaper.getImageType() == IMAGE_TYPE_GUIDE) {
                wallpaperList.remove(i);
                removed = true;
            }
        }
        return removed;
    }

    /**
     * Clears the per-day counters, registers downloadListener again and rereads prefs, so
     * yesterday's dismissal stops blocking. The bitmap itself is released later, through
     * pendingReset, on the next onResume.
     */
    public void resetOnNewDay() {
        DebugLogUtil.d(TAG, "onDateChange");
        showCount = 0;
        guideIndex = 0;
        downloadTotal = 0;
        downloadProgress = 0;
        guideState = GUIDE_STATE.NONE;
        pendingReset = true;
        ReactivePreferences.setRelateWallpaperShowState(context, 0);

        RequestWallpaper instance = RequestWallpaper.getInstance(context);
        instance.setReactiveListener(downloadListener);

        loadPrefs();
    }

    /**
     * Nulling guideBitmap after recycling makes the next loadServiceGuideResource call load a new
     * one.
     */
    private void releaseGuideResource() {
        if (controller != null) {
            controller.setCurrentState(2);
        }
        BitmapUtils.recycleBitmap(guideBitmap);
        guideBitmap = null;
        guideText = null;
    }

    /**
     * Turning on automatic updates is enough to make shouldShowGuideWallpaper return false, and
     * today is marked as dismissed. The stored ignore count becomes 0, but the ignoreCount field
     * keeps its value until loadPrefs runs.
     */
    public void enableAutoUpdate() {
        enableWallpaperUpdate(context);
        ReactivePreferences.setIgnoreCount(context, 0);
        guideDeleted = true;
        ReactivePreferences.setDismissDate(context, DateUtils.currentSimpleDate());
        KeyguardToast.show(context, R.string.update_switch_opened);
    }

    private void enableWallpaperUpdate(Context context) {
        MultiProcessPrefs.setWallpaperUpdateOpenedOnce(context, true);
        UserSettingsPreference.setWallpaperUpdateState(context, true);
        ReactivePreferences.setRelateWallpaperShowState(ReactiveUserManager.this.context, 1);
    }

    public boolean isRelateWallpaperShown() {
        // True only after enableWallpaperUpdate has written 1 and before resetOnNewDay or
        // resetIgnoreCount writes 0.
        return 1 == ReactivePreferences.getRelateWallpaperShowState(context);
    }

    public void resetIgnoreCount() {
        ReactivePreferences.setRelateWallpaperShowState(context, 0);
    }

    private void loadServiceGuideResource() {
        // A bitmap that has been recycled counts as absent and is loaded again.
        if (guideBitmap != null && !guideBitmap.isRecycled()) {
            return;
        }

        boolean loaded = loadServiceGuideBitmap();
        DebugLogUtil.d(TAG,"loadServiceGuideResource" + "---" + "loadServiceGuideResource = " + loaded);
        if (!loaded) {
            loadLocalGuideResource();
        }
    }

    /**
     * Any exception is logged and leaves guideBitmap and guideText unchanged.
     */
    private void loadLocalGuideResource() {
        try {
            Bitmap origin = BitmapFactory.decodeResource(context.getResources(), R.drawable.data_guide_main_page2);
            Bitmap processed = applyBottomGradient(origin);
            if (processed != null) {
                guideBitmap = processed;
                guideText = context.getResources().getString(R.string.reactive_guide_text);
            }
        } catch (Exception e) {
            DebugLogUtil.d(TAG,"loadLocalGuideResource" + "---" + "Exception", e);
        }
    }

    /**
     * Uses the stored server image only when its saved date_time equals today's date. If
     * loadUnactiveBitmap returns null, applyBottomGradient throws on getWidth, the catch logs it,
     * and returning false sends the caller to the local drawable.
     */
    private boolean loadServiceGuideBitmap() {
        try {
            String dateTime = ReactivePreferences.getDateTime(context);
            boolean today = DateUtils.currentSimpleDate().equals(dateTime);
            if (today) {
                Bitmap bitmap = applyBottomGradient(WallpaperStoreHelper.loadUnactiveBitmap(context));
                if (bitmap != null) {
                    guideBitmap = bitmap;
                    guideText = ReactivePreferences.getImageContent(context);
                    return true;
                }
            }
        } catch (Exception e) {
            DebugLogUtil.d(TAG,"loadServiceGuideResource" + "---" + "Exception", e);
        }
        return false;
    }

    /**
     * Copies the image into a new bitmap of the same size and config, then XOR-draws a white
     * gradient over a bottom band as tall as reactive_guide_wallpaper_gradient. Over opaque pixels
     * XOR leaves alpha equal to 1 minus the source alpha, so the band fades from unchanged at its
     * top edge to fully transparent at the bottom.
     */
    private Bitmap applyBottomGradient(Bitmap bitmap) {
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(),
                bitmap.getConfig());
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(bitmap, new Matrix(), null);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));

        float gradientHeight = context.getResources()
                .getDimension(R.dimen.reactive_guide_wallpaper_gradient);
        float top = bitmap.getHeight() - gradientHeight;
        float bottom = bitmap.getHeight();
        Shader shader = new LinearGradient(0, top, 0, bottom, new int[]{0x00ffffff, 0xffffffff},
                new float[]{0, 1},
                Shader.TileMode.CLAMP);
        paint.setShader(shader);
        canvas.drawRect(0, top, bitmap.getWidth(), bottom, paint);
        // The input bitmap is recycled here, so callers must not use it after this call.
        bitmap.recycle();
        return result;
    }
}
