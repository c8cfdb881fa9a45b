/*
 * getInstance keeps one shared manager, which fetches the server config on a background task and
 * then tells registered listeners. requestConfigs skips the fetch when the last fetch time stored
 * in preferences is under eight hours old and the stored version name matches the running app;
 * otherwise it queues a task that runs the config service and then calls onConfigUpdated on each
 * listener. Registration, removal and notification all guard the listener list with lock.
 */
package com.smart.app.jijia.novel.net.network;

import android.content.Context;

import com.smart.app.jijia.novel.DebugLogUtil;
import com.smart.app.jijia.novel.MyApplication;
import com.smart.app.jijia.novel.data.PreferenceUtil;
import com.smart.app.jijia.novel.net.network.service.JJNovelConfigDataGetServive;
import com.smart.app.jijia.novel.task.BackgroundTask;
import com.smart.app.jijia.novel.task.DbTaskRunner;
import com.smart.app.jijia.novel.utils.AppInfoUtil;

import java.util.ArrayList;
import java.util.List;

public class InternetManager {
    private List<ConfigUpdateListener> listeners = new ArrayList<ConfigUpdateListener>();
    private static InternetManager instance;
    private Object lock = new Object();
    private Context appContext;

    public InternetManager(Context context) {
        this.appContext = context.getApplicationContext();
    }

    /**
     * The context matters only on the first call; later calls return the existing instance and
     * ignore it.
     */
    public static synchronized InternetManager getInstance(Context context) {
        if (instance == null) {
            instance = new InternetManager(context);
        }
        return instance;
    }

    public void registerListener(ConfigUpdateListener listener) {
        synchronized (lock) {
            DebugLogUtil.debug("internetManager", "registeServiceDataChangeListener");
            // Duplicate registrations are ignored, so each listener is called once per update.
            if (!listeners.contains(listener)) {
                DebugLogUtil.debug("internetManager", "registeServiceDataChangeListener  success");
                this.listeners.add(listener);
            }
        }

    }

    public interface ConfigUpdateListener {
        void onConfigUpdated();
    }

    public void requestConfigs() throws NetException {
        DebugLogUtil.debug("internetManager", "requestConfigs" + PreferenceUtil.getLong("last_get_jjnovel_time", 0L) + "current=" + System.currentTimeMillis());
        // 28800000 ms is 8 h: with a last fetch 3 h ago and an unchanged version name the method
        // returns, a changed version name forces a fetch however recent the last one was, and a
        // stored time of 0 always fetches.
        if (System.currentTimeMillis() - PreferenceUtil.getLong("last_get_jjnovel_time", 0L) <= 28800000L
                && AppInfoUtil.getVersionName(MyApplication.getInstance().getApplicationContext()).equals(PreferenceUtil.getString("current_versionname", ""))) {
            return;
        } else {
            DbTaskRunner.getInstance().execute(new BackgroundTask() {

                @Override
                protected void execute() {
                    try {
                        JJNovelConfigDataGetServive jjNovelConfigDataGetServive = new JJNovelConfigDataGetServive(appContext.getApplicationContext());
                        jjNovelConfigDataGetServive.get();
                    } catch (NetException e) {
                        e.printStackTrace();
                        DebugLogUtil.error("internetManager", "requestConfigs : " + e);
                    }
                    // Listeners are notified even when the fetch threw NetException, because this
                    // block follows the catch; they run on the background task while lock is held,
                    // so register and unregister calls wait until every callback returns.
                    synchronized (lock) {
                        DebugLogUtil.debug("internetManager", "requestConfigs  success");
                        for (ConfigUpdateListener listener : new ArrayList<ConfigUpdateListener>(listeners)) {
                            listener.onConfigUpdated();
                        }
                    }
                }


            });

        }
    }

    public synchronized void unregisterListener(ConfigUpdateListener listener) {
        synchronized (lock) {
            if (listeners.contains(listener)) {
                listeners.remove(listener);
            }
        }

    }


}
