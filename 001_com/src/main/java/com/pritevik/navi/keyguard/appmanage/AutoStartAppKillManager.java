package com.pritevik.navi.keyguard.appmanage;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.pritevik.storylocker.config.Config;
import com.pritevik.storylocker.debug.DebugLogUtil;

import java.util.List;

/**
 * Ends the blacklisted apps' background processes: after each unlock at the server's delays, and
 * while the process-change list is non-empty, by polling at its minimum interval.
 */
public class AutoStartAppKillManager {
    private static final String TAG = "AutoStartAppKillManager";
    private static AutoStartAppKillManager sInstance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean unlockReceiverRegistered;
    private boolean observing;

    private final BroadcastReceiver unlockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            for (final long delay : Config.getUnlockAutoStartKillDelayTimesFromCache(context)) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        kill(Config.getUnlockAutoStartKillBlackListFromCache(context));
                    }
                }, delay);
            }
        }
    };

    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            if (observing) {
                kill(Config.getProcessChangeKillBlackListFromCache(context));
                handler.postDelayed(this, Math.max(1000, Config.getProcessChangeKillMinInterval()));
            }
        }
    };

    private AutoStartAppKillManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AutoStartAppKillManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AutoStartAppKillManager(context);
        }
        return sInstance;
    }

    public synchronized void registerUnlockReceiver() {
        if (!unlockReceiverRegistered) {
            context.registerReceiver(unlockReceiver, new IntentFilter(Intent.ACTION_USER_PRESENT));
            unlockReceiverRegistered = true;
        }
    }

    public synchronized void unregisterUnlockReceiver() {
        if (unlockReceiverRegistered) {
            context.unregisterReceiver(unlockReceiver);
            unlockReceiverRegistered = false;
        }
    }

    public synchronized void registerProcessObserver() {
        if (!observing) {
            observing = true;
            handler.post(poll);
        }
    }

    public synchronized void releaseProcessObserver() {
        observing = false;
        handler.removeCallbacks(poll);
    }

    private void kill(List<String> packages) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (String pkg : packages) {
            DebugLogUtil.d(TAG, "kill " + pkg);
            am.killBackgroundProcesses(pkg);
        }
    }
}
