package com.pritevik.storylocker.analysis.admonitor;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The monitor URLs of an ad: those to call when it is clicked, and those to call when it has
 * been seen (by the seconds seen, key 0 at once), valid until the expiry time.
 */
public class AdMonitorInfo {
    public enum AdType {
        DETAIL_BOTTOM, DETAIL_FLOAT, INTERSTITIALAD_WALLPAPER, NOTIFICATION_AD
    }

    private final AdType adType;
    private final long adId;
    private final long expireTime;
    private final List<String> clickMonitors;
    private final SparseArray<List<String>> pvMonitors;

    public AdMonitorInfo(AdType adType, long adId, long expireTime, List<String> clickMonitors,
            SparseArray<List<String>> pvMonitors) {
        this.adType = adType;
        this.adId = adId;
        this.expireTime = expireTime;
        this.clickMonitors = clickMonitors == null ? new ArrayList<String>() : clickMonitors;
        this.pvMonitors = pvMonitors == null ? new SparseArray<List<String>>() : pvMonitors;
    }

    public AdType getAdType() {
        return adType;
    }

    public long getAdId() {
        return adId;
    }

    public boolean isExpired(long now) {
        return expireTime > 0 && now > expireTime;
    }

    public List<String> getClickMonitors() {
        return clickMonitors;
    }

    public SparseArray<List<String>> getPvMonitors() {
        return pvMonitors;
    }

    /** The seen-for keys, each with its first URL (for callers that only ask which keys exist). */
    public SparseArray<String> getPvAdInfo() {
        SparseArray<String> info = new SparseArray<String>();
        for (int i = 0; i < pvMonitors.size(); i++) {
            List<String> urls = pvMonitors.valueAt(i);
            info.put(pvMonitors.keyAt(i), urls == null || urls.isEmpty() ? "" : urls.get(0));
        }
        return info;
    }
}
