package com.pritevik.storylocker.dynamic.video;

import android.content.Context;

public class VideoUtils {
    public static Video load(Context context, String string) {
        return null;
    }
}
