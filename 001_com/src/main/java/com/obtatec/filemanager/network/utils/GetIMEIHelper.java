/*
 * Produces a device identifier by trying sources in a fixed order under one lock: the telephony
 * device id, then a list of system properties, then the Android ID prefixed "aid-", then a random
 * UUID prefixed "uid-", and last a fixed string of fourteen zeros. Each source helper catches its
 * own exceptions and returns an empty string, which getIMEI treats as a signal to try the next
 * source. When the first three sources are all empty, the UUID step makes each call return a
 * different value, so a caller needing a stable id must cache the first result.
 */
package com.obtatec.filemanager.network.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.UserHandle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class GetIMEIHelper {
    private static final String DEFAULT_VALUE = "";
    private static final String DEFAULT_IMEI = "00000000000000";
    /**
     * Checked in this order by getIMEIFromSystemProperty; the first non-empty value wins.
     */
    private static final List<String> sPropList = new ArrayList<String>();

    /**
     * Held for the whole of getIMEI so only one thread runs the lookup chain at a time.
     */
    private static Object LOCK = new Object();

    static {
        sPropList.add("persist.sys.imei_for_y3");
        sPropList.add("persist.sys.imei1_for_y3");
        sPropList.add("persist.sys.meid_for_y3");
        sPropList.add("persist.radio.imei");
        sPropList.add("persist.radio.imei1");
        sPropList.add("persist.radio.meid");
    }


    private static String getAndroidId(Context context) {
        try {
            // A null or empty value, or any exception, gives the empty default; otherwise the id
            // gets the "aid-" prefix, so "abc" becomes "aid-abc".
            String androidId = Settings.System.getString(
                    context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(androidId)) {
                return DEFAULT_VALUE;
            } else {
                return "aid-" + androidId;
            }
        } catch (Exception ex) {
            return DEFAULT_VALUE;
        }
    }

    private static int getApplicationUid(Context context, String packageName) {
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo info = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            return info.uid;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public static String getIMEI(Context context) {
        synchronized (LOCK) {
            // Telephony comes first; a null from getDeviceId counts as empty through
            // TextUtils.isEmpty, so the chain moves on.
            String imei = getIMEIFromTelephony(context);
            if (!TextUtils.isEmpty(imei)) {
                return imei;
            }

            String imeiFromSystemProperty = getIMEIFromSystemProperty();
            if (!TextUtils.isEmpty(imeiFromSystemProperty)) {
                return imeiFromSystemProperty;
            }

            String aid = getAndroidId(context);
            if (!TextUtils.isEmpty(aid)) {
                return aid;
            }

            String uuid = getUUID();
            if (!TextUtils.isEmpty(uuid)) {
                return uuid;
            }

            // Reached only when every earlier source is empty.
            return DEFAULT_IMEI;
        }
    }

    /**
     * Returns the first non-empty property in list order: if persist.sys.imei_for_y3 is empty but
     * persist.sys.imei1_for_y3 is set, the latter is returned; if all are empty the result is "".
     */
    private static String getIMEIFromSystemProperty() {
        for (String s : sPropList) {
            String value = getSystemProp(s);
            if (TextUtils.isEmpty(value)) {
                continue;
            }
            return value;
        }
        return DEFAULT_VALUE;
    }

    private static String getIMEIFromTelephony(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            // A missing manager or a SecurityException when the phone-state permission is not held
            // is caught here and turns into "".
            return telephonyManager.getDeviceId();
        } catch (Exception ex) {
            ex.printStackTrace();
            return DEFAULT_VALUE;
        }
    }

    private static String getSystemProp(String prop) {
        try {
            // SystemProperties is reached by reflection because it is not part of the public SDK;
            // passing "" as the default makes an unset property come back as "", and any
            // reflection failure also gives "".
            Class cl = Class.forName("android.os.SystemProperties");
            Method method = cl.getMethod("get", String.class, String.class);
            return (String) method.invoke(null, prop, DEFAULT_VALUE);
        } catch (Exception ex) {
            ex.printStackTrace();
            return DEFAULT_VALUE;
        }
    }

    private static String getUUID() {
        try {
            // Random on each call, giving "uid-" followed by a 36-character UUID string.
            return "uid-" + UUID.randomUUID().toString();
        } catch (Exception ex) {
            return DEFAULT_VALUE;
        }
    }

    private static boolean grantRuntimePermission(Context context, String packageName, String permission) {
        boolean result = false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        PackageManager packageManager = context.getPackageManager();
        int originalPermission = packageManager.checkPermission(permission, packageName);
        int uid = getApplicationUid(context, packageName);

        if (originalPermission == PackageManager.PERMISSION_GRANTED) {
            return true;
        }

        try {
            Method pmGrantRuntimePermission =
                    PackageManager.class.getMethod("grantRuntimePermission", String.class, String.class, UserHandle.class);
            pmGrantRuntimePermission.setAccessible(true);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                pmGrantRuntimePermission.invoke(packageManager, packageName, permission,
                        UserHandle.getUserHandleForUid(uid));
            } else {
                Constructor constructor = UserHandle.class.getConstructor(int.class);
                constructor.setAccessible(true);
                UserHandle userHandle = (UserHandle) constructor.newInstance(uid);
                pmGrantRuntimePermission.invoke(packageManager, packageName, permission,
                        userHandle);
            }
            int newPermission = packageManager.checkPermission(permission, packageName);
            if (newPermission == PackageManager.PERMISSION_GRANTED) {
                result = true;
            } else {
                result = false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

}
