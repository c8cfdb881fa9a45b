package com.smart.system.changecolors;

import android.app.Activity;
import android.content.Context;

/**
 * The system theme's colour set ("chameleon" colours) for screens that follow the theme. No
 * theme colours are registered on this system, so isNeedChangeColor() is false and every colour
 * is 0 (transparent); callers then keep their own colours.
 */
public class ChameleonColorManager {
    private static final ChameleonColorManager INSTANCE = new ChameleonColorManager();
    private static boolean sNeedChangeColor;
    private static int sAccentColorG1;
    private static int sContentColorPrimaryOnBackgroundC1;
    private static int sContentColorSecondaryOnBackgroundC2;

    public static ChameleonColorManager getInstance() {
        return INSTANCE;
    }

    public static boolean isNeedChangeColor() {
        return sNeedChangeColor;
    }

    public static int getAccentColor_G1() {
        return sAccentColorG1;
    }

    public static int getContentColorPrimaryOnBackgroud_C1() {
        return sContentColorPrimaryOnBackgroundC1;
    }

    public static int getContentColorSecondaryOnBackgroud_C2() {
        return sContentColorSecondaryOnBackgroundC2;
    }

    public void register(Context context, boolean followWallpaper) {
    }

    public void onCreate(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }
}
