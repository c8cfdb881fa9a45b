/*
 * Gathers device and app values used as request parameters: the IMEI and its decoded form, the
 * product model, the app version name and code, and a connectivity check. IMEI, decoded IMEI,
 * model and current version name are cached in static fields after their first lookup, so later
 * calls in the same process reuse them. The application singleton supplies the context and package
 * manager for these lookups.
 */
package com.obtatec.filemanager.network.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.State;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Log;

import com.obtatec.filemanager.AmigoFileManagerApp;
import com.obtatec.filemanager.config.GNDecodeUtils;

public class DeviceUtil {
    public static final String TAG = "DeviceUtil";
    public static final String DEFAULT_VERSION_NAME = "0.0.0";

    private static String mImei;
    private static String mDecodeImei;
    private static String mModelType;
    private static String mCurrentVersionName;

    /**
     * Caches the GNDecodeUtils result on first use and never refreshes it; a null result is not
     * kept, so the lookup repeats on the next call.
     */
    public static String getDecodeImei() {
        if (null == mDecodeImei) {
            mDecodeImei = GNDecodeUtils.get(getIMEI());
        }
        return mDecodeImei;
    }

    /**
     * 获取IMEI，长度不足15位时返回空字符串
     */
    public static String getIMEI() {
        try {
            if (null == mImei) {
                mImei = GetIMEIHelper.getIMEI(AmigoFileManagerApp
                        .getInstance().getApplicationContext());
            }
            // The raw value stays cached even when rejected; GetIMEIHelper's last fallback of
            // fourteen zeros fails this check, so callers then get an empty string.
            if (mImei == null || mImei.length() == 0 || mImei.length() < 15) {
                return "";
            }
        } catch (Exception e) {
            Log.i(TAG, "getIMEI error=" + e);
        }
        return mImei;
    }

    /**
     * Read once from the ro.product.model system property and cached for the rest of the process.
     */
    public static String getModelTpye() {
        if (null == mModelType) {
            mModelType = SystemProperties.get("ro.product.model");
        }
        return mModelType;
    }

    /**
     * Not cached; a package that is not installed gives 0.
     */
    public static int getVersionCode(String packageName) {
        int result = 0;
        PackageManager manager = AmigoFileManagerApp.getInstance()
                .getPackageManager();
        try {
            PackageInfo pi = manager.getPackageInfo(packageName, 0);
            result = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.i(TAG, "getVersionCode " + e.toString());
        }
        return result;
    }

    public static String getVersionName() {
        // Re-queries when the cache is empty or holds the "0.0.0" fallback, so a failed lookup is
        // retried next time while a real name is kept.
        if (TextUtils.isEmpty(mCurrentVersionName)
                || DEFAULT_VERSION_NAME.equals(mCurrentVersionName)) {
            mCurrentVersionName = getVersionName(AmigoFileManagerApp.getInstance()
                    .getApplicationContext().getPackageName());
        }
        Log.d(TAG, "getVersionName, mCurrentVersionName:" + mCurrentVersionName);
        return mCurrentVersionName;
    }

    /**
     * 判断网络是否连接 需要权限android.permission.ACCESS_NETWORK_STATE
     * 
     * @param cx
     * @return
     */
    public static boolean isNetworkConnected(Context cx) {
        ConnectivityManager manager = (ConnectivityManager) cx
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // getNetworkInfo returns null for a network type the device does not support, so mobile
        // and Bluetooth are checked before reading their state.
        State mobile = null;
        if (manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null)
            mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
                    .getState();
        State wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
                .getState();

        State bluetooth = null;
        if (manager.getNetworkInfo(ConnectivityManager.TYPE_BLUETOOTH) != null)
            bluetooth = manager.getNetworkInfo(ConnectivityManager.TYPE_BLUETOOTH)
                    .getState();

        // Any one of Wi-Fi, mobile or Bluetooth being CONNECTED is enough; CONNECTING and other
        // states count as not connected.
        if (State.CONNECTED == wifi) {
            return true;
        } else if (State.CONNECTED == mobile) {
            return true;
        } else if (State.CONNECTED == bluetooth) {
            return true;
        }
        return false;
    }

    /**
     * Looks the package up on each call; a missing package gives "0.0.0", while a package whose
     * manifest sets no version name gives null.
     */
    public static String getVersionName(String packageName) {
        String result = null;
        PackageManager manager = AmigoFileManagerApp.getInstance()
                .getApplicationContext().getPackageManager();

        try {
            PackageInfo pi = manager.getPackageInfo(packageName, 0);
            result = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "getVersionName, getVersionName  e :" + e);
            result = DEFAULT_VERSION_NAME;
        }
        Log.i(TAG, "getVersionName versionName=" + result);
        return result;
    }
}
