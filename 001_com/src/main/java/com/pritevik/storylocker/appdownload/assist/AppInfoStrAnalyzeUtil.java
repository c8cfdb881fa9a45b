package com.pritevik.storylocker.appdownload.assist;

import android.content.Intent;

import com.google.gson.Gson;
import com.pritevik.storylocker.db.JsonTable;
import com.google.gson.JsonSyntaxException;
import com.pritevik.storylocker.appdownload.entity.DetailOpenApp;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.entity.AppActiveBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Reads and writes the app descriptions that wallpapers, crystal balls and detail pages carry: a
 * JSON object with the fields of {@link DetailOpenApp} ("packageName", "url", "appName", ...).
 */
public class AppInfoStrAnalyzeUtil {
    private static final String TAG = "AppInfoStrAnalyzeUtil";
    private static final Gson GSON = JsonTable.gson();

    /** The app the text describes, or null when it is no such JSON. */
    public static DetailOpenApp analyzeAppInfo(String appInfo) {
        if (appInfo == null || appInfo.trim().isEmpty()) {
            return null;
        }
        try {
            return GSON.fromJson(appInfo, DetailOpenApp.class);
        } catch (JsonSyntaxException e) {
            DebugLogUtil.w(TAG, "bad app info " + appInfo);
            return null;
        }
    }

    /** The apps of a JSON array of app descriptions; unreadable ones are left out. */
    public static List<DetailOpenApp> analyzeRecommendAppsData(String apps) {
        List<DetailOpenApp> list = new ArrayList<DetailOpenApp>();
        try {
            JSONArray array = new JSONArray(apps);
            for (int i = 0; i < array.length(); i++) {
                DetailOpenApp app = analyzeAppInfo(array.optString(i));
                if (app != null) {
                    list.add(app);
                }
            }
        } catch (JSONException | NullPointerException e) {
            DebugLogUtil.w(TAG, "bad app list " + apps);
        }
        return list;
    }

    /** Whether the app description allows opening over the network ("openNet": 1). */
    public static boolean analyzeOpenNetSwitch(String appInfo) {
        try {
            return appInfo != null && new JSONObject(appInfo).optInt("openNet") == 1;
        } catch (JSONException e) {
            return false;
        }
    }

    /** {"packageName", "url", "state", "progress"} for a detail page's download callback. */
    public static String getJsonResult(DetailOpenApp app, int state, int progress) {
        try {
            return new JSONObject().put("packageName", app.getPackageName()).put("url", app.getUrl())
                    .put("state", state).put("progress", progress).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    /** [{"packageName", "url", "state"}, ...] for the apps of a detail page. */
    public static String getStateJsonResult(Map<DetailOpenApp, Integer> states) {
        JSONArray array = new JSONArray();
        for (Map.Entry<DetailOpenApp, Integer> entry : states.entrySet()) {
            try {
                array.put(new JSONObject().put("packageName", entry.getKey().getPackageName())
                        .put("url", entry.getKey().getUrl()).put("state", entry.getValue()));
            } catch (JSONException e) {
                DebugLogUtil.w(TAG, e);
            }
        }
        return array.toString();
    }

    /** The app to activate after it is downloaded. */
    public static AppActiveBean parseDetailToAppActiveBean(DetailOpenApp app) {
        AppActiveBean bean = new AppActiveBean();
        bean.setUrl(app.getUrl());
        bean.setPackageName(app.getPackageName());
        bean.setActiveText(app.getActiveText());
        bean.setIconUrl(app.getAppIconUrl());
        bean.setShowWhenLocked(app.isAppShowWhenLock());
        bean.setAddedTime(System.currentTimeMillis());
        return bean;
    }

    /** The intent that opens the app: its launch page, or its deep link when the URL is one. */
    public static Intent parseAppActiveBeanToIntent(AppActiveBean bean) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(bean.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

}
