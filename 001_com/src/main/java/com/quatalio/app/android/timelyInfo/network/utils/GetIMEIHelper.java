/*
 * Produces a device identifier string by trying sources in a fixed order under one lock:
 * TelephonyManager's device ID, then a list of system properties read by reflection, then the
 * Android ID prefixed with aid-, then a random UUID prefixed with uid-. The first non-empty value
 * wins; each source returns an empty string on failure instead of throwing, and a constant default
 * is the last resort. Nothing is cached here, so the UUID fallback yields a new value on each
 * call.
 */
package com.quatalio.app.android.timelyInfo.network.utils;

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
     * Property names tried in insertion order by getIMEIFromSystemProperty; the first non-empty
     * value is used.
     */
    private static final List<String> sPropList;

    static {
        sPropList = new ArrayList<String>();
        sPropList.add("persist.sys.imei_for_y3");
        sPropList.add("persist.sys.imei1_for_y3");
        sPropList.add("persist.sys.meid_for_y3");

        sPropList.add("persist.radio.imei");
        sPropList.add("persist.radio.imei1");
        sPropList.add("persist.radio.meid");
    }

    /**
     * Serializes getIMEI so concurrent callers do not query the sources at the same time.
     */
    private static Object LOCK = new Object();

    private static boolean grantRuntimePermission(Context context, String pkgName, String permName) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        boolean isGranted = false;
        PackageManager pm = context.getPackageManager();
        int checkRet = pm.checkPermission(permName, pkgName);
        int uid = getApplicationUid(context, pkgName);
        if (checkRet == 0) {
            return true;
        }
        try {
            Method grantPermissionsMethod = PackageManager.class.getMethod(
                    "grantRuntimePermission", String.class, String.class, UserHandle.class);
            grantPermissionsMethod.setAccessible(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                grantPermissionsMethod.invoke(pm, pkgName, permName,
                        UserHandle.getUserHandleForUid(uid));
            } else {
                Constructor<UserHandle> constructor = UserHandle.class
                        .getConstructor(int.class);
                constructor.setAccessible(true);
                UserHandle userHandle = constructor.newInstance(uid);
                grantPermissionsMethod.invoke(pm, pkgName, permName, userHandle);
            }
            isGranted = pm.checkPermission(permName, pkgName) == 0 ? true : false;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isGranted;
    }

    private static int getApplicationUid(Context context, String pkgName) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(pkgName,
                    PackageManager.GET_META_DATA);
            return appInfo.uid;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Returns empty when the setting is missing or empty or when the lookup throws, so getIMEI
     * moves on to the UUID step.
     */
    private static String getAndroidId(Context context) {
        try {
            String androidId = Settings.System.getString(
                    context.getContentResolver(), Settings.Secure.ANDROID_ID);

            if (TextUtils.isEmpty(androidId)) {
                return DEFAULT_VALUE;
            }

            String md5ID = "aid-" + androidId;

            return md5ID;
        } catch (Exception e) {

        }

        return DEFAULT_VALUE;
    }

    /**
     * Each step falls through only on null or empty, which TextUtils.isEmpty treats alike;
     * exceptions inside the sources are already turned into empty strings.
     */
    public static String getIMEI(final Context context) {

        synchronized (LOCK) {

            String imei = getIMEIFromTelephony(context);

            if (!TextUtils.isEmpty(imei)) {
                return imei;
            }

            imei = getIMEIFromSystemProperty();
            if (!TextUtils.isEmpty(imei)) {
                return imei;
            }

            // 获取AndroidID
            imei = getAndroidId(context);
            if (!TextUtils.isEmpty(imei)) {
                return imei;
            }

            // 获取UUID
            imei = getUUID();
            if (!TextUtils.isEmpty(imei)) {
                return imei;
            }

            return DEFAULT_IMEI;
        }
    }

    private static String getIMEIFromSystemProperty() {

        for (String osPropName : sPropList) {
            String imei = getSystemProp(osPropName);
            if (!TextUtils.isEmpty(imei)) {
                return imei;
            }
        }
        return DEFAULT_VALUE;
    }

    /**
     * Any exception from the service lookup or getDeviceId is printed and mapped to an empty
     * string; getDeviceId itself may also return null, which getIMEI treats as empty.
     */
    private static String getIMEIFromTelephony(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);

            return tm.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return DEFAULT_VALUE;
    }

    /**
     * Invokes the static SystemProperties.get(prop, default) through reflection with an empty
     * default, so an unset property reads as empty; any reflection failure also yields empty.
     */
    private static String getSystemProp(String prop) {
        try {
            Class<?> classType = Class.forName("android.os.SystemProperties");
            Method getMethod = classType.getMethod("get", new Class<?>[] {
                    String.class, String.class
            });
            String value = (String) getMethod.invoke(classType, new Object[] {
                    prop, DEFAULT_VALUE
            });

            return value;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return DEFAULT_VALUE;
    }

    /**
     * Random on each call, so an identifier from this step differs between calls and processes
     * unless the caller caches it.
     */
    private static String getUUID() {
        try {
            String uuid = "uid-" + UUID.randomUUID().toString();

            return uuid;

        } catch (Exception e) {
        }

        return DEFAULT_VALUE;
    }
}
