/*
 * Asks the media scanner, by broadcast, to index a directory or a single file, and skips paths
 * that do not exist. Each call returns at once, and the scan runs elsewhere.
 */
package com.oppo.wingman.lwsv.ad.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.File;

public class ScanUtil {
	private static final String TAG = "FileManager_ScanUtil";
	private static final String ACTION_SCAN_DIR = "android.intent.action.MEDIA_SCANNER_SCAN_DIR";

	/**
	 * start media scanning datasource dir.
	 * @param context
	 * @param dir
	 */
	public static void scanDirAsync(Context context, String dir) {
		Log.d(TAG, "scanDirAsync, dir: " + dir);

		File dirFile = new File(dir);
		if (!dirFile.exists()) {
			Log.e(TAG, "directory is not exists.");
			return;
		}

		// The directory scan uses an action string rather than a platform Intent constant, and
		// passes the folder as a file URI.
		Intent intent = new Intent(ACTION_SCAN_DIR);
		intent.setData(Uri.fromFile(dirFile));
		context.sendBroadcast(intent);
	}

	/**
	 * start media scanning datasource file.
	 * @param context
	 * @param filePath
	 */
	public static void scanFileAsync(Context context, String filePath) {
		Log.d(TAG, "scanFileAsync, filePath: " + filePath);

		File file = new File(filePath);
		if (!file.exists()) {
			Log.e(TAG, "file is not exists.");
			return;
		}

		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		intent.setData(Uri.fromFile(file));
		context.sendBroadcast(intent);
	}

}
