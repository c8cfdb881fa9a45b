package com.quatalio.android.LookWorldShortVideo.infostream.common.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

public class AppMarketUtils {

    /**
     * Opens a market link ("market://details?id=...") in the app store; false where none handles it.
     */
    public static boolean startAppMarket(Activity activity, String url) {
        if (url == null || !url.startsWith("market://")) {
            return false;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
