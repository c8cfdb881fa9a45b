/*
 * Initializes ByteDance's content SDK (DPSdk) and its novel SDK from the channel list the server
 * returns, then hands out DPSdk widgets and loaders. initWhenChannelChanged checks which SDK
 * classes are on the classpath and scans the channels for a TT app id. It then runs initDpSdk and
 * initNovelSdk on the main thread, each guarded by its own flag. The build and load methods fetch
 * DPSdk.factory() on every call and pass their arguments straight through, without checking
 * whether init has run. One shared instance comes from getInstance.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.tt;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.MainThread;

import com.bytedance.novel.pangolin.NovelConfig;
import com.bytedance.novel.pangolin.NovelSDK;
import com.bytedance.novel.pangolin.PangolinDocker;
import com.bytedance.sdk.dp.DPSdk;
import com.bytedance.sdk.dp.DPSdkConfig;
import com.bytedance.sdk.dp.DPWidgetBannerParams;
import com.bytedance.sdk.dp.DPWidgetBubbleParams;
import com.bytedance.sdk.dp.DPWidgetDrawParams;
import com.bytedance.sdk.dp.DPWidgetGridParams;
import com.bytedance.sdk.dp.DPWidgetInnerPushParams;
import com.bytedance.sdk.dp.DPWidgetNewsParams;
import com.bytedance.sdk.dp.DPWidgetTextChainParams;
import com.bytedance.sdk.dp.DPWidgetVideoCardParams;
import com.bytedance.sdk.dp.DPWidgetVideoSingleCardParams;
import com.bytedance.sdk.dp.IDPWidget;
import com.bytedance.sdk.dp.IDPWidgetFactory;
import com.quatalio.android.LookWorldShortVideo.infostream.SmartInfoConfig;
import com.quatalio.android.LookWorldShortVideo.infostream.SmartInfoStream;
import com.quatalio.android.LookWorldShortVideo.infostream.common.debug.DebugLogUtil;
import com.quatalio.android.LookWorldShortVideo.infostream.common.thread.UiThreadUtil;
import com.quatalio.android.LookWorldShortVideo.infostream.common.util.CommonUtils;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.ChannelBean;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.InfoStreamChannelResponse;

import java.util.List;

import org.json.JSONObject;

/**
 * 使用Double check 创建Singleton
 */
public final class DPHolder {
    public static final String TAG = "DPHolder";
    /**
     * 使用volatile关键字保其可见性
     */
    private volatile static DPHolder sInstance = null;

    // 单列模式初始化
    private DPHolder() {
    }

    /**
     * Double-checked locking. The volatile field lets threads see a fully published instance
     * without locking. The second null check inside the lock keeps two threads that both passed
     * the first check from creating two instances.
     */
    public static DPHolder getInstance() { // 对获取实例的方法进行同步
        if (sInstance == null) {
            synchronized (DPHolder.class) {
                if (sInstance == null)
                    sInstance = new DPHolder();
            }
        }
        return sInstance;
    }

    private IDPWidgetFactory getFactory() {
        return DPSdk.factory();
    }

    /**
     * sInit and sInitNovelSdk are plain instance flags, not volatile. initWhenChannelChanged
     * routes both init paths onto the main thread, which keeps their reads and writes on one
     * thread.
     */
    private boolean sInit;
    private boolean sInitNovelSdk = false;

    @MainThread
    private void initDpSdk(String ttAppId) {
        DebugLogUtil.d(TAG, "init : TTAppId:" + ttAppId);
        // An empty app id returns before TTAdManagerHolder.init and the DP init, so a later
        // channel response that carries an id can still initialize.
        if (TextUtils.isEmpty(ttAppId)) {
            return;
        }
        // This runs before the sInit check, so it is reached on every call with a non-empty id,
        // even after DPSdk is already set up.
        TTAdManagerHolder.init(SmartInfoStream.getAppCtx(), ttAppId);
        initDpSdkInteral(SmartInfoStream.getAppCtx());
    }

    private void initDpSdkInteral(Context context) {
        DebugLogUtil.d(TAG, "initDpSdk : sInit:" + sInit);
        if (sInit) {
            return;
        }
        // The flag is set before DPSdk.init, so an init that fails or reports false is not retried
        // by later calls.
        sInit = true;
        DPSdkConfig configOption = new DPSdkConfig.Builder()
                .debug(false)
                .needInitAppLog(true)
                .initListener(new DPSdkConfig.InitListener() {
                    @Override
                    public void onInitComplete(boolean b) {
                        // The init result is only logged, at error level; no code here reads it.
                        DebugLogUtil.e(TAG, "init result=" + b);
                    }
                })
                .build();
        SmartInfoConfig smartInfoConfig = SmartInfoStream.getInstance().getSmartInfoConfig();
        Log.d(TAG, "cfg:" + smartInfoConfig);
        // The settings JSON file name comes from SmartInfoConfig and is the same one passed to the
        // novel SDK below.
        final String jsonName = smartInfoConfig.getTTDpSdkSettingJson();
        DPSdk.init(context, jsonName, configOption);
    }

    @MainThread
    private void initNovelSdk(String ttAppId) {
        DebugLogUtil.d(TAG, "initNovelSdk : TTAppId:" + ttAppId);
        // Unlike initDpSdk, there is no empty-id check here; the id goes to TTAdManagerHolder and
        // to siteId as given. The flag is set only after attach succeeds, so an exception while
        // building or attaching leaves it false and a later call tries again.
        if (sInitNovelSdk) {
            return;
        }
        SmartInfoConfig smartInfoConfig = SmartInfoStream.getInstance().getSmartInfoConfig();
        DebugLogUtil.d(TAG, "initNovelSdk : TTAppId:" + ttAppId);
        DebugLogUtil.d(TAG, "initNovelSdk : smartInfoConfig:" + smartInfoConfig);
        TTAdManagerHolder.init(SmartInfoStream.getAppCtx(), ttAppId);

        // getFontSize() of 1 gives normalFontSize "n" and any other value gives "l". The reader
        // size comes from getReaderFontType.
        NovelConfig config = new NovelConfig.Builder()
                .appName(smartInfoConfig.getAppName_EN())
                .appVersionName(SmartInfoStream.getInstance().getHostVersion())
                .appVersionCode(SmartInfoStream.getInstance().getHostVersionCode())
                .channel(smartInfoConfig.getSmartLibsChannel())
                .initInnerApplog(true)
                .initInnerOpenAdSdk(true)
                .siteId(ttAppId)
                .jsonFileName(smartInfoConfig.getTTDpSdkSettingJson())
                .normalFontSize(smartInfoConfig.getFontSize() == 1 ? "n" : "l")
                .readerFontSize(getReaderFontType(smartInfoConfig.getFontSize()))
                .build();
        NovelSDK.INSTANCE.attach(new PangolinDocker(config), SmartInfoStream.getAppCtx());
        sInitNovelSdk = true;
    }

    public IDPWidget buildDoubleFeedWidget(DPWidgetGridParams params) {
        // 双列多列流
        return getFactory().createDoubleFeed(params);
    }


    public IDPWidget buildDrawWidget(DPWidgetDrawParams params) {
        // 沉浸式视频
        return getFactory().createDraw(params);
    }

    public IDPWidget buildGridWidget(DPWidgetGridParams params) {
        // Grid 流
        return getFactory().createGrid(params);
    }

    public IDPWidget buildNewsOneTabWidget(DPWidgetNewsParams params) {
        // 单列流
        return getFactory().createNewsOneTab(params);
    }

    public IDPWidget buildNewsTabsWidget(DPWidgetNewsParams params) {
        // 多列流
        return getFactory().createNewsTabs(params);
    }

    /**
     * Opens the detail view for the item id and biz_tag directly through the factory; no widget is
     * returned.
     */
    public void enterNewsDetail(DPWidgetNewsParams params, long id, String biz_tag) {
        // 进入信息流详情
        getFactory().enterNewsDetail(params, id, biz_tag);
    }

    public void loadBanner(DPWidgetBannerParams params, IDPWidgetFactory.Callback callback) {
        // 加载Banner
        getFactory().loadBanner(params, callback);
    }

    public void loadBubble(DPWidgetBubbleParams params, IDPWidgetFactory.Callback callback) {
        // 加载气泡
        getFactory().loadBubble(params, callback);
    }

    public void loadCustomVideoCard(DPWidgetVideoCardParams params, IDPWidgetFactory.Callback callback) {
        // 加载自定义视频卡片
        getFactory().loadCustomVideoCard(params, callback);
    }

    public void loadInnerPush(DPWidgetInnerPushParams params, IDPWidgetFactory.Callback callback) {
        // 加载站内push
        getFactory().loadInnerPush(params, callback);
    }

    /**
     * Calls pushNews with news params; unlike the other load methods, it takes no callback.
     */
    public void loadPush(DPWidgetNewsParams params) {
        // 加载push
        getFactory().pushNews(params);
    }

    public void loadSmallVideoCard(DPWidgetVideoCardParams params, IDPWidgetFactory.Callback callback) {
        // 加载小视频卡片
        getFactory().loadSmallVideoCard(params, callback);
    }

    public void loadTextChain(DPWidgetTextChainParams params, IDPWidgetFactory.Callback callback) {
        // 加载TextChain
        getFactory().loadTextChain(params, callback);
    }

    public void loadVideoCard(DPWidgetVideoCardParams params, IDPWidgetFactory.Callback callback) {
        // 加载视频卡片
        getFactory().loadVideoCard(params, callback);
    }

    public void loadVideoSingleCard(DPWidgetVideoSingleCardParams params, IDPWidgetFactory.Callback callback) {
        // 加载单个视频
        getFactory().loadVideoSingleCard(params, callback);
    }

    public void loadVideoSingleCard4News(DPWidgetVideoSingleCardParams params, IDPWidgetFactory.Callback callback) {
        // 加载单个视频
        getFactory().loadVideoSingleCard4News(params, callback);
    }

    public void uploadLog(String category, String event, JSONObject params) {
        // 上传日志
        getFactory().uploadLog(category, event, params);
    }

    public void notifyUserInfo() {
    }

    /**
     * 将字体大小设置转换为cp-sdk阅读字体类型
     *
     * @param fontSize
     * @return cp-sdk字体类型
     */
    private static int getReaderFontType(int fontSize) {
        int readerFontSize;
        // Maps the app font setting to the reader font type: 1 gives 1, 2 gives 3, 3 gives 4 and 4
        // gives 5. Any other value, such as 0 or 5, falls to the default shared with case 1 and
        // gives 1. Reader type 2 is never produced.
        switch (fontSize) {
            case 1:
            default:
                readerFontSize = 1;
                break;
            case 2:
                readerFontSize = 3;
                break;
            case 3:
                readerFontSize = 4;
                break;
            case 4:
                readerFontSize = 5;
                break;
        }
        return readerFontSize;
    }

    /**
     * 渠道变化时的初始化入口
     *
     * @param result
     */
    public void initWhenChannelChanged(InfoStreamChannelResponse result) {
        // The class lookups run first. When neither SDK is present, the method returns before
        // reading result, so a missing SDK never triggers a channel scan.
        boolean isSupportDpSdk = isSupportDpSdk();
        boolean isSupportNovelSdk = isSupportNovelSdk();
        DebugLogUtil.d(TAG, "initWhenChannelChanged : "
                + "isSupportDpSdk:" + isSupportDpSdk
                + ", isSupportNovelSdk:" + isSupportNovelSdk);
        if (!isSupportDpSdk && !isSupportNovelSdk) {
            return ;
        }
        // The scan runs on the calling thread; the runnable captures only its result and the two
        // support flags.
        final CheckTTChannel checkResult = checkTTChannel(result);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (checkResult.hasDpChannel && isSupportDpSdk) {
                    initDpSdk(checkResult.TTAppId);
                }
                if (checkResult.hasNovelChannel && isSupportNovelSdk) {
                    initNovelSdk(checkResult.TTAppId);
                }
            }
        };
        // Off the main thread, the work is posted to the UI thread and this method returns before
        // any init happens. On the main thread it runs inline, so both inits have finished by the
        // time the method returns.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            UiThreadUtil.getInstance().runOnUiThread(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * Holds one TTAppId shared by both flags, so the last channel that set a flag supplies the id.
     * Example: a DP channel with id A at index 0 and a novel channel with id B at index 2 leave
     * TTAppId B. Both initDpSdk and initNovelSdk then receive B.
     */
    private static class CheckTTChannel {
        String TTAppId;
        boolean hasDpChannel = false;
        boolean hasNovelChannel = false;
    }

    private CheckTTChannel checkTTChannel(InfoStreamChannelResponse result) {
        CheckTTChannel checkResult = new CheckTTChannel();
        final List<ChannelBean> channels = result.getDataResp();
        // When CommonUtils.isEmpty reports the list empty, both flags stay false and the runnable
        // initializes nothing.
        if (CommonUtils.isEmpty(channels)) {
            return checkResult;
        }

        for (int i = 0; i < channels.size(); i++) {
            ChannelBean chan = channels.get(i);
            // First DP source: a small-video or news-content channel whose SDK bean has a
            // non-empty TT app id. Once a DP channel is found, neither DP check runs again.
            if (!checkResult.hasDpChannel && (chan.isTTSmallVideoChannel() || chan.isTTNewsContentChannel())) {
                if (!TextUtils.isEmpty(chan.getSDKBean().getTTAppId())) {
                    checkResult.hasDpChannel = true;
                    checkResult.TTAppId = chan.getSDKBean().getTTAppId();
                }
            }
            // Fallback DP source, tried on the same channel when the first did not match: an entry
            // content whose cp is "chuanshanjia" and whose app id is non-empty. Calling equals on
            // the literal yields false for a null cp.
            if (!checkResult.hasDpChannel) {
                ChannelBean.EntryContent entryContent = chan.getEntryContent();
                if (entryContent != null) {
                    if ("chuanshanjia".equals(entryContent.getCp()) && !TextUtils.isEmpty(entryContent.getAppId())) {
                        checkResult.hasDpChannel = true;
                        checkResult.TTAppId = entryContent.getAppId();
                    }
                }
            }
            // Novel source: the first novel channel with a non-empty TT app id. It overwrites any
            // DP id already stored.
            if (!checkResult.hasNovelChannel && chan.isTTNovelChannel()) {
                if (!TextUtils.isEmpty(chan.getSDKBean().getTTAppId())) {
                    checkResult.hasNovelChannel = true;
                    checkResult.TTAppId = chan.getSDKBean().getTTAppId();
                }
            }
            // Stops early once both are found; otherwise the whole list is scanned.
            if (checkResult.hasDpChannel && checkResult.hasNovelChannel) {
                break;
            }
        }
        return checkResult;
    }

    /**
     * Cached class lookup, where null means not checked yet. These are instance fields, but
     * getInstance hands out one shared object, so callers share one cached answer.
     */
    private Boolean mSupportDpSdk = null;
    public boolean isSupportDpSdk() {
        if (mSupportDpSdk == null) {
            mSupportDpSdk = CommonUtils.findClass("com.bytedance.sdk.dp.DPSdk");
        }
        return mSupportDpSdk;
    }

    private Boolean mSupportNovelSdk = null;
    public boolean isSupportNovelSdk() {
        if (mSupportNovelSdk == null) {
            mSupportNovelSdk = CommonUtils.findClass("com.bytedance.novel.pangolin.NovelSDK");
        }
        return mSupportNovelSdk;
    }
}
