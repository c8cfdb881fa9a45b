/*
 * Asks the media scanner to index a file or directory by broadcasting a scan intent that carries
 * its file URI. Both methods first check that the path exists, and only log and return if it does
 * not. sendBroadcast returns at once, so the scan completes later, outside the caller.
 */
package com.quatalio.app.android.timelyInfo.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.File;

/**
 * Utility class for scan.
 *
 */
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
		// Directory scans use the action string held in ACTION_SCAN_DIR, not the single-file
		// action used below.
		Intent scanIntent = new Intent(ACTION_SCAN_DIR);
		scanIntent.setData(Uri.fromFile(scanDir));
		ctx.sendBroadcast(scanIntent);
	}
	
	public static void scanFileAsync(Context ctx, String filePath) {
		Log.d(TAG, "scanFileAsync, filePath: " + filePath);
		File scanFile = new File(filePath);
		if (!scanFile.exists()) {
			Log.e(TAG, "file is not exists.");
			return;
		}
		Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		scanIntent.setData(Uri.fromFile(scanFile));
		ctx.sendBroadcast(scanIntent);
	}

}
