package com.pritevik.storylocker.crystalsball;

import android.content.Context;

public class CustomizeBallManager {
    private static CustomizeBallManager sInstance;

    public static synchronized CustomizeBallManager getInstance() {
        if (sInstance == null) {
            sInstance = new CustomizeBallManager();
        }
        return sInstance;
    }

    public void init(Context context) {
    }
}
