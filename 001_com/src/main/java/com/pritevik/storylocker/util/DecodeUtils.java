package com.pritevik.storylocker.util;

/** Turns a device id into the form sent to the server (its MD5), so the id itself is never sent. */
public class DecodeUtils {
    public static String get(String deviceId) {
        if (deviceId == null || deviceId.isEmpty()) {
            return deviceId;
        }
        return MD5Util.getMD5String(deviceId);
    }
}
