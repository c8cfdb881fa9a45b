/*
 * Declares one callback method that takes a file path and a Uri.
 */
package com.xiaomi.wingman.lwsv.privatespace.crypt;

import android.net.Uri;

public interface onScanCompletedCallback {
    void onScanCompleted(String path, Uri uri);
}
