/*
 * Service that, given a pid extra, kills that process, opens RestartActivity in a new task, and
 * then stops itself two seconds later. A main-looper handler holds the delayed stop, and onDestroy
 * clears it.
 */
package com.smart.app.jijia.novel;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.smart.app.jijia.novel.activity.RestartActivity;

public class RestartService extends Service {

    private Handler handler;

    private void stopSelfNow() {
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending delayed stop so it cannot run after the service is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int pid = intent.getIntExtra("pid", -1);
        DebugLogUtil.debug("RestartService", "onStartCommand pid:" + pid);
        // -1 means no pid extra was given; then nothing is killed or opened, and the service only
        // schedules its stop.
        if (pid != -1) {
            // killProcess only succeeds for processes that the caller is allowed to kill, such as
            // those under this app's own uid.
            android.os.Process.killProcess(pid);
            Intent i = new Intent(this, RestartActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }

        // Each start posts its own delayed stop; stopSelf() without an id ends the service
        // whenever any one of them fires.
        handler.postDelayed(() -> {
                    stopSelfNow();
                },
                2000);
        return super.onStartCommand(intent, flags, startId);
    }
}
