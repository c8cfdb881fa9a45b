/*
 * Installs itself as the process-wide uncaught-exception handler. For the main app process and the
 * systemui process, it counts crashes in stored per-interval counters and always passes the crash
 * on to the handler that was installed before it. init must run first, because it sets the
 * context, the process name that scopes the preferences file, and both threshold tables.
 * handleCrash compares the gap since the previous crash against each interval. The first time a
 * counter reaches its limit, it collects error info and wipes app data; once data has been wiped,
 * reaching a limit uninstalls the package instead, and either outcome ends by force-stopping the
 * package.
 */
package com.pritevik.navi.keyguard.crash;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Process;
import android.util.LongSparseArray;

import com.pritevik.navi.keyguard.v.InfoCollection;
import com.pritevik.storylocker.analysis.HKAgent;
import com.pritevik.storylocker.config.ServerSettingsPreference;
import com.pritevik.storylocker.data.DataCleanManager;
import com.pritevik.storylocker.data.DataReserve;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.util.AppOperateUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Lazily created single instance returned by getInstance and shared by init and the handler.
     */
    private static CrashHandler instance;
    private Context context;
    /**
     * Lower limits used once the data-cleared flag is set; it has the same interval keys as
     * normalThresholds, so each interval maps to one counter key in both modes.
     */
    private LongSparseArray<Integer> clearedThresholds;
    /**
     * Handler installed before init; every path in uncaughtException ends by delegating to it, so
     * the normal crash handling still runs.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;
    private LongSparseArray<Integer> normalThresholds;
    /**
     * Cached result of getProcessName; it also names the preferences file, so each process keeps
     * its own crash counters.
     */
    private String processName;
    /**
     * Matched against the class of the top stack frame, and only consulted for crashes in the
     * systemui process.
     */
    private final String[] ignoredClassPrefixes = {"com.android.systemui.volume", "com.android.systemui.statusbar"};
    /**
     * Matched as substrings of the exception message, not against its type, so any exception whose
     * message names one of these is treated as a dead exception.
     */
    private final String[] ignoredExceptionNames = {"android.os.DeadObjectException", "android.os.DeadSystemException"};

    private CrashHandler() {
    }

    /**
     * True when the innermost frame's class name starts with one of ignoredClassPrefixes; a null
     * throwable, frame or class name gives false.
     */
    private boolean isFromIgnoredClass(Throwable th) {
        if (th != null && th.getStackTrace()[0] != null && th.getStackTrace()[0].getClassName() != null) {
            for (String prefix : this.ignoredClassPrefixes) {
                if (th.getStackTrace()[0].getClassName().startsWith(prefix)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    private void saveLastTime(long time) {
        // commit writes synchronously, so the value is stored before the handler chain continues
        // with the dying process.
        SharedPreferences.Editor edit = this.context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE).edit();
        edit.putLong("last_time_millis", time);
        edit.commit();
    }

    public static CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    private long getLastTime() {
        return this.context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE).getLong("last_time_millis", 0L);
    }

    /**
     * Looks up this pid among the running app processes once and caches the name; if the lookup
     * throws or finds no match, the cache keeps "unknown" and preferences go to
     * "unknown.CrashHandler".
     */
    private String getProcessName() {
        if (this.processName == null) {
            this.processName = "unknown";
            try {
                int myPid = Process.myPid();
                Iterator<ActivityManager.RunningAppProcessInfo> it = ((ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses().iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    ActivityManager.RunningAppProcessInfo next = it.next();
                    if (next.pid == myPid) {
                        this.processName = next.processName;
                        break;
                    }
                }
            } catch (Exception e) {
                DebugLogUtil.e("CrashHandler", "getProcessName: " + e.getMessage());
            }
        }
        return this.processName;
    }

    /**
     * Reads the field directly rather than calling getProcessName, so it relies on init having
     * filled processName.
     */
    private String getPrefsName() {
        return this.processName + ".CrashHandler";
    }

    private void clearDataClearedFlag() {
        SharedPreferences.Editor edit = this.context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE).edit();
        edit.remove("data_cleared_flag");
        edit.commit();
    }

    private void clearLastTime() {
        SharedPreferences.Editor edit = this.context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE).edit();
        edit.remove("last_time_millis");
        edit.commit();
    }

    /**
     * Falls back to the given context when getApplicationContext returns null, and resolves the
     * process name before any preference access.
     */
    public void init(Context context) {
        Context applicationContext = context.getApplicationContext();
        this.context = applicationContext;
        if (applicationContext == null) {
            this.context = context;
        }
        this.processName = getProcessName();
        // interval in ms -> number of crashes within that interval that triggers recovery
        this.normalThresholds = new LongSparseArray<>();
        this.normalThresholds.put(180000L, 3);
        this.normalThresholds.put(3600000L, 5);
        this.normalThresholds.put(86400000L, 6);
        // Stricter limits after a wipe: for example, two crashes within three minutes trigger
        // instead of three.
        this.clearedThresholds = new LongSparseArray<>();
        this.clearedThresholds.put(180000L, 2);
        this.clearedThresholds.put(3600000L, 3);
        this.clearedThresholds.put(86400000L, 4);
        // Saved before replacing it, so uncaughtException can chain to it.
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override // java.lang.Thread.UncaughtExceptionHandler
    public void uncaughtException(Thread thread, Throwable th) {
        // Removes the package name from the process name: the main process gives "",
        // "<package>:remote" gives ":remote", and the systemui process, whose name lacks the
        // package, stays "com.android.systemui".
        String processSuffix = this.processName.replace(this.context.getPackageName(), "");
        int processType;
        switch (processSuffix) {
            case ":cmgame":
                processType = 8;
                break;
            case ":detail":
                processType = 5;
                break;
            case ":channel":
                processType = 6;
                break;
            case ":remote":
                processType = 2;
                break;
            case "":
                processType = 1;
                break;
            case ":sta":
                processType = 3;
                break;
            case "com.android.systemui":
                processType = 0;
                break;
            case ":baice":
                processType = 7;
                break;
            case ":umengck":
                processType = 4;
                break;
            default:
                processType = -1;
                break;
        }
        // Only type 0 (systemui) and type 1 (main process) reach the crash counter; every other
        // type switches off at most one server setting and delegates at once.
        if (processType != 0) {
            if (processType != 1) {
                // Types 2 and 3 turn off the open-screen SDK switch, 4 turns off Coolook and 6 the
                // surprise plugin; types 5, 7, 8 and unknown processes change nothing.
                if (processType != 2 && processType != 3) {
                    if (processType == 4) {
                        ServerSettingsPreference.setCoolookEnable(this.context, false);
                    } else if (processType == 6) {
                        ServerSettingsPreference.setSurprisePluginSystemSwitch(this.context, false);
                    }
                } else {
                    ServerSettingsPreference.setOpenScreenSdkSwitchIsOpen(this.context, false);
                }
                this.defaultHandler.uncaughtException(thread, th);
                return;
            }
        } else {
            // Systemui crashes report the full stack trace and message as an analytics event
            // first, even when the crash is then ignored.
            StringWriter stringWriter = new StringWriter();
            th.printStackTrace(new PrintWriter(stringWriter));
            List eventValues = new ArrayList<>();
            eventValues.add(stringWriter.toString());
            eventValues.add(th.getMessage());
            HKAgent.onCommonEvent(this.context, 2300000, eventValues);
            // Crashes whose top frame lies in the systemui volume or status bar packages are
            // passed on without counting.
            if (isFromIgnoredClass(th)) {
                this.defaultHandler.uncaughtException(thread, th);
                return;
            }
        }
        // Exceptions whose message names a dead-object or dead-system error are passed on without
        // being counted.
        if (!isDeadException(th)) {
            handleCrash();
        }
        this.defaultHandler.uncaughtException(thread, th);
    }

    /**
     * Outside systemui, it first kills the first process named "com.android.systemui" it finds; in
     * every case it then force-stops this package.
     */
    private void forceStopApp() {
        ActivityManager activityManager = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
        if (!"com.android.systemui".equals(this.processName)) {
            Iterator<ActivityManager.RunningAppProcessInfo> it = activityManager.getRunningAppProcesses().iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                ActivityManager.RunningAppProcessInfo next = it.next();
                if ("com.android.systemui".equals(next.processName)) {
                    Process.killProcess(next.pid);
                    break;
                }
            }
        }
        activityManager.forceStopPackage(this.context.getPackageName());
    }

    /**
     * Set after a data wipe; it selects clearedThresholds until clearDataClearedFlag removes it.
     */
    private boolean isDataCleared() {
        return this.context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE).getBoolean("data_cleared_flag", false);
    }

    private void clearIntervalCount(long interval) {
        SharedPreferences.Editor edit = this.context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE).edit();
        edit.remove("count_of_interval_group_" + interval);
        edit.commit();
    }

    /**
     * Checks the message text only; a null throwable or message gives false.
     */
    private boolean isDeadException(Throwable th) {
        if (th != null && th.getMessage() != null) {
            for (String exceptionName : this.ignoredExceptionNames) {
                if (th.getMessage().contains(exceptionName)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    // Counts crashes per interval; too many crashes clear the app data first, then uninstall the app.
    private void handleCrash() {
        boolean clearFlag;
        boolean forceStop;
        // Read before being overwritten on the next line, so the gap below runs from the previous
        // crash to this one; the first crash reads 0.
        long lastTime = getLastTime();
        long currentTimeMillis = System.currentTimeMillis();
        saveLastTime(currentTimeMillis);
        boolean isDataCleared = isDataCleared();
        LongSparseArray<Integer> thresholds = isDataCleared ? this.clearedThresholds : this.normalThresholds;
        // Stays true only if every group checked had a nonzero count that expired; a zero count
        // also makes it false.
        boolean allGroupsReset = true;
        int i = 0;
        // LongSparseArray iterates keys in ascending order, so the three-minute group is checked
        // first and can stop the loop before the longer groups are updated.
        while (true) {
            if (i < thresholds.size()) {
                long interval = thresholds.keyAt(i);
                int threshold = thresholds.valueAt(i).intValue();
                int intervalCount = getIntervalCount(interval);
                // A counter expires only when the gap since the previous crash reaches its
                // interval. For example, in normal mode, crashes at 0 s, 60 s and 120 s give
                // three-minute counts of 1, 2 and then 3, and the third crash hits the limit of 3.
                if (intervalCount != 0 && currentTimeMillis - lastTime >= interval) {
                    intervalCount = 0;
                    clearIntervalCount(interval);
                } else {
                    allGroupsReset = false;
                }
                int nextCount = intervalCount + 1;
                if (nextCount >= threshold) {
                    // In cleared mode the package uninstalls itself; clearFlag takes
                    // allGroupsReset as evaluated up to this group.
                    if (isDataCleared) {
                        AppOperateUtils.unInstallApp(this.context, this.context.getPackageName());
                        clearFlag = allGroupsReset;
                    } else {
                        // On the first trigger, error info is collected, zipped and partially
                        // stored before the data clean. Counters, the last time and the flag are
                        // erased, and the flag is written true last so the next crash uses
                        // clearedThresholds.
                        InfoCollection.getInstance().collectErrorInfo(this.context);
                        InfoCollection.getInstance().zipDestPath(this.context);
                        DataReserve.storePartialState(this.context);
                        resetCounters(thresholds);
                        DataCleanManager.cleanApplicationData(this.context);
                        setDataCleared(true);
                        clearFlag = false;
                    }
                    forceStop = true;
                    break;
                } else {
                    // Below the limit, the incremented count is stored and the next interval group
                    // is checked.
                    setIntervalCount(interval, nextCount);
                    i++;
                }
            } else {
                // No limit was reached. If every group expired, for example in cleared mode with
                // counts 1, 1, 1 and a crash two days later, the flag is removed and normal
                // thresholds apply again.
                clearFlag = allGroupsReset;
                forceStop = false;
                break;
            }
        }
        if (clearFlag) {
            clearDataClearedFlag();
        }
        if (forceStop) {
            forceStopApp();
        }
    }

    /**
     * Removes the last-crash time, every interval counter in the given table and the data-cleared
     * flag; handleCrash sets the flag again right after.
     */
    private void resetCounters(LongSparseArray<Integer> thresholds) {
        clearLastTime();
        for (int i = 0; i < thresholds.size(); i++) {
            clearIntervalCount(thresholds.keyAt(i));
        }
        clearDataClearedFlag();
    }

    /**
     * The counter key holds the interval in ms, for example "count_of_interval_group_180000"; a
     * missing key reads as 0.
     */
    private int getIntervalCount(long time) {
        return this.context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE).getInt("count_of_interval_group_" + time, 0);
    }

    private void setIntervalCount(long time, int count) {
        SharedPreferences.Editor edit = this.context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE).edit();
        edit.putInt("count_of_interval_group_" + time, count);
        edit.commit();
    }

    private void setDataCleared(boolean dataCleared) {
        SharedPreferences.Editor edit = this.context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE).edit();
        edit.putBoolean("data_cleared_flag", dataCleared);
        edit.commit();
    }
}
