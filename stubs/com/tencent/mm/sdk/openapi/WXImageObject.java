package com.tencent.mm.sdk.openapi;

import android.graphics.Bitmap;

/**
 * Stand-in for the WeChat SDK's shared image.
 */
public class WXImageObject implements WXMediaMessage.IMediaObject {
    public final Bitmap image;

    public WXImageObject(Bitmap image) {
        this.image = image;
    }
}
