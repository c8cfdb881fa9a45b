/*
 * Turns stored app-activation rows into notifications and delayed launches. A ContentObserver on
 * the provider's app-active URIs loads each changed row. With the screen interactive it shows a
 * notification, then either keeps the row with its notification flags cleared or deletes it. With
 * the screen off it schedules a screen-off launch alarm instead. queryAndShowNotification and
 * queryAndLaunchScreenOff run on AppActiveWorkerQueue and each take the earliest row. The second
 * one, once the row's delay has passed, either drops a record for an app already used since it was
 * added or launches the app on the next keyguard dismissal. The fallback delay comes from server
 * settings and is refreshed through the BucketManager callback.
 */
package com.pritevik.navi.keyguard.appactive;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.pritevik.navi.keyguard.KeyguardViewHostManager;
import com.pritevik.navi.keyguard.adnotification.StatusBarExpendReceiver;
import com.pritevik.navi.keyguard.alarm.AlarmControlManager;
import com.pritevik.navi.keyguard.appdownload.assist.AppRecommendHelper;
import com.pritevik.navi.keyguard.bucket.BucketManager;
import com.pritevik.navi.keyguard.callback.SimpleCallback;
import com.pritevik.navi.keyguard.util.AmigoKeyguardUtils;
import com.pritevik.storylocker.config.ServerSettingsPreference;
import com.pritevik.storylocker.db.storylocker.AppActiveDBManager;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.entity.AppActiveBean;
import com.pritevik.storylocker.provider.storylocker.AppActiveProviderHelper;
import com.pritevik.storylocker.thread.Worker;

import java.util.List;

public class AppActivePresenter implements SimpleCallback {
    private static final String TAG = "AppActivePresenter";
    /**
     * Shows and cancels the notification for a bean; both the observer path and the screen-off
     * path use it.
     */
    private AppActiveNotifyHelper recorder;
    private Context context;
    /**
     * Created lazily by the synchronized getInstance; the first caller's context is kept for the
     * life of the process.
     */
    private static AppActivePresenter instance;
    /**
     * Fallback launch delay, used as minutes by queryAndLaunchScreenOff; onChanged refreshes it,
     * and a value of -1 or below makes onChanged call deleteNonStateData.
     */
    private int screenOffLaunchDelay;
    /**
     * Passed to startScreenOffLaunchAlarm and then incremented, so each scheduled alarm gets a
     * larger first argument; it is never reset.
     */
    private int notificationCount;

    public static synchronized AppActivePresenter getInstance(Context context) {
        if (instance == null) {
            instance = new AppActivePresenter(context);
        }
        return instance;
    }

    /**
     * @param context It should be app context, or that would cause memory leak
     */
    private AppActivePresenter(Context context) {
        this.context = context;
        // Subscribes to BucketManager changes so that onChanged later re-reads the same preference
        // that is read on the next line.
        BucketManager.getInstance(context).addListener(this);
        screenOffLaunchDelay = ServerSettingsPreference.getAppActiveScreenOffLaunchDelay(context);
        recorder = new AppActiveNotifyHelper(context);
    }

    public void registerObserver() {
        Uri uri = Uri.parse("content://com.pritevik.keyguard.storylocker.dbprovider/storylocker/app_active/#");
        // The constructor does not register the observer, so onChange only fires after this call.
        // true extends notification to URIs below this one. The null Handler means onChange does
        // its DB work on the delivering thread, not on AppActiveWorkerQueue.
        context.getContentResolver().registerContentObserver(
                uri, true, new AppActiveObserver(null));
    }

    public void queryAndShowNotification() {
        AppActiveWorkerQueue.getInstance().execute(new Worker("asyncQueryToShowCustomNotification") {
            @Override
            protected void runTask() {
                // Nothing is shown while the screen is not interactive; the row is left for a
                // later call.
                if (!AmigoKeyguardUtils.isScreenInteractive(context)) {
                    DebugLogUtil.d(TAG, "asyncQueryToShowCustomNotification: !AmigoKeyguardUtils.isScreenOn(mContext)");
                    return;
                }

                AppActiveBean earliestBean = AppActiveDBManager.getInstance(context).queryFirstBeanOrderByAddedTime(true);
                if (null == earliestBean) {
                    DebugLogUtil.d(TAG, "asyncQueryToShowCustomNotification: null == earliestBean");
                    return;
                }

                DebugLogUtil.d(TAG, "asyncQueryToShowCustomNotification: packageName=" +
                        earliestBean.getPackageName());

                // Heads-up is suppressed when the keyguard is not showing or the status bar panel
                // is open; the flag must be set before showNotification so that call sees it.
                if (!KeyguardViewHostManager.getInstance().isShowing()
                        || StatusBarExpendReceiver.isPanelExpanded()) {
                    earliestBean.setNeedHeadsUp(false);
                }
                recorder.showNotification(earliestBean);

                // With a delay of 5, both flags are cleared and updateStateByUrl persists them, so
                // the row survives for the screen-off launch without notifying again. With -1 the
                // row is deleted because no launch will follow.
                int delay = getLaunchDelay(earliestBean);
                if(delay > -1){
                    earliestBean.setNeedHeadsUp(false);
                    earliestBean.setNeedNotification(false);
                    AppActiveDBManager.getInstance(context).updateStateByUrl(earliestBean);
                }else {
                    AppActiveDBManager.getInstance(context).deleteByUrl(earliestBean.getUrl());
                }
            }
        });
    }

    public void queryAndLaunchScreenOff() {
        AppActiveWorkerQueue.getInstance().execute(new Worker("asyncQueryToScreenOffLaunch") {
            @Override
            protected void runTask() {
                // Only proceeds while the keyguard restricts input.
                if (!AmigoKeyguardUtils.isInKeyguardRestrictedInput(context)) {
                    DebugLogUtil.d(TAG, "asyncQueryToScreenOffLaunch: AmigoKeyguardUtils.isScreenOn(mContext)");
                    return;
                }

                AppActiveBean earliestBean = AppActiveDBManager.getInstance(context).queryFirstBeanOrderByAddedTime(false);
                if (null == earliestBean) {
                    DebugLogUtil.d(TAG, "asyncQueryToScreenOffLaunch: null == earliestBean");
                    return;
                }

                // The delay is in minutes. addedTime 1,000,000 ms with delay 5 gives 1,000,000 +
                // 300,000 = 1,300,000. A delay of -1 gives addedTime - 60,000, which the current
                // time already exceeds.
                long timeToLaunch = earliestBean.getAddedTime()
                        + getLaunchDelay(earliestBean) * 60000L;
                long timeCurrent = System.currentTimeMillis();
                DebugLogUtil.d(TAG, String.format(
                        "asyncQueryToScreenOffLaunch: packageName[%s], timeToLaunch[%d], timeCurrent[%d]",
                        earliestBean.getPackageName(), timeToLaunch, timeCurrent));
                // Before the due time nothing changes, and the row waits for the next call.
                if (timeCurrent > timeToLaunch) {
                    // If the app was used since the record was added, the record and its
                    // notification are dropped instead of launching.
                    if (isEverLaunched(earliestBean)) {
                        AppActiveDBManager.getInstance(context).deleteByUrl(earliestBean.getUrl());
                        recorder.cancelNotificationFor(earliestBean);
                        AppActiveEventReporter.onEvent(context, 2140007, earliestBean);

                    } else {
                        // The launch waits for the next keyguard dismissal; only then are the row
                        // deleted, the notification cancelled and the event reported. Until that
                        // happens the row stays, so another call before dismissal sets the action
                        // again.
                        KeyguardViewHostManager.getInstance().setOnDismissAction(new KeyguardViewHostManager.DismissAction() {
                            @Override
                            public boolean onDismiss() {
                                AppRecommendHelper.startAppByActiveBean(context, earliestBean);
                                AppActiveDBManager.getInstance(context).deleteByUrl(earliestBean.getUrl());
                                recorder.cancelNotificationFor(earliestBean);
                                AppActiveEventReporter.onEvent(context, 2140006, earliestBean);
                                return false;
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Queries usage stats from the bean's addedTime to now and returns true if an entry for the
     * same package has lastTimeUsed inside that window; a null or empty list gives false.
     */
    private boolean isEverLaunched(AppActiveBean bean) {
        UsageStatsManager usageStatsManager = (UsageStatsManager) context.
                getSystemService(Context.USAGE_STATS_SERVICE);
        long timeActive = bean.getAddedTime();
        long timeCurrent = System.currentTimeMillis();
        List<UsageStats> usageStatsList = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST,
                timeActive, timeCurrent);
        if (null != usageStatsList && usageStatsList.size() > 0) {
            DebugLogUtil.d(TAG, "isEverLaunched: usageStatsList.size()==" + usageStatsList.size());
            for (UsageStats usageStats : usageStatsList) {
                // lastTimeUsed is checked against the window because INTERVAL_BEST buckets may
                // start before timeActive and hold older use.
                if (usageStats.getPackageName().equals(bean.getPackageName())
                        && usageStats.getLastTimeUsed() >= timeActive
                        && usageStats.getLastTimeUsed() <= timeCurrent) {
                    DebugLogUtil.d(TAG, "isEverLaunched: found packageName: "
                            + bean.getPackageName());
                    return true;
                }
            }
        }
        DebugLogUtil.d(TAG, "isEverLaunched: not found packageName: "
                + bean.getPackageName());
        return false;
    }

    /**
     * Runs for each change notification under the observed URI, such as the insert done by
     * AppActiveRegister.saveBean.
     */
    private class AppActiveObserver extends ContentObserver {
        AppActiveObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            DebugLogUtil.d(TAG, "onChange: uri=" + uri.toString());
            // Only URIs that the provider helper's UriMatcher maps to code 1 are handled.
            if (AppActiveProviderHelper.getUriMatcher().match(uri) != 1) {
                DebugLogUtil.d(TAG, "onChange: uri not matched.");
                return;
            }
            // The row may already be gone, in which case a null result ends the call.
            AppActiveBean latestBean = AppActiveDBManager.getInstance(context).queryBeanByItemUri(uri);
            if (null == latestBean) {
                DebugLogUtil.d(TAG, "onChange: null == latestBean");
                return;
            }

            DebugLogUtil.d(TAG, "onChange: packageName=" +
                    latestBean.getPackageName());

            // Screen on: notify now, then keep or drop the row as queryAndShowNotification does,
            // and also schedule the screen-off alarm when a delay applies.
            if(AmigoKeyguardUtils.isScreenInteractive(context)){
                if (!KeyguardViewHostManager.getInstance().isShowing()
                        || StatusBarExpendReceiver.isPanelExpanded()) {
                    latestBean.setNeedHeadsUp(false);
                }
                recorder.showNotification(latestBean);

                int delay = getLaunchDelay(latestBean);
                if(delay > -1){
                    latestBean.setNeedHeadsUp(false);
                    latestBean.setNeedNotification(false);
                    AppActiveDBManager.getInstance(context).updateStateByUrl(latestBean);

                    AlarmControlManager.getInstance(context)
                            .startScreenOffLaunchAlarm(notificationCount ++, getLaunchDelay(latestBean));
                }else {
                    AppActiveDBManager.getInstance(context).deleteByUrl(latestBean.getUrl());
                }
            }else {
                // Screen off: no notification is shown. A delay schedules the alarm; without one,
                // the row is deleted only when neither notification flag is set.
                if(getLaunchDelay(latestBean) > -1){
                    AlarmControlManager.getInstance(context)
                            .startScreenOffLaunchAlarm(notificationCount ++, getLaunchDelay(latestBean));
                }else{
                    if(latestBean.isNeedHeadsUp() || latestBean.isNeedNotification()){

                    }else{
                        AppActiveDBManager.getInstance(context).deleteByUrl(latestBean.getUrl());
                    }
                }
            }
        }
    }

    /**
     * BucketManager invokes this; later getLaunchDelay calls use the new fallback, while beans
     * carrying their own delay are unaffected.
     */
    @Override
    public void onChanged() {
        screenOffLaunchDelay = ServerSettingsPreference.getAppActiveScreenOffLaunchDelay(context);
        if(screenOffLaunchDelay <= -1){//停用时直接删除数据
            AppActiveDBManager.getInstance(context).deleteNonStateData();
        }
    }

    /**
     * Uses the bean's own delay when it is 0 or more, otherwise -1 when there is no active text,
     * otherwise the server fallback, which may itself be -1. Example: bean -1, text present,
     * server 30 gives 30; a bean set to 0 by a zero-delay hit gives 0.
     */
    private int getLaunchDelay(AppActiveBean appActiveBean) {
        if(appActiveBean.getScreenOffLaunchDelay() > -1){
            return appActiveBean.getScreenOffLaunchDelay();
        }else {
            if(TextUtils.isEmpty(appActiveBean.getActiveText())){
                return  -1;
            }else{
                return screenOffLaunchDelay;
            }
        }
    }
}
