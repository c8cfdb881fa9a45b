package com.pritevik.storylocker.appdownload.assist;

import java.util.ArrayList;
import java.util.List;

public class PackageStatisticData {
    /**
     * The data of an app-install event: the item it came from, its wallpaper type, the event
     * class, the action, the app's URL and a remark.
     */
    public static List<String> constructImgLogData(int itemId, int wallpaperTypeId, int eventClass, int action,
            String url, String remark) {
        List<String> values = new ArrayList<String>();
        values.add(String.valueOf(itemId));
        values.add(String.valueOf(wallpaperTypeId));
        values.add(String.valueOf(eventClass));
        values.add(String.valueOf(action));
        values.add(url == null ? "" : url);
        values.add(remark == null ? "" : remark);
        return values;
    }
}
