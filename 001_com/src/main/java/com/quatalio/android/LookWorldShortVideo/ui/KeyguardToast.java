package com.quatalio.android.LookWorldShortVideo.ui;

import android.content.Context;
import android.widget.Toast;

/**
 * Short notices of the info stream's app downloads.
 */
public class KeyguardToast {

    public static void simpleShow(Context context, String text) {
        Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }
}
