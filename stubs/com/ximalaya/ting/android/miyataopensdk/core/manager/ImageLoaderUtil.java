package com.ximalaya.ting.android.miyataopensdk.core.manager;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Stand-in for the audio SDK's image loader: hands the picture to Glide, showing the default
 * image until it comes and where there is none.
 */
public class ImageLoaderUtil {
    private final Context context;

    protected ImageLoaderUtil(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ImageLoaderUtil getInstance(Context context) {
        return new ImageLoaderUtil(context);
    }

    public void displayImage(ImageView view, String url, int defaultRes) {
        if (url == null || url.isEmpty()) {
            view.setImageResource(defaultRes);
            return;
        }
        Glide.with(context).load(url).placeholder(defaultRes).error(defaultRes).into(view);
    }
}
