package com.pritevik.storylocker.appdownload;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * The icon of a download: shows the default image of its kind (an app or another file) until an
 * icon is set on {@link #getImageView()}.
 */
public class AutoDisplayImageLayout extends FrameLayout {
    /** Image types: an app package, any other file. */
    public static final int TYPE_APK = 1;
    public static final int TYPE_FILE = 2;

    private final ImageView mImage;
    private int mDefaultApkImageId;
    private int mDefaultFileImageId;
    private int mDefaultImageType = TYPE_APK;

    public AutoDisplayImageLayout(Context context) {
        this(context, null);
    }

    public AutoDisplayImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mImage = new ImageView(context);
        addView(mImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ImageView getImageView() {
        return mImage;
    }

    public void setDefaultApkImageId(int resId) {
        mDefaultApkImageId = resId;
        showDefault();
    }

    public void setDefaultFileImageId(int resId) {
        mDefaultFileImageId = resId;
        showDefault();
    }

    public void setDefaultImageType(int type) {
        mDefaultImageType = type;
        showDefault();
    }

    private void showDefault() {
        int resId = mDefaultImageType == TYPE_FILE ? mDefaultFileImageId : mDefaultApkImageId;
        if (resId != 0) {
            mImage.setImageResource(resId);
        }
    }
}
