package com.pritevik.storylocker.listimageloader;

import android.graphics.Bitmap;

import android.content.Context;
import android.view.View;
import com.pritevik.storylocker.appdownload.AutoDisplayImageLayout;

public class BitmapDisplayManager {
    public BitmapDisplayManager(Context context) {
    }

    public void displayBitmap(AutoDisplayImageLayout autoDisplayImageLayout, String string, boolean flag) {
    }

    public void displayBitmap(View view, String string, boolean flag) {
    }

    public void release() {
    }

    public BitmapDisplayManager(Context context, String string) {
    }

    public Bitmap getBitmapFromCache(String string) {
        return null;
    }
}
