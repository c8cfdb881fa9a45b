package com.pritevik.storylocker.dynamic.zookingsoft;

import android.content.Context;

/**
 * The outside dynamic-wallpaper ("magazine") engine, as far as the app has it: the engine is not
 * part of this code base, so its wallpapers are not offered ({@link
 * com.pritevik.storylocker.network.utils.ParamsUtils}) and nothing of it loads.
 */
public class ZookingsoftLoadWrapper {
    private static ZookingsoftLoadWrapper sInstance;

    /** The engine's view of the wallpaper file; null, since the engine is not part of this app. */
    public Object getZKMagazineView(String path) {
        return null;
    }

    public static synchronized ZookingsoftLoadWrapper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ZookingsoftLoadWrapper();
        }
        return sInstance;
    }

    private Object aDClickListener;

    public void setADClickListener(Object listener) {
        this.aDClickListener = listener;
    }

    /** Hands the engine the ad-click listener; without the engine it is only kept. */
    public void initActionStaticListener() {
        com.pritevik.storylocker.debug.DebugLogUtil.d("ZookingsoftLoadWrapper", "no dynamic-wallpaper engine");
    }

    /** Called before a favourites browse view opens. The Zooking engine is not part of this build, so nothing is loaded. */
    public void create() {
    }

    /** The engine's preloader; null without the engine. */
    public com.ibimuyu.lockscreen.sdk.wrapper.MultiLoadWrapper getMultiLoadWrapper() {
        return null;
    }

}
