package com.pritevik.storylocker.restart;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Process;

import com.pritevik.storylocker.debug.DebugLogUtil;

/**
 * Restarts the app's process to take new settings: a restart is scheduled as an alarm (within a
 * window after the time given) and done, when it comes, by ending the process so the system
 * starts the lock screen anew.
 */
public class RestartManager {
    public static final String ACTION_RESTART = "com.pritevik.storylocker.action.RESTART";
    private static final String TAG = "RestartManager";
    private static RestartManager sInstance;
    private final Context mContext;
    private boolean mRegistered;

    private RestartManager(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized RestartManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new RestartManager(context);
        }
        return sInstance;
    }

    /** Schedules the restart at {@code atMillis}, within {@code windowMillis} after it. */
    public static void sendSchedule(Context context, long atMillis, long windowMillis) {
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarms == null) {
            return;
        }
        Intent intent = new Intent(ACTION_RESTART).setPackage(context.getPackageName());
        PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarms.setWindow(AlarmManager.RTC, atMillis, Math.max(0, windowMillis), pending);
        DebugLogUtil.d(TAG, "restart scheduled at " + atMillis);
    }

    /** Listens for the scheduled restart. */
    public synchronized void register() {
        if (mRegistered) {
            return;
        }
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                DebugLogUtil.mustLog(TAG, "restarting");
                Process.killProcess(Process.myPid());
            }
        };
        IntentFilter filter = new IntentFilter(ACTION_RESTART);
        if (Build.VERSION.SDK_INT >= 33) {
            mContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // No flag keeps it to this app below API 33: a permission that only this app holds does.
            mContext.registerReceiver(receiver, filter, mContext.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
        mRegistered = true;
    }
}
