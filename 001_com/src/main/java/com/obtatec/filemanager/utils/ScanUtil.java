/*
 * Asks the media scanner to index a directory or a single file by broadcasting an intent that
 * carries its file URI. A path that does not exist is logged and nothing is sent, and the scan
 * itself runs outside these calls.
 */
package com.obtatec.filemanager.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.File;

public class ScanUtil {

    private static final String TAG = "FileManager_ScanUtil";  
    private static final String ACTION_SCAN_DIR = "android.intent.action.MEDIA_SCANNER_SCAN_DIR";
    
    public static void scanDirAsync(Context ctx, String dir) {  
        Log.d(TAG, "scanDirAsync, dir: " + dir);
        File scanDir = new File(dir);
        if (!scanDir.exists()) {
        	Log.e(TAG, "directory is not exists.");
        	return;
        }
        
        Intent scanIntent = new Intent(ACTION_SCAN_DIR);  
        scanIntent.setData(Uri.fromFile(scanDir));  
        ctx.sendBroadcast(scanIntent);  
    }  
    
    public static void scanFileAsync(Context ctx, String file) {
    	 Log.d(TAG, "scanFileAsync, filePath: " + file);
         File scanDir = new File(file);
         // File.exists is also true for a directory, so a directory path passes this check.
         if (!scanDir.exists()) {
         	Log.e(TAG, "file is not exists.");
         	return;
         }
         
         Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);  
         scanIntent.setData(Uri.fromFile(scanDir));  
         ctx.sendBroadcast(scanIntent);  
    }
}
