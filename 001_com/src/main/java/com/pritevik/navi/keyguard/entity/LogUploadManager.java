/*
 * Uploads analytics logs and collected error info, and re-arms the log-upload alarm on each
 * attempt. A single lazily created instance registers itself with NetworkChangeManager. On any
 * network state change it queues an upload on the worker pool once the configured interval has
 * passed since the last permitted upload. The interval comes from a stored hours:minutes
 * preference and falls back to two hours when that cannot be parsed.
 */
package com.pritevik.navi.keyguard.entity;

import android.content.Context;

import com.pritevik.navi.keyguard.alarm.AlarmControlManager;
import com.pritevik.navi.keyguard.download.NetAccessUtils;
import com.pritevik.navi.keyguard.v.InfoCollection;
import com.pritevik.storylocker.analysis.HKAgent;
import com.pritevik.storylocker.data.AppPreferencesBase;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.network.NetworkChangeListener;
import com.pritevik.storylocker.network.NetworkChangeManager;
import com.pritevik.storylocker.thread.ImmediateAndQuickWorkerPool;
import com.pritevik.storylocker.thread.Worker;

public class LogUploadManager implements NetworkChangeListener {
	private static LogUploadManager instance;
    /**
     * Set only after an upload passes the network check; it stays 0 until then, so the first
     * network change after creation always queues an upload.
     */
    private long lastUploadTime;
    private Context context;
    private String logTag = "LogUploadTime";

    private LogUploadManager(Context context) {
        this.context = context;
    }

    /**
     * The listener is registered only by the call that finds no instance, so it is added once;
     * context arguments on later calls are ignored.
     */
    public static LogUploadManager getInstance(Context context) {
        if (instance == null) {
            createInstance(context);
            registerNetworkListener();
        }
        return instance;
    }

    private static void registerNetworkListener() {
        NetworkChangeManager.getInstance().addNetworkChangeListener(instance);
    }

    private void uploadLogs() {
        HKAgent.uploadAllLog(context, true);
        InfoCollection.getInstance().uploadAllErrorInfo(context);
    }

    private void performUpload() {
        // The alarm is cancelled and restarted before the network check, so the timer is reset
        // even when the upload is then skipped.
        AlarmControlManager.getInstance(context).cancelUploadLogAlarm();
        AlarmControlManager.getInstance(context).startUploadLogAlarm();
        if (NetAccessUtils.checkAccess(context, 17)) {
            HKAgent.uploadAdMonitorWhenLogUpload(context);
            uploadLogs();
            lastUploadTime = System.currentTimeMillis();
        } else {
            DebugLogUtil.d(logTag, "uploadLogByTiming abort, because of accessToNetwork.");
        }
    }

    @Override
    public void onNetworkStateChange(Context context, boolean connected) {
        // The connected flag is not consulted, so a change in either direction qualifies once the
        // interval has elapsed.
        if (System.currentTimeMillis() > lastUploadTime + getUploadIntervalMillis()) {
            scheduleUpload();
        }
    }

    private static void createInstance(Context context) {
        synchronized (LogUploadManager.class) {
            if (instance == null) {
                instance = new LogUploadManager(context);
            }
        }
    }

    public long getUploadIntervalMillis() {
        String logUpManager = AppPreferencesBase.getLogUploadTime(this.context);
        long uploadIntervalMillis = 2 * 60 * 60 * 1000;
        try {
            int hour = Integer.parseInt(logUpManager.split(":")[0]);
            int min = Integer.parseInt(logUpManager.split(":")[1]);
            // For example "1:30" gives (1 * 60 + 30) * 60 * 1000 = 5,400,000 ms; a null
            // preference, a missing colon or non-numeric parts leave the 7,200,000 ms default.
            uploadIntervalMillis = (hour * 60 + min) * 60L * 1000L;
        } catch (Exception e) {
            DebugLogUtil.d(logTag, "getLogUpLoadTime() parse time error");
            // default 2 hours
        }
        return uploadIntervalMillis;
    }

    public void scheduleUpload() {
        ImmediateAndQuickWorkerPool.getInstance().execute(new Worker() {

            @Override
            protected void runTask() {
                performUpload();
            }
        });
    }
}
