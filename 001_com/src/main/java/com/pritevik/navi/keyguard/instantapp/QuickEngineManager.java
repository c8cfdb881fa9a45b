package com.pritevik.navi.keyguard.instantapp;

import android.content.Context;
import android.text.TextUtils;

import com.pritevik.storylocker.appdownload.assist.AppInfoStrAnalyzeUtil;
import com.pritevik.storylocker.appdownload.entity.DetailOpenApp;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.instantapp.statistics.IStatistics;
import com.pritevik.storylocker.util.AppOperateUtils;

public class QuickEngineManager {

    private static final String TAG = "keyguard_instantapp_QuickEngineManager";

    private static final QuickEngineManager instance = new QuickEngineManager();

    private QuickEngineManager() {
    }

    public static QuickEngineManager getInstance() {
        return instance;
    }

    //  监测即应用引擎是否已经安装
    public boolean isInstantAppEngineInstalled(Context context) {
        try {
            InstantAppStarter instantAppStarter = new InstantAppStarter.Builder(context, null).build();
            return checkStatus(instantAppStarter);
        } catch (Exception e) {
            DebugLogUtil.e(TAG, "isInstantAppEngineInstalled exception.", e);
        }
        return false;
    }

    private boolean checkStatus(InstantAppStarter engine) {
        boolean isEngineInstalled = engine.isEngineInstalled();
        DebugLogUtil.d(TAG, "isInstantAppEngineInstalled: " + isEngineInstalled);
        return isEngineInstalled;
    }

    //  启动即应用
    public void startInstantApp(Context context, DetailOpenApp openApp, IStatistics statistics) {
        startInstantApp(context, openApp, null, null, null, statistics);
    }

    public void startInstantApp(Context context, DetailOpenApp openApp, int openMode, IStatistics statistics) {
        startInstantApp(context, openApp, openMode, null, null, statistics);
    }

    private boolean isNativeVersionEligible(Context context, DetailOpenApp openApp) {
        boolean engineInstalled = QuickEngineManager.getInstance().isInstantAppEngineInstalled(context);
        if (engineInstalled) {
            String hostName = "com.evbeto.agileapp";
            String appVersionName = openApp.getAppVersionName();
            return AppOperateUtils.isNativeVersionEligibility(context, hostName, appVersionName);
        }

        return false;
    }

    public void startInstantApp(Context context, DetailOpenApp openApp, Integer openMode, Boolean downloadIfMissing, Boolean autoStart, IStatistics statistics) {
        DebugLogUtil.i(TAG, "startInstantApp.");

        try {
            InstantAppStarter.Builder builder = new InstantAppStarter.Builder(context, openApp.getPackageName());
            builder.setPath(openApp.getUrl());
            if (downloadIfMissing != null) {
                builder.setDownloadIfMissing(downloadIfMissing);
            }
            if (autoStart != null) {
                builder.setAutoStart(autoStart);
            }

            if (openMode != null) {
                builder.setOpenMode(openMode.intValue());
            }

            if (statistics != null) {
                builder.setStatistics(statistics);
            }

            InstantAppStarter startUtils = builder.build();
            startUtils.launch();
        } catch (Exception e) {
            DebugLogUtil.e(TAG, "startInstantApp exception.", e);
        }
    }

    //  下载即应用引擎
    public void downloadInstantAppEngine(Context context) {
        try {
            InstantAppStarter instantAppStarter = new InstantAppStarter.Builder(context, null).build();
            instantAppStarter.downloadEngineIfWifi();
        } catch (Exception e) {
            DebugLogUtil.e(TAG, "downloadInstantAppEngine exception.", e);
        }
    }

    public boolean isInstantAppUrl(DetailOpenApp openApp) {
        if (openApp == null) {
            return false;
        } else {
            return "3".equals(openApp.getUrlType());
        }
    }

    public boolean canOpenNatively(Context context, DetailOpenApp openApp) {
        boolean canOpen = true;

        if (context == null || openApp == null) {
            return canOpen;
        }

        if (!isInstantAppUrl(openApp)) {
            return canOpen;
        }

        canOpen = isNativeVersionEligible(context, openApp);
        if (!canOpen) {
            downloadInstantAppEngine(context);
        }
        return canOpen;
    }

    public boolean canOpenNatively(Context context, String detailString) {
        boolean canOpen = true;

        if (context == null || TextUtils.isEmpty(detailString)) {
            return canOpen;
        }

        DetailOpenApp openApp = AppInfoStrAnalyzeUtil.analyzeAppInfo(detailString);
        return canOpenNatively(context, openApp);
    }

    public boolean canOpenNatively(Context context, String detailString, int mType) {
        boolean canOpen = true;

        if (context == null || TextUtils.isEmpty(detailString)) {
            return canOpen;
        }

        if (mType != 2) {
            return canOpen;
        }

        DetailOpenApp openApp = AppInfoStrAnalyzeUtil.analyzeAppInfo(detailString);
        return canOpenNatively(context, openApp);
    }
}
