package com.pritevik.storylocker.appdownload.assist;

import android.content.Intent;
import com.pritevik.storylocker.appdownload.entity.DetailOpenApp;
import com.pritevik.storylocker.entity.AppActiveBean;
import java.util.List;
import java.util.Map;

public class AppInfoStrAnalyzeUtil {
    public static String getStateJsonResult(Map<DetailOpenApp,Integer> map) {
        return null;
    }

    public static Intent parseAppActiveBeanToIntent(AppActiveBean appActiveBean) {
        return null;
    }

    public static AppActiveBean parseDetailToAppActiveBean(DetailOpenApp detailOpenApp) {
        return null;
    }

    public static String getJsonResult(DetailOpenApp detailOpenApp, int value, int value2) {
        return null;
    }

    public static List<DetailOpenApp> analyzeRecommendAppsData(String string) {
        return null;
    }

    public static DetailOpenApp analyzeAppInfo(String string) {
        return null;
    }

    public static boolean analyzeOpenNetSwitch(Object arg) {
        return false;
    }
}
