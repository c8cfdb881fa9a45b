/*
 * Reads the active network from ConnectivityManager to give a coarse type label, to tell whether
 * it is Wi-Fi, and to tell whether any network exists. Each call queries the system afresh and
 * keeps no state. The first two methods use the application singleton's context, while
 * isNetworkAvailable uses the caller's.
 */
package com.obtatec.filemanager.apk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.obtatec.filemanager.AmigoFileManagerApp;
import com.obtatec.filemanager.utils.LogUtil;

public class NetUtil {

    public static String getNetworkType() {  
        // Starts as "wifi" and is returned unchanged when nothing is connected or the type is
        // neither Wi-Fi nor mobile, so "wifi" does not prove a Wi-Fi link.
        String netType = "wifi";  
        ConnectivityManager manager = (ConnectivityManager)AmigoFileManagerApp.getInstance().getApplicationContext()  
                .getSystemService(Context.CONNECTIVITY_SERVICE);  
        NetworkInfo info = manager.getActiveNetworkInfo(); // 网络  
        if (info != null && info.isConnected()) {  
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {  
                return netType;  
            }  
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {  
                // On mobile the subtype name is the fallback result; it is replaced by "2G", "3G"
                // or "4G" when the subtype number matches one of the listed cases.
                netType = info.getSubtypeName(); // 网络类型名  
                int subType = info.getSubtype(); // 网络类型  
                switch (subType) {  
                case TelephonyManager.NETWORK_TYPE_1xRTT: // ~ 50-100 kbps  
                case TelephonyManager.NETWORK_TYPE_CDMA: // ~ 14-64 kbps  
                case TelephonyManager.NETWORK_TYPE_EDGE: // ~ 50-100 kbps  
                case TelephonyManager.NETWORK_TYPE_GPRS: // ~ 100 kbps  
                case TelephonyManager.NETWORK_TYPE_IDEN:// ~ 14- 64 kbps  
                    netType = "2G";  
                    break;  
                case TelephonyManager.NETWORK_TYPE_EVDO_0: // ~ 400-1000 kbps  
                case TelephonyManager.NETWORK_TYPE_EVDO_A: // ~ 600-1400 kbps  
                case TelephonyManager.NETWORK_TYPE_EVDO_B:// ~ 5 Mbps  
                case TelephonyManager.NETWORK_TYPE_UMTS: // ~ 400-7000 kbps  
                case TelephonyManager.NETWORK_TYPE_HSDPA:// ~ 2-14 Mbps  
                case TelephonyManager.NETWORK_TYPE_HSPA: // ~ 700-1700 kbps  
                case TelephonyManager.NETWORK_TYPE_HSUPA: // ~ 1-23 Mbps  
                case TelephonyManager.NETWORK_TYPE_EHRPD:// ~ 1-2 Mbps  
                case TelephonyManager.NETWORK_TYPE_HSPAP: // ~ 10-20 Mbps  
                    netType = "3G";  
                    break;  
                case TelephonyManager.NETWORK_TYPE_LTE:  // ~ 10+ Mbps   
                    netType = "4G";  
                    break;  
                // Unlisted subtypes are judged by name: "TD-SCDMA", "WCDMA" or "CDMA2000", in any
                // letter case, become "3G", and any other name is returned as the system gave it.
                default:  
                    // 中国移动 联通 电信 三种3G制式  
                    if (netType.equalsIgnoreCase("TD-SCDMA") || netType.equalsIgnoreCase("WCDMA") || netType.equalsIgnoreCase("CDMA2000")) {  
                        netType = "3G";  
                    }  
                    break;  
                }  
            }  
        }  
        return netType;  
    }  
	
    

	/**
     * 判断当前网络是否为wifi
     */
    public static boolean isWifiStatus() {
        try {
            NetworkInfo networkInfo = ((ConnectivityManager)AmigoFileManagerApp.getInstance()
                    .getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE)).
                    getActiveNetworkInfo();
            if (networkInfo == null) {
                return false;
            } else {
                // Checks only the type of the active network, not whether it is connected. A null
                // service or any other exception gives false.
                return networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
            }
        } catch (Exception e) {
            LogUtil.d(e.getMessage());
            return false;
        }
    }
    
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager)context    
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();    
        // True whenever an active network record exists, even one that is not connected, unlike
        // the isConnected check in getNetworkType.
        return null != info;
    }
}
