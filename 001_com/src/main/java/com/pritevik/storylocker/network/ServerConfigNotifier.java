/*
 * Keeps one process-wide list of listeners and broadcasts server configuration updates to them.
 * Callers register and unregister through the add and remove methods. notifyServerConfigUpdated
 * takes a read-only view of the config and submits one Worker to NotImmediateWorkerPool that
 * passes that view to every registered listener.
 */
package com.pritevik.storylocker.network;

import com.pritevik.storylocker.network.entity.ConfigData;
import com.pritevik.storylocker.thread.NotImmediateWorkerPool;
import com.pritevik.storylocker.thread.Worker;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ServerConfigNotifier {

    public static class ConfigType {
        public static final int CONFIG_TYPE_ASDK_ENABLED = 1;
        public static final int CONFIG_TYPE_NOTIAD_ENABLED = 2;
        public static final int CONFIG_TYPE_NOTIAD_INTERVAL = 3;
    }

    public interface ServerConfigUpdatedListener {
        void onServerConfigUpdated(ConfigData.ConfigDataReadOnly config);
    }

    private static List<ServerConfigUpdatedListener> sServerConfigListeners;

    static {
        sServerConfigListeners = new CopyOnWriteArrayList<ServerConfigUpdatedListener>();
    }

    public static void addServerConfigChangedListener(ServerConfigUpdatedListener listener) {
        // Null listeners and ones already registered are ignored, so a listener is called at most
        // once per update.
        if (listener != null && !sServerConfigListeners.contains(listener)) {
            sServerConfigListeners.add(listener);
        }
    }

    public static void notifyServerConfigUpdated(ConfigData config) {
        // A null config schedules nothing.
        if (config == null) {
            return;
        }

        // The read-only view is taken now, on the calling thread, and every listener receives that
        // same object.
        final ConfigData.ConfigDataReadOnly configDataRo = config.copyReadOnly();
        NotImmediateWorkerPool.getInstance().execute(new Worker() {
            @Override
            protected void runTask() {
                // Iterating a CopyOnWriteArrayList walks a snapshot, so listeners added or removed
                // during delivery do not change this pass.
                for (ServerConfigUpdatedListener listener : sServerConfigListeners) {
                    listener.onServerConfigUpdated(configDataRo);
                }
            }
        });
    }

    public static void removeServerConfigChangedListener(ServerConfigUpdatedListener listener) {
        sServerConfigListeners.remove(listener);
    }
}
