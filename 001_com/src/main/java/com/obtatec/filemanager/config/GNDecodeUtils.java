package com.obtatec.filemanager.config;

import android.text.TextUtils;

import com.obtatec.filemanager.network.utils.MD5Util;

/** Turns a device id into the form sent to the server, so that the id itself is never sent. */
public class GNDecodeUtils {

    public static String get(String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }
        return MD5Util.getMD5String(deviceId);
    }
}
