/*
 * Declares one callback that receives a scanned path and its Uri.
 */
package com.quatalio.app.android.timelyInfo.privatespace.crypt;

import android.net.Uri;

public interface onScanCompletedCallback {
    public void onScanCompleted(String path, Uri uri);
}
