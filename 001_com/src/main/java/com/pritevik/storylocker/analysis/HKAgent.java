package com.pritevik.storylocker.analysis;

import android.content.Context;
import com.pritevik.storylocker.entity.Wallpaper;
import java.util.List;
import org.json.JSONObject;

public class HKAgent {
    public static void onEventByTimeContainRemarks(Context context, int value, int value2, String string) {
    }

    public static void onEventByTimeToCrystalBall(Context context, int value, int value2, int value3, int value4) {
    }

    public static void onCommonEvent(Context context, int value, List<String> list) {
    }

    public static void onEventByHourToImage(Context context, Wallpaper wallpaper, int value) {
    }

    public static void onEventCount(Context context, int value) {
    }

    public static void onCommonEvent(Context context, int value, JSONObject jSONObject) {
    }

    public static void uploadAdMonitorWhenLogUpload(Context context) {
    }

    public static void downloadIndexStatistic(Context context, int value) {
    }

    public static void onEventIMGShow(Context context, Wallpaper wallpaper) {
    }

    public static void onEventByTime(Context context, int value, int value2) {
    }

    public static void startStatisticThread(Context context) {
    }

    public static void uploadAllLog(Context context, boolean flag) {
    }

    public static void onCommonEvent(Context context, int value) {
    }
}
