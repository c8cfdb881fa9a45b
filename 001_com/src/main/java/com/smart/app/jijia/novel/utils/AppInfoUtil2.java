package com.smart.app.jijia.novel.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * The mobile country code of the network operator, "" without one.
 */
public class AppInfoUtil2 {

    public static String getMcc(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm == null ? null : tm.getNetworkOperator();
        return operator != null && operator.length() >= 3 ? operator.substring(0, 3) : "";
    }
}
