/*
 * Keeps the info-stream config and channel list current: a singleton that, once started, runs
 * every fetch on its own handler thread, caches the results as JSON in preferences and reschedules
 * itself with a one-shot broadcast alarm. Requests come from start, the alarm receiver, network
 * recovery and the public send methods, each as a handler message, so the fetch methods run one at
 * a time on that thread. A config pass decides when the next alarm fires and queues a channel
 * fetch when the channel version moves. Each channel pass re-applies the list to the ad, content
 * and location helpers, then notifies pos-id listeners and pager views on the main thread. Nothing
 * happens until start has created the handler, since every trigger is dropped while it is null.
 */
package com.quatalio.android.LookWorldShortVideo.infostream;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.MainThread;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.quatalio.android.LookWorldShortVideo.infostream.baiducpu.CpuManager;
import com.quatalio.android.LookWorldShortVideo.infostream.common.debug.DebugLogUtil;
import com.quatalio.android.LookWorldShortVideo.infostream.common.event.NetworkChangeListener;
import com.quatalio.android.LookWorldShortVideo.infostream.common.event.NetworkChangeManager;
import com.quatalio.android.LookWorldShortVideo.infostream.common.network.utils.NetWorkUtils;
import com.quatalio.android.LookWorldShortVideo.infostream.common.util.CommonUtils;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.ChannelBean;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.InfoStreamActivityAdResponse;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.InfoStreamChannelResponse;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.InfoStreamConfigBean;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.InfoStreamConfigResponse;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.InfoStreamNewsBean;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.MultiChannel;
import com.quatalio.android.LookWorldShortVideo.infostream.network.InternetManager;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.cache.InfoStreamCache;
import com.quatalio.android.LookWorldShortVideo.infostream.newspagercard.view.NewsCardPagerView;
import com.quatalio.android.LookWorldShortVideo.infostream.stats.InfoStreamStatisticsPolicy;
import com.quatalio.android.LookWorldShortVideo.infostream.tt.DPHolder;
import com.quatalio.android.LookWorldShortVideo.ui.DownloadDialog;
import com.smart.system.statistics.StatisticsSdk;
import com.smart.system.statistics.bean.StatisticsBean;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Implements the network listener so that regaining connectivity starts a request pass; the single
 * instance holds all config, channel and listener state, and both the worker and main threads read
 * it.
 */
public class InfoStreamManager implements NetworkChangeListener {
    private static final String TAG = "InfoStreamConfigManager";
    /**
     * Handler message codes, each dispatched by mCallback on the worker thread.
     */
    private static final int MSG_INIT_LOCAL_CONFIG = 100;
    private static final int MSG_TRIGGER_REQUEST_CONFIG = 200;
    private static final int MSG_TRIGGER_REQUEST_CHANNEL = 300;
    private static final int MSG_TRIGGER_REQUEST_CHANNEL_CHANGE = 400;
    private static final int MSG_TRIGGER_REQUEST_CONFIG_CHANGE = 500;

    /**
     * Reasons carried by triggers and alarms. Only UPDATE_REASON_ERROR changes behaviour:
     * setNextUpdateAlarm counts it against the retry limit, and handleTriggerRequest treats it as
     * an alarm for the config check.
     */
    private static final int UPDATE_REASON_INIT = 1;
    private static final int UPDATE_REASON_ALARM = 2;
    private static final int UPDATE_REASON_NETWORK = 3;
    public static final int UPDATE_REASON_REFRESH_CLICK = 4;

    private static final int UPDATE_REASON_ERROR = 5;


    /**
     * Extra key under which the alarm intent carries its reason back to the receiver.
     */
    private static final String INTENT_REASON = "reason";

    /**
     * volatile so the double-checked creation in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile InfoStreamManager sInstance;

    private Context mContext;
    /**
     * Worker thread and its handler exist only between start and stop; while the handler is null,
     * triggers and send requests are dropped.
     */
    private HandlerThread mThread;
    private Handler mHandler;
    //默认为未初始化
    private boolean mIsStarted = false;
    /**
     * The one pending alarm intent, kept so that the next schedule or stop can cancel it.
     */
    private PendingIntent mUpdatePendingIntent;

    /**
     * Empty responses at construction let getters and version checks run before anything is
     * loaded; later loads and fetches replace these objects.
     */
    private InfoStreamConfigResponse mConfigResponse = new InfoStreamConfigResponse();
    private InfoStreamChannelResponse mChannelResponse = new InfoStreamChannelResponse();
    private InfoStreamActivityAdResponse mActivityAdResponce = new InfoStreamActivityAdResponse();
    private ClickDetailPageListener mClickDetailPageListener;
    private boolean useDetailPage;
    /**
     * Host version read from preferences at init; handleTriggerRequestConfig forces a fetch
     * whenever it differs from the current host version, regardless of the interval.
     */
    public String mReqCfgHostVer;
    /**
     * Host version read from preferences at init; handleTriggerRequestChannel forces a channel
     * fetch whenever it differs from the current host version.
     */
    public String mReqChannelHostVer;
    /**
     * Receives the alarm broadcast. The action was registered with the package name in front, so
     * stripping the package name leaves the fixed suffix matched below. A missing reason extra
     * falls back to 0, which matches no reason constant, so it runs as an ordinary request.
     */
    private BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
                DebugLogUtil.d(TAG, "onReceive: " + intent.getAction());
                String action = intent.getAction().replace(mContext.getPackageName(), "");
                switch (action) {
                    case ".smart.system.info.action.ALARM_REQUEST_CONFIG":
                        int reason = intent.getIntExtra(INTENT_REASON, 0);
                        triggerRequest(reason);
                        break;
                    default:
                        break;
                }
            }
        }
    };
    /**
     * Posts listener and view callbacks to the main thread, because the fetch code runs on the
     * worker thread.
     */
    private Handler mMainThreadHandler = new Handler(Looper.getMainLooper());


    private InfoStreamManager() {

    }

    public interface ClickDetailPageListener {
        public void onDetailPageClick(InfoStreamNewsBean infoStreamNewsBean);
    }

    /**
     * Runs on the worker thread, so the work for all message codes is serialized. Returning false
     * lets the Handler go on to its own handleMessage, which is not overridden here.
     */
    private Handler.Callback mCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_INIT_LOCAL_CONFIG:
                    DebugLogUtil.d(TAG, "handleMessage: 100");
                    handleInitLocalConfig();
                    break;
                case MSG_TRIGGER_REQUEST_CONFIG:
                    DebugLogUtil.d(TAG, "handleMessage: 200, reason: " + msg.obj);
                    // triggerRequest boxed the reason into msg.obj.
                    handleTriggerRequest((Integer) msg.obj);
                    break;
                case MSG_TRIGGER_REQUEST_CHANNEL:
                    DebugLogUtil.d(TAG, "handleMessage: 300");
                    handleTriggerRequestChannel();
                    break;
                case MSG_TRIGGER_REQUEST_CHANNEL_CHANGE:
                    requestChannelChange();
                    break;
                case MSG_TRIGGER_REQUEST_CONFIG_CHANGE:
                    DebugLogUtil.d(TAG, "handleMessage: 500");
                    requestConfigChange();
                    break;
                default:
                    break;
            }
            return false;
        }
    };
    /**
     * Pager views registered by the host. A channel change asks them to refresh, and permission
     * results are forwarded to them.
     */
    private List<NewsCardPagerView> mPagerViewList = new ArrayList<>();
    /**
     * Counts error-reason alarms. Only a successful fetch in handleTriggerRequestChannel resets it
     * to 0.
     */
    private int errorRequestCount = 0;
    //版本变化引起的配置请求是否正在进行
    private boolean isReqCfgWhenVerChanged = false;
    //记录是否从某个channel跳转出去
    private HashMap<String, Boolean> mIsJumpOtherPageMap = new HashMap<>();
    // The activity that shows the stream; the host clears it when its view goes away
    private Activity mActivity;

    /**
     * Double-checked lazy creation. The lock is the SmartInfoStream class object, not this class,
     * so any other code that synchronizes on it shares the lock.
     */
    public static InfoStreamManager getInstance() {
        if (sInstance == null) {
            synchronized (SmartInfoStream.class) {
                if (sInstance == null) {
                    sInstance = new InfoStreamManager();
                }
            }
        }
        return sInstance;
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    /**
     * Returns at once while already started. MSG_INIT_LOCAL_CONFIG is queued first, so loading the
     * cached config runs before any later trigger on the worker. Exceptions from handler creation
     * or receiver registration are swallowed, and the network listener is still added and
     * mIsStarted still set.
     */
    public void start(Context context) {
        if (mIsStarted) {
            return;
        }
        mContext = context;
        // Dedicated looper thread; every network request runs here, not on the caller's thread.
        mThread = new HandlerThread("smart_info_config_thread");
        mThread.start();
        try {
            mHandler = new Handler(mThread.getLooper(), mCallback);
            mHandler.sendEmptyMessage(MSG_INIT_LOCAL_CONFIG);

            // The filter action is prefixed with the package name, matching the intents built in
            // setNextUpdateAlarm.
            mContext.registerReceiver(mUpdateReceiver, new IntentFilter(mContext.getPackageName() + ".smart.system.info.action.ALARM_REQUEST_CONFIG"));

        } catch (Exception e) {

        }
        NetworkChangeManager.getInstance().addNetworkChangeListener(this);

        mIsStarted = true;
    }

    /**
     * Undoes start: drops the listener, cancels the alarm, clears queued messages, quits the
     * worker and unregisters the receiver. An exception is logged and mIsStarted is still cleared,
     * so start can run again.
     */
    public void stop() {
        if (!mIsStarted) {
            return;
        }

        DebugLogUtil.d(TAG, "deInit ----->");

        try {
            mClickDetailPageListener = null;
            NetworkChangeManager.getInstance().removeNetworkChangeListener(this);

            AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null && mUpdatePendingIntent != null) {
                alarmManager.cancel(mUpdatePendingIntent);
            }
            mUpdatePendingIntent = null;
            if (null != mHandler) {
                // Removing queued messages first leaves quitSafely nothing to deliver beyond a
                // message already running.
                mHandler.removeCallbacksAndMessages(null);
            }
            mHandler = null;
            mThread.quitSafely();
            mThread = null;
            // unregisterReceiver throws when the receiver was never registered, for example when
            // registration failed in start; that is ignored so the context is still cleared.
            try {
                mContext.unregisterReceiver(mUpdateReceiver);
            } catch (Exception e) {

            }
            mContext = null;
        } catch (Exception e) {
            DebugLogUtil.e(TAG, e.getMessage());
        }

        mIsStarted = false;
    }

    /**
     * Callable from any thread; the request itself runs later on the worker.
     */
    public void triggerRequest(int reason) {

        if (mHandler != null) {
            mHandler.obtainMessage(MSG_TRIGGER_REQUEST_CONFIG, reason).sendToTarget();
        }
    }

    /**
     * An error retry is run as an alarm for the config check, so when the config pass schedules
     * its next alarm the error counter is not bumped again. The channel check follows in every
     * case.
     */
    private void handleTriggerRequest(int reason) {
        handleTriggerRequestConfig(reason == UPDATE_REASON_ERROR ? UPDATE_REASON_ALARM : reason);
        handleTriggerRequestChannel();
    }

    /**
     * Fetches only when the configured interval has passed since the last request or the host
     * version differs; otherwise it sets an alarm for the remaining time. For example, a last
     * request at 1,000 ms, an interval of 3,600,000 and now 1,801,000 give an elapsed 1,800,000,
     * so there is no fetch and the alarm is set 1,800,000 ms out.
     */
    private void handleTriggerRequestConfig(int reason) {
        long lastRequestTime = mConfigResponse.getLastRequestTimeMillis();
        long intervalConfig = mConfigResponse.getData().getRequestConfigInterval();
        long currentTime = System.currentTimeMillis();
        // abs turns a clock set backwards into a positive gap, so the distance in either direction
        // is what gets compared.
        long currentInterval = Math.abs(currentTime - lastRequestTime);
        boolean needRequest = currentInterval >= intervalConfig;
        boolean hostVerChanged = !Objects.equals(mReqCfgHostVer, SmartInfoStream.getInstance().getHostVersion());
        DebugLogUtil.d(TAG, String.format(Locale.getDefault(), "handleTriggerRequestConfig: lastTime: %d, intervalConfig: %d, currentTime: %d, currentInterval: %d, hostVerChanged:%s", lastRequestTime, intervalConfig, currentTime, currentInterval, hostVerChanged));

        if (needRequest || hostVerChanged) {
            // With no network it returns without setting a new alarm; onNetworkStateChange starts
            // the next pass when connectivity comes back.
            if (checkNetCondition()) {
                requestConfig(reason);
            }
            return;
        }
        setNextUpdateAlarm(reason, intervalConfig - currentInterval);
    }

    /**
     * Despite its name, this only reports whether a network is available.
     */
    private boolean checkNetCondition() {
        boolean needAvailable = NetWorkUtils.isNetworkAvailable(mContext);
        DebugLogUtil.d(TAG, "checkNetCondition: need available and return " + needAvailable);
        return needAvailable;
    }

    /**
     * Loads the cached channel list when memory has none and fetches a fresh one when needed. It
     * then re-applies whichever list it holds to the dependent helpers, whether fetched, cached or
     * left over from before.
     */
    private void handleTriggerRequestChannel() {
        DebugLogUtil.d(TAG, "handleTriggerRequestChannel channelVer:" + mChannelResponse.getVer());
        //没有内存数据时，读取本地数据
        if (mChannelResponse.getVer() == 0L) {

            String prefsData = InfoStreamPreferences.getInstance(mContext).readChannelResponse();
            DebugLogUtil.d(TAG, "handleTriggerRequestChannel read from prefs: " + prefsData);
            // A JSON syntax error is logged, and the in-memory response stays as it was.
            try {
                mChannelResponse = new Gson().fromJson(prefsData, InfoStreamChannelResponse.class);
                mChannelResponse.transformMultiChannel(mContext);
            } catch (JsonSyntaxException jsonSyntaxException) {
                DebugLogUtil.e(TAG, "handleTriggerRequestChannel parse failed :", jsonSyntaxException);
            }
        }

        boolean hostVerChanged = !Objects.equals(mReqChannelHostVer, SmartInfoStream.getInstance().getHostVersion());
        long cfgChannelVer = mConfigResponse.getVer().getChannelDataVersion();
        DebugLogUtil.d(TAG, "handleTriggerRequestChannel " + "cfgChannelVer:" + cfgChannelVer + ", mChannelResponse.getVer():" + mChannelResponse.getVer() + ", hostVerChanged:" + hostVerChanged);
        // Fetches when the config names a non-zero channel version that differs from the held one,
        // when the held version is 0, or when the host version changed. A config channel version
        // of 0 never forces a fetch on its own.
        if (mChannelResponse == null || (cfgChannelVer != 0L && cfgChannelVer != mChannelResponse.getVer()) || mChannelResponse.getVer() == 0L || hostVerChanged) {
            try {
                mChannelResponse = InternetManager.getInstance(mContext).getInfoStreamChannel();
                DebugLogUtil.d(TAG, "handleTriggerRequestChannel requestChannel:" + mChannelResponse.toString());
                // The fetched list and the current host version are persisted so that a restart
                // can start from them.
                InfoStreamPreferences.getInstance(mContext).writeChannelResponse(new Gson().toJson(mChannelResponse));
                InfoStreamPreferences.getInstance(mContext).setStringPreferences("host_version_req_channel", SmartInfoStream.getInstance().getHostVersion());
                errorRequestCount = 0;
            } catch (Exception e) {
                DebugLogUtil.e(TAG, "requestChannel failed: ", e);
                // Retries in 300,000 ms (five minutes) as an error; once the counter passes 2, no
                // further error alarm is set.
                setNextUpdateAlarm(UPDATE_REASON_ERROR, 300000L);
            }
        }
        // These steps run even when nothing was fetched. Each channel pass re-applies the current
        // list to the ad, content and location helpers and prunes cached data for channels no
        // longer present.
        CpuManager.getInstance().initBdCpu(mContext, mChannelResponse);
        DPHolder.getInstance().initWhenChannelChanged(mChannelResponse);
        initLocationManager(mChannelResponse);
        InfoStreamCache.removeNonExistCache(mChannelResponse.getAllChannels());
        // Posted because the listeners are main-thread only. The runnable reads mChannelResponse
        // when it runs, which may by then be a newer response.
        mMainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyPosIdChanged(mChannelResponse);
            }
        });
    }

    /**
     * Starts location tracking only when at least one channel is marked local; otherwise nothing
     * is started.
     */
    private void initLocationManager(InfoStreamChannelResponse channelResponse) {
        List<ChannelBean> channelBeans = channelResponse.getDataResp();
        boolean isHaveLocalChannel = false;
        if (!CommonUtils.isEmpty(channelBeans)) {
            for (int i = 0; i < channelBeans.size(); i++) {
                if (channelBeans.get(i).isLocalChannel()) {
                    isHaveLocalChannel = true;
                    break;
                }
            }
        }
        if (isHaveLocalChannel) {
            LocationManager.getInstance().init();
        }
    }

    /**
     * The first message on the worker after start. It restores the recorded host versions and the
     * cached config and registers the statistics interval from that config. It then replaces any
     * config trigger already queued with a single init trigger.
     */
    private void handleInitLocalConfig() {
        mReqCfgHostVer = InfoStreamPreferences.getInstance(mContext).getStringPreferences("host_version_req_cfg", null);
        mReqChannelHostVer = InfoStreamPreferences.getInstance(mContext).getStringPreferences("host_version_req_channel", null);
        DebugLogUtil.d(TAG, "handleInitLocalConfig " + " mReqCfgHostVer: " + mReqCfgHostVer + ", mReqChannelHostVer:" + mReqChannelHostVer);

        String prefsData = InfoStreamPreferences.getInstance(mContext).readConfigResponse();
        DebugLogUtil.d(TAG, "handleInitLocalConfig read from prefs: " + prefsData);
        try {
            mConfigResponse = new Gson().fromJson(prefsData, InfoStreamConfigResponse.class);
            // Only a JSON syntax error is caught, and it leaves the previous config object in
            // place.
            dealWithUploadStaticsInterval();
        } catch (JsonSyntaxException jsonSyntaxException) {
            DebugLogUtil.e(TAG, "handleInitLocalConfig parse failed :", jsonSyntaxException);
        }
        if (mHandler != null) {
            mHandler.removeMessages(MSG_TRIGGER_REQUEST_CONFIG);
        }
        triggerRequest(UPDATE_REASON_INIT);
    }

    /**
     * On success the next alarm is a full interval away; on any failure setRetry arranges a retry
     * five minutes later. The caller's reason is carried into the alarm either way.
     */
    private void requestConfig(int reason) {
        try {
            InfoStreamConfigResponse infoStreamConfigResponse = InternetManager.getInstance(mContext).getInfoStreamConfig();
            // May queue a channel fetch if the channel version moved.
            updateCurrentConfig(infoStreamConfigResponse);
            InfoStreamPreferences.getInstance(mContext).writeConfigResponse(new Gson().toJson(mConfigResponse));
            InfoStreamPreferences.getInstance(mContext).setStringPreferences("host_version_req_cfg", SmartInfoStream.getInstance().getHostVersion());
            DebugLogUtil.d(TAG, "requestChannel: " + mChannelResponse.toString());
            setNextUpdateAlarm(reason, mConfigResponse.getData().getRequestConfigInterval());

            // Reports the outcome of the config request to the statistics SDK, as success here or
            // failure in the catch.
            InfoStreamStatisticsPolicy.infosRequestConfigSstatistics(getContext(), "1.29.2", InfoStreamStatisticsPolicy.REQUEST_SUCCESS);
        } catch (Exception e) {
            InfoStreamStatisticsPolicy.infosRequestConfigSstatistics(getContext(), "1.29.2", InfoStreamStatisticsPolicy.REQUEST_FAIL);
            DebugLogUtil.e(TAG, "requestConfig failed: ", e);
            setRetry(reason);
        }
    }

    /**
     * Fetches the channel list with no version check, applies it to the same helpers as a channel
     * pass, and then asks every pager view to refresh its tabs. Unlike
     * handleTriggerRequestChannel, it does not prune the cache, reset the error counter or store
     * the host version.
     */
    private void requestChannelChange() {
        try {
            mChannelResponse = InternetManager.getInstance(mContext).getInfoStreamChannel();
            InfoStreamPreferences.getInstance(mContext).writeChannelResponse(new Gson().toJson(mChannelResponse));
            CpuManager.getInstance().initBdCpu(mContext, mChannelResponse);
            DPHolder.getInstance().initWhenChannelChanged(mChannelResponse);
            initLocationManager(mChannelResponse);

            // Posted so that listeners and views are touched only on the main thread.
            mMainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyPosIdChanged(mChannelResponse);
                    //需要刷新选择的channel来显示tab
                    for (int i = 0; i < mPagerViewList.size(); i++) {
                        mPagerViewList.get(i).getNewsCardPagerPresenter().onRequestRefreshChannel("refresh_channel_from_ver_change");
                    }

                }
            });
        } catch (Exception e) {
            DebugLogUtil.e(TAG, "requestChannel failed: ", e);
            // The same five-minute error retry as a failed channel pass.
            setNextUpdateAlarm(UPDATE_REASON_ERROR, 300000L);
        }
    }

    /**
     * isReqCfgWhenVerChanged makes a second call return at once while one is in progress; the flag
     * is cleared after the attempt, whether it succeeded or failed. The method refreshes config
     * data and version only; unlike updateCurrentConfig, it never changes the channel version or
     * queues a channel fetch.
     */
    private void requestConfigChange() {
        DebugLogUtil.d(TAG, "requestConfigChange: isReqCfgWhenVerChanged：" + isReqCfgWhenVerChanged);
        if (isReqCfgWhenVerChanged) {
            return;
        } else {
            isReqCfgWhenVerChanged = true;
        }

        try {
            InfoStreamConfigResponse infoStreamConfigResponse = InternetManager.getInstance(mContext).getInfoStreamConfig();
            if (mConfigResponse.getVer().getConfigDataVersion() != infoStreamConfigResponse.getVer().getConfigDataVersion()) {
                mConfigResponse.setData(infoStreamConfigResponse.getData());
                mConfigResponse.getVer().setConfigDataVersion(infoStreamConfigResponse.getVer().getConfigDataVersion());
            }

            // The request time is reset even when the version matched, which restarts the interval
            // measured by handleTriggerRequestConfig.
            mConfigResponse.setLastRequestTimeMillis(System.currentTimeMillis());
            dealWithUploadStaticsInterval();
            InfoStreamPreferences.getInstance(mContext).writeConfigResponse(new Gson().toJson(mConfigResponse));
            // The next alarm is a full interval away and carries the init reason.
            setNextUpdateAlarm(UPDATE_REASON_INIT, mConfigResponse.getData().getRequestConfigInterval());

            InfoStreamStatisticsPolicy.infosRequestConfigSstatistics(getContext(), "1.29.2", InfoStreamStatisticsPolicy.REQUEST_SUCCESS);
            DebugLogUtil.d(TAG, "requestConfigChange success: " + mChannelResponse.toString());
        } catch (Exception e) {
            // A failure is only logged and reported; no retry is scheduled here, and any alarm
            // already pending stays.
            InfoStreamStatisticsPolicy.infosRequestConfigSstatistics(getContext(), "1.29.2", InfoStreamStatisticsPolicy.REQUEST_FAIL);
            DebugLogUtil.e(TAG, "requestConfigChange failed: ", e);
        }
        isReqCfgWhenVerChanged = false;
    }

    /**
     * Takes the fetched data only when the config version differs, so an unchanged version keeps
     * the local data object. A changed channel version is recorded and MSG_TRIGGER_REQUEST_CHANNEL
     * is queued. handleTriggerRequest runs the channel check right after this config check anyway,
     * so the queued message makes a second channel pass later.
     */
    private void updateCurrentConfig(InfoStreamConfigResponse infoStreamConfigResponse) {
        if (mConfigResponse.getVer().getConfigDataVersion() != infoStreamConfigResponse.getVer().getConfigDataVersion()) {
            mConfigResponse.setData(infoStreamConfigResponse.getData());
            mConfigResponse.getVer().setConfigDataVersion(infoStreamConfigResponse.getVer().getConfigDataVersion());
        }
        if (mConfigResponse.getVer().getChannelDataVersion() != infoStreamConfigResponse.getVer().getChannelDataVersion()) {
            //channel的版本号有变化，则重新请求缓存数据
            mConfigResponse.getVer().setChannelDataVersion(infoStreamConfigResponse.getVer().getChannelDataVersion());
            if (mHandler != null) {
                mHandler.sendEmptyMessage(MSG_TRIGGER_REQUEST_CHANNEL);
            }
        }
        // Stamping the time here is what restarts the interval checked in
        // handleTriggerRequestConfig.
        mConfigResponse.setLastRequestTimeMillis(System.currentTimeMillis());
        dealWithUploadStaticsInterval();
    }


    /**
     * Re-registers the statistics source with the log upload interval from the current config. The
     * config load and update paths call it, so the uploader follows the latest value.
     */
    private void dealWithUploadStaticsInterval() {
        DebugLogUtil.d(TAG, "dealWithUploadStaticsInterval:" + mConfigResponse.getData().getLogUpLoadInterval());
        StatisticsBean statisticsBean = new StatisticsBean(String.valueOf(8010000), "Smart_InfoStream_Sdk_12900002");
        statisticsBean.setInterval(mConfigResponse.getData().getLogUpLoadInterval());
        StatisticsSdk.getInstance().registerSource(statisticsBean);
    }

    /**
     * Keeps at most one pending alarm by cancelling the earlier one before building a new intent.
     * The broadcast goes to this package's own action with the reason as an extra, and the
     * receiver feeds that reason back into triggerRequest. interval is in milliseconds from now.
     */
    private void setNextUpdateAlarm(int reason, long interval) {
        // Only error retries are counted, and a successful channel fetch resets the counter. After
        // the second error alarm, later error reasons schedule nothing, while other reasons still
        // reschedule.
        if (reason == UPDATE_REASON_ERROR) {
            errorRequestCount++;
            if (errorRequestCount > 2) {
                return;
            }
        }
        // After stop has cleared the context nothing is scheduled, though the error counter above
        // has already been bumped.
        if (null == mContext) {
            return;
        }
        DebugLogUtil.d(TAG, "set next fetchConfigs after -----> " + interval + " reason:" + reason);
        AlarmManager alarmMgr = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        if (alarmMgr != null) {
            if (mUpdatePendingIntent != null) {
                alarmMgr.cancel(mUpdatePendingIntent);
            }

            Intent updaterAlarmIntent = new Intent(mContext.getPackageName() + ".smart.system.info.action.ALARM_REQUEST_CONFIG");
            updaterAlarmIntent.putExtra(INTENT_REASON, reason);
            // Request code 1 with FLAG_UPDATE_CURRENT reuses the same pending-intent slot and
            // swaps in the new reason extra.
            mUpdatePendingIntent = PendingIntent.getBroadcast(mContext, 1, updaterAlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            long nextUpdateTime = System.currentTimeMillis() + interval;
            DebugLogUtil.d(TAG, "set next fetchConfigs after -----> " + new Date(nextUpdateTime));
            // An RTC alarm does not wake a sleeping device; it is delivered when the device is
            // next awake.
            alarmMgr.set(AlarmManager.RTC, nextUpdateTime, mUpdatePendingIntent);
        }
    }

    /**
     * Back-dates the last request time so the interval check passes exactly when the five-minute
     * retry alarm fires. For example, with an interval of 3,600,000, lastTime becomes now minus
     * 3,300,000; 300,000 ms later the elapsed time is 3,600,000, which meets the interval.
     */
    private void setRetry(int reason) {
        long intervalConfig = mConfigResponse.getData().getRequestConfigInterval();
        long lastTime = System.currentTimeMillis() - intervalConfig + 300000L;
        mConfigResponse.setLastRequestTimeMillis(lastTime);
        setNextUpdateAlarm(reason, 300000L);
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * A registered view gets refresh requests after a channel change and permission results until
     * removePagerView drops it.
     */
    public void addPagerView(NewsCardPagerView pagerView) {
        com.smart.system.commonlib.CommonUtils.addIfNotExist(mPagerViewList, pagerView);
    }

    public void removePagerView(NewsCardPagerView pagerView) {
        mPagerViewList.remove(pagerView);
    }

    /**
     * Only a change to available starts a pass; losing the network does nothing here.
     */
    @Override
    public void onNetworkStateChange(Context context, boolean isAvailable) {
        if (isAvailable) {
            DebugLogUtil.d(TAG, "network recovered ,retry config");
            triggerRequest(UPDATE_REASON_NETWORK);
        }
    }

    public InfoStreamConfigResponse getConfigResponse() {
        return mConfigResponse;
    }

    public void dismissDialog() {
        DownloadDialog.dismiss();
    }


    /**
     * Goes through the singleton, which is this same instance once it has been created.
     */
    public InfoStreamConfigBean getConfig() {
        return getInstance().getConfigResponse().getData();
    }

    public InfoStreamChannelResponse getChannelResponse() {
        // Replaces a null response with an empty one, so callers never receive null.
        if (mChannelResponse == null) {
            mChannelResponse = new InfoStreamChannelResponse();
        }
        return mChannelResponse;
    }

    public InfoStreamActivityAdResponse getActivityAdResponse() {
        if (mActivityAdResponce == null) {
            mActivityAdResponce = new InfoStreamActivityAdResponse();
        }
        return mActivityAdResponce;
    }

    /**
     * Forwards the permission result to every registered pager view.
     */
    public void notifyRequestPermissionsResult(int requestCode, String[] permissions,
                                               int[] grantResults) {
        for (ISmartInfoWidget tabData : mPagerViewList) {
            tabData.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public ClickDetailPageListener getClickDetailPageListener() {
        return mClickDetailPageListener;
    }

    public void setClickDetailPageListener(ClickDetailPageListener clickDetailPageListener) {
        this.mClickDetailPageListener = clickDetailPageListener;
    }

    public boolean isUseSmartInfoDetailPage() {
        return useDetailPage;
    }

    /**
     * 设置是否使用内置的信息流视频详情页
     */
    public void setUseSmartInfoDetailPage(boolean useDetailPage) {
        this.useDetailPage = useDetailPage;
    }

    /**
     * Asks the worker for a channel refetch with no version check; dropped when not started.
     */
    public void sendRequestChannel() {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(MSG_TRIGGER_REQUEST_CHANNEL_CHANGE);
        }
    }

    /**
     * Skipped while a version-change config request is running. Otherwise a queued duplicate is
     * removed first, so at most one such message waits in the queue.
     */
    public void sendRequestConfig() {
        DebugLogUtil.d(TAG, "sendRequestConfig isReqCfgWhenVerChanged:" + isReqCfgWhenVerChanged);
        if (isReqCfgWhenVerChanged) {
            return;
        }

        if (mHandler != null) {
            mHandler.removeMessages(MSG_TRIGGER_REQUEST_CONFIG_CHANGE);
            mHandler.sendEmptyMessage(MSG_TRIGGER_REQUEST_CONFIG_CHANGE);
        }
    }

    /**
     * A pos id that was never marked reports false.
     */
    public boolean isJumpOtherPage(String posId) {
        Boolean isHasJump = mIsJumpOtherPageMap.get(posId);
        if (isHasJump != null) {
            return isHasJump;
        } else {
            return false;
        }
    }

    /**
     * A null pos id is ignored, so looking it up always reads back false.
     */
    public void setIsJumpOtherPage(String posId, boolean isJumpOtherPage) {
        if (posId != null) {
            mIsJumpOtherPageMap.put(posId, isJumpOtherPage);
        }
    }

    /**
     * Listeners keyed by pos id. add does not check for duplicates, so registering the same
     * listener twice makes it notified twice.
     */
    private Map<String, ArrayList<SmartInfoStream.OnPosIdChangeListener>> mPosIdChangeCallbacks = new HashMap<>();

    @MainThread
    public void addPosIdChangedListener(String posId, SmartInfoStream.OnPosIdChangeListener listener) {
        if (posId == null || listener == null) {
            return;
        }

        ArrayList<SmartInfoStream.OnPosIdChangeListener> listeners = mPosIdChangeCallbacks.get(posId);
        if (listeners == null) {
            listeners = new ArrayList<>();
            mPosIdChangeCallbacks.put(posId, listeners);
        }

        listeners.add(listener);
        notifyPosIdChanged(mChannelResponse, posId, listener);
    }

    @MainThread
    public void notifyPosIdChanged(InfoStreamChannelResponse cacheChannels) {
        if (cacheChannels != null) {
            Set<Map.Entry<String, ArrayList<SmartInfoStream.OnPosIdChangeListener>>> entries = mPosIdChangeCallbacks.entrySet();
            for (Map.Entry<String, ArrayList<SmartInfoStream.OnPosIdChangeListener>> entry : entries) {
                final String posId = entry.getKey();
                List<MultiChannel> multiChannels = cacheChannels.getChannelsByPosId(posId);
                for (SmartInfoStream.OnPosIdChangeListener listener : entry.getValue()) {
                    listener.onChanged(posId, !CommonUtils.isEmpty(multiChannels));
                }
            }
        }
    }

    @MainThread
    public void notifyPosIdChanged(InfoStreamChannelResponse cacheChannels, String posId, SmartInfoStream.OnPosIdChangeListener listener) {
        if (cacheChannels != null) {
            List<MultiChannel> multiChannels = cacheChannels.getChannelsByPosId(posId);
            listener.onChanged(posId, !CommonUtils.isEmpty(multiChannels));
        }
    }

    @MainThread
    public void removePosIdChangeListener(String posId, SmartInfoStream.OnPosIdChangeListener listener) {
        if (posId == null || listener == null) {
            return;
        }
        ArrayList<SmartInfoStream.OnPosIdChangeListener> listeners = mPosIdChangeCallbacks.get(posId);
        if (listeners != null) {
            listeners.remove(listener);
        }
    }
}
