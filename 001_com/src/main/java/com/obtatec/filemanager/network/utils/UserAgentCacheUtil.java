package com.obtatec.filemanager.network.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.obtatec.filemanager.config.GNDecodeUtils;
import com.obtatec.filemanager.network.MakeUrlHelper;

import java.lang.reflect.Method;
import java.util.Locale;

public class UserAgentCacheUtil {

    private static final String TAG = UserAgentCacheUtil.class.getSimpleName();

    private static String sUa = null;

    private static Class<?> mClassType;
    private static Method mGetMethod;
    private static Method mGetIntMethod;

    public static String getUA(Context context){
        return  gnGetUserAgent(context);
    }

    public static String getUaStringBySplice(Context context) {
        String imeiInfo = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        imeiInfo = GNDecodeUtils.get(imeiInfo);
        String model = systemPropertiesGet("ro.product.brand", "SSUI") + "-"
                + systemPropertiesGet("ro.product.model", "Phone");
        if (!TextUtils.isEmpty(model)) {
            model = model.replaceAll(" ", "_");// 替换掉所有空格
        }
        String extModel = systemPropertiesGet("ro.gn.extmodel", model);
        if (!TextUtils.isEmpty(extModel)
                && !extModel.equals(model)) {
            extModel = extModel.replaceAll(" ", "_");// 替换掉所有空格
        }
        Locale locale = Locale.getDefault();
        String lang, region;
        lang = locale.getLanguage();
        region = locale.getCountry();
        String area = lang + "-" + region.toLowerCase();
        if (TextUtils.isEmpty(area)) {
            area = "zh-cn";
        }
        String version = Build.VERSION.RELEASE;
        if (TextUtils.isEmpty(version)) {
            version = "x.x";
        }
        String uaString =
                "Mozilla/5.0 (Linux; U; Android "
                        + version + "; " + area + ";"
                        + model + "/" + extModel + " Build/IMM76D) AppleWebKit"
                        + "534.30(KHTML,like Gecko)Version/4.0 Mobile Safari/534.30";
        if (uaString != null && !uaString.isEmpty()) {
            if (uaString.endsWith(" ")) {
                uaString = uaString + "Id/" + imeiInfo;
            } else {
                uaString = uaString + " Id/" + imeiInfo;
            }
        }
        String gnRomVerInfo = systemPropertiesGet("ro.gn.gnromvernumber", "SSUI ROM4.0.1");
        // 取ROM版本号中第一个"M"之后的部分，没有"M"时取全部
        uaString = uaString + " RV/" + gnRomVerInfo.substring(gnRomVerInfo.indexOf("M") == -1 ? 0 : gnRomVerInfo.indexOf("M") + 1);

        String adBuild = (MakeUrlHelper.isTestEnvironment()) ? " Env/test" : " Env/prod";
        uaString = uaString + adBuild;

        Log.d(TAG, "getUaString uacontent:" + uaString);
        return uaString;
    }

    public synchronized static String gnGetUserAgent(Context context) {
        if (null == sUa) {
            sUa = getUaStringBySplice(context);
        }

        return sUa;
    }


    private static void init() {
        try {
            if (mClassType == null) {
                mClassType = Class.forName("android.os.SystemProperties");
                mGetMethod = mClassType.getDeclaredMethod("get", new Class[] { String.class,String.class});
                mGetIntMethod = mClassType.getDeclaredMethod("getInt", new Class[] { String.class,Integer.TYPE });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }




    public static String systemPropertiesGet(String key, String def) {
        init();
        String result = def;
        try {
            result = (String)mGetMethod.invoke(mClassType, key,def);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static int systemPropertiesGetInt(String key, int def) {
        init();
        int result = def;
        try {
            result = (Integer)mGetIntMethod.invoke(mClassType, key, def);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;

    }

}
