/*
 * On a background worker, registers one in-app broadcast receiver for a fixed set of keyguard
 * actions and arms the wallpaper-update, log-upload, midnight and request alarms. When one of
 * those actions arrives, the receiver logs it and passes the action string to a quick worker pool.
 * There, a chain of string comparisons picks the handler. The periodic branches re-arm their own
 * alarm before doing their work, so each alarm is set again every time it fires. The receiver is
 * kept in a static field, so calling initTasks again replaces the earlier registration instead of
 * adding a second one.
 */
package com.pritevik.navi.keyguard.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.pritevik.navi.keyguard.adnotification.AdNotificationManager;
import com.pritevik.navi.keyguard.appactive.AppActivePresenter;
import com.pritevik.navi.keyguard.bucket.BucketManager;
import com.pritevik.navi.keyguard.dialog.c.WallpaperTipDialogManager;
import com.pritevik.navi.keyguard.download.RequestWallpaper;
import com.pritevik.navi.keyguard.download.UnActiveDataManager;
import com.pritevik.navi.keyguard.entity.LogUploadManager;
import com.pritevik.navi.keyguard.picturepage.app.AppWallpaperManager;
import com.pritevik.navi.keyguard.reactive.ReactiveUserManager;
import com.pritevik.navi.keyguard.ui.menu.MenuLockHelper;
import com.pritevik.navi.keyguard.util.AdsDataUtils;
import com.pritevik.navi.keyguard.util.AmigoKeyguardUtils;
import com.pritevik.storylocker.analysis.persona.UserAppStatistics;
import com.pritevik.storylocker.date.DateChangeManager;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.thread.ImmediateAndQuickWorkerPool;
import com.pritevik.storylocker.thread.NotImmediateWorkerPool;
import com.pritevik.storylocker.thread.Worker;

public class WallpaperUpdateHelper {

    /**
     * Every debug log in this class uses the tag "b".
     */
    private static final String LOG_TAG = "b";

    /**
     * The one receiver this class has registered. It is kept between calls so that the next
     * registration can unregister it first. It is read and replaced on the worker thread that runs
     * initTasks.
     */
    private static BroadcastReceiver wallpaperReceiver;

    /**
     * All the work runs on NotImmediateWorkerPool, so the caller never blocks. The receiver is
     * registered before any of the alarms is armed, and AlarmControlManager.getInstance(context)
     * is looked up again for each alarm.
     */
    public static void initTasks(final Context context) {
        NotImmediateWorkerPool.getInstance().execute(new Worker() {
            @Override
            protected void runTask() {
                registerReceiver(context);
                AlarmControlManager.getInstance(context).startWallpaperUpdateAlarm();
                AlarmControlManager.getInstance(context).startUploadLogAlarm();
                AlarmControlManager.getInstance(context).startMidnightAlarm();
                AlarmControlManager.getInstance(context).refreshRequestAlarm();
            }
        });
    }

    /**
     * If unregisterReceiver throws, the exception is logged and ignored, and a new receiver is
     * still created and registered. Context.unregisterReceiver throws IllegalArgumentException,
     * for example, when the receiver is no longer registered on that context.
     */
    private static void registerReceiver(Context context) {
        //注意，只允许注册一个广播接收器，替换之前的广播接收器
        try {
            if (null != wallpaperReceiver) {
                context.unregisterReceiver(wallpaperReceiver);
            }
        } catch (Exception e) {
            DebugLogUtil.e(LOG_TAG, "initBroadcastReceiver, unregisterReceiver, exception:" + e);
        }
        wallpaperReceiver = new WallpaperActionReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.smart.system.keyguard.action.WALLPAPER.DOWNLOAD");
        filter.addAction("com.evbeto.navi.keyguard.wallpaper_download_by_keyguard_disable_to_enable");
        filter.addAction("com.pritevik.navi.keyguard.haokan_log_timing_upload");
        filter.addAction("com.smart.system.keyguard.action.WALLPAPER.RETRY");
        filter.addAction("com.smart.system.keyguard.action.MIDNIGHT");
        filter.addAction("com.smart.system.keyguard.action.UNACTIVE.DATA");
        filter.addAction("com.smart.system.keyguard.action.MORE.RECOMMENDE");
        filter.addAction("com.pritevik.navi.keyguard.appactive.ACTION_SCREEN_OFF_LAUNCH");
        filter.addAction("com.smart.system.keyguard.action.SCHEDULE.NOTI");
        filter.addAction("com.smart.system.keyguard.action.WALLPAPER.REGISTER.DATA");
        // On API 33 and above, RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app
        // itself. Older versions register without a flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(wallpaperReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(wallpaperReceiver, filter);
        }
    }

    /**
     * Holds no state. It only logs and then hands off the work, so onReceive returns quickly on
     * the main thread.
     */
    private static class WallpaperActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            StringBuffer sb = new StringBuffer("onReceive wallpaper update action:").append(action);
            DebugLogUtil.d(LOG_TAG, sb.toString());
            // The action may be null. Every comparison in dispatchAction calls equals on a
            // constant, so a null action matches no branch and does nothing.
            dispatchAction(context, action);
        }
    }


    /**
     * Actions that match no branch are dropped without any log entry.
     */
    private static void dispatchAction(final Context context, final String action) {
        ImmediateAndQuickWorkerPool.getInstance().execute(new Worker() {

            @Override
            protected void runTask() {
                if ("com.smart.system.keyguard.action.WALLPAPER.DOWNLOAD".equals(action)) {
                    //间隔下载的壁纸定时任务
                    AlarmControlManager.getInstance(context).startWallpaperUpdateAlarm();
                    // The periodic alarm is re-armed first. Next, any pending retry alarm is
                    // cancelled, and only then does the automatic download start. Saving the
                    // locked-wallpaper status and taking the user-app snapshot come after the
                    // download has been started.
                    RequestWallpaper.getInstance(context).cancelRetryAlarm();
                    RequestWallpaper.getInstance(context).startAutoDownload();
                    MenuLockHelper.saveLockedWallpaperStatus(context);
                    com.pritevik.storylocker.analysis.persona.UserAppStatistics.statisticUserAppsSnap(context);
                } else if ("com.evbeto.navi.keyguard.wallpaper_download_by_keyguard_disable_to_enable".equals(action) ||
                        "com.smart.system.keyguard.action.WALLPAPER.REGISTER.DATA".equals(action)) {
                    //直接开始下载
                    RequestWallpaper.getInstance(context).startAutoDownload();
                } else if ("com.pritevik.navi.keyguard.haokan_log_timing_upload".equals(action)) {
                    //定时上传日志
                    LogUploadManager.getInstance(context).scheduleUpload();
                } else if ("com.smart.system.keyguard.action.WALLPAPER.RETRY".equals(action)) {
                    //下载失败后重新下载
                    RequestWallpaper.getInstance(context).retryDownload();
                } else if ("com.smart.system.keyguard.action.MIDNIGHT".equals(action)) {
                    //跨天处理
                    AlarmControlManager.getInstance(context).startMidnightAlarm();
                    // After the midnight alarm is re-armed, each date-dependent component is reset
                    // in this fixed order. Consumed ad data is cleared partway through the
                    // sequence.
                    DateChangeManager.getInstance().onOneDayChange(context);
                    RequestWallpaper.getInstance(context).refreshWallpapers();
                    ReactiveUserManager.getInstance(context).resetOnNewDay();
                    AppWallpaperManager.getInstance(context).onDateChange();
                    AdsDataUtils.clearConsumedData(context);
                    BucketManager.getInstance(context).onDateChange();
                    WallpaperTipDialogManager.getInstance().onOneDayChange();
                } else if ("com.smart.system.keyguard.action.UNACTIVE.DATA".equals(action)) {
                    //上报未活跃用户信息
                    AlarmControlManager.getInstance(context).startUnactiveDataAlarm();
                    // The unactive-data alarm is re-armed before the request is sent, so the next
                    // report stays scheduled whatever the request does.
                    UnActiveDataManager.getInstance().requestUnActive(context);
                } else if ("com.smart.system.keyguard.action.MORE.RECOMMENDE".equals(action)) {
                    //获取最新的推荐壁纸
                    RequestWallpaper.getInstance(context).startMoreDownload();
                } else if ("com.pritevik.navi.keyguard.appactive.ACTION_SCREEN_OFF_LAUNCH".equals(action)) {
                    //查询并启动app active
                    if(AmigoKeyguardUtils.isInKeyguardRestrictedInput(context)) {
                        // Runs only while the keyguard restricts input; at any other time this
                        // action is ignored.
                        AppActivePresenter.getInstance(context).queryAndLaunchScreenOff();
                    }
                } else if ("com.smart.system.keyguard.action.SCHEDULE.NOTI".equals(action)) {
                    // Always passes true for this scheduled action.
                    AdNotificationManager.getInstance(context).postScheduleNotiAdChanged(true);
                }
            }
        });
    }
}
