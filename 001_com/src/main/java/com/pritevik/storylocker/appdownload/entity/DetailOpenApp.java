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
    private String appIntroduce;
    private String downLoadText;
    private String waitWlanText;
    private String installText;
    private String activeText;
    private String appIconUrl;
    private String launchMode;
    private String pauseText;
    private String openText;
    private String appName;
    private String urlType;
    private String url;
    private boolean silentInstall;

    /** Launch mode of an app that opens in the lock screen's safe (pictorial) mode. */
    public static final String LAUNCH_MODE_PICTORIAL = "pictorial";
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

    public String getAppIntroduce() {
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

    public String getActiveText() {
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

    private transient Intent intent;
    private boolean isSilentInstall;

    public void setIsSilentInstall(boolean flag) {
        this.silentInstall = flag;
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

    public void setDownloadingText(String string) {
        this.downloadingText = string;
    }

    public void setInstallingText(String string) {
        this.installingText = string;
    }

    public void setDownLoadText(String string) {
        this.downLoadText = string;
    }

    public void setWaitWlanText(String string) {
        this.waitWlanText = string;
    }

    public void setInstallText(String string) {
        this.installText = string;
    }

    public void setPauseText(String string) {
        this.pauseText = string;
    }

    public void setOpenText(String string) {
        this.openText = string;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppIconUrl(String appIconUrl) {
        this.appIconUrl = appIconUrl;
    }
}
