package com.ximalaya.ting.android.miyataopensdk.core.util;

import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Stand-in for the audio SDK's image helper: gives the view the bitmap's aspect ratio at the
 * view's width.
 */
public class ImageViewUtil {
    public static void resizeToBitmap(Bitmap bitmap, ImageView view) {
        int width = view.getWidth();
        if (width <= 0 || bitmap.getWidth() <= 0) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = width * bitmap.getHeight() / bitmap.getWidth();
        view.setLayoutParams(params);
    }
}
