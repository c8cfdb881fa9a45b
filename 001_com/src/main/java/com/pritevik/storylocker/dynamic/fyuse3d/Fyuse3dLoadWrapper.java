package com.pritevik.storylocker.dynamic.fyuse3d;

import android.content.Context;

/** The 3D-wallpaper engine, as far as the app has it. */
public class Fyuse3dLoadWrapper {
    private static Fyuse3dLoadWrapper sInstance;

    public static synchronized Fyuse3dLoadWrapper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Fyuse3dLoadWrapper();
        }
        return sInstance;
    }

    /**
     * Whether 3D wallpapers can be shown as 3D: the 3D engine is not part of this app, so they are
     * shown as still images ({@link Fyuse3dView}) and this is false.
     */
    public boolean isFyuse3DSupport() {
        return false;
    }

    /** Starts the 3D engine: without one, the stills need nothing started. */
    public void initFyuseSDK() {
        com.pritevik.storylocker.debug.DebugLogUtil.d("Fyuse3dLoadWrapper", "no 3D engine: 3D wallpapers show as stills");
    }
}
