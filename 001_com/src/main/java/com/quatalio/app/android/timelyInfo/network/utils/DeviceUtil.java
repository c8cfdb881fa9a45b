/*
 * Static helpers that read device and package facts, caching most results in static fields so
 * later calls skip the lookup. The identifier, model and version name feed request parameters;
 * package lookups go through the AmigoFileManagerApp instance, so that instance must exist before
 * these methods run.
 */
package com.quatalio.app.android.timelyInfo.network.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.State;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Log;

import com.quatalio.app.android.timelyInfo.config.GNDecodeUtils;
import com.quatalio.app.android.timelyInfo.filemanager.AmigoFileManagerApp;

public class DeviceUtil {
    public static final String TAG = "DeviceUtil";

    private static String mDecodeImei;

    /**
     * Caches the first non-null value from GNDecodeUtils.get, so later changes to the raw
     * identifier are not picked up.
     */
    public static String getDecodeImei() {
        if (mDecodeImei == null) {
            mDecodeImei = GNDecodeUtils.get(getIMEI());
        }
        return mDecodeImei;
    }

    private static String mImei;

    /**
     * The raw value is cached even when too short, but anything null, empty or under 15 characters
     * is returned as an empty string; e.g. a 10-character value gives an empty result. If the
     * lookup throws, the cached field is returned as is, which may be null.
     */
    public static String getIMEI() {

        try {
            if (mImei == null) {
                mImei = GetIMEIHelper.getIMEI(AmigoFileManagerApp.getInstance()
                        .getApplicationContext());
            }

            if (null == mImei || mImei.length() == 0 || mImei.length() < 15) {
                return "";
            }
            return mImei;
        } catch (Exception e) {
            Log.i(TAG, "getIMEI error=" + e);
            return mImei;
        }
    }

    private static String mModelType;

    /**
     * Reads the model property once; the cached value is returned on every later call.
     */
    public static String getModelTpye() {
        if (mModelType == null) {
            mModelType = SystemProperties.get("ro.product.model");
        }
        return mModelType;
    }

    /**
     * Returns 0 when the package is not installed.
     */
    public static int getVersionCode(String packageName) {
        PackageManager pkManager = AmigoFileManagerApp.getInstance().getPackageManager();
        PackageInfo packageInfo;
        int version = 0;
        try {
            packageInfo = pkManager.getPackageInfo(packageName, 0);
            version = packageInfo.versionCode;
        } catch (NameNotFoundException e) {
            Log.i(TAG, "getVersionCode " + e.toString());
        }
        return version;
    }

    public final static String DEFAULT_VERSION_NAME = "0.0.0";
    private static String mCurrentVersionName;

    /**
     * Looks up again whenever the cached name is null, empty or still the 0.0.0 default, so a
     * failed lookup is retried on the next call rather than kept.
     */
    public static String getVersionName() {
        if (TextUtils.isEmpty(mCurrentVersionName) || DEFAULT_VERSION_NAME.equals(mCurrentVersionName)) {
            String packageName = AmigoFileManagerApp.getInstance().getApplicationContext()
                    .getPackageName();
            mCurrentVersionName = getVersionName(packageName);
        }
        Log.d(TAG, "getVersionName, mCurrentVersionName:" + mCurrentVersionName);
        return mCurrentVersionName;
    }

    /**
     * True if Wi-Fi, mobile or network type 7 is CONNECTED; each getNetworkInfo result is
     * null-checked first because a device may lack that network type, and a missing one counts as
     * not connected.
     */
    public static boolean isNetworkConnected(Context context) {

        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        State mobile = null;
        if (cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null) {
            mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
        }
        State wifi = null;
        if (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null) {
            wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
        }
        State wifiMax = null;
        // 网络类型 7 的信息有可能为空
        if (cm.getNetworkInfo(7) != null) {
            wifiMax = cm.getNetworkInfo(7).getState();
        }

        if (wifi == State.CONNECTED) {
            return true;
        } else if (mobile == State.CONNECTED) {
            return true;
        } else if (wifiMax == State.CONNECTED) {
            return true;
        }
        return false;
    }

    /**
     * Falls back to 0.0.0 when the package is not found, which makes the caching overload retry
     * later.
     */
    public static String getVersionName(String packageName) {
        PackageInfo packageInfo;
        String version = DEFAULT_VERSION_NAME;
        try {
            Context context = AmigoFileManagerApp.getInstance().getApplicationContext();
            PackageManager pm = context.getPackageManager();
            packageInfo = pm.getPackageInfo(packageName, 0);
            version = packageInfo.versionName;
        } catch (NameNotFoundException e) {
            Log.d(TAG, "getVersionName, getVersionName  e :" + e);
        }
        Log.i(TAG, "getVersionName versionName=" + version);
        return version;
    }

}
