package com.pritevik.storylocker.details;

import android.content.Context;

public class DetailModuleConstants {
    public static String getPagePositionFilePath(Context context) {
        return null;
    }
}
