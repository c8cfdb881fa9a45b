package com.pritevik.storylocker.analysis.admonitor.json;

import android.util.SparseArray;
import java.util.List;

public class AdMonitorJsonParser {

    public static SparseArray<List<String>> parsePvMonitorFromJson(Object arg) {
        return null;
    }

    public static List parseClickPvMonitor(Object arg) {
        return null;
    }
}
