package com.pritevik.storylocker.appdownload.assist;

import com.pritevik.storylocker.appdownload.entity.DetailOpenApp;

public class AppDownloadObjectBuilder {
    private DetailOpenApp appInfo;
    private boolean isShowNotification;
    private int sourceFromItemId;

    public void setIsShowNotification(boolean flag) {
        this.isShowNotification = flag;
    }

    public void setAppInfo(DetailOpenApp detailOpenApp) {
        this.appInfo = detailOpenApp;
    }

    public void setSourceFromItemId(int value) {
        this.sourceFromItemId = value;
    }
}
