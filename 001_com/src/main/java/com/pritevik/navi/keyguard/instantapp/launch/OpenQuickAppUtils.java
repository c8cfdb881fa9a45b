/*
 * Launches an app through the "com.evbeto.agileapp.action.LAUNCH" action, passing the target
 * package, page path and source package as extras, then may schedule a delayed unlock message on
 * an UnLockKeyguardHandler. If startActivity throws, the exception is logged and no message is
 * scheduled.
 */
package com.pritevik.navi.keyguard.instantapp.launch;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.instantapp.utils.StringUtils;

public class OpenQuickAppUtils {
    private static final String TAG = "keyguard_instantapp_OpenQuickAppUtils";

    /**
     * Type 0 and unknown types do nothing. Types 1 and 2 remove any pending message with the same
     * code and post a new one due in 2000 ms, so repeated launches push the unlock back instead of
     * stacking it. A null handler with type 1 or 2 throws, and startApp catches and logs that.
     */
    private static void delayUnlockMessage(final UnLockKeyguardHandler callback, final int type) {
        switch (type) {
            case 0:
                break;
            case 1:
                callback.removeMessages(1);
                callback.sendEmptyMessageDelayed(1, 2000);
                break;
            case 2:
                callback.removeMessages(2);
                callback.sendEmptyMessageDelayed(2, 2000);
                break;
            default:
                break;
        }
    }

    @NonNull
    private static Intent buildLaunchIntent(final String packageName, final String fromPackageName, final String path) {
        final Intent intent = new Intent();
        intent.setAction("com.evbeto.agileapp.action.LAUNCH");
        //agile app
        intent.putExtra("EXTRA_APP", packageName);
        //activity page
        if (StringUtils.isNull(path)) {
            intent.putExtra("EXTRA_PATH", "/");
        } else {
            intent.putExtra("EXTRA_PATH", path);
        }
        //source app
        intent.putExtra("EXTRA_LAUNCH_FROM", "{\"packageName\":\"" + fromPackageName + "\"}");
        // NEW_TASK lets the launch start from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static void startApp(final String aglinePackageName, final String fromPackageName, final String path,
            final Context context, final UnLockKeyguardHandler callback, final int removeMessageType) {
        DebugLogUtil.d(TAG, "startAglinApp, packageName: " + aglinePackageName + ", fromWhere: " + fromPackageName
                + ", page: " + path + ", flag: " + removeMessageType);
        try {
            context.startActivity(buildLaunchIntent(aglinePackageName, fromPackageName, path));
            delayUnlockMessage(callback, removeMessageType);
        } catch (final Exception e) {
            DebugLogUtil.e(TAG, "startAglinApp exception.", e);
        }
    }
}
