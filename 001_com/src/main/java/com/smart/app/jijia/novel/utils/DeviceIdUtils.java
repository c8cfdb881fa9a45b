package com.smart.app.jijia.novel.utils;

import com.smart.app.jijia.novel.ValueCallback;
import com.smart.app.jijia.novel.data.PreferenceUtil;

/**
 * The device's advertising id (OAID). It comes from the vendor's id service; with none on the
 * device the id stays null and callbacks are answered with null.
 */
public class DeviceIdUtils {
    private static String oaid;

    public static void initOaid() {
        oaid = PreferenceUtil.getString2("oaid", null);
    }

    public static String getOaid() {
        return oaid;
    }

    public static void requestOaid(ValueCallback<String> callback) {
        fetchOaid(callback);
    }

    public static void fetchOaid(ValueCallback<String> callback) {
        callback.onValue(oaid);
    }
}
