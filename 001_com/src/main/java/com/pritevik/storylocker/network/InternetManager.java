package com.pritevik.storylocker.network;

import com.pritevik.storylocker.instantapp.bean.QuickEngineBean;
import com.pritevik.storylocker.network.entity.AutoStartAppKillResponseData;
import com.pritevik.storylocker.network.entity.CrystalBallData;
import com.pritevik.storylocker.network.entity.ServerVersionInfoData;
import com.pritevik.storylocker.network.entity.WallpaperData;
import java.util.List;

import android.content.Context;
import com.pritevik.storylocker.network.entity.NotificationAdData;
import com.pritevik.storylocker.network.entity.UnActiveData;

public class InternetManager {
    private static InternetManager sInstance;

    public static synchronized InternetManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new InternetManager();
        }
        return sInstance;
    }

    public NotificationAdData getNoticeAdData() {
        return null;
    }

    public UnActiveData getUnActiveData() {
        return null;
    }

    public WallpaperData getWallpaperData(List<Integer> list, int value, String[] strings) {
        return null;
    }

    public CrystalBallData getCrystalBallList(List<Integer> list, String[] strings) {
        return null;
    }

    public WebPage getWebPageInfo(String string, String string2, String string3) {
        return null;
    }

    public WallpaperData getMoreWallpaperData(List<Integer> list) {
        return null;
    }

    public AutoStartAppKillResponseData getAutoStartAppKillList() {
        return null;
    }

    public QuickEngineBean getInstantAppEngineInfo() {
        return null;
    }

    public ServerVersionInfoData getServerVersionInfo() {
        return null;
    }

    public CategoryList getWallpaperCategory() {
        return null;
    }

    public String registerUserID(Object arg) {
        return null;
    }

    public boolean uploadLog(String string) {
        return false;
    }

    public HotAppList getHotAppList() {
        return null;
    }

    public static class CategoryList {
    }

    public static class HotAppList {
    }

    public static class WebPage {
    }
}
