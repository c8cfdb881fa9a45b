package com.pritevik.storylocker.analysis.admonitor;

import java.util.List;

import android.util.SparseArray;

public class AdMonitorInfo {
    private SparseArray<String> pvAdInfo;

    public enum AdType {
        DETAIL_BOTTOM, DETAIL_FLOAT, INTERSTITIALAD_WALLPAPER, NOTIFICATION_AD
    }

    public SparseArray<String> getPvAdInfo() {
        return pvAdInfo;
    }

    public AdMonitorInfo(AdType adType, long time, long time2, List<String> list, SparseArray<List<String>> sparseArray) {
    }

    public AdMonitorInfo(boolean flag, long time, long time2, List list, SparseArray sparseArray) {
    }
}
