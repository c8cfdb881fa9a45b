package com.quatalio.android.LookWorldShortVideo.infostream.common.event;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.quatalio.android.LookWorldShortVideo.infostream.common.network.utils.NetWorkUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the listeners when the network comes or goes (connectivity broadcasts, registered once).
 */
public class NetworkChangeManager {

    private static final NetworkChangeManager sInstance = new NetworkChangeManager();

    private final List<NetworkChangeListener> mListeners = new CopyOnWriteArrayList<>();
    private boolean mRegistered;
    private Boolean mLastAvailable;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean available = NetWorkUtils.isNetworkAvailable(context);
            if (mLastAvailable != null && mLastAvailable == available) {
                return;
            }
            mLastAvailable = available;
            for (NetworkChangeListener listener : mListeners) {
                listener.onNetworkStateChange(context, available);
            }
        }
    };

    public static NetworkChangeManager getInstance() {
        return sInstance;
    }

    public synchronized void registerNetworkReceiver(Context context) {
        if (!mRegistered) {
            mLastAvailable = NetWorkUtils.isNetworkAvailable(context);
            context.getApplicationContext().registerReceiver(mReceiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            mRegistered = true;
        }
    }

    public boolean isNetworkAvailable(Context context) {
        return NetWorkUtils.isNetworkAvailable(context);
    }

    public void addNetworkChangeListener(NetworkChangeListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeNetworkChangeListener(NetworkChangeListener listener) {
        mListeners.remove(listener);
    }
}
