/*
 * Callback for a finished media scan, given the scanned path and its content URI.
 */
package com.obtatec.filemanager.privatespace.crypt;

import android.net.Uri;

public interface onScanCompletedCallback {
	public void onScanCompleted(String path, Uri uri);
}
