/*
 * Keeps one process-wide map from ring id to RingInfo and reports each store to a single
 * registered listener. getInstance creates the instance lazily under the class lock. put stores
 * the entry first and then calls the listener, if one is set, on the caller's thread.
 */
package com.vivo.wingman.lwsv.musiclibrary;

import java.util.HashMap;

public class KuYinDownloadMap {
    private HashMap<String, RingInfo> downloadMap = new HashMap<>();
    private static KuYinDownloadMap mMap = null;

    private KuYinDownloadMap() {
    }

    public synchronized static KuYinDownloadMap getInstance() {
        if (mMap == null){
            mMap = new KuYinDownloadMap();
        }
        return mMap;
    }

    public void registListener(OnDownloadMapChangeListener l){
        // Only one listener is kept: a new registration replaces the old one, and passing null
        // stops callbacks.
        this.mListener = l;
    }

    private OnDownloadMapChangeListener mListener = null;

    public interface OnDownloadMapChangeListener {
        /**
         * 当下载Map key-value值发生改变时候的回调
         */
        void onChange(String key, RingInfo value);

    }

    /***
     * 将ringid -- ringinfo 放到缓存
     */
    public void put(String ringid, RingInfo ringInfo){
        downloadMap.put(ringid, ringInfo);
        if (mListener != null){
            mListener.onChange(ringid, ringInfo);
        }
    }

    /***
     * 从map获取RingInfo
     */
    public RingInfo get(String ringid){
        return downloadMap.get(ringid);
    }

}
