package com.pritevik.storylocker.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.network.utils.NetWorkUtils;
import com.pritevik.storylocker.thread.Worker;
import com.pritevik.storylocker.thread.WorkerPool;

import java.util.HashSet;
import java.util.Set;

@SuppressWarnings("unused")
public class NetworkChangeManager {
    private static final String TAG ="NetworkChangeManager";
    private Set<NetworkChangeListener> mListeners = new HashSet<>();
    /**
     * Add, remove and notify are all queued on this one pool instead of touching mListeners
     * directly, so each change applies only once its task runs.
     */
    private WorkerPool mNetworkChangeTaskPool = new WorkerPool(1);

    private final String TASK_KEY = "network_change";
    private final String TASK_ADD  = "network_add_listener";
    private final String TASK_REMOVE = "network_remove_listener";

    // broadcast
    BroadcastReceiver networkChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // intent check
            if(intent == null || !ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                DebugLogUtil.e(TAG, "onReceive, intent is null : " + (intent==null));
                return;
            }

            // listener check
            if(mListeners == null || mListeners.size() == 0) {
                DebugLogUtil.e(TAG, "onReceive, mListeners is null : " + (mListeners == null));
                return;
            }

            DebugLogUtil.d(TAG, "test onReceive");
            // broadcast processing
            boolean networkState = NetWorkUtils.isNetworkAvailable(context);
            DebugLogUtil.d(TAG, "test onReceive networkState:" + networkState);
            onNetworkChange(context, networkState);
            DebugLogUtil.d(TAG, "network change receiver is finish.");
        }
    };

    public NetworkChangeManager() {
    }

    public static NetworkChangeManager getInstance() {
        return SingletonHolder.sInstance;
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialisation guarantees only one is built.
     */
    private static class SingletonHolder {
        private static final NetworkChangeManager sInstance = new NetworkChangeManager();
    }

    /**
     * Queued behind any add or remove tasks submitted earlier, so listeners added before this
     * broadcast are included.
     */
    private void onNetworkChange(final Context context, final boolean networkState) {
        mNetworkChangeTaskPool.execute(new Worker(TASK_KEY) {
            @Override
            protected void runTask() {
                // iterate over a snapshot of the listeners
                Set<NetworkChangeListener> listeners = new HashSet<>();
                listeners.addAll(mListeners);
                for(NetworkChangeListener nc : listeners) {
                    if(nc == null) {
                        DebugLogUtil.e(TAG, "one of mListeners is null.");
                        continue;
                    }
                    // A throwing listener is logged and skipped, so the others are still notified.
                    try {
                        nc.onNetworkStateChange(context, networkState);
                        DebugLogUtil.d(TAG, "listener : " + nc.toString());
                    } catch (Exception e) {
                        DebugLogUtil.w(TAG, e);
                    }
                }
            }
        });
    }

    /**
     * add network change listener
     */
    public void addNetworkChangeListener(final NetworkChangeListener... listeners) {
        mNetworkChangeTaskPool.execute(new Worker(TASK_ADD) {
            @Override
            protected void runTask() {
                // Null entries are skipped, and adding a listener already present has no effect
                // because mListeners is a set.
                for(NetworkChangeListener nc : listeners) {
                    if(nc != null) {
                        mListeners.add(nc);
                    }
                }
            }
        });
    }

    public void registerNetworkReceiver(Context context){
        IntentFilter filter=new IntentFilter();
        // Only connectivity broadcasts are registered, matching the action check in onReceive.
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(networkChangeReceiver, filter);
    }

    /**
     * remove network change listener
     */
    public void removeNetworkChangeListener(final NetworkChangeListener listener) {
        // Removal is queued, so a notification queued before this call can still reach the
        // listener.
        mNetworkChangeTaskPool.execute(new Worker(TASK_REMOVE) {
            @Override
            protected void runTask() {
                if(listener != null) {
                    mListeners.remove(listener);
                }
            }
        });
    }

}
