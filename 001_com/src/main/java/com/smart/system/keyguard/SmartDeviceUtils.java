package com.smart.system.keyguard;

import android.app.Activity;
import android.graphics.Point;
import android.view.Display;

/**
 * Device facts the lock screen asks for.
 */
public final class SmartDeviceUtils {
    private SmartDeviceUtils() {
    }

    /**
     * True when an on-screen navigation bar takes room: the display area apps get is smaller
     * than the whole display.
     */
    public static boolean isNavigationBarShow(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        Point realSize = new Point();
        display.getSize(size);
        display.getRealSize(realSize);
        return realSize.y != size.y || realSize.x != size.x;
    }
}
