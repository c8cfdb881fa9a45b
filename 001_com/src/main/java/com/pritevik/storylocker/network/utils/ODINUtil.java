package com.pritevik.storylocker.network.utils;

import android.content.Context;

import com.pritevik.storylocker.util.DeviceUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/** ODIN-1, the open device id: the SHA-1 of the Android id, as lower-case hex ("" without one). */
public class ODINUtil {
    public static String getODIN1(Context context) {
        String androidId = DeviceUtils.getAndroidId(context);
        if (androidId.isEmpty()) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(androidId.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
