package com.pritevik.storylocker.util;

import android.graphics.Bitmap;

public class FastBlurUtils {
    public static Bitmap doBlur(Bitmap bitmap, int value, boolean flag) {
        return null;
    }
}
