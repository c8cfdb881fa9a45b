package com.pritevik.storylocker.network.utils;

import android.content.Context;

public class ODINUtil {
    public static String getODIN1(Context context) {
        return null;
    }
}
