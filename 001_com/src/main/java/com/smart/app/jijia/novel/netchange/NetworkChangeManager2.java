/*
 * Listens for connectivity-change broadcasts and forwards the connected state read at that moment
 * to registered listeners. Adding, removing and notifying are submitted as tasks to one TaskPool
 * built with a size of 1, rather than changing the set directly. register and unregister attach
 * and detach the receiver, using a flag to track whether it is attached; unregister also empties
 * the listener set and replaces the pool with a new one so the manager can be used again.
 */
package com.smart.app.jijia.novel.netchange;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.smart.app.jijia.novel.DebugLogUtil;
import com.smart.app.jijia.novel.task.BackgroundTask;
import com.smart.app.jijia.novel.task.TaskPool;
import com.smart.app.jijia.novel.utils.NetworkUtil2;

import java.util.HashSet;
import java.util.Set;

/**
 * 网络状态变化监听管理类
 */
public class NetworkChangeManager2 {

    /**
     * The instance is created when getInstance first touches the holder class, and class
     * initialisation ensures that path creates only one instance.
     */
    private static class Holder {
        private static final NetworkChangeManager2 instance = new NetworkChangeManager2();
    }

    public static NetworkChangeManager2 getInstance() {
        return Holder.instance;
    }

    private final String changeTaskName = "network_change";
    private final String addListenerTaskName = "network_add_listener";
    private final String removeListenerTaskName = "network_remove_listener";

    private BroadcastReceiver networkReceiver;
    private boolean registered = false;
    private Set<NetworkChangeListener2> listeners = new HashSet<>();
    private TaskPool taskPool;

    public NetworkChangeManager2() {
        this.taskPool = new TaskPool(1);
        this.networkReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(final Context context, final Intent intent) {
                // Broadcasts with any other action are also dropped here, even though the log text
                // mentions only the null case.
                if (intent == null || !"android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
                    DebugLogUtil.error("NetworkChangeManager", "onReceive, intent is null : " + (intent == null));
                    return;
                }


                // This check runs on the receiver's thread, so if the set is still empty, for
                // instance because an add task has not run yet, the change is dropped and no task
                // is queued.
                if (listeners == null || listeners.size() == 0) {
                    DebugLogUtil.error("NetworkChangeManager", "onReceive, mListeners is null : " + (listeners == null));
                    return;
                }

                // The state is read once, at receipt, and every listener gets that value even if
                // the network changes again before the queued task runs.
                final boolean connected = NetworkUtil2.isConnected(context);
                DebugLogUtil.debug("NetworkChangeManager", "network state:" + connected);
                notifyListeners(context, connected);
                DebugLogUtil.debug("NetworkChangeManager", "network change receiver finish.");
            }
        };
    }

    private void notifyListeners(final Context context, final boolean available) {
        taskPool.submit(
                new BackgroundTask(changeTaskName) {
                    @Override
                    protected void execute() {
                        // Iterates over a copy, so changes made to the set while callbacks run,
                        // such as unregister clearing it, do not affect this pass.
                        Set<NetworkChangeListener2> networkChangeListeners = new HashSet<>();
                        networkChangeListeners.addAll(listeners);
                        for (NetworkChangeListener2 callback : networkChangeListeners) {
                            if (callback == null) {
                                DebugLogUtil.error("NetworkChangeManager", "one of mListeners is null.");
                            } else {
                                // Each callback has its own try block, so one listener throwing
                                // does not stop the others from being notified.
                                try {
                                    callback.onNetworkStateChange(context, available);
                                    DebugLogUtil.debug("NetworkChangeManager", "listener : " + callback.toString());
                                } catch (Exception ex) {
                                    DebugLogUtil.warnException("NetworkChangeManager", ex);
                                }
                            }
                        }

                    }
                }
        );
    }

    /**
     * 添加监听器
     */
    public void addListeners(NetworkChangeListener2... listeners) {
        taskPool.submit(
                new BackgroundTask(this.addListenerTaskName) {
                    @Override
                    protected void execute() {
                        // Nulls are skipped and the set ignores duplicates, so adding the same
                        // listener twice still gives one callback per change.
                        for (NetworkChangeListener2 listener : listeners) {
                            if(listener != null) {
                                NetworkChangeManager2.this.listeners.add(listener);
                            }
                        }

                    }
                }
        );
    }

    public void register(Context context) {
        // The flag keeps the same receiver from being registered twice, and unregister resets it.
        if(this.registered) {
            return;
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        context.registerReceiver(this.networkReceiver, intentFilter);
        this.registered = true;
    }

    /**
     * 移除监听器
     */
    public void removeListener(final NetworkChangeListener2 listener) {
        taskPool.submit(
                new BackgroundTask(this.removeListenerTaskName) {
                    @Override
                    protected void execute() {
                        if (listener != null) {
                            NetworkChangeManager2.this.listeners.remove(listener);
                        }
                    }
                }
        );
    }

    public void unregister(Context context) {
        // Clears directly on the caller's thread instead of submitting a task to the pool.
        listeners.clear();

        if (registered) {
            DebugLogUtil.debug("NetworkChangeManager", "unregisterReceiver ->");
            // Guarded by the flag, so unregisterReceiver is called only after register attached
            // the receiver.
            context.unregisterReceiver(networkReceiver);
            registered = false;
        }

        try {
            DebugLogUtil.debug("NetworkChangeManager", "stop networkChangeTaskPool");
            taskPool.shutdown();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A new pool replaces the one just shut down, so later add, remove and notify calls still
        // have a pool to submit to.
        taskPool = new TaskPool(1);
    }

}
