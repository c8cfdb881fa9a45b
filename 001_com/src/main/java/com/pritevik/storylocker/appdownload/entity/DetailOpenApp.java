package com.pritevik.storylocker.appdownload.entity;

import android.content.Intent;

public class DetailOpenApp {
    private boolean onlySupportAppDownload;
    private String intentForSafeMode;
    private CharSequence downloadingText;
    private int apkVersionCode;
    private String appVersionName;
    private CharSequence installingText;
    private boolean appShowWhenLock;
    private boolean silentDownload;
    private Object appIntroduce;
    private CharSequence downLoadText;
    private CharSequence waitWlanText;
    private CharSequence installText;
    private Object activeText;
    private String appIconUrl;
    private String launchMode;
    private CharSequence pauseText;
    private CharSequence openText;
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

    public CharSequence getDownloadingText() {
        return downloadingText;
    }

    public int getApkVersionCode() {
        return apkVersionCode;
    }

    public String getAppVersionName() {
        return appVersionName;
    }

    public CharSequence getInstallingText() {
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

    public CharSequence getDownLoadText() {
        return downLoadText;
    }

    public CharSequence getWaitWlanText() {
        return waitWlanText;
    }

    public CharSequence getInstallText() {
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

    public CharSequence getPauseText() {
        return pauseText;
    }

    public CharSequence getOpenText() {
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
