package com.quatalio.android.LookWorldShortVideo.infostream.common.util;

import android.content.Context;
import android.os.PowerManager;

public class ScreenStateUtils {

    public static boolean isScreenOn(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm == null || pm.isInteractive();
    }
}
