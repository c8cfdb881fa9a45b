/*
 * Holds shared constants for the ring library plus helpers for duration formatting, server URL
 * choice and an SDK level check. Test or production server URLs are chosen by whether a flag file
 * exists on mounted external storage.
 */
package com.quatalio.app.android.timelyInfo.musiclibrary;

import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;

public class RingToneUtils {
    public static final String RINGTONE_DOWNLOAD_ROOT = "/Ringtones/download/";

    public static final String ACTION_PAUSE = "com.obtatec.ringtone.action.pause";
    public static final String ACTION_PLAY = "com.obtatec.ringtone.action.play";
    public static final String ACTION_STOP = "com.obtatec.ringtone.action.stop";

    public static final String GIONEE_SERVER_URL = "http://music.vendor.example";
    public static final String TEST_GIONEE_SERVER_URL = "http://t-music.vendor.example";
    public static final String GIONEE_CMCC_SERVER_URL = "http://music.vendor.example/music/cmcc";
    public static final String TEST_GIONEE_CMCC_SERVER_URL = "http://t-music.vendor.example/music/cmcc";

    private static final String TAG = "RingToneUtils";

    public static final int NUM_PER_PAGE = 20;

    public static final String CONTENT_TYPE_CRBT = "crbt";
    public static final String CONTENT_TYPE_RING = "ring";

    /**
     * Turns a millisecond count given as text into mm:ss, truncated to whole seconds: '65000'
     * gives d=65, minute 1, second 5, so '01:05'. Null, blank, '-'-prefixed or unparsable text
     * gives '00:00', as do padded text like ' 5000' and values beyond int range. Minutes of 100 or
     * more print all their digits, so '6000000' gives '100:00'.
     */
    public static String formatDuration(String duration) {
        String dura = "00:00";
        if (null == duration || "".equals(duration.trim()) || duration.startsWith("-")) {
            return dura;
        }
        try {
            int d = (int) Integer.parseInt(duration) / 1000;
            if (d < 10) {
                dura = "00:0" + d;
            } else if (d < 60) {
                dura = "00:" + d;
            } else {
                int minute = d / 60;
                int second = d % 60;
                if (minute < 10) {
                    if (second < 10) {
                        dura = "0" + minute + ":0" + second;
                    } else {
                        dura = "0" + minute + ":" + second;
                    }
                } else {
                    if (second < 10) {
                        dura = minute + ":0" + second;
                    } else {
                        dura = minute + ":" + second;
                    }
                }
            }
        } catch (NumberFormatException e) {
            return dura;
        }
        return dura;
    }

    public static String getGionServerUrl() {
        return isInTestEnviroment() ? TEST_GIONEE_SERVER_URL : GIONEE_SERVER_URL;
    }

    public static String getCmccServerUrl() {
        return isInTestEnviroment() ? TEST_GIONEE_CMCC_SERVER_URL : GIONEE_CMCC_SERVER_URL;
    }

    /**
     * Strictly greater: when SDK_INT equals the given level the result is false.
     */
    public static boolean isSdkVersionHigerThanGiven(int gingerBread) {
        int version = Build.VERSION.SDK_INT;
        Log.i(TAG, "Build.VERSION.SDK_INT=" + Build.VERSION.SDK_INT);
        if (version > gingerBread) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True only while external storage is mounted and the flag file exists in its root. The file
     * is checked again on each call, so creating or deleting it switches servers without a
     * restart.
     */
    public static boolean isInTestEnviroment() {
        boolean debug = false;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File flag = new File(Environment.getExternalStorageDirectory(), "gnringtone1234567890");
            debug = flag.exists();
        }
        return debug;
    }


}
