package com.pritevik.storylocker.provider.storylocker;

import android.content.Context;

public class StorylockerDBInitManager {
    private static StorylockerDBInitManager sInstance;

    public static synchronized StorylockerDBInitManager getInstance() {
        if (sInstance == null) {
            sInstance = new StorylockerDBInitManager();
        }
        return sInstance;
    }

    public void initStorylockerData(Context context) {
    }
}
