package com.pritevik.storylocker.db.statistics;

import com.pritevik.storylocker.entity.ImageUrlpvTimes;

import android.content.Context;

public class ImageUrlpvTimesDB {
    private static ImageUrlpvTimesDB sInstance;


    public static synchronized ImageUrlpvTimesDB getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ImageUrlpvTimesDB();
        }
        return sInstance;
    }

    public Object insert(ImageUrlpvTimes imageUrlpvTimes) {
        return null;
    }
}
