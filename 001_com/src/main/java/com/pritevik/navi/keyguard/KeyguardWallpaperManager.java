/*
 * Drives the lock-screen wallpaper pager. It builds the wallpaper list from the database on a
 * background worker, picks which entry to show, and pushes the list and the selection into the
 * horizontal list view and the image-loader cache on the main thread. Background loads hand their
 * result to a main-looper handler, which stores it as the shared list, refreshes the carousel and
 * the progress bar, and reselects the page. A volatile flag decides whether the next refresh reads
 * the database or only reselects within the list already held. Scroll, screen and keyguard
 * callbacks update the static current wallpaper, exposure marks, native-ad show/hide reports and
 * statistics, while the carousel, interstitial, reactive and expect listeners registered in init
 * feed list changes back in; init must run before any other method.
 */
package com.pritevik.navi.keyguard;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.pritevik.navi.keyguard.appdownload.assist.AppRecommendHelper;
import com.pritevik.navi.keyguard.carousel.CarouselBussinessManager;
import com.pritevik.navi.keyguard.carousel.CarouselCallback;
import com.pritevik.navi.keyguard.carousel.CarouselManager;
import com.pritevik.navi.keyguard.carousel.LockerWallpaperManager;
import com.pritevik.navi.keyguard.callback.SimpleCallback;
import com.pritevik.navi.keyguard.bucket.BucketManager;
import com.pritevik.navi.keyguard.ad2.ClientAdManager;
import com.pritevik.navi.keyguard.db.attache.NewVersionDB;
import com.pritevik.navi.keyguard.details.assist.WallpaperDetailLinkClickHelper;
import com.pritevik.navi.keyguard.dialog.c.WallpaperTipDialogManager;
import com.pritevik.navi.keyguard.download.ExposureCounter;
import com.pritevik.navi.keyguard.download.RequestWallpaper;
import com.pritevik.navi.keyguard.guide.WallpaperStoreHelper;
import com.pritevik.navi.keyguard.instantapp.QuickEngineManager;
import com.pritevik.navi.keyguard.interstitial.InterstitialManager;
import com.pritevik.navi.keyguard.interstitial.WallpaperSource;
import com.pritevik.navi.keyguard.music.MusicManager;
import com.pritevik.navi.keyguard.picturepage.KeyguardImageLoader;
import com.pritevik.navi.keyguard.picturepage.KeyguardListView;
import com.pritevik.navi.keyguard.picturepage.adapter.HorizontalAdapter;
import com.pritevik.navi.keyguard.picturepage.app.AppWallpaperManager;
import com.pritevik.navi.keyguard.picturepage.imageloader.WallpaperLoaderView;
import com.pritevik.navi.keyguard.picturepage.widget.TouchStateListener;
import com.pritevik.navi.keyguard.reactive.ReactivePreferences;
import com.pritevik.navi.keyguard.reactive.ReactiveUserManager;
import com.pritevik.navi.keyguard.reactive.WallpaperListController;
import com.pritevik.navi.keyguard.settings2.MultiProcessPrefs;
import com.pritevik.navi.keyguard.shunwansdk.ShunwanSdkReceiver;
import com.pritevik.navi.keyguard.ui.Fyuse3DWallpaperToastHelper;
import com.pritevik.navi.keyguard.ui.LockedGuideUtil;
import com.pritevik.navi.keyguard.ui.FullscreenController;
import com.pritevik.navi.keyguard.ui.UIController;
import com.pritevik.navi.keyguard.ui.guide.GuideScrollStatistics;
import com.pritevik.navi.keyguard.ui.guide.Guide;
import com.pritevik.navi.keyguard.ui.wallpaper.WallpaperRenderer;
import com.pritevik.navi.keyguard.view.KeyguardWallpaperContainer;
import com.pritevik.navi.keyguard.view.util.VideoPlayOperateHelper;
import com.pritevik.storylocker.analysis.HKAgent;
import com.pritevik.storylocker.analysis.InterstitialStatisticsPolicy;
import com.pritevik.storylocker.analysis.TimeBucketStatisticsPolicy;
import com.pritevik.storylocker.analysis.UmParams;
import com.pritevik.storylocker.analysis.admonitor.json.WallpaperAdMonitorJsonParser;
import com.pritevik.storylocker.appdownload.assist.AppRecommendUtils;
import com.pritevik.storylocker.appdownload.entity.DetailOpenApp;
import com.pritevik.storylocker.config.KeyguardWallpaperExposureRuleInfo;
import com.pritevik.storylocker.config.ServerSettingsPreference;
import com.pritevik.storylocker.crystalsball.CrystalRedDotManager;
import com.pritevik.storylocker.crystalsball.CrystalsBallHelper;
import com.pritevik.storylocker.data.AppPreferencesBase;
import com.pritevik.storylocker.data.NavilSettingsBase;
import com.pritevik.storylocker.db.dynamic.VideoDBManager;
import com.pritevik.storylocker.db.storylocker.CategoryDBManager;
import com.pritevik.storylocker.db.storylocker.WallpaperDBManager;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.dynamic.zookingsoft.ZookingsoftLoadWrapper;
import com.pritevik.storylocker.entity.AdWallpaper;
import com.pritevik.storylocker.entity.Caption;
import com.pritevik.storylocker.entity.Category;
import com.pritevik.storylocker.entity.CrystalBall;
import com.pritevik.storylocker.entity.Wallpaper;
import com.pritevik.storylocker.entity.WallpaperList;
import com.pritevik.storylocker.eventmanager.EventManager;
import com.pritevik.storylocker.eventmanager.ExpectManager;
import com.pritevik.storylocker.eventmanager.KeyguardEventManager;
import com.pritevik.storylocker.provider.storylocker.StorylockerDBInitManager;
import com.pritevik.storylocker.store.StoreManager;
import com.pritevik.storylocker.thread.ImmediateAndQuickWorkerPool;
import com.pritevik.storylocker.thread.Worker;
import com.pritevik.storylocker.thread.WorkerPool;
import com.pritevik.storylocker.util.AppOperateUtils;
import com.pritevik.storylocker.util.DateUtils;
import com.pritevik.storylocker.widget.HorizontalListView;
import com.ibimuyu.lockscreen.sdk.wrapper.MultiLoadWrapper;
import com.umeng.collection.UmengManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the load listener for the next-wallpaper preloader, as the expect-change listener that
 * schedules a database reload, and as a simple callback that reloads the exposure rules.
 */
public class KeyguardWallpaperManager implements WallpaperLoaderView.WallpaperLoadListener,
        ExpectManager.OnExpectChangedListener, SimpleCallback {

    private static final String TAG = "KeyguardWallpaperManager";

    /**
     * The two list-update codes differ only in the flag passed on to refreshListViewWithoutDb. The
     * forced variant selects the carousel's next wallpaper and skips preparing the next-image
     * preloader; the plain one keeps the current wallpaper selected.
     */
    private static final int MSG_UPDATE_KEYGUARD_LISTVIEW = 4;
    private static final int MSG_UPDATE_KEYGURAD_LISTVIEW_FORCE_CAROUSEL = 5;
    /**
     * Sent from the carousel callback. It is acted on only if the screen is still off when the
     * message is handled.
     */
    private static final int MSG_UPDATE_KEYGUARD_CAROUSEL_BUSSINESS_TIME = 6;

    private Context mContext;
    private KeyguardListView mListView;
    private KeyguardWallpaperContainer mWallpaperContainer = null;

    private WallpaperLoaderView mPrevImageLoader;
    private WallpaperLoaderView mNextImageLoader;
    private KeyguardImageLoader mImageLoaderManager;
    private HorizontalAdapter mWallpaperAdapter;
    private WallpaperDBManager mWallpaperDb;
    private WallpaperList mWallpaperList;

    /**
     * When true, the next refreshKeyguardListView reloads from the database instead of reselecting
     * within mWallpaperList. It is volatile because markNextRefreshFromDb is public and may be
     * called off the main thread, while the read happens on the main thread.
     */
    private volatile boolean mNextRefreshFromDb = false;
    private boolean mCarouselResetPending = false;
    /**
     * Static, so every instance and every static caller of getCurrentWallpaper sees the same
     * selection. It stays null until updateListViewAt or a scroll end sets it.
     */
    private static Wallpaper currentWallpaper;

    /**
     * Created lazily with one thread, so database refreshes run one at a time in the order they
     * were requested.
     */
    private WorkerPool mWorkerPool = null;
    /**
     * The native ad response last reported as shown. It is null when no hide report is pending,
     * and it lets registerNativeAd skip duplicate show reports.
     */
    private Object mNativeResponse = null;

    /**
     * First and last position of an unexposed wallpaper within the progress-counting subset of the
     * list, or -1 when none is found. Recomputed by updateExposureRange.
     */
    private int mExposureStartIndex = -1;
    private int mExposureEndIndex = -1;
    /**
     * Limits the unexposed-wallpaper guide to once per keyguard visibility; reset in
     * onKeyguardVisible.
     */
    private boolean mUnexposedGuideShown = false;
    /**
     * Set in onKeyguardVisible and cleared by a database refresh or by a load finishing while the
     * screen is off. While it is set, onProgressBarMove does not show the unexposed guide.
     */
    private boolean mUnlockPending = false;

    /**
     * Bound to the main looper, so lists built on the worker thread reach the adapter and the list
     * view only on the UI thread.
     */
    private Handler mUiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_UPDATE_KEYGURAD_LISTVIEW_FORCE_CAROUSEL:

                DebugLogUtil.d(TAG, "MSG_UPDATE_KEYGURAD_LISTVIEW_FORCE_CAROUSEL");
                // The flag is cleared here rather than in the worker. A database query that
                // returns nothing posts no message, so the flag stays set and the next refresh
                // tries the database again.
                resetNextRefreshFlag();
                Object obj = msg.obj;
                // A null payload keeps the current list and only reselects within it.
                if (obj != null) {
                    mWallpaperList = (WallpaperList) obj;
                    DebugLogUtil.d(TAG, "showWallpaperListRefresh  mWallpaperList.size="
                            + mWallpaperList.size());

                    // The carousel gets the new list before onProgressBarMove and the reselection,
                    // so its next-wallpaper lookups use the fresh data.
                    CarouselManager.getInstance().refreshWallpaperList(mWallpaperList);
                    // The value 1 marks a refresh rather than a scroll. The bar is then updated
                    // even for a wallpaper that does not count toward progress, and the unexposed
                    // guide is never considered.
                    onProgressBarMove(getCurrentWallpaper(), 1);
                }
                refreshListViewWithoutDb(true);
                break;
            case MSG_UPDATE_KEYGUARD_LISTVIEW:

                DebugLogUtil.d(TAG, "MSG_UPDATE_KEYGUARD_LISTVIEW");
                resetNextRefreshFlag();
                Object wallpaperListObj = msg.obj;
                if (wallpaperListObj != null) {
                    mWallpaperList = (WallpaperList) wallpaperListObj;
                    DebugLogUtil.d(TAG, "showWallpaperListRefresh  mWallpaperList.size="
                            + mWallpaperList.size());

                    CarouselManager.getInstance().refreshWallpaperList(mWallpaperList);
                    onProgressBarMove(getCurrentWallpaper(), 1);
                }
                refreshListViewWithoutDb(false);
                break;
            case MSG_UPDATE_KEYGUARD_CAROUSEL_BUSSINESS_TIME:

                // The carousel's timed switch is applied only while the screen is off, so the
                // visible page never changes under the user. With the screen on, the flag set in
                // onCarouselTime stays set and the reload happens at the next refresh.
                if (!KeyguardViewHostManager.getInstance().isScreenOn()) {
                    DebugLogUtil
                            .d(TAG, "refreshPage  MSG_UPDATE_KEYGUARD_CAROUSEL_BUSSINESS_TIME");
                    refreshKeyguardListView(true);
                }
                break;
            default:
                break;
            }
        }
    };

    /**
     * Builds rules from a JSON array of objects with "day" and "per". For example,
     * [{"day":3,"per":0.5}] yields one rule with exposure day 3 and sensitometry 0.5. A missing
     * "day" becomes 0 through optInt.
     */
    private List<KeyguardWallpaperExposureRuleInfo> parseExposureRules(String exposureInfo) {
        List<KeyguardWallpaperExposureRuleInfo> exposureRuleList = new ArrayList<KeyguardWallpaperExposureRuleInfo>();
        try {
            JSONArray jsonArray = new JSONArray(exposureInfo);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.optJSONObject(i);
                int exposureDay = object.optInt("day");
                // "per" is read through get and reparsed from its string form, so both numbers and
                // numeric strings are accepted. A missing key throws and ends the parse.
                float sensitometry = Float.valueOf(String.valueOf(object
                        .get("per")));
                KeyguardWallpaperExposureRuleInfo info = new KeyguardWallpaperExposureRuleInfo();
                info.setExposureDay(exposureDay);
                info.setSensitometry(sensitometry);
                exposureRuleList.add(info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return exposureRuleList;
    }

    /**
     * Installed on the host view in setupListView; forwards touches to the pager only while the
     * host allows touch forwarding.
     */
    TouchStateListener touchListener = new TouchStateListener() {

        @Override
        public void onTouchStarted(MotionEvent event) {
            // Passing the start event lets the list view begin tracking a gesture that started on
            // the host view.
            if (KeyguardViewHostManager.getInstance().getKeyguardViewHost().isTouchForwardEnabled()) {
                mListView.dispatchTouchEvent(event);
            }
        }

        @Override
        public void onTouchEnded(MotionEvent event) {
            if (KeyguardViewHostManager.getInstance().getKeyguardViewHost().isTouchForwardEnabled()) {
                // The end of the gesture goes through interceptTouchEvent rather than
                // dispatchTouchEvent.
                mListView.interceptTouchEvent(event);
            }
        }

        @Override
        public boolean isTouchActive() {
            // Reports a touch as active once the list view has begun scrolling.
            return mListView.isBeginScroll();
        }
    };

    /**
     * Connects list-view scrolling to the wallpaper bookkeeping and to guide, UI, update-monitor
     * and host notifications.
     */
    HorizontalListView.OnScrollListener scrollListener = new HorizontalListView.OnScrollListener() {
        @Override
        public void onScrollBegin() {
            DebugLogUtil.d(TAG, "onScrollBegin");

            LockedGuideUtil.onScrollBegin();

            UIController.getInstance().onUnlockScrollBegin();

            Guide.hideScrollUpGuide();
            // Runs while the outgoing wallpaper is still current, so the begin-scroll statistics
            // and events refer to it.
            onWallpaperScrollBegin();

            KeyguardUpdateMonitor.getInstance().notifyScrollBegin();
            KeyguardViewHostManager.getInstance().onScrollBegin();
        }

        @Override
        public void onScrollEnd() {
            DebugLogUtil.d(TAG, "onScrollEnd");

            // Runs first so that the current wallpaper has already switched before the UI
            // controller and the host hear of the scroll end, and before the jet-lag report reads
            // the selected index.
            onWallpaperScrollEnd();

            UIController.getInstance().endScroll();

            FullscreenController.setClickEnabled(true);

            Guide.dismissScrollUp(mContext);

            KeyguardUpdateMonitor.getInstance().notifyScrollEnd();
            KeyguardViewHostManager.getInstance().onScrollEnd();

            // Face recognition is interrupted only when the screen is on.
            if (KeyguardViewHostManager.getInstance().isScreenOn()) {
                KeyguardViewHostManager.getInstance().interruptFaceRecog();
            }
            // Matched by image id; the index is -1 when the current wallpaper is not in the list.
            int selectIndex = indexOfWallpaperById(getCurrentWallpaper(), getWallpaperList());
            GuideScrollStatistics.getInstance()
                    .reportJetLag(mContext, selectIndex, getWallpaperList());
        }

        @Override
        public void onScrollMoving(int distance) {
        }
    };
    /**
     * Called when the carousel's timed business switch fires.
     */
    private CarouselCallback carouselListener = new CarouselCallback() {
        @Override
        public void onCarouselTime() {
            // Marked before the screen check, so even when no message is sent the database reload
            // still happens at the next refresh, for example refreshOnLock with the screen off.
            markNextRefreshFromDb();
            if (!KeyguardViewHostManager.getInstance().isScreenOn()) {
                Message message = mUiHandler.obtainMessage(MSG_UPDATE_KEYGUARD_CAROUSEL_BUSSINESS_TIME);
                mUiHandler.sendMessage(message);
            }
        }
    };

    /**
     * Exposes the live list and the page to InterstitialManager and AppWallpaperManager, and takes
     * back updated lists from them.
     */
    private WallpaperSource interstitialListener = new WallpaperSource() {
        @Override
        public WallpaperList getWallpapers() {
            // Returns the live list, not a copy, unlike the reactive controller below.
            return mWallpaperList;
        }

        @Override
        public int getPosition() {
            return mListView.getPage();
        }

        @Override
        public void updateWallpapers(WallpaperList wallpaperList) {
            mWallpaperList = wallpaperList;
            // A non-forced reselect keeps the current wallpaper selected if it is still in the new
            // list. Otherwise the locked wallpaper is selected, or index 0 if there is none.
            refreshCurrentWithForce(false);
        }

        @Override
        public void setPosition(int position) {
            // The position is passed straight to clearRecyclerViews.
            mListView.clearRecyclerViews(position);
        }

    };

    /**
     * Controller used by ReactiveUserManager to read the list and push changes into it.
     */
    private WallpaperListController reactiveListener = new WallpaperListController() {

        @Override
        public WallpaperList getWallpaperList() {
            // Hands out a clone, so the manager's edits do not touch the displayed list until they
            // come back through updateWallpapers or insertWallpaper.
            return (WallpaperList) mWallpaperList.clone();
        }

        @Override
        public int getCurrentIndex() {
            return mListView.getPage();
        }

        @Override
        public void onCurrentShown() {
            DebugLogUtil.d(TAG, "deleteCurrentWallpaper");
            // The manager signals that the current entry has been shown, and it is deleted.
            deleteCurrentWallpaper();
        }

        @Override
        public void updateWallpapers(WallpaperList wallpaperList) {
            DebugLogUtil.d(TAG, "ReactiveListener---refreshWallpaperListUI ");
            mWallpaperList = wallpaperList;
            refreshCurrentWithForce(false);
        }

        @Override
        public void insertWallpaper(WallpaperList wallpaperList, int showPage) {
            DebugLogUtil.d(TAG, "ReactiveListener---refreshWallpaperListUI  showPage = " + showPage);
            mWallpaperList = wallpaperList;
            // Shows the given page directly, without the today-image and carousel selection that
            // refreshCurrentWithForce applies.
            refreshPage(showPage);
        }

        @Override
        public void setCurrentState(int state) {
            // The state value is passed to clearRecyclerViews just as a position is.
            mListView.clearRecyclerViews(state);
        }

    };

    /**
     * Creates the loaders, the list view and the adapter, then starts the first load before
     * registering this object with the other managers.
     */
    public void init(Context context, KeyguardViewHost mainView) {
        mContext = context;
        mImageLoaderManager = new KeyguardImageLoader(context);
        // Gives the image loader the main-thread handler.
        mImageLoaderManager.setHandler(mUiHandler);

        // An empty list lets the adapter start with data that is not null before the first
        // database load finishes.
        mWallpaperList = new WallpaperList();
        // Must run before setAdapter, since it creates mListView.
        setupListView(mainView);
        mWallpaperAdapter = new HorizontalAdapter(context, mWallpaperList, mImageLoaderManager);
        mWallpaperAdapter.setOnVideoPlayListener(VideoPlayOperateHelper.getInstance()
                .getPlayListener());
        ((HorizontalListView) mListView).setAdapter(mWallpaperAdapter);

        mWallpaperDb = WallpaperDBManager.getInstance(mContext);

        CarouselBussinessManager.getInstance().register(context, carouselListener);
        // The first refresh goes to the database. refreshCurrentWithForce does nothing on the
        // still-empty list, and the worker fills it in later.
        markNextRefreshFromDb();
        refreshKeyguardListView(false);

        // The listeners are registered after the load is queued. Because the query runs
        // asynchronously, callbacks may arrive before the list is filled.
        ExpectManager.getInstance(mContext).setOnExpectChangedListener(this);
        InterstitialManager.getInstance(mContext).setWallpaperSource(interstitialListener);
        ReactiveUserManager.getInstance(mContext).setController(reactiveListener);
        AppWallpaperManager.getInstance(context).setPageController(interstitialListener);
    }

    /**
     * Builds the view tree: a container holding the pager, placed behind the host's other
     * children.
     */
    private void setupListView(KeyguardViewHost mainView) {
        mainView.setOnViewTouchListener(touchListener);

        mWallpaperContainer = new KeyguardWallpaperContainer(mContext);

        mListView = new KeyguardListView(mContext);
        ((HorizontalListView) mListView).setOnItemClickListener(FullscreenController.getClickListener(mContext));
        ((HorizontalListView) mListView).setOnScrollListener(scrollListener);
        // Index 0 puts the pager beneath any other views in the container.
        mWallpaperContainer.addView(mListView, 0);

        // Index 0 keeps the wallpaper container behind the host's existing views.
        mainView.addView(mWallpaperContainer, 0);
    }

    /**
     * Drops the next-wallpaper preloader. The listener is cleared so that a load finishing
     * afterwards cannot reach onWallpaperLoaded.
     */
    private void releaseNextLoader() {
        mImageLoaderManager.removeHolderView(mNextImageLoader);
        if (mNextImageLoader != null) {
            mNextImageLoader.setListener(null);
        }
        mNextImageLoader = null;
    }

    /**
     * The previous loader never gets a listener, so only its holder registration and reference are
     * dropped.
     */
    private void releasePrevLoader() {
        mImageLoaderManager.removeHolderView(mPrevImageLoader);
        mPrevImageLoader = null;
    }

    /**
     * Returns 0 before init has created the adapter.
     */
    public int getAdapterCount() {
        return mWallpaperAdapter != null ? mWallpaperAdapter.getCount() : 0;
    }

    /**
     * Scroll ends counted since the last flush into MultiProcessPrefs by
     * calculateWallpaperScrollCount.
     */
    private int scrollCount = 0;

    /**
     * Finds the range of unexposed wallpapers among those that count toward progress, in that
     * subset's indexing.
     */
    private void updateExposureRange() {
        if (mWallpaperList == null || mWallpaperList.isEmpty()) {
            return;
        }

        // Works on a clone so that removing the non-counting entries leaves the displayed list
        // intact.
        WallpaperList listCache = (WallpaperList) mWallpaperList.clone();

        Iterator<Wallpaper> iterator = listCache.iterator();
        while (iterator.hasNext()) {
            Wallpaper wallpaper = iterator.next();
            if (!wallpaper.isCountProgress()) {
                iterator.remove();
            }
        }

        int size = listCache.size();

        // Example: exposure flags [T, F, T, F, T] in the counting subset give start 1 and end 3;
        // if every flag is T, both become -1.
        for (int i = 0; i < size; i++) {
            Wallpaper wallpaper = listCache.get(i);
            if (!wallpaper.isExposure()) {
                mExposureStartIndex = i;
                break;
            }
            // This assignment runs only for exposed entries, so a loop that ends without a break
            // leaves -1. An empty subset runs neither loop and keeps the previous range.
            mExposureStartIndex = -1;
        }

        for (int i = size - 1; i >= 0; i--) {
            Wallpaper wallpaper = listCache.get(i);
            if (!wallpaper.isExposure()) {
                mExposureEndIndex = i;
                break;
            }
            mExposureEndIndex = -1;
        }

    }

    /**
     * Recomputes caption link states for wallpapers tied to a package, off the main thread, and
     * applies each state's click handling.
     */
    private void updateCaptionLinkStateAsync(final String pkgname,
            final List<Wallpaper> targetWallpapers) {
        if ((targetWallpapers == null) || (targetWallpapers.size() == 0)) {
            return;
        }
        DebugLogUtil.d(TAG, "updateWallpapersCaptionLinkState targetWallpapers size: "
                + targetWallpapers.size());
        Worker worker = new Worker() {

            @Override
            protected void runTask() {
                final int size = targetWallpapers.size();
                for (int i = 0; i < size; i++) {
                    Wallpaper wallpaper = targetWallpapers.get(i);
                    DetailOpenApp detailOpenApp = wallpaper.getDetailAppOpen();
                    Caption.LinkState linkstate = AppRecommendUtils.getAppLinkState(mContext,
                            pkgname, detailOpenApp);
                    DebugLogUtil.d(TAG, "notifyPackageChanged linkstate: " + linkstate);
                    // A wallpaper with no app link state but a caption link falls back to the URL
                    // state.
                    if (linkstate == Caption.LinkState.NONE
                            && (!TextUtils.isEmpty(wallpaper.getCaption().getLink()))) {
                        linkstate = Caption.LinkState.URL;
                    }
                    wallpaper.getCaption().setLinkState(linkstate);
                    // Called after the state is stored, so the handler sees the new state on the
                    // wallpaper.
                    AppRecommendHelper.handleLinkStateClick(mContext, wallpaper, linkstate);
                }
            }
        };

        // Runs on the shared quick pool rather than the single database pool, so it does not queue
        // behind a database refresh.
        WorkerPool workerPool = ImmediateAndQuickWorkerPool.getInstance();
        workerPool.execute(worker);
    }

    /**
     * 取得当前的壁纸信息
     */
    public static Wallpaper getCurrentWallpaper() {
        return currentWallpaper;
    }

    /**
     * 加载壁纸曝光比例规则配置信息
     */
    private void loadExposureRules() {
        // An empty server setting leaves the carousel's existing rules untouched.
        String exposureInfo = ServerSettingsPreference.getWallpaperPercentageExposureInfo(mContext);
        if (TextUtils.isEmpty(exposureInfo)) {
            return;
        }
        List<KeyguardWallpaperExposureRuleInfo> rules = parseExposureRules(exposureInfo);
        long lastLockedWallpaperNotiDate = AppPreferencesBase.getLockedWallpaperDate(mContext);
        // The rules are passed together with the stored date of the last locked-wallpaper
        // notification.
        CarouselManager.getInstance().setExposureRules(rules, lastLockedWallpaperNotiDate);
    }

    /**
     * Reached from saveShowWallpaperDate on the database worker when the stored show date changes,
     * that is, when a new day's set is first used.
     */
    private void notifyNewWallpaperDownload() {
        RequestWallpaper.getInstance(mContext).cleanOldData();

        // Reads the locked wallpaper through the host manager's wallpaper manager, so the check
        // uses that manager's current list.
        if (KeyguardViewHostManager.getInstance().getKeyguardWallpaperManager()
                .getLockedWallpaper() != null) {
            LockedGuideUtil.setNeedGuideWhenScreenOn(true);
        }

        if (MusicManager.getInstance(mContext).isPlaying()) {
            MusicManager.getInstance(mContext).stop();
        }
        LockerWallpaperManager.getInstance().unlockIfNewDay(mContext);
        KeyguardEventManager.getInstance(mContext).onNewWallpaperDownload();
    }

    /**
     * Gathers the candidates: the locked wallpaper, the show set for today or for the last stored
     * date, and the latest local wallpaper, sorted and given category names.
     */
    private WallpaperList queryWallpapersFromDb() {
        WallpaperList wallpaperList = new WallpaperList();
        Wallpaper wallpaper = mWallpaperDb.queryLockedWallpaper();
        // A locked wallpaper whose type is 1 is left out here.
        if (wallpaper != null && wallpaper.getType() != 1) {
            wallpaperList.add(wallpaper);
        }
        String currentDate = DateUtils.currentSimpleDate();
        WallpaperList list = mWallpaperDb.queryShowWallpapersByDate(currentDate);
        // With nothing for today, the last stored show date is tried, so a day without new
        // downloads reuses the previous set.
        if (list == null || list.isEmpty()) {
            String lastData = NavilSettingsBase.getShowWallpaperDate(mContext);
            if (!TextUtils.isEmpty(lastData)) {
                currentDate = lastData;
                list = mWallpaperDb.queryShowWallpapersByDate(currentDate);
            }
        }

        if (list != null && !list.isEmpty()) {
            wallpaperList.addAll(list);
            // The date is saved only when a set was found; a changed date triggers
            // notifyNewWallpaperDownload.
            saveShowWallpaperDate(currentDate);
            DebugLogUtil.e(TAG, "localWallpaper useable : " + currentDate);
        }
        wallpaper = mWallpaperDb.queryLatestLocalWallpaper();

        // The latest local wallpaper is added only when its status is 1.
        boolean localWallpaperUseable = wallpaper != null
                && 1 == wallpaper.getStatus();
        if (localWallpaperUseable) {
            DebugLogUtil.e(TAG, "localWallpaper useable : " + localWallpaperUseable);
            wallpaperList.add(wallpaper);
        }

        // Sorting happens before the category names are filled in, and the sorted order is the
        // order the pipeline starts from.
        wallpaperList.sortByDateAndSort();

        List<Category> cate = CategoryDBManager.getInstance(mContext).queryAllCategorys();
        fillCategoryNames(wallpaperList, cate);

        return wallpaperList;
    }

    /**
     * Runs the load pipeline in order: query, drop outdated detail-app wallpapers, deduplicate,
     * drop those outside their display dates, register business alarms, keep only protected ones,
     * handle instant-app entries, parse monitor data, fall back to defaults, attach video info.
     * Timings are collected into one log line.
     */
    private WallpaperList queryWallpaperList() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("queryWallpaperList startTime: ").append(SystemClock.elapsedRealtime())
                .append("\n");
        WallpaperList wallpaperList = queryWallpapersFromDb();
        wallpaperList = removeUninstalledDetailWallpapers(wallpaperList);
        buffer.append("queryWallpaperList  mid  Time: ").append(SystemClock.elapsedRealtime())
                .append("  size: ").append(wallpaperList.size()).append("\n");

        // Deduplicates by wallpaper id after the outdated detail-app entries have been removed.
        wallpaperList = removeDuplicateWallpapers(wallpaperList);
        buffer.append("queryWallpaperList  mid  Time: ").append(SystemClock.elapsedRealtime())
                .append("  size: ").append(wallpaperList.size()).append("\n");

        wallpaperList = filterOutDisplayWallpapers(wallpaperList);
        buffer.append("queryWallpaperList  end  Time: ").append(SystemClock.elapsedRealtime())
                .append("  size: ").append(wallpaperList.size()).append("\n");

        // Alarms are registered on every displayable wallpaper, before the unprotected ones are
        // removed.
        CarouselBussinessManager.getInstance().registerBussinessAlarms(wallpaperList);

        removeUnlockableWallpapers(wallpaperList);
        buffer.append("exceptUnshowExpose  end  Time: ").append(SystemClock.elapsedRealtime())
                .append("  size: ").append(wallpaperList.size()).append("\n");

        handleInstantAppWallpapers(wallpaperList);

        WallpaperAdMonitorJsonParser.parsePvMonitorData(wallpaperList);

        // The default fallback replaces the list only when the filters left nothing, and the
        // defaults skip the earlier filters.
        wallpaperList = queryDefaultWallpapersIfNeed(wallpaperList);
        buffer.append("queryDefaultWallpaper  end  Time: ").append(SystemClock.elapsedRealtime())
                .append("  size: ").append(wallpaperList.size()).append("\n");

        // Done last, so default wallpapers also get their video info.
        loadVideoExtraInfo(wallpaperList);

        DebugLogUtil.d(TAG, buffer.toString());
        return wallpaperList;
    }

    /**
     * For image type 5, looks up extra video data keyed by the zip path built from the image URL.
     */
    private void loadVideoExtraInfo(WallpaperList wallpaperList) {
        for (Wallpaper wallpaper : wallpaperList) {
            if (wallpaper.getImageType() == 5) {
                String zipFilePath = StoreManager.constructZipFilePathByUrl(wallpaper.getImgUrl());
                wallpaper.setExtraInfo(VideoDBManager.getInstance(mContext).queryVideo(zipFilePath));
            }
        }
    }

    /**
     * 只保留锁定、有期望值或轮播首张的壁纸
     */
    private void removeUnlockableWallpapers(WallpaperList wallpaperList) {
        // An empty or null list is left as it is.
        if (wallpaperList == null || wallpaperList.size() == 0) {
            return;
        }
        // Removals are collected first and applied afterwards, so the for-each loop never sees the
        // list change. removeAll then matches entries with equals.
        List<Wallpaper> removedWallpapers = new ArrayList<Wallpaper>();
        for (Wallpaper wallpaper : wallpaperList) {
            if (!isProtectedWallpaper(wallpaper)) {
                removedWallpapers.add(wallpaper);
            }
        }
        wallpaperList.removeAll(removedWallpapers);
    }

    /**
     * Stores the date and raises the new-download notification only when it differs from the
     * stored one, so repeat loads on the same day notify once.
     */
    private void saveShowWallpaperDate(String date) {
        String lastDate = NavilSettingsBase.getShowWallpaperDate(mContext);
        DebugLogUtil.d(TAG, String.format("saveDateOfShowWallpaperIfNeed,cur:%s,last:%s", date,
                lastDate));
        if (!date.equals(lastDate)) {
            NavilSettingsBase.setShowWallpaperDate(mContext, date);
            notifyNewWallpaperDownload();
        }
    }

    /**
     * Removes instant-app wallpapers that cannot open and requests the engine download if any were
     * removed.
     */
    private void handleInstantAppWallpapers(WallpaperList wallpaperList) {
        if (null == wallpaperList || wallpaperList.size() <= 0) {
            DebugLogUtil.i(TAG,
                    "instantapp, wallpaperList == null || wallpaperList.size() <= 0.");
            return;
        }

        // This pre-check matches url type "3" alone, while the removers also require open mode 2.
        boolean containInstantAppWallpaper = containsInstantAppWallpaper(wallpaperList);
        if (!containInstantAppWallpaper) {
            DebugLogUtil.i(TAG,
                    "instantapp, is not contain instant app wallpaper.");
            return;
        }

        boolean isInstantAppEngineInstalled = QuickEngineManager
                .getInstance().isInstantAppEngineInstalled(
                        mContext);
        if (isInstantAppEngineInstalled) {
            DebugLogUtil
                    .i(TAG, "instantapp, the app engine is installed.");
            // With the engine installed, only entries whose required version the installed engine
            // does not meet are removed.
            int invalidWallpaperNum = removeInstantAppWithoutEngine(wallpaperList);
            DebugLogUtil.d(TAG, "instantapp, invalidWallpaperNum: "
                    + invalidWallpaperNum);
            if (invalidWallpaperNum <= 0) {
                return;
            }
        } else {
            DebugLogUtil
                    .i(TAG,
                            "instantapp, the app engine is not installed.");
            // Without the engine, every entry with url type "3" and open mode 2 is removed.
            int invalidWallpaperNum = removeInstantAppWallpapers(wallpaperList);
            if (invalidWallpaperNum <= 0) {
                return;
            }
        }

        // Reached in either branch only when at least one wallpaper was removed.
        QuickEngineManager.getInstance().downloadInstantAppEngine(mContext);
    }

    /**
     * Iterates backwards, so remove(i) never shifts an entry that has not been visited yet.
     */
    private int removeInstantAppWithoutEngine(WallpaperList wallpaperList) {
        int invalidWallpaperNum = 0;
        for (int i = wallpaperList.size() - 1; i >= 0; i--) {
            Wallpaper wallpaper = wallpaperList.get(i);
            if (wallpaper == null) {
                continue;
            }
            Caption caption = wallpaper.getCaption();
            if (caption == null) {
                continue;
            }

            DetailOpenApp detailOpenApp = caption.getmDetailAppOpen();
            if (detailOpenApp == null) {
                continue;
            }
            String urlType = detailOpenApp.getUrlType();
            if ("3".equals(urlType)
                    && wallpaper.getDetailOpenMode() == 2) {
                DebugLogUtil.d(TAG,
                        "instantapp, contains instant app wallpaper info: "
                                + wallpaper.getCaption().getTitle());
                String appVersionName = detailOpenApp.getAppVersionName();
                DebugLogUtil.d(TAG,
                        "instantapp, needVersion: " + appVersionName);

                // Removes the entry when the installed package's version does not meet the version
                // the caption requires.
                boolean removeInstantApp = !AppOperateUtils.isNativeVersionEligibility(
                        mContext, "com.evbeto.agileapp", appVersionName);
                if (removeInstantApp) {
                    DebugLogUtil
                            .d(TAG,
                                    "instantapp, removed wallpaper info: "
                                            + wallpaper.getCaption().getTitle());
                    wallpaperList.remove(i);
                    invalidWallpaperNum++;
                }
            }
        }
        return invalidWallpaperNum;
    }

    /**
     * Same match and backward loop as removeInstantAppWithoutEngine, without the version check. An
     * exception stops the loop and returns the count so far, leaving the list partly filtered.
     */
    private int removeInstantAppWallpapers(WallpaperList wallpaperList) {
        int invalidWallpaperNum = 0;
        try {
            int size = wallpaperList.size();
            DebugLogUtil.d(TAG,
                    "instantapp, wallpaperList size: " + size);
            for (int i = size - 1; i >= 0; i--) {
                Wallpaper wallpaper = wallpaperList.get(i);
                if (wallpaper == null) {
                    continue;
                }
                Caption caption = wallpaper.getCaption();
                if (caption == null) {
                    continue;
                }

                DetailOpenApp detailOpenApp = caption.getmDetailAppOpen();
                if (detailOpenApp == null) {
                    continue;
                }
                String urlType = detailOpenApp.getUrlType();
                if ("3".equals(urlType)
                        && wallpaper.getDetailOpenMode() == 2) {
                    DebugLogUtil.d(TAG,
                            "instantapp, removed wallpaper info: "
                                    + wallpaper.getCaption().getTitle() + ", caption title: "
                                    + caption.getTitle() + ", url type: " + urlType);
                    wallpaperList.remove(i);
                    invalidWallpaperNum++;
                }
            }
        } catch (Exception e) {
            DebugLogUtil.e(TAG,
                    "filterWallpaperWhichContainsInstantApp exception.", e);
        }
        return invalidWallpaperNum;
    }

    private boolean containsInstantAppWallpaper(WallpaperList wallpaperList) {
        for (Wallpaper wallpaper : wallpaperList) {
            if (wallpaper == null) {
                continue;
            }

            Caption caption = wallpaper.getCaption();
            if (caption == null) {
                continue;
            }

            DetailOpenApp detailOpenApp = caption.getmDetailAppOpen();
            if (detailOpenApp == null) {
                continue;
            }
            String urlType = detailOpenApp.getUrlType();
            if ("3".equals(urlType)) {
                DebugLogUtil
                        .d(TAG,
                                "instantapp, contains instant app wallpaper info: "
                                        + wallpaper.getCaption().getTitle());
                return true;
            }
        }
        return false;
    }

    /**
     * Drops wallpapers with open mode 4 whose bundled apk version code is at or below this app's
     * own, deleting them from the database as well.
     */
    private WallpaperList removeUninstalledDetailWallpapers(WallpaperList wallpaperList) {
        if (null == wallpaperList || wallpaperList.isEmpty()) {
            return wallpaperList;
        }
        PackageManager manager = mContext.getPackageManager();
        PackageInfo info;
        try {
            info = manager.getPackageInfo(mContext.getPackageName(), 0);
            int size = wallpaperList.size();
            Wallpaper wallpaper;
            for (int i = 0; i < size; i++) {
                wallpaper = wallpaperList.get(i);
                int detailOpenMode = wallpaper.getDetailOpenMode();
                if (detailOpenMode == 4) {
                    DebugLogUtil.d(TAG, "DetailOpenMode" + wallpaper.getDetailOpenMode());
                    DetailOpenApp detailOpenApp = wallpaper.getDetailAppOpen();
                    if (detailOpenApp != null) {
                        int wallpaperApkVersionCode = detailOpenApp.getApkVersionCode();
                        // Example: a wallpaper apk code of 120 against an installed code of 125
                        // removes the entry, and an equal code removes it too.
                        if (wallpaperApkVersionCode <= info.versionCode) {
                            DebugLogUtil.d(TAG, "WallpaperApkVersionCode:"
                                    + detailOpenApp.getApkVersionCode());
                            DebugLogUtil.d(TAG, "KeyguardApkVersionCode:" + info.versionCode);
                            WallpaperDBManager.getInstance(mContext)
                                    .deleteWallpaperById(wallpaper.getWallpaperId());
                            wallpaperList.remove(i);
                            // Stepping i and size back after remove(i) revisits the entry that
                            // moved into slot i.
                            i--;
                            size--;
                        }
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // The package lookup fails before the loop starts, so the list comes back unchanged.
            e.printStackTrace();
        }
        return wallpaperList;
    }

    /**
     * Falls back to the fixed-folder wallpapers, initialising the stored data and querying again
     * if that folder is empty too. The result can still be null or empty, which the caller treats
     * as no data.
     */
    private WallpaperList queryDefaultWallpapersIfNeed(WallpaperList list) {
        if (list == null || list.isEmpty()) {
            list = mWallpaperDb.queryAllWallpapersFromFixedFolder();
        }

        if (null == list || list.isEmpty()) {
            DebugLogUtil.d(TAG, "queryDefaultWallpaperIfNeed parse from fix folder.");

            StorylockerDBInitManager.getInstance().initStorylockerData(mContext);

            list = mWallpaperDb.queryAllWallpapersFromFixedFolder();
        }

        return list;
    }

    /**
     * 在主线程中刷新壁纸列表
     *
     * @param refreshDB
     *            是否刷新数据库
     * @param forceCarousel
     *            是否刷新轮播缓存
     */
    public void refreshAsync(final boolean refreshDB, final boolean forceCarousel) {
        // Posts to the main thread, so the flag update and the refresh happen together there, in
        // posting order.
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (refreshDB) {
                    markNextRefreshFromDb();
                }
                refreshKeyguardListView(forceCarousel);
            }
        });
    }

    /**
     * Only sets the flag; the reload happens at the next refreshKeyguardListView.
     */
    public void markNextRefreshFromDb() {
        mNextRefreshFromDb = true;
    }

    protected void resetNextRefreshFlag() {
        mNextRefreshFromDb = false;
    }

    /**
     * 获取数据库中的最新壁纸信息，通知壁纸缓存
     */
    private void refreshKeyguardListView(final boolean forceCarousel) {

        // Either reloads from the database on the worker and delivers the list through the
        // handler, or reselects within the current list.
        DebugLogUtil.d(TAG, String.format(
                "refreshKeyguardListView  mNextRefreshFromBD: %b, forceCarousel: %b",
                mNextRefreshFromDb, forceCarousel));
        // Tells the tip dialog manager whether this refresh reloads from the database.
        WallpaperTipDialogManager.getInstance().setMoreWallpaperShown(mNextRefreshFromDb);
        if (mNextRefreshFromDb) {
            // Clearing this lets the unexposed guide show once the new list is in place.
            mUnlockPending = false;
            // Reselects within the list already held, so the pager shows something while the query
            // runs.
            refreshCurrentWithForce(false);
            if (mWorkerPool == null) {
                mWorkerPool = new WorkerPool(1);
            }
            mWorkerPool.execute(new Worker("refreshFromDb") {
                @Override
                protected void runTask() {
                    // The exposure rules are reloaded on every database refresh, before the query
                    // runs.
                    loadExposureRules();
                    WallpaperList wallpaperList = queryWallpaperList();
                    if (null == wallpaperList || wallpaperList.isEmpty()) {
                        DebugLogUtil.d(TAG, "queryWallpaperList  wallpaperList is empty.");
                        // Returning without a message leaves mNextRefreshFromDb set.
                        return;
                    }
                    // While some wallpaper is still unexposed, the list is reordered around the
                    // current, locked or randomly chosen entry.
                    if (!isAllExposed(wallpaperList)) {
                        int index = getCurrentOrLockedIndex(wallpaperList);
                        Wallpaper selected = wallpaperList.get(index);
                        wallpaperList = sortWallpapers(wallpaperList, selected);
                    }
                    // The toast helper, crystal-ball binding, link states and guide preparation
                    // all run on the worker before the list is posted.
                    Fyuse3DWallpaperToastHelper.onWallpaperListRefresh(mContext, wallpaperList);
                    CrystalsBallHelper.getInstance(mContext).startBindPaperCrystalWork(
                            wallpaperList);
                    WallpaperDetailLinkClickHelper.updateLinkStates(mContext, wallpaperList);
                    Guide.prepareWallpaperList(wallpaperList);
                    // The message code carries forceCarousel over to the handler, which passes it
                    // on to refreshListViewWithoutDb.
                    Message message = new Message();
                    if (forceCarousel) {
                        message.what = MSG_UPDATE_KEYGURAD_LISTVIEW_FORCE_CAROUSEL;
                    } else {
                        message.what = MSG_UPDATE_KEYGUARD_LISTVIEW;
                    }
                    message.obj = wallpaperList;
                    mUiHandler.sendMessage(message);

                    DebugLogUtil.d(TAG, "refreshKeyguardListView update data.");
                }
            });
        } else {
            // Without a pending reload, only the selection and the preloader are updated.
            refreshListViewWithoutDb(forceCarousel);
        }
    }

    /**
     * Finds the current wallpaper by image id or, when there is no current wallpaper, the locked
     * index. Example: with neither found in a list of 8, a random index from 0 to 7 is returned.
     */
    private int getCurrentOrLockedIndex(WallpaperList wallpaperList) {

        int selectIndex = -1;
        Wallpaper current = getCurrentWallpaper();
        selectIndex = current != null ? indexOfWallpaperById(current, wallpaperList) : wallpaperList
                .indexOfLocked();
        if (selectIndex == -1) {
            selectIndex = new Random().nextInt(wallpaperList.size());
        }
        return selectIndex;
    }

    /**
     * Reselects in the current list. When not forced, it also preloads the carousel's next
     * wallpaper for the following screen-off switch.
     */
    private void refreshListViewWithoutDb(boolean forceCarousel) {
        DebugLogUtil.d(TAG,
                "refreshKeyguardListView don't qurey DB forceCarousel=" + forceCarousel);

        refreshCurrentWithForce(forceCarousel);

        if (!forceCarousel) {
            prepareNextImageLoader();
        }

        // Runs the new-wallpaper guide on the list after the selection.
        Guide.guideNewWallpaper(mWallpaperList);
    }

    /**
     * Used after a deletion: the carousel gets the shortened list before the page is selected, and
     * the cache refresh is never quick.
     */
    private void showPage(int showPage) {
        CarouselManager.getInstance().refreshWallpaperList(mWallpaperList);
        refreshCache(false, updateListViewAt(mWallpaperList, showPage));
    }

    /**
     * 根据轮播选出当前的壁纸信息，并刷新缓存
     */
    private void refreshCurrentWithForce(boolean forceCarousel) {
        // Does nothing on an empty or null list. Otherwise the selected index goes through
        // updateListViewAt, which also sets the current wallpaper.
        if ((mWallpaperList != null) && !mWallpaperList.isEmpty()) {
            int selectIndex = getSelectIndex(mWallpaperList, forceCarousel);
            Wallpaper selectedWallpaper = updateListViewAt(mWallpaperList, selectIndex);

            if (mCarouselResetPending) {
                mCarouselResetPending = false;
            }
            // The cache is refreshed quickly when the screen is off.
            refreshCache(!KeyguardViewHostManager.getInstance().isScreenOn(), selectedWallpaper);
        }
    }

    /**
     * Gives each wallpaper the name of the first category with the same type id; wallpapers with
     * no match keep their name.
     */
    private void fillCategoryNames(WallpaperList list, final List<Category> cate) {
        for (Wallpaper wallpaper : list) {
            for (Category category : cate) {
                if (wallpaper.getTypeId() == category.getTypeId()) {
                    wallpaper.getCategory().setTypeName(category.getTypeName());
                    break;
                }
            }
        }
    }

    /**
     * Resets the reactive ignore count when the updated wallpaper is today's related image
     * recorded for today's date.
     */
    private void scheduleCarouselRefresh(Wallpaper wallpaper) {
        if (ReactiveUserManager.getInstance(mContext).isRelateWallpaperShown()) {
            String dateTime = ReactivePreferences.getDateTime(mContext);
            int imageId = ReactivePreferences.getRelateImageId(mContext);
            String simpleDate = DateUtils.currentSimpleDate();
            if (simpleDate.equals(dateTime) && wallpaper.getImgId() == imageId) {
                if (wallpaper.isTodayImage()) {
                    ReactiveUserManager.getInstance(mContext).resetIgnoreCount();
                }
            }
        }
    }

    /**
     * A null wallpaper skips the refresh; otherwise the wallpaper is used only for logging.
     */
    private void refreshCache(boolean quick, Wallpaper wallpaper) {
        if (null == wallpaper) {
            return;
        }
        DebugLogUtil.d(TAG,
                String.format("KeyguardWallpaperManager refreshCache name : %s",
                        wallpaper.getImgName()));

        mImageLoaderManager.refreshLoaders(quick);
        VideoPlayOperateHelper.getInstance().updateCurrentPageState();
    }

    /**
     * Both parts are guarded, so this is harmless before init.
     */
    public void clearLoaders() {
        if (mImageLoaderManager != null) {
            mImageLoaderManager.clearCache();
        }

        if (mListView != null) {
            mListView.removeallchild();
        }
    }

    /**
     * Removes the current wallpaper from the database and the list and shows the entry that took
     * its place. It uses the current wallpaper without a null check.
     */
    public void deleteCurrentWallpaper() {
        Wallpaper deleteWallpaper = getCurrentWallpaper();

        TimeBucketStatisticsPolicy.onWallpaperNotShown(mContext, deleteWallpaper);

        unregisterNativeAd();

        // The index is taken before removal. indexOfWallpaper returns 0 rather than -1 when the
        // entry is absent.
        int index = indexOfWallpaper(deleteWallpaper);

        // Shown before the list changes, so the transition uses the cached bitmap of the outgoing
        // wallpaper.
        showBlurBackground(deleteWallpaper);

        // The status is set to 0 on the object as well as deleting its row by id.
        deleteWallpaper.setStatus(0);
        WallpaperDBManager.getInstance(mContext).deleteWallpaperById(deleteWallpaper.getWallpaperId());
        mWallpaperList.remove(deleteWallpaper);

        // Example: in a list of 5, deleting index 4 leaves 4 entries and selects index 0; deleting
        // index 2 selects the entry that followed it.
        int realIndex = index % mWallpaperList.size();
        showPage(realIndex);

        HKAgent.onEventByHourToImage(mContext, deleteWallpaper, 28);
        ReactiveUserManager.getInstance(mContext).onGuideWallpaperDismissed(deleteWallpaper);

        AppWallpaperManager.getInstance(mContext).onAppWallpaperSelected(deleteWallpaper);
        int notiNum = KeyguardViewHostManager.getInstance().getNotiShownCount();
        boolean hasNotiMsg = notiNum > 0 ? true : false;
        // Statistics for the newly shown wallpaper, which showPage has already made current.
        TimeBucketStatisticsPolicy.onWallpaperShown(mContext, hasNotiMsg, getCurrentWallpaper(),
                true);

        if ((getCurrentWallpaper()) instanceof AdWallpaper) {
            registerNativeAd();
        }
        // Refreshes the progress bar as a refresh (1) for the new current wallpaper.
        onProgressBarMove(getCurrentWallpaper(), 1);
        TimeBucketStatisticsPolicy.statisticsZookingWallHidden(mContext, deleteWallpaper, 7);
    }

    private void showBlurBackground(Wallpaper wallpaper) {
        Bitmap wallpaperCacheBitmap = WallpaperRenderer.loadCurrentWallpaperBitmap(mContext);
        mWallpaperContainer.showTransition(wallpaperCacheBitmap, null);
    }

    // -----------------------------------Interstitial -----------------
    private void unregisterNativeAd() {
        // Reports the hide at most once per shown response, then forgets it.
        if (mNativeResponse == null) {
            return;
        }
        ClientAdManager.getInstance(mContext).reportHide(mNativeResponse);
        mNativeResponse = null;
    }

    private void registerNativeAd() {
        // Callers must ensure the current wallpaper is an AdWallpaper. The same response object is
        // not reported as shown twice.
        if (mNativeResponse == ((AdWallpaper) getCurrentWallpaper()).getNativeResponse()) {
            return;
        }
        mNativeResponse = ((AdWallpaper) getCurrentWallpaper()).getNativeResponse();
        ClientAdManager.getInstance(mContext).reportShow(mNativeResponse);
    }

    /**
     * Prepares a new keyguard appearance: removes ads, flushes the scroll count and stores
     * exposure counts, and resets the per-visibility guide flags.
     */
    public void onKeyguardVisible() {
        InterstitialManager.getInstance(mContext).removeAdsAndNotify(mWallpaperList);

        ReactiveUserManager.getInstance(mContext).onResume();

        AppWallpaperManager.getInstance(mContext).onScreenTurnedOff(mWallpaperList);

        calculateWallpaperScrollCount();

        updateWallpaperExposureCount();

        WallpaperTipDialogManager.getInstance().onTipDismissed();
        // The unexposed guide may show again during this visibility, but only after mUnlockPending
        // is cleared.
        mUnexposedGuideShown = false;
        mUnlockPending = true;
    }

    /**
     * Returns null before init or when the URL is not cached.
     */
    public Bitmap getWallpaperBitmapFromCache(String imgUrl) {
        if (mImageLoaderManager != null) {
            Bitmap bitmap = mImageLoaderManager.getCachedBitmap(imgUrl);
            if (null != bitmap) {
                DebugLogUtil.d("TouchPressure", "getWallpaperBitmapFromCache CACHE");
            }
            return bitmap;
        }
        return null;
    }

    public void onScreenTurnedOn() {
        // Releasing the preloader first stops onWallpaperLoaded from reordering the list while the
        // user can see it.
        releaseNextLoader();

        KeyguardEventManager.getInstance(mContext).onScreenTurnedOn(getCurrentWallpaper());
        CarouselManager.getInstance().onShowFailed(getCurrentWallpaper());
        AppWallpaperManager.getInstance(mContext).onPageShow();
        CrystalRedDotManager.getInstance().onScreenTurnedOn(mContext);

        // Adds this object to the bucket manager on every screen-on.
        registerExpectListener();
    }

    private void registerExpectListener() {
        BucketManager.getInstance(mContext).addListener(this);
    }

    @Override
    public void onExpectChanged() {
        markNextRefreshFromDb();
    }

    @Override
    public void onChanged() {
        loadExposureRules();
    }

    /**
     * Matches by equals and returns 0 when not found, unlike indexOfWallpaperById, which matches
     * image ids and returns -1.
     */
    public int indexOfWallpaper(Wallpaper wallpaper) {
        int size = mWallpaperList.size();
        for (int i = 0; i < size; i++) {
            Wallpaper wp = mWallpaperList.get(i);
            if (wp.equals(wallpaper)) {
                return i;
            }
        }
        return 0;
    }

    public static void setCurrentWallpaper(Wallpaper wallPaper) {
        currentWallpaper = wallPaper;
    }

    /**
     * 累计壁纸滑动次数
     */
    private void calculateWallpaperScrollCount() {

        // On the quick pool: for user group 2 with a local new-version record, adds the session's
        // scroll count to the shared one; in any other case both counts are reset to 0.
        Worker worker = new Worker() {

            @Override
            protected void runTask() {
                final int nuserGroup = ServerSettingsPreference.getUserGroup(mContext);
                if (nuserGroup != 2) {
                    DebugLogUtil
                            .d(TAG,
                                    "calculateWallpaperScrollCount, nuserGroup != UserGroup.WALLPAPER_SCROLL_AND_NO_CLICK), return.");
                    resetScrollCount();
                    return;
                }

                if (NewVersionDB.getInstance(mContext).findLocalNewVersion(mContext) == null) {
                    DebugLogUtil
                            .d(TAG,
                                    "calculateWallpaperScrollCount, newVersionInfo == null,  sWallpaperSildeCount  = 0, return.");

                    resetScrollCount();
                    return;
                }

                // Example: a shared count of 7 and 3 scrolls this session store 10 and reset the
                // session count to 0.
                int shared = MultiProcessPrefs.getWallpaperScrollCount(mContext);
                int totalScrollCount = shared + scrollCount;

                MultiProcessPrefs.setWallpaperScrollCount(mContext, totalScrollCount);
                scrollCount = 0;

                DebugLogUtil.d(TAG, "calculateWallpaperScrollCount, shared ScrollCount:"
                        + totalScrollCount + "--mWallpaperScrollCount:" + scrollCount);
            }
        };
        WorkerPool workerPool = ImmediateAndQuickWorkerPool.getInstance();
        workerPool.execute(worker);
    }

    /**
     * Clears both the session count and the shared stored count.
     */
    private void resetScrollCount() {
        scrollCount = 0;
        MultiProcessPrefs.setWallpaperScrollCount(mContext, scrollCount);
    }

    private void increaseScrollCount() {
        scrollCount++;
    }

    private void updateWallpaperExposureCount() {
        // Uses its own thread and reads mWallpaperList when it runs, so it stores counts for
        // whatever list is current by then.
        new Thread(new Runnable() {
            @Override
            public void run() {
                DebugLogUtil.d(TAG, "updateWallpaperExposureCnt -->");
                WallpaperDBManager.getInstance(mContext).updateWallpaperExposureCount(
                        mWallpaperList);
            }
        }).start();
    }

    /**
     * Get wallpaper bitmap in current cache
     */
    public Bitmap getCurrentWallpaperBitmap() {
        // Returns null when there is no loader or current wallpaper, or when its image is not
        // cached.
        Wallpaper wallpaper = getCurrentWallpaper();
        Bitmap bitmap = null;
        if (mImageLoaderManager != null && wallpaper != null) {
            bitmap = mImageLoaderManager.getCachedBitmap(wallpaper.getImgUrl());
            if (null != bitmap) {
                DebugLogUtil.d("TouchPressure", "getCurrentWallpaperBitmap CACHE");
            }
        }
        return bitmap;
    }

    /**
     * Resumes the story images and updates the video page state when the view is detached.
     */
    public void onViewDetached() {
        if (mListView != null) {
            mListView.resumeStoryImages();
        }
        VideoPlayOperateHelper.getInstance().updateCurrentPageState();
        Fyuse3DWallpaperToastHelper.onFyuse3dWallpaperShow(mContext);
    }

    /**
     * The single place a page is selected: updates the adapter and the position, sets the static
     * current wallpaper and notifies the UI. selectIndex must be within the list.
     */
    private Wallpaper updateListViewAt(WallpaperList wallpapers, int selectIndex) {
        updateListView(wallpapers, selectIndex);
        Wallpaper selectedWallpaper = wallpapers.get(selectIndex);
        setCurrentWallpaper(selectedWallpaper);
        UIController.getInstance().notifyWallpaperChanged(selectedWallpaper);

        DebugLogUtil.d(
                TAG,
                String.format(
                        "updateListView showPage : %d, wallpapers size : %d, ImgName : %s, ImgUrl : %s",
                        selectIndex, wallpapers.size(), selectedWallpaper.getImgName(),
                        selectedWallpaper.getImgUrl()));
        return selectedWallpaper;
    }

    /**
     * Selects the given page without any carousel logic; ignored on an empty or null list.
     */
    private void refreshPage(int showPage) {
        if ((mWallpaperList != null) && !mWallpaperList.isEmpty()) {
            Wallpaper selectedWallpaper = updateListViewAt(mWallpaperList, showPage);
            refreshCache(!KeyguardViewHostManager.getInstance().isScreenOn(), selectedWallpaper);
        }
    }

    /**
     * Refreshes first and then drops the previous-wallpaper loader that onKeyguardShown
     * registered.
     */
    public void onKeyguardLockedRelease() {
        refreshOnLock();

        releasePrevLoader();
    }

    public void refreshOnLock() {
        // With the screen on, only reselects in the held list. With it off, any pending database
        // reload is allowed to run.
        if (KeyguardViewHostManager.getInstance().isScreenOn()) {
            DebugLogUtil.d(TAG, "onKeyguardLockedWhenScreenOn ScreenOn : true");

            refreshCurrentWithForce(false);
        } else {
            refreshKeyguardListView(false);
        }
    }

    /**
     * Only acts when the screen is on, so the cache refresh is never quick here. It uses the list
     * view's current wallpaper rather than the static one.
     */
    public void refreshCacheOnScreenOn() {
        final boolean screenOn = KeyguardViewHostManager.getInstance().isScreenOn();
        if (screenOn) {

            if ((mWallpaperList != null) && !mWallpaperList.isEmpty()) {
                DebugLogUtil.d(TAG, "refreshCacheScreenOn ScreenOn : " + screenOn);

                refreshCache(!screenOn, mListView.getCurrentWallpaper());
            } else {
                DebugLogUtil.d(TAG,
                        "refreshCacheScreenOn mWallpaperList is null or empty.");
            }
        }
    }

    public void onKeyguardShown() {
        // The current wallpaper's holder is registered before the loader cache is cleared, and the
        // blur bitmap is reset.
        prepareCurrentImageLoader();
        clearLoaders();
        mWallpaperContainer.setBlurBitmap(null);
        KeyguardViewHostManager.getInstance().getKeyguardViewHost().onKeyguardShown();
        AppWallpaperManager.getInstance(mContext).onPageHide();
    }

    /**
     * Keeps one holder for the wallpaper that was current when the keyguard was shown, reusing it
     * until releasePrevLoader. Nothing happens when no wallpaper is current yet.
     */
    private void prepareCurrentImageLoader() {
        if (mPrevImageLoader == null) {
            Wallpaper orig = getCurrentWallpaper();
            if (null == orig) {
                return;
            }
            mPrevImageLoader = new WallpaperLoaderView(orig);
        }

        mImageLoaderManager.addHolderView(mPrevImageLoader);
    }

    /**
     * Creates one preloader for the carousel's next wallpaper and keeps it until
     * releaseNextLoader. Its load completes in onWallpaperLoaded.
     */
    private void prepareNextImageLoader() {
        if ((mWallpaperList == null) || mWallpaperList.isEmpty()) {
            return;
        }

        if (mNextImageLoader == null) {
            // gotoNext is true, so the preloader targets the wallpaper the carousel would show
            // next, unless a today image takes priority.
            int index = getSelectIndex(mWallpaperList, true);
            Wallpaper wallpaper = mWallpaperList.get(index);
            mNextImageLoader = new WallpaperLoaderView(wallpaper);
            mNextImageLoader.setListener(this);
        }

        mImageLoaderManager.addHolderView(mNextImageLoader);
        // Reloads all holders after adding the preloader.
        mImageLoaderManager.reloadHolders();
    }

    /**
     * Keyed by wallpaper id in insertion order, so a later duplicate replaces the value but keeps
     * the first position. Example: ids [7, 3, 7'] become [7', 3]. A null input gives an empty
     * list.
     */
    private WallpaperList removeDuplicateWallpapers(WallpaperList wallpapers) {
        Map<Object, Wallpaper> paperMap = new LinkedHashMap<Object, Wallpaper>();
        if (wallpapers != null) {
            for (Wallpaper wallpaper : wallpapers) {
                paperMap.put(wallpaper.getWallpaperId(), wallpaper);
            }
        }
        WallpaperList result = new WallpaperList();
        result.addAll(paperMap.values());
        return result;
    }

    /**
     * 获取当前界面显示的壁纸截图
     */
    public Bitmap getCurrentChildBitmap() {
        if (mListView == null) {
            return null;
        }

        // Draws the visible child into a new ARGB_8888 bitmap of the child's size; returns null
        // when there is no child.
        View child = mListView.getCurrentChild();
        Bitmap resultBitmap = null;
        if (child != null) {
            resultBitmap = Bitmap.createBitmap(child.getWidth(), child.getHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(resultBitmap);
            child.draw(canvas);
        }

        return resultBitmap;
    }

    /**
     * Called at scroll begin while the outgoing wallpaper is still current; pauses interstitials
     * and hides the app page.
     */
    public void onWallpaperScrollBegin() {
        TimeBucketStatisticsPolicy.onWallpaperScrollBegin(getCurrentWallpaper());
        TimeBucketStatisticsPolicy.statisticsZookingWallHidden(mContext, getCurrentWallpaper(), 0);
        EventManager.getInstance(mContext).onWallpaperScrollBegin(getCurrentWallpaper());
        KeyguardEventManager.getInstance(mContext).onWallpaperScrollBegin(getCurrentWallpaper());
        InterstitialManager.getInstance(mContext).pause();
        AppWallpaperManager.getInstance(mContext).onPageHide();
        LockedGuideUtil.onScrollBegin();
    }

    /**
     * Makes the landed page current and records its exposure and show statistics. The ad, event
     * and interstitial handling at the end runs even when the list view has no current item.
     */
    public void onWallpaperScrollEnd() {
        Object currentItem = mListView.getCurrentItem();
        if (currentItem != null) {
            Wallpaper preWallpaper = getCurrentWallpaper();
            // preWallpaper is the static current wallpaper before the switch, captured before
            // setCurrentWallpaper.
            Wallpaper curWallpaper = (Wallpaper) currentItem;
            DebugLogUtil.d(TAG, String.format(
                    "onScrollEnd preWallpaper name : %s, curWallpaper name : %s",
                    preWallpaper.getImgName(), curWallpaper.getImgName()));
            setCurrentWallpaper(curWallpaper);
            // Marks exposure on the list object itself, which isAllExposed and updateExposureRange
            // read later.
            curWallpaper.setIsExposure(true);
            curWallpaper.increaseExposureCount(1);
            WallpaperTipDialogManager.getInstance().onWallpaperPageChanged(preWallpaper, curWallpaper,
                    mWallpaperList);
            // The value 0 marks a scroll move, which skips wallpapers that don't count toward
            // progress and may show the unexposed guide.
            onProgressBarMove(curWallpaper, 0);
            UIController.getInstance().notifyWallpaperChanged(curWallpaper);
            mImageLoaderManager.refreshLoaders(false);
            VideoPlayOperateHelper.getInstance().updateCurrentPageState();
            ExposureCounter.incrementShowCount();
            HKAgent.onEventByHourToImage(mContext, curWallpaper, 22);
            HKAgent.onEventIMGShow(mContext, curWallpaper);
            UmengManager.onEvent(mContext, "img_show",
                    new UmParams().append("from", curWallpaper.getImgSource()).build());
            TimeBucketStatisticsPolicy.statisticsZookingWallShown(mContext, curWallpaper, 0);
            CrystalBall primaryCrystalBall = curWallpaper.getCrystalBallHolder()
                    .getCurrentPrimaryCrystalBall();
            // The crystal-ball events are sent only when the wallpaper has a primary crystal ball.
            if (primaryCrystalBall != null) {
                HKAgent.onEventByTimeToCrystalBall(mContext, primaryCrystalBall.getId(),
                        curWallpaper.getImgId(), curWallpaper.getTypeId(), 500);
                UmengManager.onEvent(mContext, "crystal_ball_show",
                        new UmParams().append("cid", primaryCrystalBall.getId()).build());
            }
            LockedGuideUtil.guideIfNeededWhenScrollEnd(mContext, preWallpaper, curWallpaper);
            Fyuse3DWallpaperToastHelper.onFyuse3dWallpaperShow(mContext);
            statisticsWallpaperShown(0, preWallpaper, curWallpaper);
            DetailOpenApp detailOpenApp = curWallpaper.getDetailAppOpen();
            // For url type "4", a broadcast carries the app URL and the image id to the receiver.
            if (detailOpenApp != null && "4".equals(detailOpenApp.getUrlType())) {
                DebugLogUtil.d(TAG, "shunwan->Expose:" + curWallpaper.getDetailOpenMode());
                openShunwanExpose(curWallpaper.getDetailAppOpen().getUrl(), curWallpaper.getImgId());
            }
        }
        TimeBucketStatisticsPolicy.onWallpaperScrollEnd(mContext, getCurrentWallpaper());
        // The hide is reported for the previous ad before a show is reported for the new page, and
        // only an AdWallpaper gets a show report.
        unregisterNativeAd();
        if (getCurrentWallpaper() instanceof AdWallpaper) {
            InterstitialStatisticsPolicy.statisticsInterstitialRealRequest(mContext,
                    (AdWallpaper) getCurrentWallpaper(), 101);
            registerNativeAd();
        }
        EventManager.getInstance(mContext).onWallpaperScrollEnd(mContext, getCurrentWallpaper());
        KeyguardEventManager.getInstance(mContext).onWallpaperScrollEnd(getCurrentWallpaper());
        InterstitialManager.getInstance(mContext).onScrollEnd();
        ReactiveUserManager.getInstance(mContext).onWallpaperSelected();
        AppWallpaperManager.getInstance(mContext).onPageShow();
        // Counted once per scroll end, including ends with no current item, and flushed in
        // onKeyguardVisible.
        increaseScrollCount();
    }

    /**
     * 根据轮播算法获取一下即将要显示的壁纸信息
     *
     * @param list
     *            候选壁纸集合
     * @param gotoNext
     *            是否需要跳到下一个位置
     * @return 返回需要刷新跳到的索引
     */
    private int getSelectIndex(WallpaperList list, boolean gotoNext) {

        // Picks an index in order of priority: today's related image, then the carousel's next or
        // the current wallpaper, then the locked one, then 0.
        int selectIndex = -1;

        int todayIndex = findTodayImageIndex(list);
        if (todayIndex != -1) {
            return todayIndex;
        }

        Wallpaper cur = getCurrentWallpaper();
        if (cur != null) {
            // When the carousel has no next wallpaper, the current one is kept.
            if (gotoNext) {
                Wallpaper next = CarouselManager.getInstance().getNextWallpaper(cur);
                if (next == null) {
                    next = cur;
                }

                selectIndex = indexOfWallpaperById(next, list);
            } else {
                selectIndex = indexOfWallpaperById(cur, list);
            }
        } else {
            // With no current wallpaper yet, the locked entry is preferred.
            selectIndex = list.indexOfLocked();
        }

        if (-1 != selectIndex) {
            return selectIndex;
        }
        // Any lookup that misses falls back to index 0.
        return 0;
    }

    /**
     * 根据候选的索引来更新listview的数据和选中位置
     *
     * @param currentIndex
     *            选中的索引
     */
    private void updateListView(WallpaperList list, int currentIndex) {
        // The data goes to the adapter before setSelection, so the position indexes the new list.
        showGuideIfNeeded(list.size());
        updateLoopState(list);
        mWallpaperAdapter.updateDataList(list);
        mListView.setSelection(currentIndex);
    }

    /**
     * The slide-around guide is shown only when the list holds exactly one wallpaper.
     */
    private void showGuideIfNeeded(int size) {
        if (size == 1) {
            Guide.guideSlideAround();
        }
    }

    /**
     * Looping is turned off for lists of 0 or 1 entries.
     */
    private void updateLoopState(final WallpaperList list) {
        if (list.size() <= 1) {
            ((HorizontalListView) mListView).setCanLoop(false);
        } else {
            ((HorizontalListView) mListView).setCanLoop(true);
        }
    }

    /**
     * Reports the ad hide and pauses the story images while the keyguard is paused.
     */
    public void onKeyguardPaused() {
        unregisterNativeAd();

        if (mListView != null) {
            mListView.pauseStoryImages();
        }
    }

    /**
     * The explicit component limits the broadcast to the in-app receiver. The position extra
     * carries the image id passed in by onWallpaperScrollEnd.
     */
    private void openShunwanExpose(final String appId, final int position) {
        Intent intent = new Intent();
        intent.putExtra("com.pritevik.navi.keyguard.thirdparty.EXTRA_AD_ID", appId);
        intent.putExtra("com.pritevik.navi.keyguard.thirdparty.EXTRA_WALLPAPER_POS", position);
        intent.setAction("com.pritevik.navi.keyguard.thirdparty.ACTION_OPEN_SHUNWAN_EXPOSE");
        intent.setComponent(new ComponentName(mContext, ShunwanSdkReceiver.class));
        mContext.sendBroadcast(intent);
    }

    /**
     * Classifies the move by image-id index: 2 for forward, including a wrap from last to first; 1
     * for backward, including first to last; 0 when unchanged. Example: in 5 entries, 4 to 0 gives
     * 2 and 0 to 4 gives 1. With one entry, 0 to 0 gives 2 because the first check matches.
     */
    private void statisticsWallpaperShown( int source, Wallpaper from, Wallpaper to) {
        int loopDirection = 1;
        final int size = mWallpaperList.size();
        int toIndex = indexOfWallpaperById(to, mWallpaperList);
        int fromIndex = indexOfWallpaperById(from, mWallpaperList);
        if (toIndex == 0 && fromIndex == size - 1) {
            loopDirection = 2;
        } else if (toIndex == size - 1 && fromIndex == 0) {
            loopDirection = 1;
        } else if (fromIndex < toIndex) {
            loopDirection = 2;
        } else if (fromIndex > toIndex) {
            loopDirection = 1;
        } else {
            loopDirection = 0;
        }
        TimeBucketStatisticsPolicy.statisticsWallpaperShown(mContext, source,
                getCurrentWallpaper(), loopDirection);
    }

    /**
     * Counts exposed entries in the held list; an empty or null list gives 0.
     */
    public int countExposedWallpapers(){
        if ((mWallpaperList == null || mWallpaperList.isEmpty())) {
            return 0;
        }
        int size = mWallpaperList.size();
        int exposureCount = 0;
        for (int i = 0; i < size; i++) {
            Wallpaper wallpaper = mWallpaperList.get(i);
            if (wallpaper.isExposure()) {
                exposureCount++;
            }
        }
        return exposureCount;
    }
    
    /**
     * Updates the progress bar. from is 0 for a scroll move and 1 for a refresh.
     */
    private void onProgressBarMove(Wallpaper nextWallpaper, int from) {

        if (nextWallpaper == null) {
            return;
        }

        // Uses the list's total(), not size(), as the progress total.
        int total = mWallpaperList.total();

        // Lists with a total below 10 get no progress bar.
        if (total < 10) {
            DebugLogUtil.d(TAG, "onProgressBarMove not show total < 10.");
            return;
        }

        final boolean isMove = from == 0;
        // On a move, wallpapers that don't count toward progress leave the bar as it is.
        if (isMove && !nextWallpaper.isCountProgress()) {
            DebugLogUtil.d(TAG, "onProgressBarMove move & !isCountProgress return.");
            return;
        }

        int curIndex = getProgressIndex(nextWallpaper, mWallpaperList);


        // Recomputed on every call so that exposure marks set at scroll end are reflected.
        updateExposureRange();

        DebugLogUtil.d(TAG, String.format(
                "onProgressBarMove curIndex = %d, begin = %d, end= %d, total = %d",
                curIndex, mExposureStartIndex, mExposureEndIndex, total));

        int unexposureCnt = mExposureEndIndex - mExposureStartIndex;

        // The guide appears at most once per visibility, only on a scroll move after the
        // unlock-pending flag has cleared, and only when an unexposed range exists.
        if (!mUnexposedGuideShown && !mUnlockPending && from == 0 && mExposureStartIndex != -1
                && mExposureEndIndex != -1 && unexposureCnt >= 0) {
            mUnexposedGuideShown = true;

            Guide.showNotExposeWallpaperGuide(mContext, mWallpaperList, curIndex, KeyguardWallpaperManager.this);
            DebugLogUtil.d(TAG, "onProgressBarMove show unexposureCnt guide.");
        }

        // The layout gets the index and the range within the counting subset, plus the list total.
        UIController.getInstance().notifyLayoutChanged(from, curIndex, mExposureStartIndex,
                mExposureEndIndex, total);
    }

    /**
     * Converts a list position into a position among counting wallpapers. Example: [A counts, B
     * doesn't, C counts] with C current gives 2 - 1 = 1; B itself counts toward its own offset and
     * gives 0. An id that is absent gives -1.
     */
    private int getProgressIndex(Wallpaper currentWallpaper, WallpaperList wallpaperList) {
        if ((currentWallpaper == null) || (wallpaperList == null)) {
            DebugLogUtil.d(TAG, "getWallpaperProgressIndex return -1.");
            return -1;
        }
        int offset = 0;

        int size = wallpaperList.size();

        for (int i = 0; i < size; i++) {
            Wallpaper wallpaper = wallpaperList.get(i);
            if (!wallpaper.isCountProgress()) {
                offset++;
            }
            if (wallpaper.getImgId() == currentWallpaper.getImgId()) {
                i -= offset;
                return i >= 0 ? i : 0;
            }
        }

        DebugLogUtil.d(TAG, "getWallpaperProgressIndex return -1.");
        return -1;
    }

    public Wallpaper getLockedWallpaper() {
        return findLockedWallpaper(mWallpaperList);
    }

    /**
     * Returns null for a null list or when no entry is locked.
     */
    public Wallpaper findLockedWallpaper(WallpaperList list) {
        if (list != null) {
            int indexOfLocked = list.indexOfLocked();
            if (indexOfLocked != -1) {
                return list.get(indexOfLocked);
            }
        }
        return null;
    }

    public KeyguardListView getListView() {
        return mListView;
    }

    /**
     * A null list is reported as not all exposed, while an empty list is reported as all exposed.
     */
    public boolean isAllExposed(WallpaperList list) {
        if (list == null) {
            DebugLogUtil.d(TAG, "isWallpaperAllExposure wallpaperList = null.");
            return false;
        }
        for (Wallpaper wallpaper : list) {
            if (!wallpaper.isExposure()) {
                DebugLogUtil.d(TAG, "unexposed wallpaper : " + wallpaper.getImgName());
                return false;
            }
        }
        return true;
    }

    /**
     * Always returns a new list and drops entries outside their display dates; a null input gives
     * an empty list.
     */
    private WallpaperList filterOutDisplayWallpapers(WallpaperList list) {
        List<Wallpaper> wallpapers = new ArrayList<Wallpaper>();
        if (null != list) {
            for (Wallpaper wp : list) {
                if (wp.isOutDisplayDates()) {
                    continue;
                }
                wallpapers.add(wp);
            }
        }
        WallpaperList source = new WallpaperList();
        source.addAll(wallpapers);
        return source;
    }

    /**
     * Keeps wallpapers that are locked, have an expect value of 0 or more, or share the carousel's
     * first wallpaper id. Example: an unlocked entry with expect -1 that is not first is removed.
     */
    private boolean isProtectedWallpaper(Wallpaper wallpaper) {
        boolean locked = wallpaper.isLocked();
        Wallpaper firstWallpaper = CarouselManager.getInstance().getFirstWallpaper();
        boolean isDefaultWallpaper = (firstWallpaper != null)
                && (wallpaper.getWallpaperId() == firstWallpaper.getWallpaperId());
        boolean hasExpect = wallpaper.getExpect() < 0 ? false : true;

        return locked || hasExpect || isDefaultWallpaper;
    }

    /**
     * Builds a locked wallpaper from the photo URL and type stored in prefs, stores it, then
     * reloads from the database with a forced carousel pass.
     */
    public void setFixedWallpaper() {
        String wallpaperUrl = MultiProcessPrefs.getWallpaperFromPhotoUrl(mContext);
        int type = MultiProcessPrefs.getWallpaperFromPhotoType(mContext);

        Wallpaper wallpaper = new Wallpaper();
        wallpaper.setImgId(mWallpaperDb.generateImgIdForFixedWallpaper());
        wallpaper.setImgUrl(wallpaperUrl);
        wallpaper.setImageType(type);

        // Source code 2 is used here, and 3 for third-party wallpapers.
        wallpaper.setSource(2);

        wallpaper.setLocked(true);
        insertLocalWallpaper(wallpaper);
        refreshAsync(true, true);
    }

    /**
     * Recomputes link states for wallpapers with open mode 2 whose detail app package matches.
     */
    public void openShunwanExposeByPackage(String packageName) {
        List<Wallpaper> shunwanApps = findWallpapersByPackage(packageName);
        updateCaptionLinkStateAsync(packageName, shunwanApps);
    }

    /**
     * Scans the held list for open mode 2 entries whose detail app package equals the given name.
     */
    private List<Wallpaper> findWallpapersByPackage(String packageName) {
        List<Wallpaper> shunwanApps = new ArrayList<Wallpaper>();
        int size = mWallpaperList.size();
        for (int i = 0; i < size; i++) {
            Wallpaper wallpaper = mWallpaperList.get(i);
            if (wallpaper.getDetailOpenMode() == 2) {
                DetailOpenApp appOpenInfo = wallpaper.getDetailAppOpen();
                if (appOpenInfo != null && packageName.equals(appOpenInfo.getPackageName())) {
                    shunwanApps.add(wallpaper);
                }
            }
        }
        return shunwanApps;
    }

    /**
     * Stores a local wallpaper as type 3 with download finished, replacing the previous local one
     * unless that one is a favorite with nonzero status.
     */
    private void insertLocalWallpaper(Wallpaper wallpaper) {
        if (wallpaper == null || wallpaper.getImgUrl() == null) {
            DebugLogUtil.e(TAG, "insertLocalWallpaperData is failed, data is null!");
            return;
        }
        Wallpaper oldLocalWallpaper = mWallpaperDb.queryLatestLocalWallpaper();
        if (oldLocalWallpaper != null) {
            if (!oldLocalWallpaper.isFavorite()
                    || oldLocalWallpaper.getStatus() == 0) {
                // The row is removed through deleteWallpaperActualById.
                mWallpaperDb.deleteWallpaperActualById(oldLocalWallpaper.getWallpaperId());
            }
        }
        wallpaper.setFavorite(false);
        wallpaper.setType(3);

        wallpaper.setDownloadFinish(1);
        // Locked wallpapers go through the locker manager; unlocked ones are inserted directly.
        if (wallpaper.isLocked()) {
            LockerWallpaperManager.getInstance().lockWallpaper(mContext, wallpaper, true);
        } else {
            mWallpaperDb.insertWallpaper(wallpaper);
        }
    }

    /**
     * 更新为第三方壁纸信息
     * @param srcUrl
     * @param locked  1:lock wallpaper
     * @param type
     */
    public void updateThirdPartyWallpaper(final String srcUrl, final int locked, int type) {

        // Stores the wallpaper given by URL as a source-3 local wallpaper, locked only when locked
        // is 1, then reloads with a forced carousel pass.
        DebugLogUtil.d(TAG, "updateThirdPartyWallpaper..url=" + srcUrl + "type="+type + "lockState=" + locked);

        Wallpaper wallpaper = new Wallpaper();
        wallpaper.setImgId(mWallpaperDb.generateImgIdForTheme());
        wallpaper.setImgUrl(srcUrl);

        wallpaper.setSource(3);

        wallpaper.setLocked(locked == 1);
        wallpaper.setImageType(type);

        insertLocalWallpaper(wallpaper);

        // Unlocked third-party wallpapers are also recorded as viewed in the carousel.
        if (locked != 1) {
            CarouselManager.getInstance().recordWallpaperView(wallpaper);
        }

        refreshAsync(true, true);
    }

    public WallpaperList getWallpaperList() {
        return mWallpaperList;
    }

    /**
     * A null anchor returns the list unchanged. Otherwise the list is sorted in place by unexposed
     * and forced-carousel state, and the helper's result is returned.
     */
    public WallpaperList sortWallpapers(WallpaperList list, Wallpaper wallpaper) {
        if (null == wallpaper) {
            return list;
        }

        list.sortByUnexposedAndForceCarousel();

        WallpaperSortHelper helper = new WallpaperSortHelper();
        list = helper.sortWallpapers(list, wallpaper);
        return list;
    }

    /**
     * Returns the index of today's related image, only when the reactive wallpaper is shown and
     * its stored date is today; otherwise -1.
     */
    private int findTodayImageIndex(WallpaperList wallpapers) {
        if (ReactiveUserManager.getInstance(mContext).isRelateWallpaperShown()) {
            String dateTime = ReactivePreferences.getDateTime(mContext);
            String currentDate = DateUtils.currentSimpleDate();
            if (currentDate.equals(dateTime)) {
                int imageId = ReactivePreferences.getRelateImageId(mContext);
                for (int i = 0; i < wallpapers.size(); i++) {
                    Wallpaper wallpaper = wallpapers.get(i);
                    if (wallpaper.getImgId() == imageId && wallpaper.isTodayImage()) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    private Wallpaper getWallpaperAt(int index, WallpaperList list) {
        // Returns null for an index out of range or a null list.
        return index < 0 || list == null || index > list.size() - 1 ? null : list.get(index);
    }

    /**
     * Compares image ids, not wallpaper ids, and returns the first match or -1.
     */
    public int indexOfWallpaperById(Wallpaper wallpaper, WallpaperList list) {

        if (wallpaper == null || list == null) {
            return -1;
        }

        int size = list.size();

        for (int i = 0; i < size; i++) {

            Wallpaper wallpaperAt = list.get(i);
            if (wallpaperAt.getImgId() == wallpaper.getImgId()) {

                return i;
            }
        }
        return -1;
    }

    @Override
    public void onWallpaperLoaded(final Wallpaper wallpaper) {
        if (!KeyguardViewHostManager.getInstance().isScreenOn()) {
            // A completed switch with the screen off clears the unlock-pending state.
            mUnlockPending = false;
            int updateIndex = -1;
            if (isAllExposed(mWallpaperList)) {
                // 全部欣赏完了，因此可以直接使用更新的索引
                updateIndex = indexOfWallpaperById(wallpaper, mWallpaperList);
            } else {
                // 只需要向后加载，因此需要更新队列顺序
                final int index = indexOfWallpaperById(wallpaper, mWallpaperList);
                final Wallpaper loadedWallpaper = getWallpaperAt(index, mWallpaperList);
                // The list is reordered around the loaded wallpaper, so its index must be looked
                // up again afterwards.
                mWallpaperList = sortWallpapers(mWallpaperList, loadedWallpaper);
                updateIndex = indexOfWallpaperById(wallpaper, mWallpaperList);

            }
            // A wallpaper no longer in the list gives -1 and is skipped.
            if (updateIndex >= 0) {
                Wallpaper updatedWallpaper = updateListViewAt(mWallpaperList, updateIndex);
                scheduleCarouselRefresh(updatedWallpaper);
                refreshCache(!KeyguardViewHostManager.getInstance().isScreenOn(), updatedWallpaper);

                ReactiveUserManager.getInstance(mContext).onWallpaperVisible(updateIndex);

                // For image type 3, the engine's preload is started with the wallpaper's stored
                // file path when the wrapper is available.
                if (updatedWallpaper.getImageType() == 3) {
                    MultiLoadWrapper multiLoadWrapper = ZookingsoftLoadWrapper
                            .getInstance(mContext).getMultiLoadWrapper();
                    if (multiLoadWrapper != null) {
                        DebugLogUtil.d(TAG, "onLoadingComplete: zooking preload");
                        final String filePath = WallpaperStoreHelper
                                .getWallpaperPath(updatedWallpaper);
                        multiLoadWrapper.preLoadAd(filePath);
                    }
                }
            }
        }
        // Released unconditionally, so each preloader delivers at most one load.
        releaseNextLoader();
    }

}
