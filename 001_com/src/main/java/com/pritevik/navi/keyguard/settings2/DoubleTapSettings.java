/*
 * Holds one process-wide cached flag for the double-tap lock setting, which is read from
 * UserSettingsPreference. register subscribes the shared instance to user-unlock events and starts
 * an asynchronous load. Later unlocks reread the value synchronously, and refreshDoubleTapState
 * reloads it in the background. Until a load finishes, isDoubleTapOpen reports the initial false.
 */
package com.pritevik.navi.keyguard.settings2;

import android.content.Context;

import com.pritevik.storylocker.data.UserSettingsPreference;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.thread.ImmediateAndQuickWorkerPool;
import com.pritevik.storylocker.thread.Worker;
import com.pritevik.storylocker.unlock.UserUnLockedListener;
import com.pritevik.storylocker.unlock.UserUnlockedManager;

public class DoubleTapSettings implements UserUnLockedListener {
    private static DoubleTapSettings instance = new DoubleTapSettings();

    public static DoubleTapSettings getInstance() {
        return instance;
    }

    private boolean doubleTapOpen = false;

    /**
     * Only the submission of the task runs under the lock. The preference read and the assignment
     * happen later on a pool thread, so a caller can still see the old value right after this
     * returns.
     */
    private synchronized void loadDoubleTapState(final Context context) {
        ImmediateAndQuickWorkerPool.getInstance().execute(new Worker() {
            @Override
            protected void runTask() {
                doubleTapOpen = UserSettingsPreference
                        .getDoubleDesktopLockState(context);
                DebugLogUtil.d("KeyguardSettingsData", "isDoubleTapOpen......="
                        + doubleTapOpen);
            }

        });
    }

    @Override
    public void onUserUnlocked(Context context) {
       doubleTapOpen = UserSettingsPreference
               .getDoubleDesktopLockState(context);
    }
    
    public void refreshDoubleTapState(Context context) {
    	loadDoubleTapState(context);
    }

    public void register(Context context) {
        UserUnlockedManager.getInstance().addUserUnLockedListener(this);
        loadDoubleTapState(context);
    }

    public boolean isDoubleTapOpen() {
        return doubleTapOpen;
    }

 

}
