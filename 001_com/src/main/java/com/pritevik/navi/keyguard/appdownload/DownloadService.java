/*
 * Runs the bound service through which clients drive downloads: the AIDL binder passes each
 * control call to the DownloadPresenter singleton. A listener on the presenter passes each task
 * event to every remote callback in callbackMap. Every event except progress changes also
 * schedules a refresh of one summary notification. That refresh is throttled to once every two
 * seconds on a main-looper handler and counts only tasks marked to show UI. The notification keeps
 * the service in the foreground while any task is unfinished. Tapping the notification sends a
 * broadcast; the receiver passes it through the same handler, which opens the download manager
 * screen and collapses the status bar.
 */
package com.pritevik.navi.keyguard.appdownload;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;

import com.pritevik.navi.keyguard.appdownload.listener.DownloadStateListener;
import com.pritevik.navi.keyguard.appdownload.manager.DownloadManagerActivity;
import com.pritevik.navi.keyguard.contrast.RomCrossActivityManager;
import com.pritevik.navi.keyguard.util.NotificationChannelUtils;
import com.pritevik.storylocker.appdownload.ApkState;
import com.pritevik.storylocker.appdownload.IDownloadCallback;
import com.pritevik.storylocker.appdownload.IDownloadControl;
import com.pritevik.storylocker.appdownload.entity.DownloadInfoObject;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.util.SystemUtils;
import com.smart.system.keyguard.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadService extends Service {
    private static final String TAG = "DownloadService";
    /**
     * One ID is used for notify, cancel and startForeground, so there is only ever one download
     * notification from this service.
     */
    private static final int APP_NOTIFICATION_ID = 666984656;
    /**
     * The same action string is used by the click PendingIntent and by the receiver's
     * IntentFilter.
     */
    private static final String CLICK_ACTION = "com.smart.system.keyguard.action.NOTIFICATIONS.CLICK";

    /**
     * Binder calls change this map on binder threads while listener events iterate over its
     * values; a concurrent map lets both happen without a ConcurrentModificationException.
     */
    private Map<String, IDownloadCallback> callbackMap = new ConcurrentHashMap<String, IDownloadCallback>();
    private DownloadPresenter downloadManager;
    private NotificationManager notificationManager = null;
    /**
     * Null means no notification is shown; updateNotification uses this to choose between creating
     * and refreshing.
     */
    private Notification notification = null;

    /**
     * Every control method returns true whatever the presenter does, so callers cannot detect
     * failure from the return value.
     */
    private IDownloadControl.Stub binder = new IDownloadControl.Stub() {

        @Override
        public boolean registerCallback(String key, IDownloadCallback callback) throws RemoteException {
            // The first callback registered under a key stays; later ones with the same key are
            // ignored. A null callback is ignored, while a null key makes containsKey throw
            // NullPointerException.
            if (null != callback && !callbackMap.containsKey(key)) {
                DebugLogUtil.d(TAG, "registerCallback key: " + key);
                callbackMap.put(key, callback);
            }
            return true;
        }

        @Override
        public boolean unregisterCallback(String key, IDownloadCallback callback) throws RemoteException {
            // Removal goes by key alone: the callback only has to be non-null, not the one that
            // was registered.
            if (null != callback && callbackMap.containsKey(key)) {
                callbackMap.remove(key);
            }
            return true;
        }

        @Override
        public boolean download(String url, DownloadInfoObject info) throws RemoteException {
            downloadManager.startDownload(url, info);
            return true;
        }

        @Override
        public boolean cancel(String url) throws RemoteException {
            downloadManager.cancelTask(url);
            return true;
        }

        @Override
        public boolean pause(String url) throws RemoteException {
            downloadManager.pauseDownload(url);
            return true;
        }

        @Override
        public boolean startDownloadAll() throws RemoteException {
            downloadManager.restartAllTasks();
            return true;
        }

        @Override
        public boolean pauseDownloadAll() throws RemoteException {
            downloadManager.pauseAllTasks();
            return true;
        }

        @Override
        public boolean cancelAllDownload() throws RemoteException {
            downloadManager.cancelAllDownloads();
            return true;
        }

        @Override
        public void removeStatisticalObjectByUrl(String url) throws RemoteException {
            // Passes to the presenter's removeDownload despite the statistics wording in the
            // method name.
            downloadManager.removeDownload(url);
        }

        @Override
        public int getCurrentLoadProgressByUrl(String url) throws RemoteException {
            return downloadManager.getDownloadProgress(url);
        }

        @Override
        public DownloadInfoObject[] getAllDownloadInfo() throws RemoteException {
            return downloadManager.getAllDownloadInfos();
        }

        @Override
        public void dismissKeyguard() throws RemoteException {
            // Not a download call: asks RomCrossActivityManager to unlock the screen if it needs
            // to.
            RomCrossActivityManager.getInstance().notifyDoUnlockIfNeed(getApplicationContext());
        }

        @Override
        public void networkChange() throws RemoteException {
            downloadManager.notifyNetworkChange();
        }
    };

    /**
     * Every handler ignores a null task, and all except onProgressChange schedule a throttled
     * notification refresh before notifying clients. A callback that throws ends the loop, so the
     * callbacks after it miss that event.
     */
    private DownloadStateListener downloadListener = new DownloadStateListener() {
        @Override
        public void onDownloadPrepare(final DownloadInfoObject task) {
            if (task == null) {
                return;
            }
            scheduleNotificationUpdate();
            try {
                // The values view of a ConcurrentHashMap is weakly consistent, so a callback added
                // or removed during the loop may or may not get this event.
                Collection<IDownloadCallback> callbacks = callbackMap.values();
                for (IDownloadCallback callback : callbacks) {
                    callback.onDownloadPrepare(task);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onDownloadStart(final DownloadInfoObject task) {
            if (task == null) {
                return;
            }
            scheduleNotificationUpdate();
            try {
                Collection<IDownloadCallback> callbacks = callbackMap.values();
                for (IDownloadCallback callback : callbacks) {
                    callback.onDownloadStart(task);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onDownloadPause(final DownloadInfoObject task) {
            if (task == null) {
                return;
            }
            scheduleNotificationUpdate();
            try {
                Collection<IDownloadCallback> callbacks = callbackMap.values();
                for (IDownloadCallback callback : callbacks) {
                    callback.onDownloadPause(task);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onDownloadWaiting(final DownloadInfoObject task) {
            if (task == null) {
                return;
            }
            scheduleNotificationUpdate();
            DebugLogUtil.d(TAG, "onDownloadWaiting  url: " + task.getUrl());
            try {
                Collection<IDownloadCallback> callbacks = callbackMap.values();
                for (IDownloadCallback callback : callbacks) {
                    callback.onDownloadWaiting(task);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onProgressChange(final DownloadInfoObject task, int process) {
            if (task == null) {
                return;
            }
            try {
                Collection<IDownloadCallback> callbacks = callbackMap.values();
                for (IDownloadCallback callback : callbacks) {
                    callback.onProgressChange(task, process);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onWaitingWifi(final DownloadInfoObject task) {
            if (task == null) {
                return;
            }
            scheduleNotificationUpdate();
            try {
                Collection<IDownloadCallback> callbacks = callbackMap.values();
                for (IDownloadCallback callback : callbacks) {
                    callback.onWaitingWifi(task);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onInstalling(final DownloadInfoObject task) {
            if (task == null) {
                return;
            }
            scheduleNotificationUpdate();
            try {
                Collection<IDownloadCallback> callbacks = callbackMap.values();
                for (IDownloadCallback callback : callbacks) {
                    callback.onInstalling(task);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onInstallFinish(final DownloadInfoObject task) {
            if (task == null) {
                return;
            }
            scheduleNotificationUpdate();

            try {
                Collection<IDownloadCallback> callbacks = callbackMap.values();
                for (IDownloadCallback callback : callbacks) {
                    callback.onInstallFinish(task);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onDownloadFailed(final DownloadInfoObject task, int errorCode) {
            if (task == null) {
                return;
            }
            scheduleNotificationUpdate();
            try {
                Collection<IDownloadCallback> callbacks = callbackMap.values();
                for (IDownloadCallback callback : callbacks) {
                    callback.onDownloadFailed(task, errorCode);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onInstallFail(final DownloadInfoObject task) {
            if (task == null) {
                return;
            }
            scheduleNotificationUpdate();
            try {
                Collection<IDownloadCallback> callbacks = callbackMap.values();
                for (IDownloadCallback callback : callbacks) {
                    callback.onInstallFail(task);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onDownloadFinish(final DownloadInfoObject task) {
            if (task == null) {
                return;
            }
            scheduleNotificationUpdate();
            try {
                Collection<IDownloadCallback> callbacks = callbackMap.values();
                for (IDownloadCallback callback : callbacks) {
                    callback.onDownloadFinish(task);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onDownloadCancel(final DownloadInfoObject task) {
            if (task == null) {
                return;
            }
            scheduleNotificationUpdate();
            try {
                Collection<IDownloadCallback> callbacks = callbackMap.values();
                for (IDownloadCallback callback : callbacks) {
                    callback.onDownloadCancel(task);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * True only after a refresh found every visible task finished, which makes a notification tap
     * remove the notification.
     */
    private boolean removeSelfOnClick = false;
    /**
     * Elapsed-realtime time of the last notification refresh; it starts at 0.
     */
    private long lastUpdateTime = 0;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The presenter is a process-wide singleton built from the application context, so this
        // listener sees every task, including those started outside the binder.
        downloadManager = DownloadPresenter.getInstance(getApplicationContext());
        downloadManager.addListener(downloadListener);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears any leftover notification and foreground state before the first refresh, which
        // makes the first refresh create a new notification.
        cancelNotification();

        IntentFilter intentFilter = new IntentFilter(CLICK_ACTION);
        // Registered here and unregistered in onDestroy, so clicks are handled only while the
        // service exists.
        registerReceiver(clickReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        downloadManager.removeListener(downloadListener);
        unregisterReceiver(clickReceiver);
        // Destroying the service cancels every download the presenter holds.
        downloadManager.cancelAllDownloads();
        DebugLogUtil.d(TAG, "onDestroy-------");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        DebugLogUtil.d(TAG, "onUnbind-------");
        return super.onUnbind(intent);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        DebugLogUtil.d(TAG, "onTaskRemoved----");
    }

    BroadcastReceiver clickReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            DebugLogUtil.d(TAG, "notificationReceiver  action: " + action);
            if (CLICK_ACTION.equals(action)) {
                // The click goes through the main-looper handler so the activity start and the
                // notification changes happen on the main thread.
                Message msg = new Message();
                msg.what = MSG_CLICK;
                handler.sendMessage(msg);
            }
        }
    };

    private void cancelNotification() {
        // stopForeground(true) also removes the notification, and the explicit cancel covers a
        // notification posted without foreground. Clearing the field makes the next refresh build
        // a new one.
        stopForeground(true);
        notificationManager.cancel(APP_NOTIFICATION_ID);
        notification = null;
    }

    private static final int MSG_CLICK = 0;
    private static final int MSG_UPDATE = 1;
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CLICK:
                    // The status bar collapse is delayed by 300 ms and runs after the activity
                    // start below.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            SystemUtils.collapseStatusBar(getApplicationContext());
                        }
                    }, 300L);
                    Intent intent = new Intent();
                    intent.setClassName(getPackageName(), DownloadManagerActivity.class.getName());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    if (removeSelfOnClick) {
                        updateForegroundState(false);
                        DebugLogUtil.d(TAG, "click notification and remove self");
                    }
                    break;
                case MSG_UPDATE:
                    updateNotification();
                    break;
            }
        }
    };

    private void updateNotification() {
        // The timestamp is taken when the refresh actually runs, so the two-second window is
        // measured from real refreshes and not from scheduled ones.
        lastUpdateTime = SystemClock.elapsedRealtime();
        Map<String, DownloadInfoObject> allInfoMap = getVisibleDownloadInfos();
        Collection<DownloadInfoObject> allInfo = allInfoMap.values();
        int allCount = allInfo.size();

        // With no visible tasks the notification is removed if one is shown; otherwise nothing
        // happens.
        if (allCount == 0) {
            if (notification != null) {
                updateForegroundState(false);
            }
            return;
        }

        int downloadingCount = 0;
        int finishCount = 0;
        int puaseCount = 0;
        int waitCount = 0;
        for (DownloadInfoObject object : allInfo) {
            int downloadState = object.getDownloadState();
            if (ApkState.isTaskDownloading(downloadState)) {
                downloadingCount++;
            } else if (ApkState.isTaskDownloadFinish(downloadState)) {
                finishCount++;
            } else if (ApkState.isTaskPaused(downloadState)) {
                puaseCount++;
            }
        }
        // Waiting is whatever is not downloading, finished or paused. For example, 5 visible tasks
        // with 2 downloading, 1 finished and 1 paused give 1 waiting.
        waitCount = allCount - downloadingCount - finishCount - puaseCount;

        String[] texts = buildNotificationTexts(downloadingCount, waitCount, puaseCount);
        // A new notification always starts with removeSelfOnClick false and in the foreground,
        // even when every task is already finished.
        if (notification == null) {
            removeSelfOnClick = false;
            showAppNotification(APP_NOTIFICATION_ID, texts);
        } else {
            // Finished tasks are left out of this sum, so it is zero only when every visible task
            // is finished. Three finished tasks, for example, give 0, so the notification becomes
            // clearable.
            boolean clearable = (downloadingCount + waitCount + puaseCount) == 0;
            removeSelfOnClick = clearable;
            refreshNotification(notification, APP_NOTIFICATION_ID, texts, clearable);
        }
    }

    // Refreshes the notification at most once every 2 seconds.
    private void scheduleNotificationUpdate() {
        // Coalesces bursts of events into one refresh. For example, last refresh at 10000 ms and
        // an event at 10500 ms give a delay of 1500 ms, so the refresh runs at 12000 ms. A later
        // event inside the window replaces the pending message instead of adding another.
        long now = SystemClock.elapsedRealtime();
        if ((now - lastUpdateTime) < 2000) {
            handler.removeMessages(MSG_UPDATE);
            long delayTime = 2000 - (now - lastUpdateTime);
            handler.sendEmptyMessageDelayed(MSG_UPDATE, delayTime);
        } else {
            // Once two seconds or more have passed, any pending delayed refresh is dropped and one
            // runs as soon as the handler gets to it.
            handler.removeMessages(MSG_UPDATE);
            handler.sendEmptyMessage(MSG_UPDATE);
        }
    }

    private Map<String, DownloadInfoObject> getVisibleDownloadInfos() {
        Map<String, DownloadInfoObject> originals = downloadManager.getDownloadInfos();
        // Filtering works on a copy, so the presenter's own map is never changed here.
        Map<String, DownloadInfoObject> results = new HashMap<String, DownloadInfoObject>(originals);
        try {
            List<String> keysNeedRemoved = new ArrayList<String>();
            for (Map.Entry<String, DownloadInfoObject> originalEntry : results.entrySet()) {
                DownloadInfoObject value = originalEntry.getValue();
                // Tasks with isShowUI false are left out of both the counts and the decision to
                // remove the notification.
                if (!value.isShowUI()) {
                    keysNeedRemoved.add(originalEntry.getKey());
                }
            }
            if (!keysNeedRemoved.isEmpty()) {
                for (String removeKey : keysNeedRemoved) {
                    results.remove(removeKey);
                }
            }
        } catch (Exception e) {
        }
        return results;
    }

    private void showAppNotification(int notificationId, String[] texts) {
        DebugLogUtil.d(TAG, "createAppNotification notificationId: " + notificationId);
        notification = buildNotification(texts);
        notification.when = System.currentTimeMillis();
        // FLAG_NO_CLEAR keeps the user from swiping the notification away while tasks are in
        // progress.
        notification.flags = Notification.FLAG_NO_CLEAR;

        notificationManager.notify(notificationId, notification);
        updateForegroundState(true);
    }

    private Notification buildNotification(String[] texts) {
        Intent intent = new Intent();
        intent.setAction(CLICK_ACTION);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every build reuse one PendingIntent for
        // the click broadcast.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
        Notification.Builder builder = new Notification.Builder(getApplicationContext())
                .setLargeIcon(largeIcon)
                .setSmallIcon(R.drawable.notification_icon_down)
                .setColor(getResources().getColor(R.color.notification_icon_down_color))
                .setContentTitle(texts[0])
                .setContentText(texts[1])
                .setContentIntent(pendingIntent);
        // Assigns the default notification channel, which newer Android versions require before
        // the notification is shown.
        NotificationChannelUtils.setDefaultChannelId(builder);
        return builder.build();
    }

    private void refreshNotification(Notification notification, int notificationId, String[] texts, boolean clearable) {
        // When tasks remain, the stored notification is marked no-clear and the service is put
        // back in the foreground with it. When every task is finished, foreground state is left
        // unchanged here.
        if (!clearable) {
            notification.flags = Notification.FLAG_NO_CLEAR;
            updateForegroundState(true);
        }
        // A new notification is built and posted under the same ID, but the stored field still
        // holds the first one built by showAppNotification.
        Notification nt = buildNotification(texts);
        notificationManager.notify(notificationId, nt);
    }

    /**
     * Returns the title in index 0 and the content in index 1. String resources are looked up by
     * name in the app package, with a singular variant for a count of 1 and a plural variant
     * otherwise. For example, 2 downloading, 1 waiting and 0 paused give a plural title with 3 and
     * content made of the plural downloading tip and the singular waiting tip.
     */
    private String[] buildNotificationTexts(int downloadingCount, int waitCount, int puaseCount) {
        String packageName = getPackageName();
        int allCount = downloadingCount + waitCount + puaseCount;
        String title;
        String content;
        String[] texts = new String[2];
        // Finished tasks are not counted, and updateNotification has already returned when no
        // tasks are visible, so zero here means every visible task is finished.
        if (allCount == 0) {
            int idf_tip = getResources().getIdentifier("storyjar_download_finish_title", "string", packageName);
            int idc_tip = getResources().getIdentifier("storyjar_download_finish_content", "string", packageName);
            texts[0] = getResources().getString(idf_tip);
            texts[1] = getResources().getString(idc_tip);
        } else {
            int idf_tip, idc_tip;
            String downloadTip = "";
            String waitTip = "";
            String pauseTip = "";

            if (downloadingCount > 0) {
                if (downloadingCount == 1) {
                    idc_tip = getResources().getIdentifier("storyjar_downloading_content", "string", packageName);
                    downloadTip = getResources().getString(idc_tip, downloadingCount);
                } else {
                    idc_tip = getResources().getIdentifier("storyjar_downloading_contents", "string", packageName);
                    downloadTip = getResources().getString(idc_tip, downloadingCount);
                }
            }

            if (waitCount > 0) {
                if (waitCount == 1) {
                    idc_tip = getResources().getIdentifier("storyjar_download_wait_content", "string", packageName);
                    waitTip = getResources().getString(idc_tip, waitCount);
                } else {
                    idc_tip = getResources().getIdentifier("storyjar_download_wait_contents", "string", packageName);
                    waitTip = getResources().getString(idc_tip, waitCount);
                }
            }

            if (puaseCount > 0) {
                if (puaseCount == 1) {
                    idc_tip = getResources().getIdentifier("storyjar_download_pause_content", "string", packageName);
                    pauseTip = getResources().getString(idc_tip, puaseCount);
                } else {
                    idc_tip = getResources().getIdentifier("storyjar_download_pause_contents", "string", packageName);
                    pauseTip = getResources().getString(idc_tip, puaseCount);
                }
            }

            int id_comma = getResources().getIdentifier("storyjar_comma", "string", packageName);
            String comma = getResources().getString(id_comma);
            if (allCount == 1) {
                idf_tip = getResources().getIdentifier("storyjar_downloading_title", "string", packageName);
                title = getResources().getString(idf_tip, allCount);
            } else {
                idf_tip = getResources().getIdentifier("storyjar_downloading_titles", "string", packageName);
                title = getResources().getString(idf_tip, allCount);
            }
            // The tips are joined in the fixed order downloading, waiting, paused, each followed
            // by the comma string.
            StringBuilder contentBuilder = new StringBuilder();
            if (!TextUtils.isEmpty(downloadTip)) {
                contentBuilder.append(downloadTip).append(comma);
            }
            if (!TextUtils.isEmpty(waitTip)) {
                contentBuilder.append(waitTip).append(comma);
            }
            if (!TextUtils.isEmpty(pauseTip)) {
                contentBuilder.append(pauseTip).append(comma);
            }
            String total = contentBuilder.toString();
            // Drops the last character to remove the trailing separator. Since allCount is above
            // 0, at least one count is positive and at least one tip has been appended.
            content = total.substring(0, total.length() - 1);
            texts[0] = title;
            texts[1] = content;
        }
        return texts;
    }

    /**
     * True promotes the service with the stored notification; false removes the notification,
     * leaves foreground and clears the stored field.
     */
    private void updateForegroundState(boolean foreground) {
        if (foreground) {
            startForeground(APP_NOTIFICATION_ID, notification);
        } else {
            cancelNotification();
        }
    }

}
