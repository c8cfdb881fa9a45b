/*
 * Decides, each time the screen turns on, whether to run a guide wallpaper that prompts the user
 * to turn on automatic wallpaper updates, and records how often the guide has been shown. A lazily
 * created singleton loads its counters and day schedule from GuidePreference once. onScreenOn then
 * runs the checks in isShowReactiveGuideWallpaper and queues a worker on a single-thread pool. A
 * guide wallpaper is recognised by image type 2: onWallpaperLoaded records a showing, and
 * reportWallpaperShown passes it to the GuideListener and to statistics. Nothing runs until
 * setGuideListener supplies a listener.
 */
package com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.reactive;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.pritevik.storylocker.analysis.TimeBucketStatisticsPolicy;
import com.pritevik.storylocker.data.UserSettingsPreference;
import com.pritevik.storylocker.db.storylocker.CategoryDBManager;
import com.pritevik.storylocker.db.storylocker.WallpaperDBManager;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.entity.Wallpaper;
import com.pritevik.storylocker.network.utils.NetWorkUtils;
import com.pritevik.storylocker.thread.Worker;
import com.pritevik.storylocker.thread.WorkerPool;
import com.pritevik.storylocker.util.DateUtils;
import com.pritevik.storylocker.util.StringUtils;
import com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.KeyguardHelper;
import com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.download.RequestWallpaper;
import com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.interstitial.InterstitialManager;
import com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.ui.KeyguardToast;
import com.smart.system.keyguard.R;

import java.util.ArrayList;
import java.util.List;

import guide.GuideListener;
import guide.GuidePreference;
import guide.WallpaperListener;
import userstate.ScreenUtils;
import userstate.StatementStore;

import org.json.JSONArray;
import org.json.JSONException;

public class ReactiveUserManager {

    public enum GUIDE_STATE {
        NONE, DOWNLOADING, STOP, WAITING_WIFI, FINISH
    }

    /**
     * The pool has one worker thread, so guide workers run one at a time in the order they are
     * queued.
     */
    private WorkerPool workerPool = new WorkerPool(1);
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;

    private GuideListener guideListener;
    private int showCount; // 点亮屏的次数
    private int guideCount; // 引导下载的次数
    private int startIntervalDays; // 第一次显示到第二次显示间隔的天数
    private int intervalMultiplier; // 每显示一次之后间隔天数的增量
    private int maxIntervalDays; // 允许的最大间隔天数
    private long firstGuideDay; // 引导开始的天数（以天为单位）
    /**
     * loadGuideState appends to this list, and only the constructor calls it, so the list is
     * filled once per instance.
     */
    List<Integer> favouriteCategoryIds = new ArrayList<>();

    /**
     * isGuideDeleted means the guide has already ended for today. It is recomputed from the stored
     * delete date before each check, so it clears on a new day.
     */
    private boolean isGuideDeleted = false;
    private boolean isGuideShowing = false;
    private boolean isWaitingWifi = false;

    /**
     * This listener is registered with RequestWallpaper in the constructor, and recordGuideShown
     * removes that registration once the guide has been shown.
     */
    private WallpaperListener wallpaperListener = new WallpaperListener() {
    };

    private GUIDE_STATE guideState = GUIDE_STATE.NONE;

    private ReactiveUserManager(Context context) {
        this.context = context;
        RequestWallpaper.getInstance(context).setListener(wallpaperListener);
        loadGuideState();
    }

    private volatile static ReactiveUserManager instance = null;

    // 双重检查加锁机制
    public static ReactiveUserManager getInstance(Context context) {
        if (null == instance) {
            synchronized (InterstitialManager.class) {
                if (null == instance) {
                    // The field is volatile, so other threads cannot see a partly built instance.
                    // The context from the first caller is kept for the life of the instance, and
                    // contexts passed by later callers are ignored.
                    instance = new ReactiveUserManager(context);
                }
            }
        }

        return instance;
    }

    private Worker createGuideWorker(int guideType) {
        Worker worker = new Worker("REACTIVE_GUIDE_WALLPAPER_URL") {
        };

        return worker;
    }

    /**
     * The start and maximum intervals are stored one day shorter than they are used: a stored
     * start of 2 and maximum of 9 become 3 and 10. A malformed category-id string is caught and
     * logged, and the list keeps whatever ids were parsed before the error.
     */
    private void loadGuideState() {
        guideCount = GuidePreference.getGuideCount(context);
        // True when the stored delete date equals today's date string.
        isGuideDeleted = DateUtils.currentSimpleDate().equals(GuidePreference.getGuideDeleteDate(context));
        startIntervalDays = GuidePreference.getStartIntervalDays(context) + 1;
        intervalMultiplier = GuidePreference.getIntervalIncrement(context);
        maxIntervalDays = GuidePreference.getMaxIntervalDays(context) + 1;
        firstGuideDay = GuidePreference.getFirstGuideDay(context);
        String categoryIds = GuidePreference.getFavouriteCategoryIds(context);
        try {
            JSONArray ids = new JSONArray(categoryIds);
            for (int i = 0; i < ids.length(); i++) {
                favouriteCategoryIds.add(ids.getInt(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 当前显示的壁纸是否为引导壁纸
    private boolean isCurrentWallpaperGuide() {
        if (null == guideListener) {
            return false;
        }

        int curId = guideListener.getCurrentIndex();
        // Image type 2 marks a guide wallpaper; onWallpaperLoaded uses the same test.
        if (((Wallpaper) guideListener.getWallpaperList().get(curId)).getImageType() == 2) {
            return true;
        }

        return false;
    }

    // 下次引导下载的时间以及间隔点
    private boolean isMatchGuideRule(long currentDays) {
        String userId = ScreenUtils.getUserId(context);
        long passDays = currentDays - firstGuideDay;
        long intervalDays = Math.min(startIntervalDays + guideCount * intervalMultiplier, maxIntervalDays);
        DebugLogUtil.d("ReactiveUserManager", "isMatchGuideRule--passDays = " + passDays);
        DebugLogUtil.d("ReactiveUserManager", "isMatchGuideRule--intervalDays = " + intervalDays);
        // A passDays of 0 is the first guide day itself.
        if (passDays == 0 || passDays >= intervalDays) {
            DebugLogUtil.d("ReactiveUserManager", "isMatchGuideRule--userId = " + userId);
            DebugLogUtil.d("ReactiveUserManager", "isMatchGuideRule--currentDays = " + currentDays);
            if (StringUtils.isDigit(userId)) {
                // Example: start 3, guideCount 2, multiplier 2 and max 10 give intervalDays min(7,
                // 10) = 7. With userId 5, currentDays 20005 gives 20010 % 7 = 4, so false, and
                // currentDays 20008 gives 20013 % 7 = 0, so true.
                return ((Long.parseLong(userId) + currentDays) % intervalDays == 0);
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    private boolean isMatchGuideShowRule() {
        return isMatchGuideRule(DateUtils.getCurrentDays());
    }

    private boolean isShowReactiveGuideWallpaper() {
        // The flag is refreshed here instead of using the cached value, so a change of date since
        // the last check opens the guide again.
        isGuideDeleted = DateUtils.currentSimpleDate().equals(GuidePreference.getGuideDeleteDate(context));
        DebugLogUtil.d("ReactiveUserManager", "isShowReactiveGuideWallpaper,isGuideDelete == " + isGuideDeleted);
        if (isGuideDeleted) { // 当天引导动作结束
            return false;
        }
        // 未开启自动换壁纸开关
        boolean autoUpdate = UserSettingsPreference.getWallpaperUpdateState(context);
        DebugLogUtil.d("ReactiveUserManager", "isShowReactiveGuideWallpaper,autoUpdate == " + autoUpdate);
        if (autoUpdate) {
            return false;
        }

        boolean networkAvailable = NetWorkUtils.isNetworkAvailable(context);
        DebugLogUtil.d("ReactiveUserManager", "isShowReactiveGuideWallpaper,networkAvailable == " + networkAvailable);
        if (!networkAvailable) {
            return false;
        }

        // 今天的壁纸尚未存在
        boolean existTodayImg = WallpaperDBManager.getInstance(context).isExistTodayImage();
        DebugLogUtil.d("ReactiveUserManager", "isShowReactiveGuideWallpaper,existTodayImg == " + existTodayImg);
        if (existTodayImg) {
            return false;
        }

        // 已选收藏分类
        List categoryIds = CategoryDBManager.getInstance(context).queryFavouriteIds();
        // A null list from the category query counts the same as an empty one.
        boolean existFavouriteCategory = (categoryIds != null) && (categoryIds.size() > 0);
        DebugLogUtil.d("ReactiveUserManager", "isShowReactiveGuideWallpaper,existFavouriteCategory == " + existFavouriteCategory);
        if (!existFavouriteCategory) {
            return false;
        }

        DebugLogUtil.d("ReactiveUserManager", "isShowReactiveGuideWallpaper,isMatchGuideShowRule == " + isMatchGuideShowRule());
        return isMatchGuideShowRule();
    }

    private void startGuideWorker(int guideType) {
        // No worker is queued while no listener is set.
        if (null == guideListener) {
            return;
        }

        Worker worker = createGuideWorker(guideType);
        workerPool.execute(worker);
    }

    /**
     * Turns automatic updates on both in StatementStore and in the stored preference, and sets the
     * guide switch to 1, which isGuideSwitchOn reads.
     */
    private void enableWallpaperUpdate(Context context) {
        // 开变量和开preference
        StatementStore.setAutoUpdate(context, true);
        UserSettingsPreference.setWallpaperUpdateState(context, true);
        GuidePreference.setGuideSwitch(this.context, 1);
    }

    /**
     * Increasing guideCount lengthens the next interval by intervalMultiplier days, up to
     * maxIntervalDays. Saving today's date as the delete date blocks further guides until the next
     * day.
     */
    private void recordGuideShown() {
        guideCount++;
        isGuideDeleted = true;
        GuidePreference.setGuideCount(this.context, guideCount);
        GuidePreference.setGuideDeleteDate(this.context, DateUtils.currentSimpleDate());
        RequestWallpaper.getInstance(this.context).clearListener();
    }

    public void onScreenOn(int guideType) {
        // showCount is increased even when no listener is set.
        showCount++;
        if (null == guideListener) {
            return;
        }

        if (isShowReactiveGuideWallpaper()) {
            startGuideWorker(guideType);
        }
    }

    public void reloadWallpaper(boolean isWifiConnected) {
        RequestWallpaper.getInstance(context).requestManualDownload();
    }

    public Bitmap getGuideBitmap() {
        return guideBitmap;
    }

    public String getGuideUrl() {
        return guideUrl;
    }

    public boolean isGuideSwitchOn() {
        // The switch is stored as an int and only 1 means on, so the 0 written by clearGuideFlag,
        // or any other value, reads as off.
        return (1 == GuidePreference.getGuideSwitch(context));
    }

    public void onSwitchOpened() {
        enableWallpaperUpdate(context);
        // Resetting the stored count to 0 restarts the schedule at startIntervalDays. Marking
        // today as ended stops another guide from showing on the same day.
        GuidePreference.setGuideCount(context, 0);
        isGuideDeleted = true;
        GuidePreference.setGuideDeleteDate(context, DateUtils.currentSimpleDate());
        KeyguardToast.show(context, R.string.update_switch_opened);
    }

    public void setGuideState(GUIDE_STATE state) {
        guideState = state;
    }

    public void reportWallpaperShown() {
        // The current wallpaper is always reported as not shown first. Only a guide wallpaper goes
        // on to the listener and is then reported as shown.
        TimeBucketStatisticsPolicy.onWallpaperNotShown(context, KeyguardHelper.getCurrentWallpaper());

        if (!isCurrentWallpaperGuide()) {
            return;
        }

        if (null != guideListener) {
            guideListener.onGuideWallpaperShown();
        }

        TimeBucketStatisticsPolicy.onWallpaperShown(context, false, KeyguardHelper.getCurrentWallpaper(), true);
    }

    public void onWallpaperLoaded(Wallpaper wallpaper) {
        if (wallpaper == null) {
            return;
        }

        // Only type 2 counts as a guide showing; any other loaded wallpaper leaves the counters
        // unchanged.
        if (wallpaper.getImageType() == 2) {
            recordGuideShown();
        }
    }

    private WallpaperListener callback = null;
    private Bitmap guideBitmap = null;
    private String guideUrl = null;

    public void setWallpaperListener(WallpaperListener listener) {
        this.callback = listener;
    }

    public void setGuideListener(GuideListener listener) {
        this.guideListener = listener;
    }

    public void clearGuideFlag() {
        // Stores 0, so isGuideSwitchOn reports off afterwards; the count and the delete date are
        // not changed.
        GuidePreference.setGuideSwitch(context, 0);
    }
}
