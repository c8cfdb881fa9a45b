/*
 * Reports analytics events for the package's "detail", "remote" and "umengck" subprocesses, at
 * most once per eight hours for each one. There are three triggers: a broadcast sent when a
 * subprocess starts, which carries the process name; network state changes; and day changes. The
 * last two walk the running processes whose names start with the package name. register must be
 * called to hook up all three triggers. Each report runs on NotImmediateWorkerPool, and each
 * process's last report time is read from and written back to AppMultiProcessPreferenceBase.
 */
package com.pritevik.navi.keyguard.statistics;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.pritevik.storylocker.analysis.HKAgent;
import com.pritevik.storylocker.data.AppMultiProcessPreferenceBase;
import com.pritevik.storylocker.date.DateChangeListener;
import com.pritevik.storylocker.date.DateChangeManager;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.network.NetworkChangeListener;
import com.pritevik.storylocker.network.NetworkChangeManager;
import com.pritevik.storylocker.thread.NotImmediateWorkerPool;
import com.pritevik.storylocker.thread.Worker;

import java.util.ArrayList;
import java.util.List;

public class ProcessStatsManager extends BroadcastReceiver implements NetworkChangeListener, DateChangeListener {

    /**
     * Double-checked locking creates one instance lazily; the volatile field makes the fully built
     * instance visible to other threads.
     */
    public static ProcessStatsManager getInstance() {
        if (sInstance == null) {
            synchronized (ProcessStatsManager.class) {
                if (sInstance == null) {
                    sInstance = new ProcessStatsManager();
                }
            }
        }
        return sInstance;
    }

    private volatile static ProcessStatsManager sInstance = null;

    @Override
    public void onNetworkStateChange(Context context, boolean connected) {
        // When the activity service is unavailable nothing is reported; otherwise each matching
        // running process gets a "network_change" report.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            List<ActivityManager.RunningAppProcessInfo> infoList = am.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo procInfo : infoList) {
                // The prefix test also matches the main process, but its name has no ":" suffix,
                // so reportProcessStats falls to the default case and reports nothing.
                if (procInfo.processName.startsWith(context.getPackageName())) {
                    reportProcessStats(context, "network_change", procInfo.processName);
                }
            }
        }
    }

    @Override
    public void onOneDayChange(Context context) {
        // Same walk as onNetworkStateChange, tagging each matching process with the scene
        // "date_change".
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            List<ActivityManager.RunningAppProcessInfo> infoList = am.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo procInfo : infoList) {
                if (procInfo.processName.startsWith(context.getPackageName())) {
                    reportProcessStats(context, "date_change", procInfo.processName);
                }
            }
        }
    }

    // 接收进程启动的广播，记录该进程的数据统计
    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the subprocess-started action is handled; the process name comes from the
        // "process_name" extra and is reported with the scene "app_create".
        if (intent != null && !TextUtils.isEmpty(intent.getAction())
                && "com.pritevik.keyguard.action.SUB_PROCESS_STARTED".equals(intent.getAction())) {
            String processName = intent.getStringExtra("process_name");
            reportProcessStats(context, "app_create", processName);
        }
    }

    /**
     * Hooks this instance to all three triggers: the started-broadcast receiver, DateChangeManager
     * and NetworkChangeManager.
     */
    public void register(Context context) {
        IntentFilter f = new IntentFilter("com.pritevik.keyguard.action.SUB_PROCESS_STARTED");
        context.registerReceiver(this, f);

        DateChangeManager.getInstance().addDateChangeListener(this);
        NetworkChangeManager.getInstance().addNetworkChangeListener(new NetworkChangeListener[]{this});
    }

    // 数据统计
    private void reportProcessStats(final Context context, final String scene, final String processName) {
        NotImmediateWorkerPool.getInstance().execute(new Worker() {
            @Override
            protected void runTask() {
                List<String> statEids = new ArrayList<String>();
                // The cool-down window is 8 × 60 × 60 × 1000 = 28,800,000 ms, i.e. eight hours.
                long diffTime = 8 * 60 * 60 * 1000L;
                long currentTime = 0L;
                long lastTime = 0L;
                boolean emptrlate = false;
                // Removes the "package:" prefix, e.g. "pkg:detail" becomes "detail"; names without
                // that prefix are left unchanged and reach the default case.
                String simpleProcessName = processName.replace(context.getPackageName() + ":", "");
                switch (simpleProcessName) {
                    case "detail":
                        lastTime = AppMultiProcessPreferenceBase.getProcessStatsLastTimeDetail(context);
                        currentTime = System.currentTimeMillis();
                        // The absolute difference is used, so a clock moved back by more than
                        // eight hours also opens the window. Example: last 1,000,000 and now
                        // 30,000,000 give 29,000,000 > 28,800,000, so an event is sent.
                        emptrlate = (Math.abs(currentTime - lastTime) > diffTime);
                        DebugLogUtil.d("ProcessStatsManager",
                                "DETAIL: scene=" + scene + ", lastTime=" + lastTime + ", currentTime="
                                        + currentTime + ", coolDown=" + emptrlate);
                        if (emptrlate) {
                            statEids.add("detail");
                            statEids.add(scene);
                            // The event carries two values, the short process name and then the
                            // scene.
                            HKAgent.onCommonEvent(context, 2180001, statEids);
                            // The time is stored only after an event is sent, so suppressed calls
                            // do not push the window forward.
                            AppMultiProcessPreferenceBase.setProcessStatsLastTimeDetail(context, currentTime);
                        }
                        break;
                    // Same cool-down logic as "detail", with its own stored time.
                    case "remote":
                        lastTime = AppMultiProcessPreferenceBase.getProcessStatsLastTimeRemote(context);
                        currentTime = System.currentTimeMillis();
                        emptrlate = (Math.abs(currentTime - lastTime) > diffTime);
                        DebugLogUtil.d("ProcessStatsManager",
                                "REMOTE: scene=" + scene + ", lastTime=" + lastTime + ", currentTime="
                                        + currentTime + ", coolDown=" + emptrlate);
                        if (emptrlate) {
                            statEids.add("remote");
                            statEids.add(scene);
                            HKAgent.onCommonEvent(context, 2180001, statEids);
                            AppMultiProcessPreferenceBase.setProcessStatsLastTimeRemote(context, currentTime);
                        }
                        break;
                    // Same again for "umengck", with its own stored time.
                    case "umengck":
                        lastTime = AppMultiProcessPreferenceBase.getProcessStatsLastTimeUmengck(context);
                        currentTime = System.currentTimeMillis();
                        emptrlate = (Math.abs(currentTime - lastTime) > diffTime);
                        DebugLogUtil.d("ProcessStatsManager",
                                "UMENGCK: scene=" + scene + ", lastTime=" + lastTime + ", currentTime="
                                        + currentTime + ", coolDown=" + emptrlate);
                        if (emptrlate) {
                            statEids.add("umengck");
                            statEids.add(scene);
                            HKAgent.onCommonEvent(context, 2180001, statEids);
                            AppMultiProcessPreferenceBase.setProcessStatsLastTimeUmengck(context, currentTime);
                        }
                        break;
                    // Process names other than the three above are not reported.
                    default:
                        break;
                }
            }
        });
    }
}
