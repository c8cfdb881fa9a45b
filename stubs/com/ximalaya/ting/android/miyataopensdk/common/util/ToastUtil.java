package com.ximalaya.ting.android.miyataopensdk.common.util;

import android.widget.Toast;

import com.ximalaya.ting.android.miyataopensdk.XmUISdk;

/**
 * Stand-in for the audio SDK's toasts: a short toast on the SDK's context.
 */
public class ToastUtil {
    public static void showSuccessToast(String text) {
        show(text);
    }

    public static void showFailToast(String text) {
        show(text);
    }

    private static void show(String text) {
        if (XmUISdk.getInstance().getAppContext() != null) {
            Toast.makeText(XmUISdk.getInstance().getAppContext(), text, Toast.LENGTH_SHORT).show();
        }
    }
}
