package com.pritevik.storylocker.appdownload.assist;

import android.content.Context;
import com.pritevik.storylocker.appdownload.entity.DetailOpenApp;
import com.pritevik.storylocker.entity.Caption;
import com.pritevik.storylocker.entity.Wallpaper;

public class AppRecommendUtils {
    public static Caption.LinkState getAppLinkState(Context context, String string, DetailOpenApp detailOpenApp) {
        return null;
    }

    public static void updateLinkState(Context context, Wallpaper wallpaper) {
    }

    public static String removeUrlParams(String string) {
        return null;
    }
}
