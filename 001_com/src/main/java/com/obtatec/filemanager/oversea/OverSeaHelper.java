/*
 * Reports whether the device is an overseas build by reading the ro.gn.oversea.product system
 * property and comparing its trimmed value with "yes".
 */
package com.obtatec.filemanager.oversea;

import android.os.SystemProperties;
import android.util.Log;

public class OverSeaHelper {
    public static final String TAG = "FileManager_OverSeaHelper";

    public OverSeaHelper() {
    }

    public static boolean isOverSeaProduct() {
        String result = SystemProperties.get("ro.gn.oversea.product");
        Log.d(TAG, "isOverSeaProduct: " + result);
        return "yes".equals(result.trim());
    }
}
