/*
 * Holds constants for the ringtone download folder, server addresses, content types and playback
 * actions, plus small formatting and version helpers. The two server URL getters pick the test or
 * the production address. The choice depends on whether a marker file exists on mounted external
 * storage, checked again on every call. formatDuration turns a millisecond string into an mm:ss
 * label.
 */
package com.vivo.wingman.lwsv.musiclibrary;

import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;

public class RingToneUtils {
    private static final String TAG = "RingToneUtils";
    public static final String RINGTONE_DOWNLOAD_ROOT = "/Ringtones/download/";
    public static final String GIONEE_SERVER_URL = "http://music.example";
    public static final String TEST_GIONEE_SERVER_URL = "http://t-music.example";
    public static final String GIONEE_CMCC_SERVER_URL = "http://music.example/music/cmcc";
    public static final String TEST_GIONEE_CMCC_SERVER_URL = "http://t-music.example/music/cmcc";

    public static final String CONTENT_TYPE_RING = "ring";
    public static final String CONTENT_TYPE_CRBT = "crbt";
    public static final String ACTION_PLAY = "com.obtatec.ringtone.action.play";
    public static final String ACTION_STOP = "com.obtatec.ringtone.action.stop";
    public static final String ACTION_PAUSE = "com.obtatec.ringtone.action.pause";

    public static final int NUM_PER_PAGE = 20;


    /**
     * 检测外部存储卡是否存在gnringtone1234567890 file
     * @return true 存在  false 不存在
     */
    public static boolean isInTestEnviroment() {
        // Unmounted or missing external storage always counts as production.
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File file = new File(Environment.getExternalStorageDirectory(),"gnringtone1234567890");
            return file.exists();
        }
        return false;
    }

    public static String getCmccServerUrl() {
        return isInTestEnviroment() ? TEST_GIONEE_CMCC_SERVER_URL:GIONEE_CMCC_SERVER_URL;
    }

    public static String getGionServerUrl() {
        return isInTestEnviroment() ? TEST_GIONEE_SERVER_URL:GIONEE_SERVER_URL;
    }


    /**
     * Empty, blank, negative or unparseable input gives "00:00". Otherwise the milliseconds are
     * truncated to whole seconds, so "65000" gives 65 s, shown as "01:05", and "9999" gives
     * "00:09". Minutes are not capped, so 6000000 ms prints "100:00".
     */
    public static String formatDuration(String duration) {
        if(duration == null || "".equals(duration.trim()) || duration.startsWith("-")) {
            return "00:00";
        }else {
            String time = null;
            try {
                int second = Integer.parseInt(duration)/1000;
                if(second < 10) {
                    time = "00:0"+second;
                }else if(second < 60) {
                    time = "00:"+second;
                }else {
                    int minus = second/60;
                    int sec = second%60;
                    if(minus < 10) {
                        if(sec < 10) {
                            time = "0"+minus+":0"+sec;
                        }else {
                            time = "0"+minus+":"+sec;
                        }
                    }else {
                        if(sec < 10) {
                            time = minus+":0"+sec;
                        }else {
                            time = minus+":"+sec;
                        }
                    }
                }
            }catch (NumberFormatException e) {
                time = "00:00";
            }
            return time;
        }
    }

    /**
     * The test is strictly greater, so a device running exactly oriSdk gets false. The current SDK
     * level is logged on every call.
     */
    public static boolean isSdkVersionHigerThanGiven(int oriSdk){
        Log.i(TAG,"Build.VERSION.SDK_INT="+Build.VERSION.SDK_INT);
        if(Build.VERSION.SDK_INT > oriSdk){
            return true;
        }
        return false;
    }
}
