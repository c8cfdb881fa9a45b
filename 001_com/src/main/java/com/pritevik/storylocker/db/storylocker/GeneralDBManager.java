package com.pritevik.storylocker.db.storylocker;

import android.content.Context;

public class GeneralDBManager {
    private static GeneralDBManager sInstance;

    public static synchronized GeneralDBManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GeneralDBManager();
        }
        return sInstance;
    }

    public Object queryRecommendByDate(String string) {
        return null;
    }
}
