/*
 * Tracks advertisement notifications: it picks an entry from the ad database, posts it through the
 * system NotificationManager and cancels it again after enough status-bar expansions. Status-bar
 * expand and collapse callbacks drive showing and cancelling. Network changes and explicit calls
 * queue a rescan on a single worker, which shows every scheduled entry whose time window contains
 * now and can arm the next alarm. beanMap and notificationMap share the posted notification id as
 * key, and every URL, use-id and cancel lookup goes through them. Config fields are loaded from
 * preferences at construction and then kept current by a server-config listener.
 */
package com.pritevik.navi.keyguard.adnotification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.pritevik.navi.keyguard.alarm.AlarmControlManager;
import com.pritevik.navi.keyguard.appdownload.DownloadPresenter;
import com.pritevik.navi.keyguard.appdownload.assist.AppRecommendHelper;
import com.pritevik.navi.keyguard.contrast.RomCrossActivityManager;
import com.pritevik.navi.keyguard.pressure.AsyncIoUtils;
import com.pritevik.navi.keyguard.provider.SettingHelper;
import com.pritevik.storylocker.analysis.HKAgent;
import com.pritevik.storylocker.analysis.admonitor.AdMonitorHelper;
import com.pritevik.storylocker.analysis.admonitor.AdMonitorInfo;
import com.pritevik.storylocker.analysis.admonitor.json.AdMonitorJsonParser;
import com.pritevik.storylocker.appdownload.entity.DetailOpenApp;
import com.pritevik.storylocker.appdownload.entity.DownloadInfoObject;
import com.pritevik.storylocker.config.ServerSettingsPreference;
import com.pritevik.storylocker.data.UserSettingsPreference;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.entity.Caption;
import com.pritevik.storylocker.entity.NotificationAdInfo;
import com.pritevik.storylocker.network.NetworkChangeListener;
import com.pritevik.storylocker.network.NetworkChangeManager;
import com.pritevik.storylocker.network.ServerConfigNotifier;
import com.pritevik.storylocker.network.entity.ConfigData;
import com.pritevik.storylocker.push.entity.NotificaAdRecallPushInfo;
import com.pritevik.storylocker.thread.Worker;
import com.pritevik.storylocker.thread.WorkerPool;
import com.pritevik.storylocker.util.AppOperateUtils;
import com.pritevik.storylocker.util.DateUtils;
import com.umeng.collection.UmengManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class AdNotificationManager implements NetworkChangeListener {
    /**
     * Entries currently posted, keyed by the system notification id they were shown under;
     * cancelNotification removes an id from here, from notificationMap and from the system
     * together.
     */
    protected Map<Integer, AdNotificationEntry> beanMap = new ConcurrentHashMap<Integer, AdNotificationEntry>();
    private Map<Integer, Notification> notificationMap = new ConcurrentHashMap<Integer, Notification>();
    /**
     * Next id to hand out; getNextNotificaId keeps it in 100000..119999, so 0 is never a valid key
     * and lookups use it as "not found".
     */
    protected int notificaIdCounter = 100000;
    private Context context;
    private NotificationManager notificationManager;
    /**
     * Written by the config listener and the initConfig task, which may run off the calling
     * thread, hence volatile.
     */
    private volatile boolean enabled = false;
    protected volatile int popInterval;

    private volatile int dismissRule; // cancel if expand more than this count
    /**
     * Not reset on collapse, only after a show attempt passes both checks in onStatusBarExpanded.
     */
    protected int expandCount = 0; // increase on every status bar expand
    private volatile boolean umengSwitch = false;
    private static volatile AdNotificationManager instance;
    /**
     * One worker, so queued rescans from postScheduleNotiAdChanged run one at a time.
     */
    private WorkerPool workerPool = new WorkerPool(1);
    // 广告通知栏展示失败过的次数
    private static  int showFailCount =  0 ;

    /**
     * Keeps the four config fields in step with each server config update after initConfig's first
     * read from preferences.
     */
    private ServerConfigNotifier.ServerConfigUpdatedListener configListener = new ServerConfigNotifier.ServerConfigUpdatedListener() {
        @Override
        public void onServerConfigUpdated(ConfigData.ConfigDataReadOnly config) {
            enabled = config.getNotificaAdEnabled() == 1;
            popInterval = config.getNotificaAdPopInterval();
            dismissRule = config.getNoticeAdDismissRule();
            umengSwitch = config.getUmengNotiAdSwitch() == 1;
        }
    };

    /**
     * Collects ids first and cancels afterwards, so beanMap is not changed while its entry set is
     * being walked.
     */
    private void cancelExpiredNotifications() {
        Set<Integer> notiIds = null;
        for (Entry<Integer, AdNotificationEntry> each : beanMap.entrySet()) {
            AdNotificationEntry eachBean = each.getValue();
            if (isExpandCountReached(eachBean)) {
                if (notiIds == null) {
                    notiIds = new HashSet<Integer>();
                }
                notiIds.add(each.getKey());
            }
        }
        if (notiIds != null && notiIds.size() != 0) {
            for (int eachNotiId : notiIds) {
                cancelNotification(eachNotiId);
            }
        }
    }

    /**
     * The per-entry expand counter lives in the entry's notificationId property;
     * showAdNotification sets it to 1 and each expand adds one.
     */
    private void increaseExpandCounts() {
        for (Entry<Integer, AdNotificationEntry> entry : beanMap.entrySet()) {
            AdNotificationEntry bean = entry.getValue();
            bean.setNotificationId(bean.getNotificationId() + 1);
        }
    }

    /**
     * The threshold comes from the entry's own countForCancel, then the server dismissRule, then
     * 3. Example: both are 0, so the limit is 3; a new entry starts at 1, so after two expands it
     * reads 3 and is cancelled on the next collapse.
     */
    private boolean isExpandCountReached(AdNotificationEntry bean) {
        int requiredCount = bean.getInfo().getCountForCancel();
        if (requiredCount == 0) {
            requiredCount = dismissRule;
        }
        if (requiredCount == 0) {
            requiredCount = 3; // default fallback value
        }

        DebugLogUtil.d("AdNotificationManager", "title: " + bean.getNoticeName() + ", requiredCount: " + requiredCount
                + ", expandCount: " + bean.getNotificationId());
        return requiredCount > 0 && bean.getNotificationId() >= requiredCount;
    }

    private void uploadMonitors(AdNotificationEntry bean) {
        // Monitor validity ends at show time plus the entry's delay.
        long validateDate = System.currentTimeMillis() + bean.getInfo().getMonitorDelayTime();
        // 点击监测
        List<String> clickmonitorUrl = AdMonitorJsonParser.parseClickPvMonitor(bean.getInfo()
                .getClickMonitorUrlsStr());
        // pv监测
        SparseArray<List<String>> timeViewMonitorInfosMap = AdMonitorJsonParser.parsePvMonitorFromJson(bean.getInfo()
                .getTimeViewMonitorInfosStr());
        AdMonitorInfo adInfo = new AdMonitorInfo(AdMonitorInfo.AdType.NOTIFICATION_AD, bean.getNoticeId(), validateDate,
                clickmonitorUrl, timeViewMonitorInfosMap);
        AdMonitorHelper adMonitorHelper = new AdMonitorHelper(context);
        adMonitorHelper.uploadAllPvMonitor(adInfo);
    }

    /**
     * Records the entry's use id as used in the database, which is also how skipped entries are
     * passed over before the next pick.
     */
    private void notifyAdShown(AdNotificationEntry bean) {
        if (bean == null) {
            return;
        }
        AdNotificationDbHelper.markAdUsed(context, bean.getNoticeUseId());
    }

    public Notification getNotification(int notificaId) {
        return notificationMap.get(notificaId);
    }

    /**
     * The Umeng call is wrapped in a try block so a failure there cannot stop the expand counting
     * below.
     */
    public void onStatusBarExpanded() {

        try {
            if (umengSwitch) {
                // 广告通知栏 ， 打友盟log，下拉状态栏数量
                RomCrossActivityManager.getInstance().notifyUmengNotiAd(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // show interval check and increase counts
        increaseExpandCounts();
        // Example: popInterval 2 means a show is attempted on the third expand since the last
        // successful attempt; when disabled, expandCount keeps rising so every later expand
        // retries.
        boolean isShowInterval = ++expandCount > popInterval;
        Log.d("AdNotificationManager", "onStatusBarExpanded expandEnough=" + isShowInterval);
        if (!isShowInterval) {
            return;
        }

        boolean notificationEnabled = isNotificationEnabled();
        Log.d("AdNotificationManager", "onStatusBarExpanded expandEnough=" + isShowInterval);
        if (!notificationEnabled) {
            return;
        }
        showNotificationFromData();
        expandCount = 0;
    }

    public void onStatusBarCollapsed() {
        cancelExpiredNotifications();
    }

    /**
     * The reset runs only after the whole chain of retries has returned, so the cap in
     * showAdNotification bounds one chain to six extra attempts.
     */
    protected void showNotificationFromData() {
        AdNotificationEntry beanToShow = getNextBean();
        Log.d("AdNotificationManager", "showNotificationBaseOnData query ad? = " + (beanToShow != null));
        showNotificationBaseOnData(beanToShow);
        showFailCount = 0;
        return;
    }

    @Override
    public void onNetworkStateChange(Context context, boolean available) {
        DebugLogUtil.d("AdNotificationManager", "onNetworkStateChange -->");
        // Rescans without arming a new alarm.
        postScheduleNotiAdChanged(false);
    }

    /**
     * Bounds are inclusive; an entry with no parsed windows never counts as current.
     */
    private boolean isCurrentTimeInShowRange(AdNotificationEntry bean) {
        long now = System.currentTimeMillis();
        List<LongPair> updateTimes = AdNotificationDbHelper.parseValidityDates(bean.getInfo().getShowTimesStr());
        if ((updateTimes == null) || updateTimes.isEmpty()) {
            DebugLogUtil.d("AdNotificationManager", "isCurTimeAdNotifi no suit time.");
            return false;
        }
        for (LongPair each : updateTimes) {
            if ((each.first <= now) && (now <= each.second)) {
                DebugLogUtil.d("AdNotificationManager", "isCurTimeAdNotifi cur time suit, id = " + bean.getNoticeId());
                return true;
            }
        }
        return false;
    }

    public AdNotificationEntry findBeanByUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        for (AdNotificationEntry bean : beanMap.values()) {
            if (url.equals(bean.getAppUrl())) {
                return bean;
            }
        }
        return null;
    }

    /**
     * 根据notificaId获取对应的URL，如果不存在则返回null
     */
    public String getUrlById(int notificaId) {
        AdNotificationEntry bean = getBeanById(notificaId);
        return bean != null ? bean.getAppUrl() : null;
    }

    /**
     * 根据URL获取对应的notificaId，如果不存在则返回0
     */
    public int getIdByUrl(String url) {
        // Returns the first matching key in map iteration order; getIdsByUrl returns all of them.
        if (beanMap.size() == 0) {
            return 0;
        }
        if (TextUtils.isEmpty(url)) {
            return 0;
        }

        for (Entry<Integer, AdNotificationEntry> each : beanMap.entrySet()) {
            AdNotificationEntry beanNode = each.getValue();
            if (beanNode != null) {
                // watch out, url can be null!
                if (url.equals(beanNode.getAppUrl())) {
                    return each.getKey();
                }
            }
        }
        return 0;
    }

    public void scheduleNextAlarm() {

        List<NotificationAdInfo> scheduledAds = AdNotificationDbHelper.getScheduledAds(context);
        if ((scheduledAds == null) || scheduledAds.isEmpty()) {
            DebugLogUtil.d("AdNotificationManager", "schedule noti all show up yet.");
            return;
        }
        // A result of 0 means no window starts at or after now.
        long nextAlarmTime = getNextScheduleAlarmTime(scheduledAds);
        if (nextAlarmTime <= 0) {
            DebugLogUtil.d("AdNotificationManager", "there's no next alarm yet.");
            return;
        }
        AlarmControlManager.getInstance(context).startScheduleNotiAlarm(nextAlarmTime);
    }

    /**
     * True only when the ad opens this app's own package and its detail type is 2.
     */
    private boolean needShowStoryLockerNoti(AdNotificationEntry bean) {

        // 广告指向本应用且为详情页类型时才需要
        DetailOpenApp detailOpenApp = bean.getOpenApp();
        if (detailOpenApp == null) {
            Log.d("AdNotificationManager", "needShowStoryLockerNoti detailOpenApp== null, return false.");
            return false;
        }
        String adPackage = detailOpenApp.getPackageName();
        String packageName = context.getPackageName();
        Log.d("AdNotificationManager", "needShowStoryLockerNoti detailOpenApp.getPackageName():" + adPackage);
        boolean isCurrentPackAppId = !TextUtils.isEmpty(adPackage) && adPackage.equals(packageName);
        boolean isInternalDetail = bean.getDetailType() == 2;

        return isCurrentPackAppId && isInternalDetail;
    }

    public boolean containsUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Collection<AdNotificationEntry> beans = beanMap.values();
        for (AdNotificationEntry bean : beans) {
            Log.d("AdNotificationManager", "containUrl----" + url + "" + "  ---" + bean.getAppUrl());
            if (url.equals(bean.getAppUrl())) {
                Log.d("AdNotificationManager", "containUrl  true----" + url);
                return true;
            }
        }
        return false;
    }

    /**
     * Returns an empty, never null, list when nothing matches.
     */
    public List<Integer> getIdsByUrl(String url) {
        List<Integer> result = new ArrayList<Integer>();
        if (TextUtils.isEmpty(url)) {
            return result;
        }
        if (beanMap.size() == 0) {
            return result;
        }

        for (Entry<Integer, AdNotificationEntry> each : beanMap.entrySet()) {
            AdNotificationEntry beanNode = each.getValue();
            if (beanNode != null) {
                // watch out, url can be null!
                if (url.equals(beanNode.getAppUrl())) {
                    result.add(each.getKey());
                }
            }
        }
        return result;
    }

    private boolean isDownloadUrlEmpty(AdNotificationEntry bean) {

        // Only detail type 2 entries need a URL, and only when the target app is not already
        // installed at an eligible version.
        if ((bean.getDetailType() == 2) && !isAppInstalledAndVersionMatch(bean)
                && isUrlEmpty(bean)) {
            DebugLogUtil.d("AdNotificationManager", "showAdNotification noDownloadUrl error uid" + bean.getNoticeUseId());
            return true;
        }
        return false;
    }

    private boolean canShowNotification() {
        return SettingHelper.isNotificationAdEnabled(context);
    }

    public AdNotificationEntry getBeanById(int notificaId) {
        if (beanMap.containsKey(notificaId)) {
            return beanMap.get(notificaId);
        }

        return null;
    }

    /**
     * Preference reads are moved off the main thread through AsyncIoUtils; on any other thread
     * they run at once, so the fields are set before the constructor returns.
     */
    private void initConfig(final Context context) {

        Runnable task = new Runnable() {
            @Override
            public void run() {
                enabled = 1 == ServerSettingsPreference.getNotificaAdEnabled(context);
                popInterval = ServerSettingsPreference.getNotificaAdPopInterval(context);
                dismissRule = ServerSettingsPreference.getNoticeAdDismissRule(context);
                umengSwitch = 1 == ServerSettingsPreference.getUmengNotiAdSwitch(context);
                Log.d("DEBUG_NOTIFICA", "mNotificaAdEnabled " + enabled);
            }
        };

        boolean isMainThread = Looper.getMainLooper() == Looper.myLooper();
        Log.d("DEBUG_NOTIFICA", "initConfig in main thread? " + isMainThread);
        if (isMainThread) {
            AsyncIoUtils.postRunnable(task, null);
        } else {
            task.run();
        }
        // Registered after the first read so later server updates overwrite the preference values.
        ServerConfigNotifier.addServerConfigChangedListener(configListener);
    }

    private boolean isUrlEmpty(AdNotificationEntry bean) {
        if (TextUtils.isEmpty(bean.getAppUrl())) {
            return true;
        }
        return false;
    }

    // 该URL已有下载任务时返回true
    private boolean hasDownloadInfo(AdNotificationEntry bean) {
        if (TextUtils.isEmpty(bean.getAppUrl())) {
            return false;
        }
        return getDownloadInfo(bean) != null;
    }

    public void putNotification(int notificaId, Notification notification) {
        notificationMap.put(notificaId, notification);
    }

    /**
     * An entry whose URL already has a download task is not shown again. Entries opening this
     * app's own detail page are marked used without posting when the stored wallpaper update state
     * is true.
     */
    protected void showNotificationBaseOnData(AdNotificationEntry bean) {
        if (bean == null) {
            return;
        }
        if (hasDownloadInfo(bean)) {
            return;
        }
        if (needShowStoryLockerNoti(bean)) {
            boolean isWALLPAPER_UPDATE_SUCCESS = UserSettingsPreference.getWallpaperUpdateState(context);
            Log.d("AdNotificationManager", "showNotificationBaseOnData wallpaperUpdateState:"
                    + isWALLPAPER_UPDATE_SUCCESS);
            if (isWALLPAPER_UPDATE_SUCCESS) {
                notifyAdShown(bean);
                return;
            }
        }
        showAdNotification(bean);
    }

    /**
     * Maps a database use id back to the posted notification id; 0 means it is not currently
     * shown.
     */
    protected int getIdByUid(long uid) {
        for (Entry<Integer, AdNotificationEntry> each : beanMap.entrySet()) {
            AdNotificationEntry beanNode = each.getValue();
            if (beanNode != null) {
                if (uid == beanNode.getNoticeUseId()) {
                    return each.getKey();
                }
            }
        }
        return 0;
    }

    /**
     * Skips a detail type 2 ad that only offers a download when AppRecommendHelper reports that
     * the locally installed app needs no update.
     */
    private boolean shouldSkipDownloadOnly(AdNotificationEntry bean) {
        if (bean == null || bean.getOpenApp() == null) {
            return false;
        }
        if (bean.getDetailType() != 2) {
            return false;
        }
        if (!bean.getOpenApp().isOnlySupportAppDownload()) {
            return false;
        }
        if (AppRecommendHelper.isLocalAppShouldUpdate(context, bean.getOpenApp())) {
            return false;
        }
        return true;
    }

    protected List<AdNotificationEntry> getAllBeans() {

        return AdNotificationDbHelper.getScheduledNotifications(context);
    }

    protected AdNotificationEntry getNextBean() {
        return AdNotificationDbHelper.getCurrentNotification(context);

    }

    /**
     * A skipped entry is marked used and the next entry is tried recursively, at most six times
     * while showFailCount is below 6.
     */
    protected void showAdNotification(AdNotificationEntry bean) {
        if (shouldSkipDownloadOnly(bean)) {
            DebugLogUtil.d("AdNotificationManager",
                    "showAdNotification state is app already installed and FLAG = FLAG_ONLY_DOWNLOAD ,skip it");
            notifyAdShown(bean);// 已安装只能下载则跳过，查看下一条
            if(showFailCount < 6) {
                showFailCount++;
                showNotificationFromData();
            }
            return;
        }
        Caption.LinkState state = AdNotificationLinkUtils.getLinkState(context, bean);
        boolean isClickToInstall = Caption.LinkState.DOWNLOAD == state;
        // The id is taken before the checks below, so a skipped entry still uses up one id.
        int notificaShowId = getNextNotificaId();
        final Notification notification = AdNotificationFactory.createNotification(context, bean, notificaShowId, isClickToInstall);
        if (notification == null) {
            return;
        }
        if (isDownloadUrlEmpty(bean)) {
            DebugLogUtil.d("AdNotificationManager", "showAdNotification downloadurl is empty， skip it");
            notifyAdShown(bean);
            if(showFailCount < 6) {
                showFailCount++;
                showNotificationFromData();
            }
            return;
        }

        // Both maps are filled before notify so click or cancel callbacks can resolve the id at
        // once.
        notificationMap.put(notificaShowId, notification);
        beanMap.put(notificaShowId, bean);
        DebugLogUtil.d("AdNotificationManager", "showAdNotification NotificaId2BeanMap notificaShowId = " + notificaShowId);
        notificationManager.notify(notificaShowId, notification);

        notifyAdShown(bean);

        // Starts this entry's expand counter at 1 for isExpandCountReached.
        bean.setNotificationId(1);
        uploadMonitors(bean);
        // Event 1 with an empty URL is the show record sent to both HKAgent and Umeng.
        JSONObject jsonObject = AdStatisticsJson.buildAdStatisticsJson(bean, 1, "");

        HKAgent.onCommonEvent(context, 103001, jsonObject);
        // 广告通知栏 ，打友盟统计 
        UmengManager.onEvent(context, "103001_1", UmengManager.parseContentValues(jsonObject));
        Log.d("AdNotificationManager", "AdStatistics  pv  jsonObject----> " + jsonObject);
    }

    /**
     * True only when the target package is installed, not disabled, and AppOperateUtils accepts
     * its installed version against the ad's version name.
     */
    public boolean isAppInstalledAndVersionMatch(AdNotificationEntry data) {

        DetailOpenApp openApp = data.getOpenApp();

        if (openApp == null) {
            return false;
        }

        boolean installed = AppOperateUtils.isAppInstall(context, openApp.getPackageName());

        if (installed) {
            // 判断该APP是否被禁用(停用)
            boolean state = AppOperateUtils.isPackageDisabled(context, openApp.getPackageName());

            if (state) {
                return false;
            }

            String versionName = data.getOpenApp().getAppVersionName();

            return AppOperateUtils.isNativeVersionEligibility(context, data.getOpenApp().getPackageName(), versionName);
        }

        return false;
    }

    /**
     * Registers itself for network changes, so every connectivity change queues a rescan.
     */
    protected AdNotificationManager(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        initConfig(context);
        NetworkChangeManager.getInstance().addNetworkChangeListener(this);
    }

    /**
     * Double-checked locking on a volatile field; the first caller's context is the one kept.
     */
    public static AdNotificationManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AdNotificationManager.class) {
                if (instance == null) {
                    instance = new AdNotificationManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Both the server switch and the local setting must be on.
     */
    protected boolean isNotificationEnabled() {
        return enabled && canShowNotification();
    }

    /**
     * Unlike the expand path, this shows every scheduled entry whose window contains now, not just
     * the single next one.
     */
    private void scheduleNotiAdChanged(boolean scheduleNextAlarm) {
        DebugLogUtil.d("AdNotificationManager", "notifyScheduleNotiAdChanged -->");
        if (!isNotificationEnabled()) {
            DebugLogUtil.d("AdNotificationManager", "notify schedule notiAd permit forbidden.");
            return;
        }
        List<AdNotificationEntry> beans = getAllBeans();
        if ((beans == null) || beans.isEmpty()) {
            DebugLogUtil.d("AdNotificationManager", "notify schedule notiAd null or empty.");
            return;
        }
        DebugLogUtil.d("AdNotificationManager", "notify schedule notiAd size = " + beans.size());
        for (AdNotificationEntry eachBean : beans) {
            // check current time
            if (!isCurrentTimeInShowRange(eachBean)) {
                DebugLogUtil.d("AdNotificationManager", "notify curTime not suit, id = " + eachBean.getNoticeId());
                continue;
            }

            showNotificationBaseOnData(eachBean);
        }
        if (scheduleNextAlarm) {
            scheduleNextAlarm();
        }
    }

    /**
     * Example: with the counter at 119999 the call returns 119999, the counter reaches 120000 and
     * wraps to 100000.
     */
    protected int getNextNotificaId() {
        int ret = notificaIdCounter++;
        if (notificaIdCounter >= 120000) {
            notificaIdCounter = 100000;
        }
        return ret;
    }

    protected DownloadInfoObject getDownloadInfo(AdNotificationEntry data) {
        return DownloadPresenter.getInstance(context).getDownloadInfo(data.getAppUrl());
    }

    public void cancelNotification(int notificationId) {
        notificationMap.remove(notificationId);
        beanMap.remove(notificationId);
        notificationManager.cancel(notificationId);
    }

    /**
     * 根据云端回收列表刷新锁屏广告推送
     *
     * @param pushInfo 云端推送过来的回收推送消息
     */
    public void refreshByPush(NotificaAdRecallPushInfo pushInfo) {
        if (pushInfo == null) {
            DebugLogUtil.d("AdNotificationManager", "refreshByPush pushInfo == null, return");
            return;
        }
        List<Long> deleteList = pushInfo.getDeleteList();
        if (deleteList == null || deleteList.size() <= 0) {
            DebugLogUtil.d("AdNotificationManager", "refreshByPush deleteList == null || deleteList.size() <= 0, return");
            return;
        }
        for (Long uid : deleteList) {
            int notificaId = getIdByUid(uid);
            DebugLogUtil.d("DEBUG_PUSH7", "useId -> notificaId " + uid + ", " + notificaId);
            if (notificaId == 0) {
                DebugLogUtil.d("AdNotificationManager", "refreshByPush notificaId == INVALID_NOTIFICA_ID, continue");
                continue;
            }
            AdNotificationEntry bean = getBeanById(notificaId);
            if (bean == null) {
                DebugLogUtil.d("AdNotificationManager", "refreshByPush bean == null, continue");
                continue;
            }
            if (shouldKeepNotification(notificaId, bean)) {
                cancelNotification(notificaId);
            }
        }
    }

    /**
     * A true result makes refreshByPush cancel; detail type 2 entries with a download task in
     * progress return false.
     */
    protected boolean shouldKeepNotification(int notificaId, AdNotificationEntry bean) {
        if (bean.getDetailType() == 2) { // 应用下载类型的通知消息需要补充判断的逻辑
            String url = getUrlById(notificaId);
            if (!TextUtils.isEmpty(url) && DownloadPresenter.getInstance(context).getDownloadInfo(url) != null) {
                // 下载过程中的数据永不移除
                return false;
            }
        }
        return true;
    }

    public void postScheduleNotiAdChanged(final boolean scheduleNextAlarm) {
        // Removes anything pending under this key before queueing, so bursts of network changes do
        // not stack rescans.
        workerPool.remove("key_schedule_noti");
        workerPool.execute(new Worker() {
            @Override
            protected void runTask() {
                scheduleNotiAdChanged(scheduleNextAlarm);
            }
        });
    }

    /**
     * Picks the earliest window start at or after now across all ads. Example: now is 10:00 and
     * starts are 09:00, 12:00 and 11:00, so 11:00 is kept.
     */
    private long getNextScheduleAlarmTime(List<NotificationAdInfo> beans) {
        long now = System.currentTimeMillis();
        long nextAlarmTime = 0;
        for (NotificationAdInfo each : beans) {
            DebugLogUtil.d("AdNotificationManager",
                    "getNextScheduleAlarmTime each.getShowTimesStr() = " + each.getShowTimesStr());
            List<LongPair> updateTimes = AdNotificationDbHelper.parseValidityDates(each.getShowTimesStr());
            for (int i = 0, size = updateTimes.size(); i < size; i++) {
                long begin = updateTimes.get(i).first;
                long end = updateTimes.get(i).second;
                DebugLogUtil.d("AdNotificationManager", "getNextScheduleAlarmTime updateTimes.begin(" + i + ") = " + begin
                        + " date: " + DateUtils.getDate(begin));
                DebugLogUtil.d("AdNotificationManager", "getNextScheduleAlarmTime updateTimes.end(" + i + ") = " + end
                        + " date: " + DateUtils.getDate(end));
                // 取将来最近的开始时间
                if ((begin >= now) && ((begin <= nextAlarmTime) || (nextAlarmTime == 0))) {
                    DebugLogUtil.d("AdNotificationManager", "getNextScheduleAlarmTime nextAlarmTime = begin -->");
                    nextAlarmTime = begin;
                }
            }
        }
        // A chosen time earlier than getMillisecondOfCurMidnight is moved to
        // getMillisecondOfNextMidnight; 0 stays as "no alarm".
        if ((nextAlarmTime != 0) && (nextAlarmTime < DateUtils.getMillisecondOfCurMidnight())) {
            // 将所有时间调整为第二天0点
            nextAlarmTime = DateUtils.getMillisecondOfNextMidnight();
        }
        DebugLogUtil.d("AdNotificationManager", "getNextScheduleAlarmTime nextAlarmTime = " + nextAlarmTime);
        return nextAlarmTime;
    }

}
