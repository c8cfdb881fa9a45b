package com.pritevik.storylocker.appdownload.entity;

import android.content.Intent;

public class DetailOpenApp implements java.io.Serializable {
    private boolean onlySupportAppDownload;
    private String intentForSafeMode;
    private String downloadingText;
    private int apkVersionCode;
    private String appVersionName;
    private String installingText;
    private boolean appShowWhenLock;
    private boolean silentDownload;
    private Object appIntroduce;
    private String downLoadText;
    private String waitWlanText;
    private String installText;
    private Object activeText;
    private String appIconUrl;
    private String launchMode;
    private String pauseText;
    private String openText;
    private String appName;
    private String urlType;
    private String url;
    private boolean silentInstall;

    public static final boolean LAUNCH_MODE_PICTORIAL = false;
    private String packageName;
    private boolean statisticInstallFinish;

    public void setStatisticInstallFinish(boolean flag) {
        this.statisticInstallFinish = flag;
    }

    public boolean isOnlySupportAppDownload() {
        return onlySupportAppDownload;
    }

    public String getIntentForSafeMode() {
        return intentForSafeMode;
    }

    public void setPackageName(String string) {
        this.packageName = string;
    }

    public String getDownloadingText() {
        return downloadingText;
    }

    public int getApkVersionCode() {
        return apkVersionCode;
    }

    public String getAppVersionName() {
        return appVersionName;
    }

    public String getInstallingText() {
        return installingText;
    }

    public boolean isAppShowWhenLock() {
        return appShowWhenLock;
    }

    public boolean isSilentDownload() {
        return silentDownload;
    }

    public Object getAppIntroduce() {
        return appIntroduce;
    }

    public String getDownLoadText() {
        return downLoadText;
    }

    public String getWaitWlanText() {
        return waitWlanText;
    }

    public String getInstallText() {
        return installText;
    }

    public String getPackageName() {
        return packageName;
    }

    public Object getActiveText() {
        return activeText;
    }

    public String getAppIconUrl() {
        return appIconUrl;
    }

    public String getLaunchMode() {
        return launchMode;
    }

    public String getPauseText() {
        return pauseText;
    }

    public String getOpenText() {
        return openText;
    }

    public String getAppName() {
        return appName;
    }

    public String getUrlType() {
        return urlType;
    }

    public Intent getIntent() {
        return intent;
    }

    public String getUrl() {
        return url;
    }

    private Intent intent;
    private boolean isSilentInstall;

    public void setIsSilentInstall(boolean flag) {
        this.isSilentInstall = flag;
    }

    public boolean isStatisticInstallFinish() {
        return statisticInstallFinish;
    }

    public boolean isSilentInstall() {
        return silentInstall;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }
}
