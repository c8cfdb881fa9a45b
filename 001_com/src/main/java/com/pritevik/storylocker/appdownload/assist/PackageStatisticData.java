package com.pritevik.storylocker.appdownload.assist;

import java.util.List;

import org.json.JSONObject;

public class PackageStatisticData {
    public static JSONObject constructImgLogData(int value, int value2, int value3, int value4, String string, String string2) {
        return null;
    }
}
