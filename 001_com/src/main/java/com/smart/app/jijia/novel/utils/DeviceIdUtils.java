package com.smart.app.jijia.novel.utils;

import com.smart.app.jijia.novel.ValueCallback;
import com.smart.app.jijia.novel.DebugLogUtil;

/**
 * The device's advertising id (OAID), which the vendor's id service gives. That service is not
 * part of this build, so the id stays unknown (null) and callbacks are answered with null.
 */
public class DeviceIdUtils {
    private static String oaid;

    public static void initOaid() {
        DebugLogUtil.debug("DeviceIdUtils", "initOaid: no vendor id service, oaid " + oaid);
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
