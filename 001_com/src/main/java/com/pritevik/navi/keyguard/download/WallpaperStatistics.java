/*
 * Builds lists of string fields for analytics events and sends them through HKAgent.onCommonEvent,
 * one event id per report. A static request counter starting at 1 is shared by all reports.
 * incrementRequestCount raises it, reportRecommendedStats resets it to 1 after sending, and the
 * other reports only read it. Scores and unexposed counts come from ExposureCounter, and the
 * finish time comes from RequestWallpaper.
 */
package com.pritevik.navi.keyguard.download;

import android.content.Context;

import com.pritevik.storylocker.analysis.HKAgent;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.entity.Wallpaper;
import com.pritevik.storylocker.entity.WallpaperList;
import com.pritevik.storylocker.thread.Worker;

import java.util.ArrayList;
import java.util.List;

public class WallpaperStatistics {
    /**
     * 请求的次数，用于统计
     */
    public static int requestCount = 1;

    /**
     * 静态内部类，用于封装上报更多推荐
     */
    public static class DownloadEventReporter {

        public static void reportRecommendedStats(Context context, WallpaperList wallpaperList) {
            // Fields in order: score, unexposed count, request finish time, request count.
            List<String> details = new ArrayList<String>();
            details.add(String.valueOf(ExposureCounter.computeScore(context)));
            details.add(String.valueOf(ExposureCounter.countNotExposed(wallpaperList)));
            details.add(String.valueOf(RequestWallpaper.getInstance(context)
                    .getRequestWallpaperFinishTime()));
            details.add(String.valueOf(requestCount));
            HKAgent.onCommonEvent(context, 2060002,
                    details);
            // The counter is reset only after sending, so this report carries the full count and
            // the next round starts again at 1.
            DownloadEventReporter.resetRequestCount();
        }

        public static void reportMoreRecommended(Context context, WallpaperList wallpaperList) {
            List<String> details = new ArrayList<String>();
            // Fields in order: state from computeState (2, 1, 0 or -1), score, unexposed count,
            // finish time, current time in milliseconds, request count. This report leaves the
            // counter as it is.
            details.add(String.valueOf(ExposureCounter.computeState(context, wallpaperList)));
            details.add(String.valueOf(ExposureCounter.computeScore(context)));
            details.add(String.valueOf(ExposureCounter.countNotExposed(wallpaperList)));
            details.add(String.valueOf(RequestWallpaper.getInstance(context)
                    .getRequestWallpaperFinishTime()));
                details.add(String.valueOf(System.currentTimeMillis()));
                details.add(String.valueOf(requestCount));
            HKAgent.onCommonEvent(context, 2060001,
                    details);
            DebugLogUtil.d("DownloadWallpaperStatistics", "triggerMoreRecommendedStatistics -->");

        }

        /**
         * reset request count
         */
        public static void resetRequestCount() {
            requestCount = 1;
        }

        /***
         * record PUSH switch
         * @param context
         * @param enable
         */
        public static void reportPushSwitch(Context context, boolean enable) {
            List<String> details = new ArrayList<String>();
            // Enabled is sent as "0" and disabled as "1".
            if (enable) {
                details.add("0");
            } else {
                details.add("1");
            }
            HKAgent.onCommonEvent(context, 2060005, details);
        }

        public static void incrementRequestCount() {
            requestCount++;
        }

    }

    /**
     * Record each request type and number of requests
     * @param context
     * @param wallpaperList
     * @param type
     */
    public static void reportDownloadRequest(Context context, WallpaperList wallpaperList, RequestWallpaper.DownloadType type) {
        List<String> details = new ArrayList<String>();
        List<Integer> imgId = new ArrayList<Integer>();
        for (Wallpaper wallpaper : wallpaperList) {
            imgId.add(wallpaper.getImgId());
        }
        // The id list goes in as its toString form, such as "[101, 102]".
        details.add(imgId.toString());
        // Type codes: AUTO 0, PUSH 1, MANUAL 3, MORE 4; MORE also adds the request count and
        // finish time, and any other type adds no code at all.
        switch (type) {
            case AUTO:
                details.add("0");
                break;
            case PUSH:
                details.add("1");
                break;
            case MANUAL:
                details.add("3");
                break;
            case MORE:
                details.add("4");
                details.add(String.valueOf(requestCount));
                details.add(String.valueOf(RequestWallpaper.getInstance(context).getRequestWallpaperFinishTime()));
                break;
            default:
                break;
        }
        HKAgent.onCommonEvent(context, 2060003, details);
    }

    public static void onDownloadCountChanged(int count) {
    }

    public static void onWallpaperDownloadDone(Context context,
                                               WallpaperList newWallpaperList, Worker worker) {
    }
}
