/*
 * Receives the sub-process-started broadcast and passes its "process_name" extra to
 * reportProcessStart with the event name "app_create". reportProcessStart queues a Worker on the
 * shared NotImmediateWorkerPool, so the work runs off the broadcast thread.
 */
package com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.statistics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.pritevik.storylocker.date.DateChangeListener;
import com.pritevik.storylocker.network.NetworkChangeListener;
import com.pritevik.storylocker.thread.NotImmediateWorkerPool;
import com.pritevik.storylocker.thread.Worker;

public class ProcessStatsManager extends BroadcastReceiver implements NetworkChangeListener, DateChangeListener {

    public ProcessStatsManager() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Null intents, empty actions and any other action are ignored before the extra is read.
        if (intent != null
                && !TextUtils.isEmpty(intent.getAction())
                && "com.pritevik.keyguard.action.SUB_PROCESS_STARTED".equals(intent
                        .getAction())) {
            // A missing extra gives null, which is passed on unchanged.
            String subProcessName = intent.getStringExtra("process_name");
            reportProcessStart(context, "app_create", subProcessName);
        }
    }

    private void reportProcessStart(Context context, String event,
            String processName) {
        NotImmediateWorkerPool.getInstance().execute(new Worker() {
            @Override
            public void run() {
            }
        });
    }

}
