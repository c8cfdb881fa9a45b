package com.ximalaya.ting.android.miyataopensdk.common.helper;

import android.content.Context;

/**
 * Stand-in for the audio SDK's image loader under its other name: the same loader as
 * {@link com.ximalaya.ting.android.miyataopensdk.core.manager.ImageLoaderUtil}.
 */
public class ImageLoaderUtil extends com.ximalaya.ting.android.miyataopensdk.core.manager.ImageLoaderUtil {
    private ImageLoaderUtil(Context context) {
        super(context);
    }
}
