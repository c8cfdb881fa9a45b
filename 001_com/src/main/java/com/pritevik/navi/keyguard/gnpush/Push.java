/*
 * Receives push-arrived broadcasts and registers the device with the PushAgent SDK. One static
 * PushArrivedReceiver accepts only the push-arrived action once registered. It reads the json
 * extra inside a task posted through AsyncIoUtils, has PushManager parse it, and passes the parsed
 * data and the raw json to PushDispatcher. registerPushRid caches the registration id in a static
 * field and registers only when no id can be read.
 */
package com.pritevik.navi.keyguard.gnpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.pritevik.navi.keyguard.pressure.AsyncIoUtils;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.push.PushManager;
import com.smart.system.sdk.push.PushAgent;

import java.util.Map;
import java.util.Set;

/**
 * <p/>
 * Description: The push module.
 */
public class Push {
    private static final String TAG = "Keyguard_Push";

    public static class PushArrivedReceiver extends BroadcastReceiver {
        private static PushArrivedReceiver instance = new PushArrivedReceiver();

        public static void registerReceiver(Context context) {
            IntentFilter filterAction = new IntentFilter();
            filterAction.addAction("com.pritevik.keyguard_ActionPushArrived");
            try {
                // A registration failure is only logged and not rethrown.
                context.registerReceiver(instance, filterAction);
            } catch (Exception e) {
                DebugLogUtil.d(TAG, "register receiver failed");
            }
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            DebugLogUtil.d(TAG, "---onReceive---->" + intent.getAction());
            if(!"com.pritevik.keyguard_ActionPushArrived".equals(intent.getAction())) {
                return;
            }
            // The json is handled inside a posted runnable rather than directly in onReceive.
            AsyncIoUtils.postRunnable(new Runnable() {
                @Override
                public void run() {
                    handlePushArrived(context, intent);
                }
            },null);
        }

        private void handlePushArrived(final Context context, Intent intent) {
            DebugLogUtil.d(TAG, "Action_PushInfo 2");
            final String json = intent.getStringExtra("extra_json");
            DebugLogUtil.d(TAG, "---onReceive---->" + json);
            // A missing extra ends handling without any further action.
            if (json != null) {
                PushManager.getInstance().handlePushInfo(context, json,
                        new PushManager.OnPushHandleListener() {
                            @Override
                            public void onHandle(Map<PushManager.PUSH_TYPE, Set<Object>> data) {
                                PushDispatcher.dispatchPushByType(
                                        context, data, json);
                            }
                        });
            }
        }
    }

    /**
     * Cached for the whole process and set only from readRid.
     */
    private static String rid;

    public static String readRid(Context context) {
        return PushAgent.readRid(context);
    }

    public static void registerPushRid(Context context) {
        // A cached rid skips both the read and the registration. When registration is triggered
        // the field stays empty, so the next call reads it again.
        if (TextUtils.isEmpty(rid)) {
            rid = readRid(context);
            DebugLogUtil.d(TAG, String.format("registerPushRid readRid rid : %s", rid));
            if (TextUtils.isEmpty(rid)) {
                registerPush(context);
            }
        }
    }

    private static void registerPush(Context context) {
        PushAgent.register(context);
    }
}
