package com.pritevik.storylocker.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import java.util.Locale;

/** The system around the app: the layout direction and the status bar. */
public class SystemUtils {
    public static boolean isRtl() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    /** Closes the notification shade (through the status bar service, where the app may). */
    public static void collapseStatusBar(Context context) {
        Object statusBar = context.getSystemService("statusbar");
        if (statusBar != null) {
            new ReflectionUtils.ReflectionDelegate(statusBar.getClass().getName(), statusBar, null)
                    .invoke("collapsePanels", null, null);
        }
    }
}
