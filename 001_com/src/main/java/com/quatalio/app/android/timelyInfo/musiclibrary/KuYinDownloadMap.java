/*
 * Holds one process-wide map from ring keys to RingInfo and notifies a single registered listener
 * after each put. getInstance creates the instance lazily under the class lock, but get and put
 * are not synchronized.
 */
package com.quatalio.app.android.timelyInfo.musiclibrary;

import java.util.HashMap;

public class KuYinDownloadMap {
    private HashMap<String, RingInfo> downloadMap;
    private OnDownloadMapChangeListener mListener;
    private static KuYinDownloadMap mMap;

    private KuYinDownloadMap() {
        downloadMap = new HashMap<String, RingInfo>();
    }

    public static synchronized KuYinDownloadMap getInstance() {
        if (mMap == null) {
            mMap = new KuYinDownloadMap();
        }
        return mMap;
    }

    public RingInfo get(String key) {
        return downloadMap.get(key);
    }

    public void put(String key, RingInfo value) {
        downloadMap.put(key, value);
        if (null != mListener) {
            mListener.onChange(key, value);
        }
    }

    /**
     * Holds one listener only; a later call replaces it, and null turns notifications off.
     */
    public void registListener(OnDownloadMapChangeListener listener) {
        this.mListener = listener;
    }

    public interface OnDownloadMapChangeListener {
        public abstract void onChange(String key, RingInfo info);
    }
}
