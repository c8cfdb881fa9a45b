package com.pritevik.storylocker.entity;

import android.graphics.Bitmap;

/** A bitmap handed to a decode to be reused; {@link #isUsed()} tells whether the decode took it. */
public class ReuseImage {
    private final Bitmap mBitmap;
    private boolean mUsed;

    public ReuseImage(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public boolean isUsed() {
        return mUsed;
    }

    public void setUsed(boolean used) {
        mUsed = used;
    }
}
