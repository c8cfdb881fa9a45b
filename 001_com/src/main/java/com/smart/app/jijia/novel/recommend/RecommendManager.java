/*
 * Lazily created singleton between the app's screens and BmobNovelManager. It covers SDK setup,
 * opening books, exposure reports, cached lists and the banner ad view. ensureInitialized guards
 * initBmobSdk, which runs setup once and registers a trace delegate. That delegate logs each
 * reader entry with the last open source and saves the book to history when the reader is left.
 * trackOpen stores source, coverUrl and bookId for the delegate and arms a three-second timeout
 * that resets source. onDestroy clears the delegate and the initialized flag, so the next
 * ensureInitialized repeats setup.
 */
package com.smart.app.jijia.novel.recommend;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.baidu.mobads.sdk.api.NovelSDKConfig;
import com.baidu.searchbox.novelcoreinterface.NovelExternalApi;
import com.baidu.searchbox.novelinterface.NovelTraceApi;
import com.baidu.searchbox.novelinterface.NovelTraceDelegate;
import com.baidu.searchbox.novelinterface.info.NovelInfo;
import com.smart.app.jijia.novel.DebugLogUtil;
import com.smart.app.jijia.novel.MyApplication;
import com.smart.app.jijia.novel.activity.ReaderCustomSplashActivity;
import com.smart.app.jijia.novel.analysis.DataMap;
import com.smart.app.jijia.novel.analysis.StatsAgent;
import com.smart.app.jijia.novel.bookmanager.bmobnovel.BmobNovelAdView;
import com.smart.app.jijia.novel.bookmanager.bmobnovel.BmobNovelManager;
import com.smart.app.jijia.novel.bookmanager.bmobnovel.FBReaderHelper;
import com.smart.app.jijia.novel.data.HistoryDataManager;
import com.smart.app.jijia.novel.data.PreferenceUtil;
import com.smart.app.jijia.novel.entity.RecommendBookInfo;
import com.smart.app.jijia.novel.net.network.ConfigDataHelper;
import com.smart.system.advertisement.JJAdManager;

import java.util.ArrayList;
import java.util.List;

public class RecommendManager extends BaseRecommendManager {
    private static final String TAG = "c";
    @SuppressLint("StaticFieldLeak")
    private volatile static RecommendManager instance;

    private RecommendManager() {
    }

    /**
     * Double-checked locking: the volatile field lets the unlocked first read see a fully built
     * instance, and the second check inside the lock stops two threads that both saw null from
     * creating two instances.
     */
    public static RecommendManager getInstance() {
        if (instance == null) {
            synchronized (RecommendManager.class) {
                if (instance == null) {
                    instance = new RecommendManager();
                }
            }
        }
        return instance;
    }

    private void initBmobSdk(Context context) {
        if (initialized) {
            return;
        }
        DebugLogUtil.debug("MyApplication", "initBmobSDK....appsid=" + ConfigDataHelper.getConfig().getBmobAppsId());
        // When audit state is 0 the configured app id is used; any other state uses the fixed
        // literal. That is why ensureInitialized demands a configured id only when the state is 0.
        String appid = ConfigDataHelper.getConfig().getAuditState() == 0 ? ConfigDataHelper.getConfig().getBmobAppsId() : "YOUR_APP_SID";
        JJAdManager.getInstance().initBMobIfNeed(context, appid, "qiezifreenovel");
        NovelSDKConfig.attachBaseContext(MyApplication.getInstance(), appid, "qiezifreenovel");
        FBReaderHelper.init(context, 5);
        initialized = true;
        // The personal recommendation switch comes from preferences and defaults to on when
        // nothing is stored.
        NovelExternalApi.setRecommendSwitch(PreferenceUtil.getBoolean("persion_recommend_switch", true));
        NovelTraceApi.setTraceDelegate(new NovelTraceDelegate() {
            @Override
            public void enterReader(NovelInfo novelInfo) {
                DebugLogUtil.debug(TAG, "enterReader: " + novelInfo + source + novelInfo);
                DataMap map = DataMap.create().putString("from", source);
                StatsAgent.onEvent(MyApplication.getInstance().getApplicationContext(), "open_reader_sdk_call", map);
                source = "default";
                FBReaderHelper.currentNovelId = String.valueOf(novelInfo.novelId);
                clickHandler.removeMessages(CLICK_NOVEL_MEAAGE);
            }

            @Override
            public void feedDuration(float v) {
                DebugLogUtil.debug(TAG, "feedDuration: v = " + v);
            }

            @Override
            public void feedQuit(long l) {
                DebugLogUtil.debug(TAG, "feedQuit: l = " + l);
            }

            @Override
            public void feedShow(long l) {
                DebugLogUtil.debug(TAG, "feedShow: l = " + l);
            }

            @Override
            public void quitReader(NovelInfo novelInfo) {
                DebugLogUtil.debug(TAG, "quitReader: " + novelInfo);
                RecommendBookInfo recommendBookInfo = new RecommendBookInfo();
                recommendBookInfo.setBookId(String.valueOf(novelInfo.novelId));
                recommendBookInfo.setRecommendTxt(novelInfo.getNovelName());
                recommendBookInfo.setBookName(novelInfo.getNovelName());
                recommendBookInfo.setProgress(novelInfo.readerDuration);
                recommendBookInfo.setCurrentChapterName(novelInfo.getChapterName());
                if (novelInfo.novelId.equals(bookId)) {
                    recommendBookInfo.setBookImgUrl(coverUrl);
                }
                DebugLogUtil.debug(TAG, "quitReader: recommendBookInfo" + recommendBookInfo);
                getInstance().saveRecentBook(MyApplication.getInstance().getApplicationContext(), recommendBookInfo);
                HistoryDataManager.updateHistory(recommendBookInfo);
                coverUrl = "";
                bookId = "";
            }
        });
    }

    /**
     * The ad view helper is created on first use and reused until releaseBanner. A null view
     * passes a null container; otherwise the child found by resId is passed, and it must be a
     * ViewGroup or the cast throws.
     */
    public void bindBanner(Fragment fragment, View view, int resId, Activity activity) {
        if (adHelper == null) {
            adHelper = new BmobNovelAdView();
        }
        if (view == null) {
            adHelper.loadView(activity, null);
        } else {
            adHelper.loadView(activity, (ViewGroup) view.findViewById(resId));
        }
    }


    /**
     * Destroys and drops the helper, so the next bindBanner builds a fresh one; the null check
     * makes a second call do nothing.
     */
    public void releaseBanner() {
        if (adHelper != null) {
            adHelper.destroy();
            adHelper = null;
        }
    }

    private void startSplashActivity(Context context, RecommendBookInfo book, String from) {
        Intent intent = new Intent(context, ReaderCustomSplashActivity.class);
        intent.putExtra("recommendbookinfo_extr", book);
        intent.putExtra("from", from);
        // Starting an activity from a non-Activity context, such as the application, requires
        // FLAG_ACTIVITY_NEW_TASK, or Android throws.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private BmobNovelAdView adHelper;

    public void saveBooks(Context context, int type, List<RecommendBookInfo> books) {
        BmobNovelManager.saveBooks(books, type);
    }

    /**
     * 记录打开事件
     */
    public void trackOpen(Context context, RecommendBookInfo bookInfo, String from) {
        // After onDestroy the trace delegate is gone; set it up again before the reader opens.
        ensureInitialized(context.getApplicationContext());
        MyApplication.backToHomePending = true;
        // Kept for quitReader, which copies the cover only when the same book is quit.
        coverUrl = bookInfo.getBookImgUrl();
        bookId = bookInfo.getBookId();
        // from must be non-null. RECOMMEND and any value containing HISTORY_R open with
        // media_recommend labels, and SHELF, HISTORY, notification and DETAIL_RECOMMEND each pass
        // their own label pair. Any other value opens nothing but still sets source and the
        // timeout.
        if (from.equals("RECOMMEND") || from.contains("HISTORY_R")) {
            BmobNovelManager.getInstance().openNovel(context, bookInfo, "media_recommend", "media_recommend");
        } else if (from.equals("SHELF")) {
            BmobNovelManager.getInstance().openNovel(context, bookInfo, "media_bookshelf", "media_bookshelf");
        } else if (from.equals("HISTORY")) {
            BmobNovelManager.getInstance().openNovel(context, bookInfo, "read_history", "read_history");
        } else if (from.equals("notification")) {
            BmobNovelManager.getInstance().openNovel(context, bookInfo, "media_recommend", "notification");
        } else if (from.equals("DETAIL_RECOMMEND")) {
            BmobNovelManager.getInstance().openNovel(context, bookInfo, "media_recommend", "DETAIL_RECOMMEND");
        }
        // enterReader reports source. If the reader is not entered within 3 * 1000 = 3000 ms, the
        // handler resets source to default, so a later entry is not counted as this click.
        // Removing first keeps one timeout pending when opens follow each other quickly.
        source = from;
        clickHandler.removeMessages(CLICK_NOVEL_MEAAGE);
        clickHandler.sendEmptyMessageDelayed(CLICK_NOVEL_MEAAGE, 3 * 1000);
    }

    /**
     * 上报曝光
     */
    public void addRecommendBook(Context context, RecommendBookInfo bookInfo, String from) {
        // Only RECOMMEND and SHELF report an exposure; any other source is ignored.
        if (from.equals("RECOMMEND")) {
            BmobNovelManager.getInstance().reportShow(context, bookInfo, "media_recommend");
        } else if (from.equals("SHELF")) {
            BmobNovelManager.getInstance().reportShow(context, bookInfo, "media_bookshelf");
        }
    }

    public List<RecommendBookInfo> getRecommendBooks(Context context, int type) {
        List<RecommendBookInfo> books = new ArrayList<>();
        return BmobNovelManager.loadCachedBooks(context, type);
    }

    public RecommendBookInfo getLastReadBook(Context context) {
        return BmobNovelManager.getLastReadBook(context);
    }

    public boolean ensureInitialized(Context context) {
        // Returns false without running setup only when audit state is 0 and no app id is
        // configured. Otherwise it runs setup, or skips it if setup is already done, and returns
        // true.
        if (ConfigDataHelper.getConfig().getAuditState() == 0 && TextUtils.isEmpty(ConfigDataHelper.getConfig().getBmobAppsId())) {
            return false;
        }
        initBmobSdk(context);
        return true;
    }

    public void loadRecommendBooks(Context context, int type, int pagesize, RecommendCallbacks.BooksListener listener) {
        BmobNovelManager.getInstance().loadRecommendNovels(context, type, pagesize, listener);
    }

    /**
     * Source of the most recent open. trackOpen writes it, and both enterReader and the timeout
     * reset it to default.
     */
    private String source = "default";

    // 点击打开后若未进入阅读器，超时重置来源
    private Handler clickHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == CLICK_NOVEL_MEAAGE) {
                DebugLogUtil.debug(TAG, "handleMessage..CLICK_NOVEL_MEAAGE");
                source = "default";
            }
            super.handleMessage(msg);
        }
    };

    public void onDestroy() {
        DebugLogUtil.debug(TAG, "onDestroy");
        // Passing null removes every pending message, including the source timeout. initialized
        // is reset, so a later ensureInitialized registers the delegate again.
        clickHandler.removeCallbacksAndMessages(null);
        NovelTraceApi.setTraceDelegate(null);
        initialized = false;
    }

    /**
     * Message code of the source timeout, used to send, remove and match it.
     */
    private static final int CLICK_NOVEL_MEAAGE = 700001;
    /**
     * Set by initBmobSdk and cleared by onDestroy, so that setup can run again.
     */
    public boolean initialized = false;

    public void openNovel(Context context, RecommendBookInfo info, String from) {
        DebugLogUtil.debug(TAG, "   openNovel:  from " + from);
        MyApplication.backToHomePending = true;
        // For RECOMMEND, and for SHELF or any value containing HISTORY_R, the splash activity
        // comes first only when the stored splash ad type is 0 (it is -1 when unset). Otherwise,
        // and for HISTORY and notification, trackOpen opens directly. Any other value only sets
        // backToHomePending.
        if (from.equals("RECOMMEND")) {
            if (PreferenceUtil.getInt("read_page_splash_ad_type", -1) == 0) {
                startSplashActivity(context, info, from);
            } else {
                trackOpen(context, info, from);
            }
        } else if (from.equals("SHELF") || from.contains("HISTORY_R")) {
            if (PreferenceUtil.getInt("read_page_splash_ad_type", -1) == 0) {
                startSplashActivity(context, info, from);
            } else {
                trackOpen(context, info, from);
            }
        } else if (from.equals("HISTORY")) {
            trackOpen(context, info, from);
        } else if (from.equals("notification")) {
            trackOpen(context, info, from);
        }
    }

    public void saveRecentBook(Context context, RecommendBookInfo recommendBookInfo) {
        BmobNovelManager.saveLastReadBook(recommendBookInfo);
    }

    private long startTime = System.currentTimeMillis();
    /**
     * Written by trackOpen, then read and cleared by quitReader.
     */
    private String coverUrl = "";
    private String bookId = "";
}
