/*
 * Handler on the main looper that turns delayed messages into keyguard unlock requests. Code 1
 * unlocks at once by updating the SettingProvider instant-app unlock URI. Code 2 checks on a
 * worker thread whether the keyguard is inactive and only then asks RomCrossActivityManager to
 * unlock. The unlocking flag makes a code-2 message that arrives while a check is running return
 * without starting another one.
 */
package com.pritevik.navi.keyguard.instantapp.launch;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pritevik.navi.keyguard.appmanage.KeyguardCoveredCheckManager;
import com.pritevik.navi.keyguard.contrast.RomCrossActivityManager;
import com.pritevik.navi.keyguard.provider.SettingProvider;
import com.pritevik.navi.keyguard.instantapp.callback.ContextProvider;
import com.pritevik.storylocker.debug.DebugLogUtil;

public class UnLockKeyguardHandler extends Handler {
    private static final String TAG = "keyguard_instantapp_UnLockKeyguardHandler";
    private ContextProvider callback;
    /**
     * Set when a covered check begins and cleared on each early return, on a caught exception, and
     * at the end of the worker; it is read on the main thread and written from both threads.
     */
    private boolean unlocking;

    public UnLockKeyguardHandler(final ContextProvider callback) {
        // Binds to the main looper, so handleMessage runs on the UI thread whichever thread built
        // the handler.
        super(Looper.getMainLooper());
        this.callback = callback;
        this.unlocking = false;
    }

    @Override
    public void handleMessage(Message msg) {
        DebugLogUtil.d(TAG, "UnLockKeyguardHandler, msg: " + msg.what);
        switch (msg.what) {
            case 1:
                unlockKeyguard();
                break;
            case 2:
                unlockIfNotCovered(callback);
                break;
            default:
                break;
        }
    }

    private void unlockKeyguard() {
        try {
            // The update carries empty ContentValues and no selection, so only the URI matters;
            // any failure is logged and ignored.
            callback.getContext().getContentResolver().update(SettingProvider.instantAppUnlockUri, new ContentValues(),
                    null, null);
        } catch (final Exception e) {
            DebugLogUtil.e(TAG, "unLockKeyguard exception.", e);
        }
    }

    /**
     * The parameter receives the field itself from handleMessage, so the two always refer to the
     * same provider.
     */
    private void unlockIfNotCovered(final ContextProvider callback) {
        DebugLogUtil.i(TAG, "unLockKeyguardifNotCovered.");
        try {
            if (unlocking) {
                DebugLogUtil.d(TAG, "isUnLocking.");
                return;
            }
            unlocking = true;

            if (callback == null) {
                DebugLogUtil.d(TAG, "callback == null.");
                unlocking = false;
                return;
            }

            final Context context = callback.getContext();
            if (context == null) {
                DebugLogUtil.d(TAG, "context == null.");
                unlocking = false;
                return;
            }

            // The covered check runs off the main thread; notifyDoUnlockIfNeed is called only when
            // isKeyguardInactive returns true, and the flag is cleared once the check completes.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final boolean isNotCovered = KeyguardCoveredCheckManager.getInstance(context)
                            .isKeyguardInactive();
                    DebugLogUtil.d(TAG, "isNotCovered: " + isNotCovered);
                    if (isNotCovered) {
                        RomCrossActivityManager.getInstance().notifyDoUnlockIfNeed(context);
                    }
                    unlocking = false;
                }
            }).start();
        } catch (final Exception e) {
            DebugLogUtil.e(TAG, "unLockKeyguardifNotCovered exception.", e);
            unlocking = false;
        }
    }
}
