package com.pritevik.storylocker.db.statistics;

import com.pritevik.storylocker.entity.ImageUrlpv;

import android.content.Context;

public class ImageUrlpvDB {
    private static ImageUrlpvDB sInstance;


    public static synchronized ImageUrlpvDB getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ImageUrlpvDB();
        }
        return sInstance;
    }

    public void insertWhenNoExist(ImageUrlpv imageUrlpv) {
    }
}
