package com.ximalaya.ting.android.miyataopensdk.common.helper;

import android.util.Log;

/**
 * Stand-in for the audio SDK's sign-in check: sign-in is not rebuilt, so no one is signed in and
 * the sign-in page cannot be opened.
 */
public class LoginHelper {
    public static boolean isLoggedIn() {
        return false;
    }

    public static void toLogin() {
        Log.i("LoginHelper", "sign-in is not available");
    }
}
