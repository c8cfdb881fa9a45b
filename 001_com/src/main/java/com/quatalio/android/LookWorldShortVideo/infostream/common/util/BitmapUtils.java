package com.quatalio.android.LookWorldShortVideo.infostream.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtils {

    public static Bitmap decodeFileOriginal(String path) {
        return BitmapFactory.decodeFile(path);
    }
}
