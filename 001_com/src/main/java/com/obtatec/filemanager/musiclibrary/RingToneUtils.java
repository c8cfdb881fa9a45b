/*
 * Gathers static helpers for the ring library. They choose test or production server base URLs,
 * compare the SDK level, format millisecond durations as mm:ss, and hold shared constants. The
 * server choice depends on a marker file at the root of mounted external storage.
 * RINGTONE_DOWNLOAD_ROOT is the same folder the download code builds inline.
 */
package com.obtatec.filemanager.musiclibrary;

import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;

public class RingToneUtils {
	private static final String TAG = "RingToneUtils";
    public static final String TEST_GIONEE_SERVER_URL = "http://t-music.vendor.example";
    public static final String GIONEE_SERVER_URL = "http://music.vendor.example";
    public static final String GIONEE_CMCC_SERVER_URL = GIONEE_SERVER_URL + "/music/cmcc";
    public static final String TEST_GIONEE_CMCC_SERVER_URL = TEST_GIONEE_SERVER_URL + "/music/cmcc"; 

    public static final String CONTENT_TYPE_CRBT = "crbt";
    public static final String CONTENT_TYPE_RING = "ring";

    public static String getCmccServerUrl(){
        if (isInTestEnviroment()){
            return TEST_GIONEE_CMCC_SERVER_URL;
        }
        return GIONEE_CMCC_SERVER_URL;
    }
    
    public static String getGionServerUrl(){
        if (isInTestEnviroment()){
            return TEST_GIONEE_SERVER_URL;
        }
        return GIONEE_SERVER_URL;
    }
    
    /**
     * The comparison is strict, so on SDK level 23 a version of 23 gives false and 22 gives true.
     */
    public static boolean isSdkVersionHigerThanGiven (int version) {
    	int currentVersion = Build.VERSION.SDK_INT;
    	Log.i(TAG, "Build.VERSION.SDK_INT="+ currentVersion); 
    	return currentVersion > version;
    }
    
    public static boolean isInTestEnviroment(){
        // The marker file is checked again on every call, so creating or deleting it switches
        // servers without a restart. When storage is not mounted, production is always used.
        if(Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)){
            File rootFile = Environment.getExternalStorageDirectory();
            final String testFileName = "gnringtone1234567890";
            File testFile = new File(rootFile, testFileName);
            if(testFile.exists()){
                return true;
            }
       }
        return false;
    }
    
    
    /**
     *  Formats a duration in milliseconds as mm:ss
     * @param duration the time with the format of millisecond
     * @return  the time in the format mm:ss
     */
    public static String formatDuration(String duration) {
		// Null, blank and negative input all give "00:00". trim is used only for this test, so "
		// 5000" reaches parseInt, throws there, and also gives "00:00".
		if (duration == null || "".equals(duration.trim())|| duration.startsWith("-")) {
			return "00:00";
		}
		
		try {
			// Integer division drops the milliseconds, so 59999 becomes 59 and formats as "00:59".
			int time = Integer.parseInt(duration) / 1000;
			
			int seconds = time;
			if (seconds < 10) {
				return "00:0"+seconds;
			} else if (seconds < 60) {
				return "00:"+seconds;
			} else {
				// For example, 125000 ms gives 125 s, which is 2 min 5 s and formats as "02:05".
				// Minutes are not capped, so 3600000 gives "60:00".
				int min = seconds/60;
				seconds = seconds%60;
				if (min < 10) {
					if (seconds < 10) {
						return "0"+min+":0"+seconds;
					} else {
						return "0"+min+":"+seconds;
					}
				} else {
					if (seconds < 10) {
						return min+":0"+seconds;
					} else {
						return min+":"+seconds;
					}
				}
			}
		} catch (NumberFormatException e) {
			return "00:00";
		}
	}
    
    public static final int NUM_PER_PAGE = 20;
    public static final String ACTION_PLAY = "com.obtatec.ringtone.action.play";
	public static final String ACTION_STOP = "com.obtatec.ringtone.action.stop";
	public static final String ACTION_PAUSE = "com.obtatec.ringtone.action.pause";
    public static final String RINGTONE_DOWNLOAD_ROOT = "/Ringtones/download/";
}
