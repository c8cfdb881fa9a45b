/*
 * Provides static queries over external storage and the data directory: mount state, free bytes
 * computed through StatFs, and where to save a file of a given size. getAvailableSdPath, used by
 * the download code, prefers external storage, falls back to the data directory, and returns null
 * when neither has room.
 */
package com.obtatec.filemanager.musiclibrary;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;

public class StorageUtils{
    
    public static final String TAG = "StorageUtils"; 
    
	public static boolean sdMounted(){
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}
	
	public static boolean externalMemoryAvailable(){
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}
	
    private static String[] getAndroidMountedPath(Context context){
        String[] mountedPath = new String[2];
        String extPath = Environment.getExternalStorageDirectory().getPath();
        String dataPath = Environment.getDataDirectory().getPath();
        Log.i(TAG, "external=" + extPath);
        Log.i(TAG, "internal=" + dataPath);
        
        mountedPath[0] = extPath;
        mountedPath[1] = dataPath;
        
        return mountedPath;
    }

	//get available size in external memory
    @SuppressWarnings("deprecation")
    public static long getAvailableExternalMemorySize() {
		// -1 when not mounted means a non-negative size never passes the external check in
		// getAvailableSdPath.
		if (externalMemoryAvailable()) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			@SuppressWarnings("deprecation")
			long blockSize = stat.getBlockSize();
			@SuppressWarnings("deprecation")
			long availableBlocks = stat.getAvailableBlocks();
			// Free bytes are available blocks times block size; for example, 1000 × 4096 gives
			// 4096000. Both values are long, so large volumes do not overflow int.
			return availableBlocks * blockSize;
		} else {
			return -1;
		}
	}
    
  //get available size in internal memory
    @SuppressWarnings("deprecation")
    public static long getAvailableInternalMemorySize() {
    	File path = Environment.getDataDirectory();
    	StatFs stat = new StatFs(path.getPath());
    	long blockSize = stat.getBlockSize();
    	long availableBlocks = stat.getAvailableBlocks();
    	return availableBlocks * blockSize;
    }

    public static String getAvailableSdPath(Context context, long size) {
        // Both checks are strict: a volume with exactly size bytes free is skipped.
        if (getAvailableExternalMemorySize() > size) {
            return Environment.getExternalStorageDirectory().getPath();
        }
        else if (getAvailableInternalMemorySize() > size) {
            return Environment.getDataDirectory().getPath();
        }
        // Callers get null when neither location has more than size bytes free.
        return null;
    }

    /**
     * Judg if is the device of GiONEE.
     * @return If is the device of GiONEE, return true.
     */
    private static boolean isGioneePhone() {
    	// The manufacturer string must match exactly, including case.
    	String str = android.os.Build.MANUFACTURER;
    	Log.i(TAG, "str="+str);
    	if ("GiONEE".equals(str)) {
			return true;
		} else {
			return false;
		}
    }
}
