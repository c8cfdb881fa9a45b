/*
 * Queues heads-up notifications that arrive by an in-package broadcast and shows them one at a
 * time through a HeadsUpController. show() packs an id and a Notification into a broadcast, and
 * the registered receiver skips ids already pending and posts the rest to a main-looper handler.
 * The handler adds them to an insertion-ordered map and calls showNext. The controller's dismiss
 * callback posts a second message that drops the shown entry and advances. registerReceiver must
 * be called on the singleton before any broadcast is handled, and the map and current id change
 * only inside handler messages.
 */
package com.pritevik.navi.keyguard.headsup;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.pritevik.storylocker.debug.DebugLogUtil;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Custom HeadsUp 队列，通过广播接收通知，并依次交给 {@link HeadsUpController} 显示。
 */
public class CustomHeadsUpQueue {
    private static final String TAG = "CustomHeadsUpQueue";

    private static final String ACTION = "com.pritevik.navi.keyguard.headsup.ACTION_CUSTOM_HEADS_UP";
    private static final String EXTRA_KEY = "headsUpId";
    private static final String EXTRA_NTF = "notification";
    /**
     * Marks "nothing on screen" in current and is the default when the id extra is missing, so an
     * id equal to Integer.MIN_VALUE is always discarded by the receiver.
     */
    private static final int NONE = Integer.MIN_VALUE;

    /**
     * Created on the first getInstance call; the Context from that first call is the one kept for
     * the receiver and the controller.
     */
    private static CustomHeadsUpQueue instance;

    private int current = NONE;
    private HeadsUpController controller;
    private Context context;
    /**
     * Keyed by notification id in arrival order; the entry being shown stays here until it is
     * dismissed, so the first entry is always the one on screen while current is set.
     */
    private LinkedHashMap<Integer, Notification> pending;
    private Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Message 1 carries the id in arg1 and the Notification in obj; showNext
                    // returns at once if another notification is already displayed, leaving this
                    // one to wait.
                    CustomHeadsUpQueue.this.pending.put(msg.arg1, (Notification) msg.obj);
                    CustomHeadsUpQueue.this.showNext();
                    break;

                case 3:
                    // Message 3 removes by current, not by the Notification in obj, then clears
                    // current so showNext can pick the next head of the map.
                    CustomHeadsUpQueue.this.pending.remove(CustomHeadsUpQueue.this.current);
                    CustomHeadsUpQueue.this.current = NONE;
                    CustomHeadsUpQueue.this.showNext();
                    break;
            }
            return false;
        }
    });

    private HeadsUpController.DismissListener listener = new HeadsUpController.DismissListener() {
        @Override
        public void onDismiss(Notification notification) {
            // Posting instead of changing the map directly keeps every queue change on the main
            // looper, in message order with the add messages.
            CustomHeadsUpQueue.this.handler.obtainMessage(3, notification).sendToTarget();
        }
    };

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int key = intent.getIntExtra(EXTRA_KEY, NONE);
            if (NONE == key) {
                DebugLogUtil.d(TAG, "onReceive: NONE");
                return;
            }

            Notification notification = intent.getParcelableExtra(EXTRA_NTF);
            if (null == notification) {
                DebugLogUtil.d(TAG, "onReceive: null == notification");
                return;
            }

            // 过滤已在队列中的 id。
            if (!CustomHeadsUpQueue.this.pending.containsKey(key)) {
                CustomHeadsUpQueue.this.handler.obtainMessage(1, key, 0, notification).sendToTarget();
            }
        }
    };

    private CustomHeadsUpQueue(Context context) {
        super();
        this.context = context;
        this.pending = new LinkedHashMap<>();
        this.controller = new HeadsUpController(context, this.listener);
    }

    /**
     * Synchronized so two threads racing on the first call still build only one queue and one
     * controller.
     */
    public static synchronized CustomHeadsUpQueue getInstance(Context context) {
        if (null == instance) {
            instance = new CustomHeadsUpQueue(context);
        }
        return instance;
    }

    /**
     * setPackage limits delivery to this app, and the Notification travels as a Parcelable extra;
     * nothing is queued unless registerReceiver has already run.
     */
    public static void show(int key, @NonNull Notification notification, @NonNull Context context) {
        Intent intent = new Intent(ACTION);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_KEY, key);
        intent.putExtra(EXTRA_NTF, notification);
        context.sendBroadcast(intent);
    }

    private void showNext() {
        if (NONE != this.current) {
            DebugLogUtil.d(TAG, "showNext: mCurrent != NONE");
            return;
        }

        Iterator<Map.Entry<Integer, Notification>> iterator = this.pending.entrySet().iterator();
        if (!iterator.hasNext()) {
            DebugLogUtil.d(TAG, "showNext: !iterator.hasNext()");
            return;
        }

        // The oldest pending entry wins: if ids 7 and then 3 are queued, 7 is shown first and 3
        // only after 7's dismissal message removes it.
        Map.Entry<Integer, Notification> obj = iterator.next();
        this.current = obj.getKey();
        this.controller.show(obj.getValue());
    }

    /**
     * 用于注册监听队列广播 ACTION 的 Receiver。
     */
    public void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION);
        // From Android 13 a receiver flag is required; RECEIVER_NOT_EXPORTED keeps other apps'
        // broadcasts from reaching the queue.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.context.registerReceiver(this.receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.context.registerReceiver(this.receiver, intentFilter);
        }
    }
}
