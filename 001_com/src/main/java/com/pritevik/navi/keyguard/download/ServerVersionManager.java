/*
 * Decides when to fetch the server's per-module data version numbers, stores them, and then asks
 * each dependent module to run its own request. A fetch happens on push, after an app version
 * change, when NeedRequestChecker says so, or on a new day. Stored versions are then reset to -1
 * where needed, so modules that compare server and local versions will refetch. Saving and
 * resetting therefore come before refreshModules.
 */
package com.pritevik.navi.keyguard.download;

import android.content.Context;

import com.pritevik.navi.keyguard.bucket.BucketManager;
import com.pritevik.storylocker.config.ServerSettingsPreference;
import com.pritevik.storylocker.data.AppMultiProcessPreferenceBase;
import com.pritevik.storylocker.data.NavilSettingsBase;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.network.InternetManager;
import com.pritevik.storylocker.network.entity.ServerVersionInfoData;
import com.pritevik.storylocker.util.AppOperateUtils;
import com.pritevik.storylocker.util.DateUtils;

// 该类的作用是：获取服务器端的各模块version信息，并触发各模块的请求
public class ServerVersionManager {
    private static final String logTag = "p";
    /**
     * Holds the context passed by the first getInstance call; contexts passed to later calls are
     * ignored.
     */
    private Context context;
    private static volatile ServerVersionManager instance;

    private ServerVersionManager(Context context) {
        this.context = context;
    }

    /**
     * Uses double-checked locking on a volatile field, so concurrent first calls create a single
     * instance.
     */
    public static ServerVersionManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ServerVersionManager.class) {
                if (instance == null) {
                    instance = new ServerVersionManager(context);
                }
            }
        }
        return instance;
    }

    // 重置本地版本号
    private void resetLocalVersions() {
        // A local version of -1 makes NotificationAdManager.needRequestDataFromNet return true on
        // its next run. The crystal ball local version is set the same way.
        AppMultiProcessPreferenceBase.setCrystalballLocalVersion(context, -1L);
        AppMultiProcessPreferenceBase.setNtificationAdLocalVersion(context, -1L);
    }

    /**
     * Compares the day number of the last saved request with today. Example: a request saved
     * yesterday gives true until a save today updates the time.
     */
    private boolean isNewDay() {
        long lastRequestTime = AppMultiProcessPreferenceBase.getServerVersionInfoRequestTime(context);
        return DateUtils.getDays(lastRequestTime) != DateUtils.getCurrentDays();
    }

    /**
     * Compares the installed version code with the one recorded at the last successful save. After
     * an app update they differ until recordRequestTime runs.
     */
    private boolean isStoryLockerVersionChanged() {
        long currentStoryLockerVersion = AppOperateUtils.getCurrentApkVersionCode(context);
        long requestStoryLockerVersion = AppMultiProcessPreferenceBase.getServerVersionInfoRequestStorylockerVersion(context);
        DebugLogUtil.d(logTag, "isStoryLockerVerisonChanged, storyLockerVersion:" + currentStoryLockerVersion +
                "---requestStoryLockerVersion:" + requestStoryLockerVersion);
        return currentStoryLockerVersion != requestStoryLockerVersion;
    }

    private boolean needRequestFromNet() {
        long lastRequestTime = AppMultiProcessPreferenceBase.getServerVersionInfoRequestTime(context);
        boolean needRequest = NeedRequestChecker.needRequest(context, lastRequestTime);
        DebugLogUtil.d(logTag, "needRequestFromNet, ServerVersionInfoRequestTime:" + DateUtils.getDate(lastRequestTime) +
                "---needRequestFromNet:" + needRequest);
        return needRequest;
    }

    // 记录本次请求时间及storyLocker版本号
    private void recordRequestTime() {
        // Only runs after a non-null response is saved, so a failed fetch leaves the new-day and
        // version-changed checks true for the next call.
        AppMultiProcessPreferenceBase.setServerVersionInfoRequestTime(context,System.currentTimeMillis());
        long storyLockerVersion = AppOperateUtils.getCurrentApkVersionCode(context);
        AppMultiProcessPreferenceBase.setServerVersionInfoRequestStorylockerVersion(context,storyLockerVersion);
    }

    /**
     * Runs whether or not a fetch happened or succeeded; each module decides for itself whether to
     * request. Only the bucket manager receives fromPush.
     */
    private void refreshModules(boolean fromPush) {
        // bucketManager
        BucketManager.getInstance(context).retryRequestConfigInfo(fromPush);

        // NotificationAdManager
        NotificationAdManager.getInstance().requestAds(context);

        // categoryManager
        CategoryRequester.getInstance(context).requestCategories();

        //crystalBallManager
        CrystalBallManager.getInstance(context).requestCrystalBalls();

        // 阻止自启动的app
        AutoStartAppKillRequester.getInstance(context).requestAutoStartAppKill();
    }

    // fromPush时不检查时间等条件，直接请求
    public void requestServerVersionInfo(boolean fromPush) {
        if (!NetAccessUtils.checkAccess(context, 17)) {
            DebugLogUtil.d(logTag, "request abort, because of requestContidition.");
            return;
        }

        // 判断storyLocker版本或日期是否发生了变化，或是否需要从网络请求
        boolean isStoryLockerVersionChanged = isStoryLockerVersionChanged();
        // Both flags are read before fetching, because a successful save rewrites the time and app
        // version they compare against. The resets below still act on these earlier values.
        boolean isNewDay = isNewDay();
        if(fromPush || isStoryLockerVersionChanged || needRequestFromNet() || isNewDay){
            try{
                // A failed fetch is logged and ignored; the resets and module refresh still
                // follow.
                ServerVersionInfoData serverVersionInfoData = InternetManager.getInstance(context).getServerVersionInfo();
                saveServerVersionInfo(serverVersionInfoData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //storyLocker版本号发生了变化。把各模块的版本号置成-1，这样的话各模块就会去重新请求数据
        if(isStoryLockerVersionChanged){
            resetServerVersions();
        }

        // 天数不是当天
        if(isNewDay){
            // A new day resets only local versions, so notification ads refetch once a day even
            // when the server version is unchanged.
            resetLocalVersions();
        }

        refreshModules(fromPush);
    }

    /**
     * 将各模块的版本号置为-1，使其重新请求数据
     */
    private void resetServerVersions() {
        ServerSettingsPreference.setKeyguardWallpaperConfigVersionRequest(context,-1);
        NavilSettingsBase.setTypeDataVersion(context,-1);
        // A version change also does everything a new day does.
        resetLocalVersions();
    }

    private void saveServerVersionInfo(ServerVersionInfoData data) {
        // A null response leaves stored versions and the request time unchanged.
        if (null == data) {
            return;
        }

        // 新的配置信息版本号，记录在本地环境中
        ServerSettingsPreference.setKeyguardWallpaperConfigVersion(context,data.getConfigVersion());
        //记录category 的数据版本号
        NavilSettingsBase.setTypeDataVersionServer(context,data.getWallpaperCategoryVersion());
        //记录crysalBall数据版本号
        AppMultiProcessPreferenceBase.setCrystalballServerVersion(context,data.getCrystalBallVersion());
        // 通知广告版本号
        AppMultiProcessPreferenceBase.setNtificationAdServerVersion(context,data.getNotificationAdVersion());
        // 阻止自启动的app
        AppMultiProcessPreferenceBase.setAutoStartAppKillServerVersion(context,data.getAutoStartAppKillVersion());
        // 记录本次请求时间及storyLocker版本号
        recordRequestTime();
    }
}
