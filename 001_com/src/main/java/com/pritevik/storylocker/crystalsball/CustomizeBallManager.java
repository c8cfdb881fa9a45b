package com.pritevik.storylocker.crystalsball;

import android.content.Context;

/** The crystal balls the places of the lock screen show, set up at start. */
public class CustomizeBallManager {
    private static CustomizeBallManager sInstance;

    public static synchronized CustomizeBallManager getInstance() {
        if (sInstance == null) {
            sInstance = new CustomizeBallManager();
        }
        return sInstance;
    }

    /** Binds the crystal balls of every place once the app starts. */
    public void init(Context context) {
        CrystalsBallHelper.getInstance(context).startBindOtherCrystalWork();
    }
}
