package com.pritevik.storylocker.analysis.admonitor;

import android.content.Context;

import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.thread.NotImmediateWorkerPool;
import com.pritevik.storylocker.thread.Worker;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Calls an ad's monitor URLs: its click monitors when clicked, its seen monitors when shown (each
 * at most once while it stays shown). Expired ads call nothing.
 */
public class AdMonitorHelper {
    private static final String TAG = "AdMonitorHelper";
    private final Context mContext;
    private final List<String> mCalled = new ArrayList<String>();

    public AdMonitorHelper(Context context) {
        mContext = context;
    }

    private void call(final List<String> urls) {
        if (urls == null || urls.isEmpty()) {
            return;
        }
        final List<String> copy = new ArrayList<String>(urls);
        NotImmediateWorkerPool.getInstance().execute(new Worker() {
            @Override
            protected void runTask() {
                for (String url : copy) {
                    try {
                        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                        connection.setConnectTimeout(10000);
                        connection.setReadTimeout(10000);
                        DebugLogUtil.d(TAG, "monitor " + url + " -> " + connection.getResponseCode());
                        connection.disconnect();
                    } catch (Exception e) {
                        DebugLogUtil.w(TAG, e);
                    }
                }
            }
        });
    }

    public void clickMonitor(AdMonitorInfo info) {
        if (info != null && !info.isExpired(System.currentTimeMillis())) {
            call(info.getClickMonitors());
        }
    }

    /** Calls the seen monitors under the key (seconds seen), once while the ad stays shown. */
    public synchronized void uploadPvMonitor(AdMonitorInfo info, int key) {
        if (info == null || info.isExpired(System.currentTimeMillis())) {
            return;
        }
        String id = info.getAdId() + ":" + key;
        if (!mCalled.contains(id)) {
            mCalled.add(id);
            call(info.getPvMonitors().get(key));
        }
    }

    public void uploadAllPvMonitor(AdMonitorInfo info) {
        if (info == null) {
            return;
        }
        for (int i = 0; i < info.getPvMonitors().size(); i++) {
            uploadPvMonitor(info, info.getPvMonitors().keyAt(i));
        }
    }

    /** The ad came on screen: its at-once monitors (key 0) are called. */
    public void onAdShown(AdMonitorInfo info) {
        uploadPvMonitor(info, 0);
    }

    /** The ad left the screen: showing it again counts again. */
    public synchronized void onAdHide() {
        mCalled.clear();
    }
}
